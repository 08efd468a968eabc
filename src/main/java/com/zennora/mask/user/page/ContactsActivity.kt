/*
 * Shows the user's contacts grouped by the first pinyin letter of each nickname. loadContacts
 * fetches the contacts and stamps each entry with its letter through computeNickPinyin. It then
 * sorts them with NickPinyinComparator and passes the page, together with the set of letters seen,
 * to the view delegate. After that, UserBriefEvent notifications from RxBus keep the list current:
 * an unfollow removes a contact by uid, and a follow adds one entry whose letter is computed the
 * same way.
 */
package com.zennora.mask.user.page

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zennora.mask.comm.bean.BasePageBean
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.bean.UserShipBrief
import com.zennora.mask.comm.rxbus.RxBus
import com.zennora.mask.comm.busbean.UserBriefEvent
import com.zennora.mask.comm.mvp.CommonRequestCallBack
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.comm.util.ActivityUtils
import com.zennora.mask.comm.util.RxUtils
import com.zennora.mask.user.model.impl.UserModel
import com.zennora.mask.user.page.contract.ContactsContract
import com.zennora.mask.user.page.views.ContactsViewDelegate
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import net.sourceforge.pinyin4j.PinyinHelper

@Route(path = "/user/page/contacts_activity")
class ContactsActivity : BaseActivity<ContactsContract.ContactsView>(),
    ContactsContract.ContactsPresenter {

    lateinit var userModel: UserModel

    init {
        userModel = UserModel()
    }

    override fun createView(): ContactsContract.ContactsView {
        return ContactsViewDelegate()
    }

    override fun openUserProfile(user: UserBrief) {
        ActivityUtils.startUserProfile(this, user)
    }

    /**
     * 打开用户主页的个人动态列表
     */
    override fun openUserFeeds(user: UserShipBrief) {
        ARouter.getInstance().build("/feed/page/user_profile_feeds_activity")
            .withParcelable("user", user)
            .navigation(this)
    }

    override fun loadContacts() {
        // Letters are collected inside the map step and read later by the callbacks, so this set
        // is shared by both.
        val pinSet = mutableSetOf<Char>()
        register(RxUtils.defaultCallback(UserModel.getContacts().map {
            it.items?.forEach { userBrief ->
                computeNickPinyin(userBrief)
                pinSet.add(userBrief.nickFirstPinyin)
            }
            // Lists with one item or none are not sorted. Entries with the same letter keep their
            // server order because sortWith is stable.
            it.items?.takeIf {
                it.size > 1
            }?.sortWith(NickPinyinComparator())
            it
        }, object : CommonRequestCallBack<BasePageBean<UserShipBrief>>(this) {
            override fun onRequestStart(d: Disposable?) {
            }

            override fun onResponse(data: BasePageBean<UserShipBrief>) {
                viewDelegate.showContacts(data, pinSet)
            }

            override fun onRequestError(msg: String?) {
                super.onRequestError(msg)
                // On failure the view still receives an empty page, along with whatever letters
                // had been collected.
                viewDelegate.showContacts(BasePageBean<UserShipBrief>(), pinSet)
            }
        }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadContacts()

        this.register(
            RxBus.getDefault().register(UserBriefEvent::class.java, Consumer<UserBriefEvent> {
                // An unfollow needs only the uid to drop the row. A follow needs the letter
                // computed first, because the new single-item page is shown with a set holding
                // just that letter.
                if (!it.isFollow) {
                    viewDelegate.removeContact(it.user.uid)
                } else {
                    computeNickPinyin(it.user)
                    val basePageBean = BasePageBean<UserShipBrief>()
                    basePageBean.items = mutableListOf(it.user)
                    viewDelegate.showContacts(basePageBean, mutableSetOf(it.user.nickFirstPinyin))
                }
            })
        )

    }

    companion object {
        /**
         * Stores the upper-cased first pinyin letter of the nickname's first character;
         * letters are kept as they are, anything else without pinyin becomes '~'.
         */
        @JvmStatic
        fun computeNickPinyin(userBrief: UserShipBrief) {
            userBrief.nickname?.let {
                // For example, a nickname starting with a Chinese character whose first reading is
                // "zhang1" gives 'Z', and "amy" gives 'A'. "9lives" or an empty nickname gives
                // '~', which sorts after every capital letter. A null nickname leaves
                // nickFirstPinyin unchanged.
                var firstChar = it.firstOrNull() ?: '~'
                val pinyins = PinyinHelper.toHanyuPinyinStringArray(firstChar)
                val firstPinyin = pinyins?.get(0)
                if (firstPinyin != null) {
                    firstChar = firstPinyin[0]
                } else if (!Character.isLowerCase(firstChar) && !Character.isUpperCase(firstChar)) {
                    firstChar = '~'
                }
                userBrief.nickFirstPinyin = Character.toUpperCase(firstChar)
            }

        }
    }

    /**
     * Orders entries by the stored letter alone, so computeNickPinyin must have run on every item
     * first. Both arguments are cast to UserShipBrief whatever T is.
     */
    class NickPinyinComparator<T> : Comparator<T> {

        override fun compare(o1: T, o2: T): Int {
            o1 as UserShipBrief
            o2 as UserShipBrief
            return compareValues(o1.nickFirstPinyin, o2.nickFirstPinyin)
        }

    }

}
