/*
 * Drives a contacts screen that shows a sectioned list of contacts grouped under pinyin-letter
 * headers, next to a side letter index that follows and controls the list's scrolling.
 * showContacts merges each loaded page into the adapter's existing data, inserting headers and
 * replacing contacts that have the same uid, then rebuilds the index letters from every letter
 * seen so far. Scrolling the list highlights the matching letter through ScrollSyncListener, and
 * touching the index jumps the list through IndicatorTouchListener; while a touch is in progress,
 * the shared isTouching flag makes the scroll listener stand aside. removeContact drops one row
 * and, when that empties its section, also drops the header and its index letter. initViews must
 * run before showContacts, because the adapters are created there.
 */
package com.zennora.mask.user.page.views

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.zennora.mask.comm.bean.BasePageBean
import com.zennora.mask.comm.bean.User
import com.zennora.mask.comm.bean.UserShipBrief
import com.zennora.mask.comm.glide.GlideBuilder
import com.zennora.mask.comm.mvp.view.BaseView
import com.zennora.mask.comm.util.DensityUtil
import com.zennora.mask.comm.util.FastClickUtil
import com.zennora.mask.comm.widget.msg.MsgType
import com.zennora.mask.user.R
import com.zennora.mask.user.entity.UserShipBriefSection
import com.zennora.mask.user.page.contract.ContactsContract

/**
 * Serves as the contacts view and as both click listener types for its own list adapter; initViews
 * registers it as those listeners.
 */
