/*
 * Base MVP presenter activity that pairs itself with a view delegate made by createView, links the
 * two both ways, sets the delegate's root view as content and then lets the delegate initialize
 * it. Lifecycle callbacks are forwarded to the delegate, and resume and pause also call
 * WKData.onPageStart and onPageEnd with the simple class name. Disposables passed to register are
 * gathered in one composite that is disposed in onDestroy. Request callbacks map to showing the
 * loading dialog, hiding it, and showing the error text as a normal message.
 */
package com.zennora.mask.comm.mvp.presenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.zennora.data.open.WKData;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;
import com.zennora.mask.comm.mvp.view.BaseWindowView;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.util.RouterUtil;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.comm.util.SystemUiHelper;
import com.zennora.mask.comm.widget.msg.MsgType;

public abstract class BaseActivity<V extends IViewDelegate> extends AppCompatActivity implements IPresenterDelegate<V> {

    /**
     * Raised at the start of onDestroy and cleared in onCreate, so isPageDestroyed reports true
     * from the moment teardown begins.
     */
    private boolean isDestroyed = false;
    /**
     * True from a back press until the next onResume clears it, so a subclass can tell whether the
     * page is finishing because of back.
     */
    private boolean isBackPressed = false;

    public boolean isPageDestroyed() {
        return isDestroyed;
    }

    protected boolean isBackPressed() {
        return isBackPressed;
    }

    // MVP View层代理对象
    V viewDelegate;
    /**
     * Holds every disposable given to register; once disposed in onDestroy, RxJava disposes
     * anything added later right away.
     */
    private io.reactivex.disposables.CompositeDisposable mDisposables = new io.reactivex.disposables.CompositeDisposable();


    /**
     * Returns true and sends the user to login only when NetworkParams has no token (null);
     * otherwise returns false and does nothing.
     */
    protected final boolean checkNoLogin(String actionInfo) {
        if(NetworkParams.getToken()==null){
            toLogin(actionInfo);
            return true;
        }
        return false;
    }

    /**
     * 获得设置的页面Key
     */
    protected String getPageKey(){
        // Default key; subclasses override to give their own.
        return "";
    }

    @Override
    public AppCompatActivity asActivity() {
        return this;
    }

    @Override
    public void setViewDelegate(V viewDelegate) {
        this.viewDelegate = viewDelegate;
    }

    /**
     * IPresenterDelegate接口实现
     */
    @Override
    public V getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarLight();
        // Must stay before setContentView below, because window features have to be requested
        // before content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenUtils.initScreenSize(this);
        // Cleared here so a recreated instance starts as not destroyed.
        isDestroyed = false;

        // 新建视图实体
        V viewDelegateLocal = createView();
        // 设置view对应的presenter
        viewDelegateLocal.setPresenter(this);
        // 将view绑定到该对应的presenter上
        this.setViewDelegate(viewDelegateLocal);

        // 获得实体视图并显示
        View rootView = viewDelegateLocal.getRootView();
        setContentView(rootView);
        // initViews runs after setContentView, so it works on a root view that is already the
        // window's content.
        viewDelegateLocal.initViews(rootView);
    }

    /**
     * 该方法创建对应的视图viewDelegate
     */
    protected abstract V createView();

    /**
     * 沉浸状态栏,亮色
     */
    public void statusBarLight() {
        SystemUiHelper.statusBarLightMode(this);
    }

    @Override
    public void onDestroy() {
        // The flag and disposal come before super.onDestroy, so no subscription outlives the page
        // and isPageDestroyed is already true during teardown.
        isDestroyed = true;
        mDisposables.dispose();
        super.onDestroy();
        // The delegate is torn down last, after the framework's own onDestroy.
        getViewDelegate().onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        WKData.onPageStart(getClass().getSimpleName());
        getViewDelegate().onResume();
        // Clears the back flag once the page is visible again.
        isBackPressed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        WKData.onPageEnd(getClass().getSimpleName());
        getViewDelegate().onPause();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the default back handling is replaced by a plain finish.
        isBackPressed = true;
        this.finish();
    }

    @UiThread
    public void register(io.reactivex.disposables.Disposable disposable) {
        mDisposables.add(disposable);
    }

    @UiThread
    public void unRegister(io.reactivex.disposables.Disposable disposable) {
        mDisposables.remove(disposable);
    }

    @Override
    public void onRequestStart(String label, io.reactivex.disposables.Disposable d) {
        // Every request start shows the loading dialog, whatever its label.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home/up button is treated exactly like back: the flag is set and the
        // activity finishes.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A window-style delegate gets each touch first; if it returns true the event is consumed
        // and normal dispatch is skipped.
        if (viewDelegate instanceof BaseWindowView && ((BaseWindowView) viewDelegate).dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void toLogin(String actionInfo) {
        // This default only opens the login screen; subclasses that override it can use
        // actionInfo.
        RouterUtil.gotoLoginActivity(this);
    }
}
