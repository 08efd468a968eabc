/*
 * Contract a view implements to pair with its presenter: it holds the presenter, builds its views
 * from a root, shows messages and a loading dialog, and receives back-press, resume, pause and
 * destroy calls.
 */
package com.zennora.mask.comm.mvp.contract;

import android.view.View;

import com.zennora.mask.comm.widget.msg.MsgType;

/**
 * view的代理接口
 */
public interface IViewDelegate<P extends IPresenterDelegate> {
    P getPresenter();

    void setPresenter(P presenter);

    /**
     * 若子类实现了上述接口，初始化View和获取数据发送请求都在这个方法里面进行
     */
    void initViews(View mRoot);

    /**
     * 返回rootview
     *
     * @return
     */
    View getRootView();

    /**
     * 引导IViewDelegate子类处理back事件
     *
     * @return
     */
    boolean onBackPressed();

    /**
     * 显示提示，包括成功提示和错误提示
     *
     * @param type
     * @param msg
     */
    void showMessage(MsgType type, String msg);

    /**
     * 加载提示
     */
    void showLoadingDialog();

    /**
     * 隐藏加载提示
     */
    void cancelLoadingDialog();

    /**
     * 销毁presenter的还是持有的对象
     */
    void onDestroy();

    void onResume();

    void onPause();
}
