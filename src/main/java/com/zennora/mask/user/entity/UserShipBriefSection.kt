/*
 * Wraps a UserShipBrief either as a list item or as a header row with a title string.
 */
package com.zennora.mask.user.entity

import com.chad.library.adapter.base.entity.SectionEntity
import com.zennora.mask.comm.bean.UserShipBrief

class UserShipBriefSection : SectionEntity<UserShipBrief> {

    constructor(userShipBrief: UserShipBrief) : super(userShipBrief)

    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
}
