/*
 * The same profile page as ProfileActivity, with editing enabled.
 */
package com.zennora.mask.user.page

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/page/profile_self_activity")
class ProfileSelfActivity:ProfileActivity(){
    override var canModify=true
}
