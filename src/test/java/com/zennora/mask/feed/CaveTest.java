package com.zennora.mask.feed;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.feed.page.CaveListFragment;
import com.zennora.mask.feed.page.adapter.CavesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The caves tab: the grid loads the caves from the server. */
@RunWith(RobolectricTestRunner.class)
public class CaveTest {

    @Test
    public void gridShowsTheCaves() throws Exception {
        FeedTestSupport.backend();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CaveListFragment fragment = CaveListFragment.create();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true); // as the home pager does for its current page
        RecyclerView grid = fragment.getView().findViewById(R.id.caves_recycler);
        CavesAdapter adapter = (CavesAdapter) grid.getAdapter();
        FeedTestSupport.waitFor(() -> adapter.getData().size() >= 3);

        Set<String> names = new HashSet<>();
        for (TopicBrief cave : adapter.getData()) {
            names.add(cave.getName());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("深夜树洞", "失眠俱乐部", "今天吃什么")), names);
        TextView first = grid.getChildAt(0).findViewById(R.id.item_cave_title);
        assertEquals(adapter.getData().get(0).getName(), first.getText().toString());
    }
}
