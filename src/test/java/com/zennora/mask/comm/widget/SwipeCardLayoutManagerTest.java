/*
 * Checks SwipeCardLayoutManager on a RecyclerView of five TextView cards, laid out at 480×800 in a
 * Robolectric activity. The manager is attached together with a CardSnapHelper listener that
 * records every focus change as "prev>now". After the first layout, card 0 must be on top and the
 * first focus report must come from -1. A smooth scroll to position 1, with the main looper
 * stepped in 16 ms frames, must leave card 1 on top, its bottom edge at getActiveCardBottom(), and
 * a last focus report that ends at 1.
 */
package com.zennora.mask.comm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeCardLayoutManagerTest {

    @Test
    public void scrollingToTheNextCardPutsItOnTopAndReportsTheFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        final List<String> focus = new ArrayList<>();
        SwipeCardLayoutManager layoutManager = new SwipeCardLayoutManager(activity);
        // The listener is given at attach time, so the focus reported on the very first layout is
        // recorded too.
        layoutManager.attachToRecyclerView(list, new CardSnapHelper.CardSnapListener() {
            @Override
            public void onCardFocus(int prev, int now) {
                focus.add(prev + ">" + now);
            }
        });
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("card " + position);
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // A fixed, non-zero size gives the layout manager room to place the cards.
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));
        // Runs the pending layout pass, which places the cards and reports the first focus.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("card 0", ((TextView) layoutManager.getFirstVisibleView()).getText().toString());
        assertEquals("-1>0", focus.get(0));

        list.smoothScrollToPosition(1);
        // 200 frames × 16 ms = 3.2 s of emulated time for the smooth scroll and the snap to
        // settle.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

        View top = layoutManager.getFirstVisibleView();
        assertEquals("card 1", ((TextView) top).getText().toString());
        // An exact match shows the top card snapped into the active slot rather than stopping
        // partway.
        assertEquals(layoutManager.getActiveCardBottom(), layoutManager.getDecoratedBottom(top));
        // The whole list is the failure message, so every recorded transition is visible when
        // "0>1" is missing.
        assertTrue(focus.toString(), focus.contains("0>1"));
        // The last report must end at 1, so no later focus change moved away from card 1.
        assertTrue(focus.get(focus.size() - 1).endsWith(">1"));
    }
}
