package com.zennora.mask.comm.mvp.view;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cxz.swipelibrary.SwipeBackLayout;
import com.cxz.swipelibrary.a;
import com.cxz.swipelibrary.b;
import com.cxz.swipelibrary.b$1;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.util.LoadingHelper;
import com.zennora.mask.comm.util.ToastUtil;
import com.zennora.mask.comm.widget.LoadingDialog;
import com.zennora.mask.comm.widget.msg.MsgType;

/**
 * Window-style base view. Edge swipe-to-close is installed only when a subclass overrides
 * enableSwipeBack() to return true.
 */
public abstract class BaseWindowView<P extends IPresenterDelegate> extends BaseView<P> {
    private b swipeBackHelper;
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
        // Only valid after initViews ran with enableSwipeBack() true; otherwise swipeBackHelper is
        // still null.
        getSwipeBackLayout().setEnableGesture(on);
    }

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
        return swipeBackHelper.b;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        if (enableSwipeBack()) {
            initSwipeBackHelper();
        }
    }

    private void initSwipeBackHelper() {
        swipeBackHelper = new b(getActivity());

        //透明 Activity, 避免用户看到黑屏
        swipeBackHelper.a.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        swipeBackHelper.a.getWindow().getDecorView().setBackgroundDrawable(null);

        //将 Activity 嵌入到 SwipeBackLayout 中
        swipeBackHelper.b = (SwipeBackLayout) LayoutInflater.from(swipeBackHelper.a).inflate(a.c.swipeback_layout, null);
        //设置滑动监听器
        swipeBackHelper.b.a(new b$1(swipeBackHelper));

        //启用左边界作为滑动关闭的边界
        getSwipeBackLayout().setEdgeTrackingEnabled(1);

        //开始嵌入: 用 SwipeBackLayout 包裹 DecorView 的子 View
        SwipeBackLayout swipeBackLayout = swipeBackHelper.b;
        Activity activity = swipeBackHelper.a;
        swipeBackLayout.a_4 = activity;
        // Reads the theme's windowBackground so the moved content keeps a background after the
        // window's own background was cleared above.
        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowBackground});
        int res = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundResource(res);
        // The child has to leave the decor first, since Android refuses to add a View that still
        // has a parent.
        decor.removeView(decorChild);
        swipeBackLayout.addView(decorChild);
        swipeBackLayout.setContentView(decorChild);
        // The swipe layout takes the removed child's place inside the decor.
        decor.addView(swipeBackLayout);
    }


    @Override
    public void showMessage(final MsgType msgType, String message) {
        ToastUtil.showToast(getActivity().getApplicationContext(), message);
    }

    @Override
    public void showLoadingDialog() {
        LoadingDialog loadingDialog = LoadingHelper.create(getActivity(), false);
        // Not cancelable, so the dialog stays until cancelLoadingDialog is called.
        loadingDialog.setCancelable(false);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void cancelLoadingDialog() {
        LoadingHelper.hideLoading(getActivity());
    }
}
