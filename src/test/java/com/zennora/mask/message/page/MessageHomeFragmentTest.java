package com.zennora.mask.message.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.message.R;
import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.message.db.MessageDbModelImpl;
import com.zennora.mask.message.db.entity.MessageEntity;
import com.zennora.mask.message.rxbus.NewMessages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;

/** The Messages tab lists the signed-in user's stored notices, newest first, and puts live ones on top. */
@RunWith(RobolectricTestRunner.class)
public class MessageHomeFragmentTest {

    @After
    public void tearDown() {
        NetworkParams.initSession(null, null);
    }

    private static MessageEntity comment(String id, String nickname, long time) {
        MessageEntity e = new MessageEntity();
        e.setMessageId(id);
        e.setMessageType(1005);
        e.setOnwerId("u-eve");
        e.setContent("{\"content\":\"hi\",\"title\":\"my feed\",\"user\":{\"uid\":\"u2\",\"nickname\":\"" + nickname + "\"}}");
        e.setMessageDate(new Date(time));
        return e;
    }

    @Test
    public void storedNoticesAreListedAndLiveOnesGoOnTop() {
        User eve = new User();
        eve.setUid("u-eve");
        NetworkParams.initSession("token", eve);
        long now = System.currentTimeMillis();
        MessageDbModelImpl db = new MessageDbModelImpl();
        db.save(comment("m1", "bob", now - 2000));
        db.save(comment("m2", "cat", now - 1000));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageHomeFragment fragment = new MessageHomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        RecyclerView list = fragment.getView().findViewById(R.id.messages_recyclerview);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("cat", nickname(list, 0));

        MessageBean live = MessageBean.toBean(comment("m3", "dan", now));
        RxBus.getDefault().post(new NewMessages(Collections.singletonList(live)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("dan", nickname(list, 0));
    }

    private static String nickname(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.messages_item_nickname)).getText().toString();
    }
}
