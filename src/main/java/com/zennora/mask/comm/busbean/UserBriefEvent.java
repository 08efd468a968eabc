package com.zennora.mask.comm.busbean;

import com.zennora.mask.comm.bean.UserShipBrief;

/**
 * A follow (isFollow true) or unfollow of user, posted on RxBus.
 */
public class UserBriefEvent {
    public boolean isFollow;
    public UserShipBrief user;

    public UserBriefEvent(boolean isFollow, UserShipBrief user) {
        this.isFollow = isFollow;
        this.user = user;
    }
}
