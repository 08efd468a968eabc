/*
 * Defines the home screen calls: the presenter reports page changes and badge requests, and the
 * view moves the pager, shows or removes tab dots and records the discover sub-page.
 */
package com.zennora.mask.app.page.contract;

import com.zennora.mask.comm.mvp.contract.IPlayPresenter;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

public interface MainContract{

    interface View extends IViewDelegate<Presenter> {

        void showPage(int pageIndex);

        void showRedPoint(int position, int count);

        void removeRedPoint(int position);

        /**
         * The view stores this index, and an index of 1 lets the float player show on the discover
         * tab.
         */
        void onDiscoverShow(int discoverIndex);
    }

    interface Presenter extends IPlayPresenter<View> {

        void onPageShow(int position);

        void addRedPoint(int position, int count);

        void removeRedPoint(int position);

        void checkTabRedPoint(int page);
    }
}
