/*
 * Inflates a toolbar layout during initViews and inserts it into the activity's layout root,
 * choosing the placement by the root's type. It installs the Toolbar as the support action bar
 * when none is set yet, then exposes protected setters for the title, left and right buttons,
 * navigation icon, alphas and background. The left title and left button share one forwarded
 * listener and the right button has another, so subclasses can swap handlers at any time. The
 * setters work on the fields found in initViews, so they rely on the appbar being supported and
 * initViews having run.
 */
package com.zennora.mask.comm.mvp.view;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.mask.comm.R;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;

public abstract class BaseToolbarView<P extends IPresenterDelegate> extends BaseWindowView<P> {
    /**
     * Values returned by getAppbarBelative, used only when the layout root is a RelativeLayout:
     * BELOW pushes the first content child under the appbar, FLOAT leaves content in place and
     * draws the appbar over it.
     */
    protected final static int TOOLBAR_RELATIVE_BELOW = 1;
    protected final static int TOOLBAR_RELATIVE_FLOAT = 2;

    private AppBarLayout mAppBarLayout;
    /**
     * Read only in initViews; when false, every appbar field stays null.
     */
    private boolean mSupportAppBar = true;
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mLeftTitle;
    private ImageView mLeftButton;
    private TextView mRightButton;

    /**
     * Current handlers, read at click time by the listeners set in initViews, so they can be
     * replaced later; a null handler makes the click do nothing.
     */
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    /**
     * The layout must contain the ids looked up in initViews; the title, left and right views may
     * be absent, but the appbar layout and toolbar are used without null checks.
     */
    protected int getToolBarLayoutId() {
        return R.layout.comm_toolbar;
    }

    /**
     * Override to return TOOLBAR_RELATIVE_FLOAT to overlay the appbar on the content of a
     * RelativeLayout root.
     */
    protected int getAppbarBelative() {
        return TOOLBAR_RELATIVE_BELOW;
    }

    /**
     * First child of android.R.id.content, i.e. the root of the activity's own layout.
     */
    private ViewGroup getAppbarParentView() {
        ViewGroup decorViewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        return (ViewGroup) ((ViewGroup) decorViewGroup.findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0);
    }

    /**
     * whether the appbar is added in initViews, changed by {@link #setSupportAppBar(boolean)}
     */
    protected boolean isSupportAppbar() {
        return mSupportAppBar;
    }

    /**
     * Measured size, so 0 until the appbar has been laid out.
     */
    protected final int getAppbarHeight() {
        return mAppBarLayout.getHeight();
    }

    protected final int getAppbarWidht() {
        return mAppBarLayout.getWidth();
    }

    protected final AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    /**
     * if set false, no appbar is added in initViews
     *
     * @param support
     */
    protected void setSupportAppBar(boolean support) {
        // Only initViews reads this flag, so it must be set before initViews runs.
        this.mSupportAppBar = support;
    }

