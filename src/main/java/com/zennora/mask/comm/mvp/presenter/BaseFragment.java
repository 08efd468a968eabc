/*
 * Fragment form of the MVP presenter base. The view delegate is created and linked in onCreate,
 * while its root view is handed out and initialized in onCreateView, so the delegate exists before
 * any view is built. Lifecycle calls are forwarded to the delegate, and registered disposables are
 * disposed together in onDestroy. Request callbacks show or hide the loading dialog or show the
 * error message.
 */
package com.zennora.mask.comm.mvp.presenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.util.RouterUtil;
import com.zennora.mask.comm.widget.msg.MsgType;

public abstract class BaseFragment<V extends IViewDelegate> extends Fragment implements IPresenterDelegate<V> {

    /**
     * Returns null here, unlike the activity base; subclasses override.
     */
    protected String getPageKey(){
        return null;
    }

    V viewDelegate;
    /**
     * Package-private; set false in onCreate and true at the start of onDestroy.
     */
    boolean isDestroyed = false;

    public boolean isPageDestroyed() {
        return isDestroyed;
    }

    private io.reactivex.disposables.CompositeDisposable mDisposables = new io.reactivex.disposables.CompositeDisposable();


    protected final boolean checkNoLogin(String actionInfo) {
        if(NetworkParams.getToken()==null){
            toLogin(actionInfo);
            return true;
        }
        return false;
    }


    /**
     * 子类创建对应的View
     */
    protected abstract V createView();

    @Override
    public AppCompatActivity asActivity() {
        // Casts the host activity, so the host must be an AppCompatActivity; getActivity gives
        // null while the fragment is detached.
        return (AppCompatActivity) getActivity();
    }

    /**
     * IPresenterDelegate接口实现
     */
    @Override
    public V getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public void setViewDelegate(V viewDelegate) {
        this.viewDelegate = viewDelegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 新建视图实体
        V viewDelegateLocal = createView();
        // 设置view对应的presenter
        viewDelegateLocal.setPresenter(this);
        // 将view绑定到该对应的presenter上
        this.setViewDelegate(viewDelegateLocal);
        // Reset here so a recreated fragment starts as not destroyed.
        isDestroyed = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 获得实体视图并显示
        View rootView = viewDelegate.getRootView();
        viewDelegate.initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Only calls super; lazy-loading subclasses override it to learn that the view is ready.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        // Disposal comes before super.onDestroy, and the delegate is torn down last.
        mDisposables.dispose();
        super.onDestroy();
        getViewDelegate().onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        getViewDelegate().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getViewDelegate().onPause();
    }

    @UiThread
    public void register(io.reactivex.disposables.Disposable disposable) {
        mDisposables.add(disposable);
    }

    @UiThread
    protected void unRegister(io.reactivex.disposables.Disposable disposable) {
        mDisposables.remove(disposable);
    }

    @Override
    public void onRequestStart(String label, io.reactivex.disposables.Disposable d) {
        getViewDelegate().showLoadingDialog();
    }

    @Override
    public void onFinish(String label) {
        getViewDelegate().cancelLoadingDialog();
    }

    @Override
    public void onRequestError(String label, String msg) {
        getViewDelegate().showMessage(MsgType.NORMAL, msg);
    }

    protected void toLogin(String actionInfo) {
        // Uses the host activity, so the fragment must be attached when this is called.
        RouterUtil.gotoLoginActivity(getActivity());
    }
}
