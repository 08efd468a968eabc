/*
 * Pairs the caves view with its presenter; the view's only added call, onTopics, supplies the
 * topics shown as tabs.
 */
package com.zennora.mask.feed.page.contract

import com.zennora.mask.comm.bean.TopicBrief
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface UserCavesContract{

    interface View: IViewDelegate<Presenter>{
        fun onTopics(list:List<TopicBrief>)
    }

    interface Presenter: IPresenterDelegate<View>{

    }
}
