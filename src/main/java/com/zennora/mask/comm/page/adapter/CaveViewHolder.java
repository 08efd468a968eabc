/*
 * Binds a FeedBrief into a cave info card: a title from the topic name, a line of time, city and
 * weather, and an underlined button whose text depends on the container the holder was built for.
 * A click listener must be set before bind, because bind is the only place it is attached.
 */
package com.zennora.mask.comm.page.adapter;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zennora.mask.comm.R;
import com.zennora.mask.comm.bean.FeedBrief;
import com.zennora.mask.comm.util.DateUtil;

public class CaveViewHolder extends BaseViewHolder {
    Resources res;
    /**
     * Compared against the CONTAINER constants; any other value leaves the button's layout text
     * unchanged.
     */
    int container;
    View.OnClickListener clickListener;

    public static final int CONTAINER_FEED_DETAIL = 1;
    public static final int CONTAINER_PUBLISH = 2;

    public CaveViewHolder(View view, int container) {
        super(view);
        res = view.getResources();
        this.container = container;
    }

    public void bind(FeedBrief brief) {
        if (brief != null && brief.getTopic() != null) {
            setText(R.id.comm_cave_info_title, brief.getTopic().getName());
        } else {
            setText(R.id.comm_cave_info_title, R.string.cave_default);
        }

        // Example: time T, city X and an empty weather give "T · X"; a null brief gives just T.
        String extra = DateUtil.getCaveTime();

        if (brief != null) {
            String city = brief.getCity();

            if (!TextUtils.isEmpty(city))
                extra += " · " + city;

            String weather = brief.getWeather();
            if (!TextUtils.isEmpty(weather))
                extra +=" · " + weather;
        }

        setText(R.id.comm_cave_info_extra, extra);

        TextView button = getView(R.id.comm_cave_info_button);
        button.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (container == CONTAINER_FEED_DETAIL) {
            button.setText(R.string.cave_enter);
        } else if (container == CONTAINER_PUBLISH) {
            button.setText(R.string.cave_change);
        }

        // A null listener leaves any listener from an earlier bind in place.
        if (clickListener != null) {
            button.setOnClickListener(clickListener);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