class ContactsViewDelegate : BaseView<ContactsContract.ContactsPresenter>(),
        ContactsContract.ContactsView,
        BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener {

    private var refreshLayout: SwipeRefreshLayout? = null

    private var contactsRecycler: RecyclerView? = null

    var contactsAdapter: ContactsAdapter? = null

    private var indicatorRecycler: RecyclerView? = null

    var indicatorAdapter: IndicatorAdapter? = null

    var indicatorTipText: TextView? = null

    /**
     * IndicatorTouchListener sets this for every event except ACTION_UP and clears it on UP or
     * CANCEL. While it is set, ScrollSyncListener skips its update, so the letter under the finger
     * is not overwritten by the scroll that the touch itself starts.
     */
    var isTouching = false

    class ContactsViewHolder(view: View) : com.chad.library.adapter.base.BaseViewHolder(view) {

        val rootView = view

        val avatarImage = itemView.findViewById<ImageView>(R.id.item_contact_avatar_image)

    }

    class ContactsAdapter(layoutResId: Int,
                                  sectionHeadResId: Int) :
            BaseSectionQuickAdapter<UserShipBriefSection, ContactsViewHolder>(layoutResId, sectionHeadResId, null) {

        override fun convert(helper: ContactsViewHolder?, item: UserShipBriefSection) {
            val holder = helper ?: return
            val user = (item.t ?: User()) as UserShipBrief
            // A gender of 1 shows the male drawable, and every other value shows the female one.
            holder.setImageResource(
                    R.id.item_contact_gender_image,
                    if (1 == user.gender)
                        R.drawable.avatar_male
                    else
                        R.drawable.avatar_female
            )
            holder.setText(R.id.item_contact_nick_text, user.nickname)

            // The second argument of setGone is the visible flag, so false hides the mood line
            // when there is no mood and true shows it.
            if (user.mood.isNullOrEmpty()) {
                holder.setGone(R.id.item_contact_sign_text, false)
            } else {
                holder.setGone(R.id.item_contact_sign_text, true)
                holder.setText(R.id.item_contact_sign_text, user.mood)
            }

            // The avatar request is sized to 50dp square, so Glide decodes it at about the view's
            // size instead of at the full image size.
            val width = DensityUtil.dp2px(holder.rootView.context, 50f).toInt()
            val height = DensityUtil.dp2px(holder.rootView.context, 50f).toInt()
            GlideBuilder.with(holder.rootView.context)
                    .defaultPlaceDrawable()
                    .url(user.avatar)
                    .override(width, height)
                    .loader(holder.avatarImage)

            // Registering the home icon is what routes its taps to onItemChildClick.
            holder.addOnClickListener(R.id.item_contact_home_image)
        }

        override fun convertHead(helper: ContactsViewHolder?, item: UserShipBriefSection) {
            val holder = helper ?: return
            val chart = item.header
            if (null != chart) {
                // The '~' group is displayed as '#'. Since '~' sorts after every ASCII letter,
                // that group comes last whenever headers and letters are sorted.
                holder.setText(R.id.item_contact_section_text, (if ("~" == chart) "#" else chart))
            } else {
                holder.setText(R.id.item_contact_section_text, "")
            }
        }

    }

    class IndicatorViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val rootView = view

        val indicatorText = itemView.findViewById<TextView>(R.id.item_contact_indicator_text)

        private val defaultTextColors = indicatorText?.textColors

    }

    class IndicatorAdapter : RecyclerView.Adapter<IndicatorViewHolder>() {

        /**
         * Position in letters that is drawn highlighted. It starts at the first row.
         */
        var selectedIndex = 0

        val letters = mutableListOf<Char>()
        /**
         * letterSet keeps every letter from every page shown so far, and letters is rebuilt from
         * it as the sorted list the index displays.
         */
        val letterSet = mutableSetOf<Char>()

        /**
         * Rebinds only the previously selected row and the new one instead of the whole index, and
         * does nothing when the index is unchanged.
         */
        fun selectIndex(index: Int) {
            if (index == selectedIndex) {
                return
            }
            val old = selectedIndex
            selectedIndex = index
            if (old >= 0) {
                notifyItemChanged(old)
            }
            notifyItemChanged(selectedIndex)
        }

        /**
         * Returns null for a position outside letters, so callers can pass a raw touch position.
         */
        fun getLetter(index: Int): Char? {
            return if (index in 0..(letters.size - 1)) {
                letters[index]
            } else {
                null
            }
        }

        override fun getItemCount(): Int {
            return letters.size
        }

        /**
         * The selected row gets white text on the circle background, and other rows get grey text
         * with no background.
         */
        override fun onBindViewHolder(holder: IndicatorViewHolder, position: Int) {
            val c = if (letters[position] == '~') '#' else letters[position]
            if (selectedIndex== position) {
                holder.indicatorText?.setTextColor(Color.WHITE)
                holder.indicatorText?.setBackground(holder.rootView.resources.getDrawable(R.drawable.comm_shape_circle))
            } else {
                holder.indicatorText?.setTextColor(Color.parseColor("#9092A5"))
                holder.indicatorText?.setBackground(null)
            }

            holder.indicatorText?.text = c.toString()

        }

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): IndicatorViewHolder {
            val itemView = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_contact_indicator, parent, false)
            return IndicatorViewHolder(itemView)
        }

    }

    class ScrollSyncListener(private val manager: LinearLayoutManager,
                             private val delegate: ContactsViewDelegate) : RecyclerView.OnScrollListener() {
        /**
         * Takes the first visible row's letter: a header row uses its header's first character,
         * and a contact row uses nickFirstPinyin. It then highlights that letter in the index if
         * the index has it. Example: the first visible row is a contact with 'B' and letters are
         * [A, B, C], so selectIndex(1) is called.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (delegate.isTouching) {
                return
            }
            val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
            if (firstVisibleItemPosition >= 0) {
                delegate.contactsAdapter?.getItem(firstVisibleItemPosition)?.let {
                    val c = it.header?.get(0)?: it.t?.nickFirstPinyin
                    if (c != null) {
                        delegate.indicatorAdapter?.apply {
                            val index = letters.indexOf(c)
                            if (index >= 0) {
                                selectIndex(index)
                            }
                        }
                    }
                }
            }

        }
    }

    class IndicatorTouchListener(private val recycler: RecyclerView,
                                 private val manager: LinearLayoutManager,
                                 private val delegate: ContactsViewDelegate) : RecyclerView.SimpleOnItemTouchListener() {

        /**
         * Always returns false, so the index list still receives every event itself. Each event
         * over a letter row scrolls the contacts to that letter's header, shows the tip bubble at
         * the finger's y with the letter ('~' shown as '#'), and highlights the letter.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (MotionEvent.ACTION_UP != e.action) {
                delegate.isTouching = true
            }
            // The touch coordinates are relative to the index recycler, so this returns the letter
            // row under the finger, or null between rows.
            val childView = recycler.findChildViewUnder(e.x, e.y)
            childView?.let {
                val p = manager.getPosition(it)

                Logger.d("yyy position = ${p}")

                if (p >= 0) {
                    delegate.scrollToIndicator(delegate, delegate.indicatorAdapter?.getLetter(p))
                    delegate.indicatorTipText?.visibility = View.VISIBLE
                    var ch = delegate.indicatorAdapter?.getLetter(p)?: ' '
                    if ('~' == ch) ch = '#'
                    delegate.indicatorTipText?.text = ch.toString()
                    delegate.indicatorTipText?.setTranslationY(e.y)

                    delegate.indicatorAdapter?.selectIndex(p)
                }

            }

            // On release or cancel, the bubble is hidden and scroll syncing resumes.
            if (MotionEvent.ACTION_UP == e.action || MotionEvent.ACTION_CANCEL == e.action) {
                delegate.indicatorTipText?.visibility = View.GONE
                delegate.isTouching = false
            }

            return false
        }

    }

    /**
     * 滚动到指定标签处
     */
    private fun scrollToIndicator(delegate: ContactsViewDelegate,
                          char: Char?) {
        // Finds the first header row whose text equals the letter and scrolls there. It does
        // nothing if the list, letter or adapter is missing or if no header matches.
        delegate.contactsRecycler?.let { rv ->
            char?.let { chart ->
                delegate.contactsAdapter?.let { adapter ->
                    val p = adapter.data.indexOfFirst {
                        it.isHeader && chart.toString() == it.header
                    }
                    Logger.d("scroll to indicator ${chart.toString()}")
                    if (p >= 0) {
                        rv.scrollToPosition(p)
                    }
                }
            }
        }
    }

    fun shouldRegisterEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_contacts
    }

    override fun initViews(view: View?) {
        super.initViews(view)
        view?.let {

            refreshLayout = it.findViewById(R.id.contact_swipe_refresh)
            contactsRecycler = it.findViewById(R.id.contacts_recycler)
            indicatorRecycler = it.findViewById(R.id.contacts_indicator_recycler)
            indicatorTipText = it.findViewById(R.id.contacts_indicator_tip_text)

            activity.title = "联系人"

            refreshLayout?.let {
                it.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorRefresh))
                // The spinner starts visible and stays on until showContacts clears it. A pull
                // reloads through the presenter.
                it.isRefreshing = true
                it.setOnRefreshListener {
                    presenter.loadContacts()
                }

            }

            contactsRecycler?.let {
                contactsAdapter = ContactsAdapter(R.layout.item_contact, R.layout.item_contact_section)

                val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                it.layoutManager = layoutManager
                contactsAdapter?.bindToRecyclerView(it)
                contactsAdapter?.setOnItemChildClickListener(this)
                contactsAdapter?.setOnItemClickListener(this)

                // Keeps the index highlight in step with manual scrolling of the list.
                it.addOnScrollListener(ScrollSyncListener(layoutManager, this))
            }

            indicatorRecycler?.let {recyclerView ->
                recyclerView.itemAnimator = null

                indicatorAdapter = IndicatorAdapter()
                val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                recyclerView.layoutManager = layoutManager
                recyclerView.adapter = this.indicatorAdapter


                recyclerView.addOnItemTouchListener(
                        IndicatorTouchListener(recyclerView, layoutManager, this))

                indicatorAdapter?.notifyDataSetChanged()
            }

        }
    }

    override fun showContacts(page: BasePageBean<UserShipBrief>, pySet: Set<Char>) {

        // The empty view is installed only on the first call, when the adapter has none yet.
        if (contactsAdapter?.emptyView == null) {
            contactsAdapter?.setEmptyView(R.layout.comm_blank_no_content)
            contactsAdapter?.emptyView?.run {
                findViewById<TextView>(R.id.messages_black_hit)?.apply {
                    text = this@ContactsViewDelegate.activity.getString(R.string.user_contacts_empty_tip)
                }
            }
        }

        // The spinner stops before the empty check, so an empty page still ends the refresh.
        refreshLayout?.isRefreshing = false

        val items = page.items
        // An empty page leaves the rows already shown untouched.
        if (items.isNullOrEmpty()) {
            return
        }

        val sections = items!!.map {
            UserShipBriefSection(it)
        }.toMutableList()

        // header position in sections -> number of contacts under that header
        val sectionIndexRange = mutableMapOf<Int, Int>()

        // For each letter in ascending order, a header is inserted before the first contact with
        // that letter, and the map records the header index against the span from the first to the
        // last matching contact. Example: items [A1, A2, B1] become [hA, A1, A2, hB, B1] with
        // entries 0→2 and 3→1. The span count assumes each letter's contacts sit next to each
        // other.
        pySet.sorted().forEach { ch ->
            val header = UserShipBriefSection(true, ch.toString())
            val headerIndex = sections.indexOfFirst {
                !it.isHeader && it.t?.nickFirstPinyin == ch
            }
            val lastIndex = sections.indexOfLast {
                !it.isHeader && it.t?.nickFirstPinyin == ch
            }

            if (headerIndex >= 0) {
                sections.add(headerIndex, header)
                sectionIndexRange.put(headerIndex, lastIndex - headerIndex + 1)
            }
        }

        val sectionData = contactsAdapter!!.data

        // Merges each new section into the adapter's current list rather than replacing that list.
        sectionIndexRange.forEach {
            val section = sections[it.key]
            if (section.isHeader) {
                // Finds the last existing header that is less than or equal to the new header by
                // string comparison, which is the same section or the one it should follow.
                val headerIndex = sectionData.indexOfLast {
                    it.isHeader && section.header!! >= it.header!!
                }

                // Takes the header plus its counted contacts. For the entry 0→2, that is indices 0
                // to 2 inclusive.
                val sectionChildren = sections.subList(it.key, it.key + it.value + 1)

                // No existing header sorts at or below this one, so the whole section goes to the
                // top.
                if (headerIndex < 0) {
                    sectionData.addAll(0, sectionChildren)
                } else {
                    val sectionItem = sectionData[headerIndex]
                    // The section already exists. Each contact replaces the row with the same uid
                    // wherever that row is, or is otherwise inserted just after the header.
                    if (sectionItem.isHeader && sectionItem.header == section.header) {
                        sectionChildren.forEach { v ->
                            if (!v.isHeader) {
                                val headerIndex1 = sectionData.indexOfFirst {
                                    !it.isHeader && it.t?.uid == v.t?.uid
                                }
                                if (headerIndex1 < 0) {
                                    sectionData.add(headerIndex + 1, v)
                                } else {
                                    sectionData.set(headerIndex1, v)
                                }
                            }
                        }
                    } else {

                        // The section is new, so it goes just before the next header after the
                        // preceding section, or at the end if that section runs to the last row.
                        for(i in (headerIndex + 1) .. sectionData.size - 1) {
                            if (sectionData[i].isHeader) {
                                sectionData.addAll(i, sectionChildren)
                                break
                            } else if (i == sectionData.size - 1) {
                                sectionData.addAll(i + 1, sectionChildren)
                                break
                            }
                        }
                    }

                }
            }
        }

        contactsAdapter?.replaceData(sectionData)

        // The index becomes the sorted union of all letters received so far, not only this page's
        // letters.
        indicatorAdapter?.apply {
            letterSet.addAll(pySet)

            letters.clear()
            letters.addAll(letterSet)
            letters.sort()

        }

        indicatorAdapter?.notifyDataSetChanged()

    }

    override fun removeContact(uid: String) {
        val items = contactsAdapter?.data?: return
        val index = items.indexOfFirst {
            !it.isHeader && it.t?.uid == uid
        }
        // -1 means the uid was not found. A match at position 0 has no row before it and is also
        // left alone.
        if (index <= 0) {
            return
        }

        val prev = items[index - 1]
        val entity = items[index]
        val next = if (index < (items.size - 1)) items[index + 1] else null

        items.remove(entity)

        // Only a header remains with nothing under it before the next header or the end, so the
        // header and its index letter are removed as well. The two list rows are reported as one
        // range starting at the header.
        if (prev.isHeader && (next == null || next.isHeader)) {
            items.remove(prev)
            contactsAdapter?.notifyItemRangeRemoved(index - 1, 2)

            indicatorAdapter?.apply {

                val char = prev.header!![0]
                val indicatorIndex = letters.indexOfFirst {
                    it == char
                }

                if (indicatorIndex >= 0) {

                    // Keeps the highlight on a valid letter. Example with letters [A, B, C] and C
                    // selected (2): removing C moves the selection to B (1), and removing A moves
                    // it to 1, which is still C after the shift.
                    if (indicatorIndex == selectedIndex
                            && indicatorIndex == letters.size - 1) {
                        val index = indicatorIndex - 1
                        selectedIndex = if (index < 0) 0 else index
                    } else if (indicatorIndex < selectedIndex) {
                        selectedIndex -= 1
                    }

                    letters.removeAt(indicatorIndex)

                    letterSet.remove(char)

                    this.notifyItemRemoved(indicatorIndex)
                    this.notifyItemChanged(selectedIndex)
                }
            }
            return
        }
        contactsAdapter?.notifyItemRemoved(index)

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {

        // Repeated rapid taps on the same view are dropped.
        if (FastClickUtil.isFastClick(view)) {
            return
        }

        val items = contactsAdapter!!.data
        // The position counts header rows too, so it indexes the adapter's full data list.
        val entity = items[position]
        if (view.id == R.id.item_contact_home_image) {
            entity?.t?.let {
                presenter.openUserFeeds(it)
            }
        }

    }

    /**
     * Opens the profile of the tapped contact. Rows without a contact, and taps from any other
     * adapter, fall through to the error message.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        (adapter as? ContactsAdapter)?.getItem(position)?.apply {
            t?.let {
                presenter.openUserProfile(it)
                return
            }
        }
        showMessage(MsgType.NORMAL, "错误")
    }

}
