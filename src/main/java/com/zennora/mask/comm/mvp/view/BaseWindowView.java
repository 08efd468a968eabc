/*
 * Adds window-level behaviour on top of BaseView: optional left-edge swipe-to-close, toasts for
 * messages and a non-cancelable loading dialog. initViews runs the parent setup first. It then
 * builds the swipe helper only if a subclass's enableSwipeBack returns true. That helper is the
 * only state kept and stays null otherwise, so setSwipeBackEnable and getSwipeBackLayout may only
 * be used when swipe back was enabled.
 */
package com.zennora.mask.comm.mvp.view;

import android.view.MotionEvent;
import android.view.View;

import com.cxz.swipelibrary.SwipeBackActivityHelper;
import com.cxz.swipelibrary.SwipeBackLayout;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.util.LoadingHelper;
import com.zennora.mask.comm.util.ToastUtil;
import com.zennora.mask.comm.widget.LoadingDialog;
import com.zennora.mask.comm.widget.msg.MsgType;

public abstract class BaseWindowView<P extends IPresenterDelegate> extends BaseView<P> {
    private SwipeBackActivityHelper swipeBackHelper;
    /**
     * <p>
     * 如果要启用滑动返回功能, 可以重写此方法, 并返回 true
     *
     * @return 返回值默认为 false
     */
    protected boolean enableSwipeBack() {
        return false;
    }

    /**
     * <p>
     * 开启/禁用某个页面的 边缘滑动关闭功能
     */
    protected void setSwipeBackEnable(boolean on) {
        getSwipeBackLayout().setEnableGesture(on);
    }

    /**
     * Always returns false, so this class never reports a touch event as consumed.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * <p>
     * 获取 SwipeBackLayout
     *
     * @return SwipeBackLayout
     */
    private SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        if (enableSwipeBack()) {
            initSwipeBackHelper();
        }
    }

    private void initSwipeBackHelper() {
        // The three helper calls run in this order so the edge is set on the layout before
        // onPostCreate wraps the decor view's child in it.
        swipeBackHelper = new SwipeBackActivityHelper(getActivity());

        //透明 Activity, 避免用户看到黑屏; 设置滑动监听器
        swipeBackHelper.onActivityCreate();

        //启用左边界作为滑动关闭的边界
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        //开始嵌入: 用 SwipeBackLayout 包裹 DecorView 的子 View
        swipeBackHelper.onPostCreate();
    }


    @Override
    public void showMessage(final MsgType msgType, String message) {
        // The message type is ignored: every kind is shown as a toast, using the application
        // context.
        ToastUtil.showToast(getActivity().getApplicationContext(), message);
    }

    @Override
    public void showLoadingDialog() {
        LoadingDialog loadingDialog = LoadingHelper.create(getActivity(), false);
        loadingDialog.setCancelable(false);
        // The isShowing check keeps show from being called again on a dialog that is already
        // visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void cancelLoadingDialog() {
        // Hides through LoadingHelper by activity, since showLoadingDialog keeps no reference to
        // the dialog it showed.
        LoadingHelper.hideLoading(getActivity());
    }
}
