/*
 * Calls loadData only once onActivityCreated has run and the visibility hint is true, whichever
 * happens second. There is no loaded flag, so loadData runs again each time the fragment becomes
 * visible after being prepared.
 */
package com.zennora.mask.comm.mvp.presenter;

import android.os.Bundle;

import com.zennora.mask.comm.mvp.contract.IViewDelegate;

/**
 * 针对Fragment与Viewpager结合使用,Fragment懒加载机制
 */
public abstract class BaseLazyFragment<V extends IViewDelegate> extends BaseFragment<V> {

    /**
     * 标志位,View已经初始化完成
     */
    private boolean isPrepared = false;
    /**
     * 是否对用户可见
     */
    private boolean isVisible = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        lazyLoad();
    }

    /**
     * Fragment显示/隐藏状态发生改变时回调的方法
     */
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
    private void onVisible() {
        isVisible = true;
        lazyLoad();
    }

    private void onInvisible() {
        isVisible = false;
    }

    /**
     * 只有调用了onActivityCreated()&&视图可见,才能加载数据
     */
    private void lazyLoad() {
        // If the hint turns true before onActivityCreated, this returns early; onActivityCreated
        // then sets isPrepared, calls here again and loads.
        if (!isVisible || !isPrepared || isPageDestroyed()) {
            return;
        }
        loadData();
    }

    /**
     * 子类实现,才能加载数据
     */
    protected abstract void loadData();
}
