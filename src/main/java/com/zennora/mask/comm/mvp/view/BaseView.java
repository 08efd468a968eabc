/*
 * Holds the presenter and a lazily built root view for an MVP view delegate. getRootView builds
 * the view once, from getCustomRootView or the layout id, and getActivity reaches the activity
 * through the presenter, so setPresenter must be called first. Loading dialogs and messages are
 * passed on to the activity's own view delegate when the activity is a presenter and that delegate
 * is a different object.
 */
package com.zennora.mask.comm.mvp.view;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;
import com.zennora.mask.comm.widget.msg.MsgType;

public abstract class BaseView<P extends IPresenterDelegate> implements IViewDelegate<P> {

    private P presenter;

    private View rootView;

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    /**
     * return content view layout id
     */
    protected abstract int getLayoutId();

    /**
     * if custom rootview, override it
     */

    public View getCustomRootView() {
        return null;
    }

    /**
     * initViews after rootView created
     * @param root
     */
    @Override
    @CallSuper
    public void initViews(View root) {
    }

    @Override
    public View getRootView() {
        // Built once: a custom root is used if given, otherwise the layout is inflated without a
        // parent; later calls return the same view.
        if (rootView == null) {
            rootView = getCustomRootView();
            if (rootView == null) {
                rootView = getActivity().getLayoutInflater().inflate(getLayoutId(), null);
            }
        }
        return rootView;
    }

    public <T extends View> T findViewById(@IdRes int id) {
        // Returns null until getRootView has built the root.
        if (rootView == null) {
            return null;
        }
        // The cast is unchecked, so a wrong T fails with ClassCastException where the result is
        // used, not here.
        return (T) rootView.findViewById(id);
    }

    @Override
    @CallSuper
    public void onDestroy() {

    }

    @Override
    @CallSuper
    public void onResume() {

    }

    @Override
    @CallSuper
    public void onPause() {

    }

    public AppCompatActivity getActivity() {
        // Throws NullPointerException if called before setPresenter.
        return presenter.asActivity();
    }

    @Override
    public void showLoadingDialog() {
        // Delegates to the activity's own view delegate; does nothing if the activity is not a
        // presenter or this view is that delegate.
        if (getActivity() instanceof IPresenterDelegate && ((IPresenterDelegate) getActivity()).getViewDelegate() != this) {
            ((IPresenterDelegate) getActivity()).getViewDelegate().showLoadingDialog();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void cancelLoadingDialog() {
        // Follows the same forwarding rule as showLoadingDialog.
        if (getActivity() instanceof IPresenterDelegate && ((IPresenterDelegate) getActivity()).getViewDelegate() != this) {
            ((IPresenterDelegate) getActivity()).getViewDelegate().cancelLoadingDialog();
        }
    }

    public Resources getResources() {
        // Falls back to the application's resources when the presenter returns no activity.
        if (getActivity() == null) {
            return BaseApplication.getInstance().getResources();
        }
        return getActivity().getResources();
    }

    @Override
    public void showMessage(MsgType type, String message) {
        // Forwarded the same way, so a message from this view appears through the activity's
        // delegate.
        if (getActivity() instanceof IPresenterDelegate && ((IPresenterDelegate) getActivity()).getViewDelegate() != this) {
            ((IPresenterDelegate) getActivity()).getViewDelegate().showMessage(type, message);
        }
    }

    @Override
    public P getPresenter() {
        return presenter;
    }
}
