/*
 * Same gating as the plain lazy fragment, loading once onActivityCreated has run and the
 * visibility hint is true, but isLoaded makes load run at most once per instance. onVisible and
 * onInvisible are protected hooks that subclasses may extend.
 */
package com.zennora.mask.comm.mvp.presenter;

import android.os.Bundle;
import android.support.annotation.CallSuper;

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

public abstract class BaseLazyLoadFragment<V extends IViewDelegate> extends BaseFragment<V> implements IPresenterDelegate<V> {

    /**
     * 标志位,View已经初始化完成
     */
    private boolean isPrepared = false;
    /**
     * 是否对用户可见
     */
    private boolean isVisible = false;
    /**
     * 是否已经加载过了
     */
    private boolean isLoaded = false;

    /**
     * True once load has been started.
     */
    protected boolean hasLoad() {
        return isLoaded;
    }

    /**
     * Reflects the last visibility hint received.
     */
    protected boolean isUserVisible() {
        return isVisible;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reads the hint back after super has stored it, so it equals isVisibleToUser.
        if (this.getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * 可以被用户看见了,才初始化数据
     */
    @CallSuper
    protected void onVisible() {
        // Overrides must call super, since this flag and the load trigger live here.
        isVisible = true;
        lazyLoad();
    }

    /**
     * 对用户不可见时回调
     */
    @CallSuper
    protected void onInvisible() {
        isVisible = false;
    }

    /**
     * 只有调用了onActivityCreated()&&视图可见,才能加载数据
     */
    private void lazyLoad() {
        if (!isVisible || !isPrepared || isPageDestroyed()) {
            return;
        }
        // A second visible hint after the first load returns here, so hiding and showing a page
        // never reloads it.
        if(isLoaded){
            return;
        }
        // Set before load, so a visibility change made during load cannot start a second one.
        isLoaded = true;
        load();
    }

    /**
     * 子类实现,才能加载数据
     */
    protected abstract void load();

}
