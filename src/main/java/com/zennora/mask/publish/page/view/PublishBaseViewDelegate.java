/*
 * Provides the shared base for the publish screens: a transparent toolbar with a close icon and a
 * publish button, plus a cave-info card. Subclasses supply the layout and implement onPublishClick
 * and onChangeClick. Taps on the card are debounced before reaching onChangeClick; publish taps
 * are not.
 */
package com.zennora.mask.publish.page.view;

import android.view.View;

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.view.BaseToolbarView;
import com.zennora.mask.comm.page.adapter.CaveViewHolder;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.publish.R;

public abstract class PublishBaseViewDelegate<P extends IPresenterDelegate> extends BaseToolbarView<P>
        implements View.OnClickListener {

    /**
     * Package-visible so subclasses such as PublishAudioViewDelegate can bind a feed into it.
     */
    CaveViewHolder caveViewHolder;

    protected abstract void onChangeClick();

    protected abstract void onPublishClick();

    @Override
    public int getInitNavigationIcon() {
        return R.drawable.comm_toolbar_icon_close;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        setAppBarBackground(getResources().getDrawable(R.color.transparent));

        setRightButtonTitle(getResources().getString(R.string.publish));
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPublishClick();
            }
        });

        caveViewHolder = new CaveViewHolder(findViewById(R.id.publish_cave_info), 2);
        caveViewHolder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DebouncedClickUtil.isFastClick(v)) {
                    return;
                }

                onChangeClick();
            }
        });
        // Starts bound to null until a subclass binds a real feed.
        caveViewHolder.bind(null);
    }
}
