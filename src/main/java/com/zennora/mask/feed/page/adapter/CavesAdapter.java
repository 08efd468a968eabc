/*
 * Binds each TopicBrief to a square cave_item cell that shows the topic name, sized so that three
 * cells fit across the screen.
 */
package com.zennora.mask.feed.page.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.feed.R;

public class CavesAdapter extends BaseQuickAdapter<TopicBrief, com.chad.library.adapter.base.BaseViewHolder> {
    public CavesAdapter() {
        super(R.layout.cave_item);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, TopicBrief item) {
        // Screen width minus four 20dp gaps, divided by three. For example, a 1080px screen at
        // density 3 gives (1080 - 60 * 4) / 3 = 280px.
        int width = (int) (ScreenUtils.getScreenWidth() - ScreenUtils.dip2px(helper.itemView
                .getContext(), 20.0F) * 4.0F) / 3;
        ViewGroup.LayoutParams layoutParams = helper.itemView.getLayoutParams();
        layoutParams.width = width;
        // Height copies width, which keeps the cell square.
        layoutParams.height = width;
        helper.itemView.setLayoutParams(layoutParams);
        helper.setText(R.id.item_cave_title, item.getName());
    }
}