    /**
     * Scans the toolbar's children from the last one, takes the first ActionMenuView it meets,
     * turns off long-press on each of its item views, and stops there.
     */
    private void disableMenuLongClick() {
        if (mToolbar == null) {
            return;
        }
        for (int i = mToolbar.getChildCount() - 1; i >= 0; i--) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof ActionMenuView) {
                ActionMenuView menuView = (ActionMenuView) child;
                for (int j = menuView.getChildCount() - 1; j >= 0; j--) {
                    View menuItem = menuView.getChildAt(j);
                    if (menuItem != null) {
                        menuItem.setLongClickable(false);
                    }
                }
                return;
            }
        }
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        if (!isSupportAppbar()) {
            return;
        }
        // Inflated without a parent; the layout params are supplied when it is added to the root
        // below.
        View appbarRoot = getActivity().getLayoutInflater().inflate(getToolBarLayoutId(), null);
        mAppBarLayout = appbarRoot.findViewById(R.id.comm_appbar_layout);
        mToolbar = appbarRoot.findViewById(R.id.comm_toolbar);
        mToolbarTitle = appbarRoot.findViewById(R.id.comm_toolbar_title);

        mLeftTitle = appbarRoot.findViewById(R.id.comm_toolbar_left_title);
        mLeftButton = appbarRoot.findViewById(R.id.comm_toolbar_left_button);
        mRightButton = appbarRoot.findViewById(R.id.comm_toolbar_right_btn);
        // Each optional view forwards to the current listener field instead of capturing a
        // handler, so setLeftClickListener and setRightClickListener work whether they are called
        // before or after this.
        if (mLeftTitle != null) {
            mLeftTitle.setOnClickListener((View v) -> {
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            });
        }
        if (mLeftButton != null) {
            mLeftButton.setOnClickListener((View v) -> {
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            });
        }
        if (mRightButton != null) {
            mRightButton.setOnClickListener((View v) -> {
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                }
            });
        }
        // LinearLayout and CoordinatorLayout roots get the appbar as their first child; a root of
        // any other unlisted type gets no appbar attached, though the toolbar below is still
        // configured.
        ViewGroup parentView = getAppbarParentView();
        if (parentView instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) parentView;
            linearLayout.addView(appbarRoot, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (parentView instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) parentView;
            // Captured before the insert, because afterwards index 0 holds the appbar itself.
            View firstChilldView = parentView.getChildAt(0);
            relativeLayout.addView(appbarRoot, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // BELOW adds a rule that places the old first child under the appbar's id, and other
            // content children keep their own rules; FLOAT moves the appbar to the end of the
            // child list so it draws on top.
            if (getAppbarBelative() == TOOLBAR_RELATIVE_BELOW) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) firstChilldView.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, appbarRoot.getId());
                parentView.requestLayout();
            } else {
                appbarRoot.bringToFront();
            }
        } else if (parentView instanceof CoordinatorLayout) {
            CoordinatorLayout linearLayout = (CoordinatorLayout) parentView;
            linearLayout.addView(appbarRoot, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (parentView instanceof FrameLayout) {
            FrameLayout linearLayout = (FrameLayout) parentView;
            // A FrameLayout stacks its children, so the appbar is appended and brought to front,
            // drawing over the content instead of pushing it down.
            linearLayout.addView(appbarRoot,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            appbarRoot.bringToFront();
        }
        // An empty toolbar title together with setDisplayShowTitleEnabled(false) leaves the
        // centered title TextView as the only visible title.
        mToolbar.setTitle("");
        setNavigationIcon(getInitNavigationIcon());
        // Installs this toolbar only when the activity has no support action bar yet; otherwise
        // the existing action bar is configured instead.
        if (getActivity().getSupportActionBar() == null) {
            getActivity().setSupportActionBar(mToolbar);
        }
        ActionBar actionBar = getActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Runs on every toolbar layout change, so menu items that appear after this point also
        // lose long-press.
        mToolbar.addOnLayoutChangeListener((View v, int left, int top, int right, int bottom, int oldLeft,
                                            int oldTop, int oldRight, int oldBottom) -> {
            disableMenuLongClick();
        });
    }

    /**
     * Returning 0 or a negative id keeps the toolbar's own icon, since setNavigationIcon(int)
     * ignores ids that are not positive.
     */
    protected int getInitNavigationIcon() {
        return R.drawable.comm_back_icon;
    }

    /**
     * status bar height in pixels, 0 if the resource is not found
     */
    protected int getStatusBarHeight() {
        // getIdentifier returns 0 when the system dimen is missing, which leaves result at 0.
        int result = 0;
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * set onClickListener for the left button and left title of toolbar
     *
     * @param onClickListener
     */
    protected final void setLeftClickListener(View.OnClickListener onClickListener) {
        this.leftClickListener = onClickListener;
    }

    /**
     * set onClickListener for the right button of toolbar
     *
     * @param onClickListener
     */
    protected final void setRightClickListener(View.OnClickListener onClickListener) {
        this.rightClickListener = onClickListener;
    }

    /**
     * set left btn drawable
     * if drawable == null, left btn will be Hidden
     *
     * @param drawable
     */
    protected final void setLeftButton(Drawable drawable) {
        // Visibility is changed only when it differs; hiding for a null drawable keeps the last
        // image on the button.
        if (drawable == null) {
            if (View.GONE != mLeftButton.getVisibility()) {
                mLeftButton.setVisibility(View.GONE);
            }
        } else {
            if (mLeftButton.getVisibility() != View.VISIBLE) {
                mLeftButton.setVisibility(View.VISIBLE);
            }
            mLeftButton.setImageDrawable(drawable);
        }

    }

    /**
     * set left button be visible or gone
     *
     * @param show
     */
    protected final void showLeftButton(boolean show) {
        // Toggles visibility only, leaving the image and listener as they are.
        if (show) {
            if (mLeftButton.getVisibility() != View.VISIBLE) {
                mLeftButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (View.GONE != mLeftButton.getVisibility()) {
                mLeftButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * set left text for the left of toolbar
     * if title == null, left text will be Hidden
     *
     * @param title
     */
    protected final void setLeftTitle(String title) {
        // null hides the view, while an empty string keeps it visible with no text.
        if (title == null) {
            mLeftTitle.setVisibility(View.GONE);
            return;
        }
        mLeftTitle.setVisibility(View.VISIBLE);
        mLeftTitle.setText(title);
    }

    /**
     * set right btn backgound
     *
     * @param resId
     */
    protected final void setRightButtonBackground(@DrawableRes int resId) {
        mRightButton.setBackgroundResource(resId);
    }

    /**
     * get the navigationIcon
     */
    protected Drawable getNavigationIcon() {
        return mToolbar.getNavigationIcon();
    }

    /**
     * set the navigationIcon(BACK icon)
     *
     * @param resId
     */
    protected void setNavigationIcon(@DrawableRes int resId) {
        // Ids of 0 or below are ignored and leave the current icon in place.
        if (resId > 0) {
            mToolbar.setNavigationIcon(resId);
        }
    }

    protected void setNavigationIconMarginLeft(int marginLeft) {
        // The cast requires the toolbar to be a direct child of the AppBarLayout in the inflated
        // layout.
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        layoutParams.leftMargin = marginLeft;
        mToolbar.requestLayout();
    }

    /**
     * set the navigationIcon(BACK icon)
     *
     * @param drawable
     */
    protected void setNavigationIcon(Drawable drawable) {
        // Unlike the int overload, this passes a null drawable straight to the toolbar.
        mToolbar.setNavigationIcon(drawable);
    }

    /**
     * set right text for the right of toolbar
     * if title == null, the right will be Hidden
     *
     * @param title
     */
    protected final void setRightButtonTitle(String title) {
        // null hides the button; any other text, including an empty string, shows it.
        if (title == null) {
            mRightButton.setVisibility(View.GONE);
            return;
        }
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(title);
    }

    /**
     * show right text be visible or gone
     *
     * @param show
     */
    protected final void showRightButton(boolean show) {
        if (show) {
            if (mRightButton.getVisibility() != View.VISIBLE) {
                mRightButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (View.GONE != mRightButton.getVisibility()) {
                mRightButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * set center title for the center of toolbar
     *
     * @param title
     */
    protected final void setToolbarTitle(String title) {
        mToolbarTitle.setText(title);
    }

    /**
     * set right text background alpha, value of 0..255
     *
     * @param alpha
     */
    protected final void setRightBackgroundAlpha(int alpha) {
        // mutate() gives this view its own drawable state, so the alpha does not spill over to
        // other views sharing the same background resource.
        mRightButton.getBackground().mutate().setAlpha(alpha);
    }

    /**
     * set appbar background alpha, value of 0..255
     *
     * @param alpha
     */
    protected final void setAppBarBackgroundAlpha(int alpha) {
        // Same mutate step as for the right button, so only this appbar's background fades.
        mAppBarLayout.getBackground().mutate().setAlpha(alpha);
    }

    /**
     * set center title text alpha, value of 0..255
     *
     * @param alpha
     */
    protected final void setTitleAlpha(int alpha) {
        // Applies the alpha to every state of the current color list; for example 128 gives about
        // half opacity.
        mToolbarTitle.setTextColor(mToolbarTitle.getTextColors().withAlpha(alpha));
    }

    /**
     * set custom view for center of toolbar
     *
     * @param view
     */
    protected final void setAppBarCustomerView(View view) {
        // The custom view fills the toolbar by default.
        setAppBarCustomerView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * set custom view for center of toolbar
     *
     * @param view
     * @param params
     */
    protected final void setAppBarCustomerView(View view, ViewGroup.LayoutParams params) {
        // Removes the centered title view and puts the custom view first among the toolbar's
        // children.
        mToolbar.removeView(mToolbarTitle);
        mToolbar.addView(view, 0, params);
    }

    /**
     * set background drawable for appbar
     *
     * @param drawable
     */
    protected final void setAppBarBackground(Drawable drawable) {
        // ViewCompat.setBackground chooses the background call that the running API level
        // provides.
        ViewCompat.setBackground(mAppBarLayout, drawable);
    }

    protected final TextView getToolbarTitleView() {
        return mToolbarTitle;
    }

    public final Toolbar getToolbar() {
        return mToolbar;
    }

}
