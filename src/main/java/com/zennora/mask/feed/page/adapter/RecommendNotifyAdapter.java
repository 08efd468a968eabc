/*
 * Binds each UserShipBrief to one recommend-notify list row. It loads the avatar URL as a circular
 * image, with the default avatar, also made circular, as the placeholder. It dims the row
 * background unless the user's no-feeds flag is 1, and shows the nickname.
 */
package com.zennora.mask.feed.page.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zennora.mask.comm.bean.UserShipBrief;
import com.zennora.mask.comm.glide.ImageLoader;
import com.zennora.mask.feed.FeedResources;

public class RecommendNotifyAdapter extends BaseQuickAdapter<UserShipBrief, BaseViewHolder> {

    public RecommendNotifyAdapter() {
        super(FeedResources.layout.feed_item_recommend_notify);
    }

    @Override
    public void convert(BaseViewHolder helper, UserShipBrief item) {
        Context context = helper.itemView.getContext();
        ImageLoader avatarLoader = ImageLoader.with(context);
        avatarLoader.url = item.getAvatar();
        // The request that is finally sent into the view is the one circle() returns, so the URL
        // has to be set on avatarLoader before this call.
        ImageLoader circleLoader = avatarLoader.circle();
        // The placeholder gets its own loader so that its resource id and circle transform stay
        // apart from the avatar request; only its built result is passed on.
        ImageLoader placeholderLoader = ImageLoader.with(context);
        placeholderLoader.resId = FeedResources.drawable.avatar_default;
        circleLoader.placeholder = placeholderLoader.circle().build();
        circleLoader.into((ImageView) helper.getView(FeedResources.id.recommend_notify_avatar));
        // Only a getNoFeeds() value of exactly 1 gives full opacity; 0 or any other value gives
        // 0.5.
        helper.setAlpha(FeedResources.id.recommend_notify_bg, item.getNoFeeds() == 1 ? 1.0f : 0.5f);
        helper.setText(FeedResources.id.recommend_notify_nick, item.getNickname());
    }
}
