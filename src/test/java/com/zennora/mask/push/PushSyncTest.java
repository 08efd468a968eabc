/*
 * Drives one comment push by hand through MessageDispatcher and checks the result in both stores.
 * The test subscribes to NewMessages on RxBus before dispatching, so each sync can be counted by a
 * semaphore permit, and awaitSync pumps the main looper until that permit appears. The same push
 * is dispatched twice. Afterwards the push provider's push_message table must be empty, and the
 * message model must hold exactly one message with the push's id and comment text.
 */
package com.zennora.mask.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.message.model.MessageModelImpl;
import com.zennora.mask.message.rxbus.NewMessages;
import com.zennora.mask.push.bean.PushBean;
import com.zennora.mask.push.dispatch.MessageDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

/**
 * A comment push goes through the push database and its provider into the message database; the
 * synced push row is deleted, also when the push arrives a second time.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSyncTest {

    @Test
    public void pushIsSyncedIntoMessagesAndItsPushRowDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts with zero permits, so tryAcquire succeeds only after a NewMessages event has
        // released one. Each event adds one permit, so the two dispatches need two separate
        // awaitSync calls.
        Semaphore synced = new Semaphore(0);
        // Registered before the first dispatch, so no event posted by the sync can be missed.
        Disposable bus = RxBus.getDefault().register(NewMessages.class, e -> synced.release());

        PushBean push = new PushBean();
        push.setId("push-1");
        push.setSender("u-bob");
        push.setReceiverId("u-ann");
        push.setSessionType(PushBean.THREAD_TYPE_SYS);
        push.setPushType(PushBean.SYS_MESSAGE_TYPE_COMMENT);
        push.setPushContentType(PushBean.MESSAGE_CONTENT_TYPE_CUSTOM);
        // Set one second before now, so it is earlier than the System.currentTimeMillis() value
        // passed to getMessages at the end.
        push.setPushTime(System.currentTimeMillis() - 1000);
        // A custom comment payload; its content field is what the final assertion reads back
        // through MessageBean.CustomComment.
        push.setPushContent("{\"content\":\"nice one\",\"feed_uid\":\"f1\",\"title\":\"bob commented\",\"user\":{\"uid\":\"u-bob\",\"nickname\":\"bob\"}}");
        MessageDispatcher dispatcher = new MessageDispatcher(app);
        dispatcher.dispatcher(Collections.singletonList(push));
        awaitSync(synced);
        // the server sends it again (its receipt got lost): stored again, synced as a duplicate
        dispatcher.dispatcher(Collections.singletonList(push));
        // The first wait already used up its permit, so this one passes only if the duplicate
        // dispatch posts its own NewMessages event.
        awaitSync(synced);
        bus.dispose();

        // Queried after both syncs; a count of 0 means neither stored copy of the push row was
        // left behind.
        Cursor left = app.getContentResolver().query(Uri.parse("content://com.zennora.mask.provider.push/push_message"),
                null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();
        List<MessageBean> messages = new MessageModelImpl().getMessages(Collections.singletonList("u-ann"), 10,
                System.currentTimeMillis());
        // A single message shows that the duplicate dispatch added no second message row.
        assertEquals(1, messages.size());
        assertEquals("push-1", messages.get(0).getMessageId());
        assertEquals("nice one", ((MessageBean.CustomComment) messages.get(0).getContent()).getContent());
    }

    /** Runs the main looper (store, broadcast) until the sync thread has posted its new messages. */
    private static void awaitSync(Semaphore synced) throws InterruptedException {
        // Up to 200 rounds of 20 ms waits, so about four seconds of waiting plus looper work
        // before the test gives up.
        for (int i = 0; i < 200; i++) {
            // Idled on every round, because each round may queue new main-thread work that must
            // run before the next event can be posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (synced.tryAcquire(20, TimeUnit.MILLISECONDS)) {
                return;
            }
        }
        // Reached only when no round got a permit, so the test fails instead of hanging.
        throw new AssertionError("no sync");
    }
}
