package com.zennora.mask.user.page

import com.alibaba.android.arouter.facade.annotation.Route
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.user.model.IUserModel
import com.zennora.mask.user.model.impl.UserModel
import com.zennora.mask.user.page.contracts.SocialAccountContract
import com.zennora.mask.user.page.views.SocialAccountViewDelegate

/**
 * 社交账号页
 */
@Route(path = "/user/page/social_account_activity")
class SocialAccountActivity:BaseActivity<SocialAccountContract.View>(),SocialAccountContract.Presenter{

    /**
     * 用户模型
     */
    val userMode:IUserModel = UserModel()

    /**
     * 创建view实体
     */
    override fun createView() = SocialAccountViewDelegate()
}
