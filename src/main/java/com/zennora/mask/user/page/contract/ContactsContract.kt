/*
 * Pairs the contacts screen's presenter and view. The presenter loads contacts and opens a user's
 * profile or feeds. The view merges each page of contacts grouped by first letters, and drops a
 * single contact by uid.
 */
package com.zennora.mask.user.page.contract

import com.zennora.mask.comm.bean.BasePageBean
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.bean.UserShipBrief
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface ContactsContract {

    interface ContactsPresenter : IPresenterDelegate<ContactsView> {
        fun openUserProfile(user: UserBrief)

        fun openUserFeeds(user: UserShipBrief)

        fun loadContacts()
    }

    interface ContactsView : IViewDelegate<ContactsPresenter> {
        /** Merges the page's contacts, grouped under the first letters in pySet, into the list. */
        fun showContacts(page: BasePageBean<UserShipBrief>, pySet: Set<Char>)

        fun removeContact(uid: String)
    }
}
