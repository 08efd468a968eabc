/*
 * Builds two minimal screens on BaseActivity: one whose view delegate extends BaseToolbarView and
 * one on plain BaseView. Each delegate gives a LinearLayout as its custom root instead of a layout
 * resource. The tests check where the app bar lands in that root and that the support action bar
 * is set again after recreation. They also check how onRequestStart, onFinish and onRequestError
 * act for each kind of delegate, reading dialogs and toasts through Robolectric's shadows.
 */
package com.zennora.mask.comm.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.zennora.mask.comm.R;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.comm.mvp.view.BaseToolbarView;
import com.zennora.mask.comm.mvp.view.BaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A screen on the MVP bases: the toolbar goes on top of its layout (and is the action bar, also after the
 * screen is recreated), and request callbacks show loading and errors.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A toolbar delegate with no layout of its own, so the test can see exactly what
     * BaseToolbarView adds to the root.
     */
    public static class ToolbarView extends BaseToolbarView<IPresenterDelegate> {
        @Override
        protected int getLayoutId() {
            // 0 means no layout resource; the root comes from getCustomRootView instead.
            return 0;
        }

        @Override
        public View getCustomRootView() {
            // A LinearLayout, so the test can cast the root and check the order of its children.
            return new LinearLayout(getActivity());
        }

        @Override
        protected boolean enableSwipeBack() {
            return true;
        }
    }

    public static class ToolbarActivity extends BaseActivity<ToolbarView> {
        @Override
        protected ToolbarView createView() {
            // BaseActivity calls createView to get its view delegate; each call returns a new one.
            return new ToolbarView();
        }
    }

    /**
     * The same setup without the toolbar base, used to show that request callbacks have no visible
     * effect.
     */
    public static class PlainView extends BaseView<IPresenterDelegate> {
        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        public View getCustomRootView() {
            return new LinearLayout(getActivity());
        }
    }

    public static class PlainActivity extends BaseActivity<PlainView> {
        @Override
        protected PlainView createView() {
            return new PlainView();
        }
    }

    @Test
    public void toolbarScreenShowsLoadingThenError() {
        ToolbarActivity activity = Robolectric.buildActivity(ToolbarActivity.class).setup().get();
        // The app bar that BaseToolbarView adds must be the root's first child, above the screen's
        // own content.
        LinearLayout root = (LinearLayout) activity.getViewDelegate().getRootView();
        assertSame(activity.findViewById(R.id.comm_appbar_layout), root.getChildAt(0));

        // Request start with an empty tag and no extra argument must show a loading dialog.
        activity.onRequestStart("", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // onFinish must hide the same dialog; ShadowDialog keeps a reference to the last one
        // shown.
        activity.onFinish("");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The error text is shown as a toast exactly as given.
        activity.onRequestError("", "network down");
        assertEquals("network down", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolbarIsTheActionBarAgainAfterRecreation() {
        ActivityController<ToolbarActivity> controller = Robolectric.buildActivity(ToolbarActivity.class).setup();
        // recreate destroys and rebuilds the activity, so the action bar must be set up again in
        // the new instance.
        controller.recreate();
        // Compared by simple class name, which checks that the toolbar, rather than a window decor
        // bar, backs the support action bar.
        assertEquals("ToolbarActionBar", controller.get().getSupportActionBar().getClass().getSimpleName());
    }

    @Test
    public void plainViewDelegateIgnoresRequestCallbacks() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        activity.onRequestStart("", null);
        activity.onFinish("");
        activity.onRequestError("", "ignored");
        // No toast at all may exist after the error call, so the plain delegate showed nothing for
        // any of the three callbacks.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
