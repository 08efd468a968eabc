/*
 * Holds one row of a sectioned feed list. A row is either a FeedShipBrief item, tagged with the
 * screen it appears in and with its own playback state and progress, or a header row that carries
 * only a string.
 */
package com.zennora.mask.feed.bean

import com.chad.library.adapter.base.entity.SectionEntity
import com.zennora.mask.comm.bean.FeedShipBrief
import com.zennora.mask.comm.bean.PlayerState

class FeedSectionBean : SectionEntity<FeedShipBrief> {

    var playState = PlayerState.NONE
    var progress:Long = 0
    var container:Int = 0

    constructor(feedShipBrief: FeedShipBrief, container:Int = CONTAINER_DEFAULT,playState:PlayerState): super(feedShipBrief) {
        this.container = container
        this.playState = playState
    }

    /**
     * Header rows keep the defaults: container 0 and PlayerState.NONE.
     */
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)

    companion object {
        const val CONTAINER_DETAIL = 1
        const val CONTAINER_DEFAULT = 0
        const val CONTAINER_USER = 2
        const val CONTAINER_INVOLVED = 3
        const val CONTAINER_CAVE = 4

        @JvmStatic
        fun fromFeedShipBrief(feed: FeedShipBrief,container:Int, playState: PlayerState): FeedSectionBean {
            return FeedSectionBean(feed,container, playState)
        }
    }
}
