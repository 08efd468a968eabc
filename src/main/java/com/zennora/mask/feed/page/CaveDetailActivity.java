/*
 * Shows one cave opened through the /cave/detail route and starts publishing flows for it.
 * onCreate injects the cave extra, closes the screen when the extra is missing, and otherwise
 * hands the cave to the view delegate.
 */
package com.zennora.mask.feed.page;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.mvp.presenter.BasePlayActivity;
import com.zennora.mask.comm.util.RouterUtil;
import com.zennora.mask.feed.page.contract.CaveDetailContract;
import com.zennora.mask.feed.page.view.CaveDetailViewDelegate;

@Route(path = "/cave/detail")
public class CaveDetailActivity extends BasePlayActivity<CaveDetailContract.View> implements CaveDetailContract.Presenter {

    /**
     * Set by the inject call in onCreate from the intent extra named cave; it stays null until
     * then.
     */
    @Autowired(name = "cave")
    TopicBrief cave;

    @Override
    protected CaveDetailContract.View createView() {
        return new CaveDetailViewDelegate();
    }

    private void loadCave() {
        getViewDelegate().loadCave(cave);
    }

    @Override
    public String getPageKey() {
        return "cave_detail";
    }

    @Override
    public void onPlayerError(String error) {

    }

    @Override
    public void onMediaServiceConnected() {

    }

    @Override
    public void onMediaLoading(String uid) {

    }

    @Override
    public void onMediaPlaying(String uid) {

    }

    @Override
    public void onMediaPause(String uid) {

    }

    @Override
    public void onMediaStop(String uid) {

    }

    @Override
    public void onMediaCompleted(String uid) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the @Autowired fields from the intent
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        // Without a cave there is nothing to show, and the publish actions would forward null, so
        // the screen finishes before loadCave runs.
        if (cave == null) {
            finish();
            return;
        }

        loadCave();
    }

    @Override
    public void gotoPublishAudio() {
        // Forwards this screen's cave, whereas DiscoverFragment opens the same publish screens
        // with null.
        RouterUtil.gotoPublishAudio(this, cave);
    }

    @Override
    public void gotoPublishGraphic() {
        RouterUtil.gotoPublishGraphic(this, cave);
    }
}
