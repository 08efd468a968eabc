/*
 * Shows one conversation, reached by route with either a thread, a user or a bare thread id, and
 * keeps an oldest-first list of its messages in step with the view. Each time it is launched or
 * relaunched, initThread resets all state, injects the extras, derives the conversation's id,
 * name, avatar, gender and peer id, and then loads the first history page. Sending resolves or
 * creates the local numeric thread id and stores the message. It then updates the thread's last
 * message and posts a MessageEvent, and queues an upload task. Two bus streams keep the list
 * current on the main thread: MessageEvent for stored messages and LocalMessage for upload
 * progress. Voice playback builds a playlist from the list, and player callbacks push per-media
 * state to the view.
 */
package com.zennora.mask.message.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.zennora.mask.base.json.JSONFormatException;
import com.zennora.mask.base.json.JsonBuilder;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.bean.UserBrief;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.model.IPublishModel;
import com.zennora.mask.comm.mvp.EmptyRequestCallBack;
import com.zennora.mask.comm.mvp.presenter.BasePlayActivity;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.config.WemeetAnalyticsHelper;
import com.zennora.mask.comm.util.ActivityUtils;
import com.zennora.mask.comm.util.CommLogUtil;
import com.zennora.mask.comm.util.RxUtils;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.message.R;
import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.message.bean.ThreadBean;
import com.zennora.mask.message.event.MessageEvent;
import com.zennora.mask.message.event.ThreadUpdateEvent;
import com.zennora.mask.message.model.MessageModel;
import com.zennora.mask.message.page.contract.chat.ChatMediaListener;
import com.zennora.mask.message.page.contract.chat.ChatView;
import com.zennora.mask.message.page.view.ChatViewDelegate;
import com.zennora.mask.message.task.SendMessageTask;
import com.zennora.mask.message.task.bean.LocalMessage;
import com.zennora.mask.message.util.MessageUtil;
import com.zennora.mask.player.bean.MediaItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

@Route(path = "/message/page/chat")
public class ChatActivity extends BasePlayActivity<ChatView>
        implements ChatMediaListener {

  private static final String logTag = "dev_player_" + ChatActivity.class.getSimpleName();

  /**
   * String key of the conversation, separate from the numeric local id in currentThreadId. Bus
   * events are matched against it by thread id and by LocalMessage mtd, and an empty value makes
   * initThread fail so the activity finishes.
   */
  @Autowired(name = "threadId")
  public String threadId;
  @Autowired(name = "thread")
  public ThreadBean thread;
  @Autowired(name = "user")
  public UserBrief user;
  /**
   * 2 selects a one-to-one chat: ensureThread maps 2 to ThreadType.CHAT and any other value to
   * GROUP_CHAT. The default matters because the injector leaves this field untouched when the
   * extra is missing.
   */
  @Autowired(name = "threadType")
  public int threadType = 2;
  /**
   * Display details set in initThread from thread or user, or filled later by loadThreadInfo.
   * ensureThread copies them into a newly created thread, and openUserProfile builds its target
   * from them.
   */
  public String threadName;
  public String threadAvatar;
  public int gender = -1;
  public String userId;
  /**
   * Numeric local id of the thread once resolved. Any negative value, including the Long.MIN_VALUE
   * start value, means unknown, so resolveThreadId has to look the thread up by threadId.
   */
  public long currentThreadId = Long.MIN_VALUE;

  IPublishModel publishModel;

  MessageModel messageModel;

  /**
   * Used only to tell the view whether older history may remain: a page of at least 10 messages
   * after overlap removal reports more.
   */
  private final int pageSize = 10;

  /**
   * Sentinel pair used by resolveThreadId when the thread lookup fails. threadIdOf recognises the
   * placeholder object by identity and maps it to Long.MIN_VALUE, which is invalid, so a failed
   * lookup leads to thread creation on send or to an empty page on load.
   */
  private long placeholderThreadId = Long.MIN_VALUE;
  private ThreadBean placeholderThread = new ThreadBean();

  /**
   * Every message on screen, in ascending messageTime order after each sortMessages call. It mixes
   * stored MessageBeans with LocalMessage upload entries, and duplicates are detected with equals.
   */
  private List<MessageBean> messages = new ArrayList<>();

  /**
   * False only between onStart and onStop. While it is true, handleMessageEvent does not mark the
   * thread read.
   */
  private boolean paused = true;

  /**
   * Both models are resolved once per instance through ARouter's service lookup, before onCreate
   * runs.
   */
  public ChatActivity() {
    messageModel = ARouter.getInstance().navigation(MessageModel.class);

    publishModel = ARouter.getInstance().navigation(IPublishModel.class);
  }

  @Override
  public final ChatView createView() {
    return new ChatViewDelegate();
  }

  /**
   * Orders by messageTime alone. Messages with equal times keep their relative order because
   * Collections.sort is stable.
   */
  private static int compareByDate(MessageBean m1, MessageBean m2) {
    return Long.compare(m1.getMessageTime(), m2.getMessageTime());
  }

  private Comparator<MessageBean> messageComparator = (m1, m2) -> compareByDate(m1, m2);

  /**
   * Drops the Unit emitted by updateThread, so markThreadRead's chain emits the thread object that
   * was written.
   */
  private static ThreadBean unwrapThread(ThreadBean thread, Unit unit)
          throws Exception {
    return thread;
  }

  /**
   * Emits the numeric local thread id without storing it. A valid cached currentThreadId is
   * reused; otherwise the thread is queried by threadId, and a query error becomes the placeholder
   * and so Long.MIN_VALUE. With fetchThread true, ensureThread swaps an invalid id for a newly
   * inserted thread; senders need that, and loadMoreMessages passes false so reading never creates
   * a thread.
   */
  private Observable<Long> resolveThreadId(boolean fetchThread) {
    Observable<Long> obs;
    if (!isValidThreadId(currentThreadId)) {
      obs = messageModel
              .queryThread(threadId)
              .onErrorReturnItem(placeholderThread)
              .map(this::threadIdOf);
    } else {
      obs = Observable.just(currentThreadId);
    }
    if (fetchThread) {
      obs = obs.concatMap(this::ensureThread);
    }
    return obs;
  }

  /**
   * With an invalid id this returns an empty list instead of querying, so a conversation not yet
   * stored locally shows no history. Otherwise it caches the id in currentThreadId, so later calls
   * skip the lookup, and queries messages with createDate as the paging boundary.
   */
  private ObservableSource loadMessages(
          long createDate,
          Long threadId
  )
          throws Exception {
    if (!isValidThreadId(threadId)) {
      return Observable.just(new ArrayList<MessageBean>());
    }
    currentThreadId = threadId;
    return messageModel
            .queryMessages(
                    currentThreadId,
                    createDate
            );
  }

  /**
   * Makes the just-stored message the thread's last message, clears unread to 0 and sets
   * updateDate to the message time, then saves. The chain emits the same thread so the send path
   * can post it inside a MessageEvent.
   */
  private ObservableSource updateThreadLastMessage(
          MessageBean sendMessage,
          ThreadBean threadBean
  )
          throws Exception {
    threadBean.setLastMessage(sendMessage);
    threadBean.setUnreadCount(0);
    threadBean.setUpdateDate(sendMessage.getMessageTime());
    return messageModel
            .updateThread(threadBean)
            .map(e -> {
              return unwrapThreadResult(threadBean, e);
            });
  }

  /**
   * Passes a valid id through unchanged. Otherwise it inserts a new thread built from the
   * activity's current threadId, name, avatar, gender and peer id. It emits whatever insertThread
   * emits, which the send callbacks cast to Long and use as the new local id.
   */
  private ObservableSource ensureThread(Long threadId) throws Exception {
    if (isValidThreadId(threadId)) {
      return Observable.just(
              threadId
      );
    }
    ThreadBean newThread = new ThreadBean();
    newThread.setThreadId(this.threadId);
    String threadName = this.threadName;
    String threadAvatar = this.threadAvatar;
    int gender = this.gender;
    String userId = this.userId;
    newThread.setThreadName(threadName);
    newThread.setThreadAvatar(threadAvatar);
    JsonBuilder builder;
    // Existing expand text is parsed and extended. If it cannot be parsed, the old content is
    // dropped and a fresh object is used, so the send does not fail.
    if (TextUtils.isEmpty(
            newThread.getExpand())) {
      builder = new JsonBuilder();
    } else {
      try {
        builder = new JsonBuilder(
                newThread.getExpand());
      } catch (JSONFormatException e) {
        e.printStackTrace();
        builder = new JsonBuilder();
      }
    }
    // gender and userId are stored inside the expand JSON rather than in dedicated setters, and
    // the merged JSON string is written back to expand.
    builder.put("gender", gender);
    builder.put("userId", userId);
    newThread.setExpand(builder.toString());
    newThread.setThreadType(
            threadType == 2 ?
                    ThreadBean
                            .ThreadType.CHAT
                    :
                    ThreadBean
                            .ThreadType.GROUP_CHAT
    );
    newThread.setUnreadCount(0);
    newThread.setCreateDate(
            System.currentTimeMillis()
    );
    newThread.setUpdateDate(
            System.currentTimeMillis()
    );
    return messageModel
            .insertThread(
                    newThread
            );
  }

  /**
   * Merges a stored message from the bus when it belongs to this conversation. A matching entry
   * (by equals) is updated in place through MessageUtil.update, otherwise the message is appended;
   * then the list is re-sorted, re-marked and redrawn. Events with a null thread id or null
   * message id are ignored.
   */
  private void handleMessageEvent(MessageEvent e) throws Exception {
    if (e == null ||
            e.thread.getThreadId() == null ||
            e.message.getId() == null) {
      return;
    }
    if (!e.thread.getThreadId().equals(
            threadId)) {
      return;
    }
    // Only a visible page clears the unread count. A message arriving in the background leaves it
    // for onStart's syncThread(null).
    if (!paused) {
      syncThread(e.thread);
    }
    boolean find = false;
    for (int i = 0; i < messages.size(); i++) {
      if (e.message.equals(messages.get(i))) {
        MessageUtil.update(messages.get(i), e.message);
        find = true;
        break;
      }
    }
    if (!find) {
      messages.add(e.message);
    }
    sortMessages(messages);
    markSentMessages(messages);
    getViewDelegate().showMessages(messages);
    // This fetches nothing once threadName is known.
    loadThreadInfo();
  }

  /**
   * Sets the thread's unread count to 0 and broadcasts a ThreadUpdateEvent with the saved thread.
   * A null argument makes it look the thread up by threadId, and with both null it does nothing.
   */
  private void syncThread(@Nullable ThreadBean thread) {
    if (thread == null &&
            threadId == null) {
      return;
    }
    Observable<ThreadBean> obs;
    if (thread == null) {
      obs = messageModel.queryThread(threadId);
    } else {
      obs = Observable.just(thread);
    }
    obs = obs
            .concatMap(t -> markThreadRead(t));
    register(RxUtils.defaultCallback(obs, new EmptyRequestCallBack() {
      @Override
      public final void onResponse(Object result) {
        ThreadBean thread = (ThreadBean) result;
        RxBus
                .getDefault()
                .post(new ThreadUpdateEvent(thread));
      }
    }));
  }

  /**
   * Reflects upload progress for this conversation, matched by comparing mtd with threadId. A
   * running status adds the entry if new without re-sorting. An error status shows its text and
   * flags the send as failed. Any other status updates the matching entry and redraws the sorted
   * list.
   */
  private void handleLocalMessage(LocalMessage message) throws Exception {
    if (!message.getMtd().equals(threadId)) {
      return;
    }
    if (message.getStatus().isRunning()) {
      boolean find = containsMessage(message);
      if (!find) {
        messages.add(message);
      }
      // The second argument is true when the entry was just added, so the view can insert rather
      // than refresh it.
      getViewDelegate().showLocalMessage(message, !find);
      return;
    }
    if (message.getStatus().isError()) {
      getViewDelegate().showMessage(MsgType.NORMAL, message.getStatus().getMsg());
      getViewDelegate().onSendFailed(message);
      return;
    }

    boolean find = false;
    for (int i = 0; i < messages.size(); i++) {
      if (message.equals(messages.get(i))) {
        MessageUtil.update(messages.get(i), message);
        find = true;
        break;
      }
    }

    // A finished upload whose message is no longer listed is ignored, for example after resetState
    // cleared the list on a new intent.
    if (!find) {
      return;
    }

    sortMessages(messages);
    markSentMessages(messages);
    getViewDelegate().showMessages(messages);
  }

  private static ThreadBean unwrapThreadResult(
          ThreadBean thread, Unit unit
  )
          throws Exception {
    return thread;
  }

  /**
   * Writes unread count 0 and emits the same thread object once updateThread completes.
   */
  private ObservableSource markThreadRead(ThreadBean thread) throws Exception {
    thread.setUnreadCount(0);
    return messageModel.updateThread(thread).map(e -> unwrapThread(thread, e));
  }

  // Messages that still have a pending publish task are marked with state 2
  private void markSentMessages(List<MessageBean> messages) {
    // LocalMessage entries are skipped. Any other message is looked up in the publish queue by its
    // id in string form, so id 42 checks task "42".
    for (MessageBean message : messages) {
      if (!(message instanceof LocalMessage) && publishModel.hasTask("" + message.getId())) {
        message.setState(2);
      }
    }
  }

  /**
   * Zero and positive ids are valid. Long.MIN_VALUE, used as both the start value and the failure
   * value, is not, and neither is any other negative id.
   */
  private static boolean isValidThreadId(long threadId) {
    return threadId >= 0;
  }

  /**
   * Uses == so that only the placeholder instance itself maps to the invalid id, whatever its
   * contents.
   */
  private Long threadIdOf(ThreadBean thread)
          throws Exception {
    if (thread == placeholderThread) {
      return placeholderThreadId;
    }
    return thread.getId();
  }

  /**
   * Sorts in place and returns the same list, or a new empty list for null, so callers can iterate
   * the result without a null check.
   */
  private List<MessageBean> sortMessages(List<MessageBean> messages) {
    if (messages == null) {
      return new ArrayList<>(0);
    }
    Collections.sort(messages, messageComparator);
    return messages;
  }

  /**
   * Linear equals scan over the shown list. resendMessage and the paging code rely on the same
   * equals matching.
   */
  private boolean containsMessage(MessageBean message) {
    boolean find = false;
    for (int i = 0; i < messages.size(); i++) {
      if (message.equals(messages.get(i))) {
        find = true;
        break;
      }
    }
    return find;
  }

  /**
   * Returns every routed and derived field to its default and empties both the list and the view.
   * This keeps a new intent from inheriting the previous conversation's id, name or messages. It
   * must run before injection because the injector keeps threadType when the extra is absent.
   */
  private void resetState() {
    thread = null;
    user = null;
    threadId = null;
    threadType = 2;
    threadName = null;
    threadAvatar = null;
    gender = -1;
    userId = null;
    currentThreadId = Long.MIN_VALUE;
    messages.clear();
    getViewDelegate().clearMessages();
  }

  /**
   * The order is reset, inject, then derive. When both thread and user are supplied, the user
   * values overwrite those taken from thread. It returns false when no thread id results or the
   * page is already destroyed, and both callers then finish the activity.
   */
  private boolean initThread() {
    resetState();
    ARouter.getInstance().inject(this);

    if (thread != null) {
      this.threadId =
              thread.getThreadId();
      // A thread without a type counts as a one-to-one chat (2).
      threadType = thread.getThreadType() == null ?
              2
              : thread.getThreadType().getValue();
      threadName = thread.getThreadName();
      threadAvatar = thread.getThreadAvatar();
      gender = thread.getGender();
      userId = thread.getUserId();
    }
    if (user != null) {
      this.threadId = user.getThreadId();
      threadType = 2;
      threadName = user.getNickname();
      threadAvatar = user.getAvatar();
      gender = user.getGender();
      userId = user.getUid();
    }
    // threadId comes from the threadId extra unless a thread or user extra overrode it above.
    if (TextUtils.isEmpty(threadId)) {
      return false;
    }
    if (isPageDestroyed()) {
      return false;
    }
    getViewDelegate().showThreadInfo(threadName, gender);
    loadMoreMessages();
    loadThreadInfo();
    return true;
  }

  /**
   * Queries only while the name is empty, so once a name is known the repeated calls from loading
   * and event handling do nothing. A null result leaves the current values untouched.
   */
  private void loadThreadInfo() {
    if (TextUtils.isEmpty(threadName)) {
      register(RxUtils.defaultCallback(messageModel.queryThread(threadId),
              new EmptyRequestCallBack() {
                @Override
                public final void onResponse(Object result) {
                  ThreadBean thread = (ThreadBean) result;
                  if (thread != null) {
                    threadName = thread.getThreadName();
                    threadAvatar = thread.getThreadAvatar();
                    gender = thread.getGender();
                    userId = thread.getUserId();
                    getViewDelegate().showThreadInfo(threadName, gender);
                  }
                }
              }));
    }
  }

  /**
   * If initThread fails, the activity finishes before subscribing. Both bus subscriptions deliver
   * on the main thread, so the handlers can modify messages and the view directly.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!initThread()) {
      finish();
      return;
    }

    register(
            RxBus
                    .getDefault()
                    .register(LocalMessage.class, localMessageConsumer,
                            AndroidSchedulers.mainThread()
                    )
    );
    register(
            RxBus
                    .getDefault()
                    .register(MessageEvent.class, messageEventConsumer,
                            AndroidSchedulers.mainThread()
                    )
    );
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * setIntent must come before initThread, because the injector reads getIntent(); without it the
   * previous extras would be injected again. The bus subscriptions made in onCreate remain active.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    if (!initThread()) {
      finish();
    }
  }

  /**
   * Each return to the foreground clears the unread count of the current conversation by its
   * string id.
   */
  @Override
  public void onStart() {
    super.onStart();
    paused = false;
    syncThread(null);
  }

  @Override
  public void onStop() {
    super.onStop();
    paused = true;
  }

  /**
   * The handlers may throw because Consumer.accept declares Exception.
   */
  private Consumer<LocalMessage>
          localMessageConsumer = message -> {
    handleLocalMessage(message);
  };

  private Consumer<MessageEvent> messageEventConsumer = e -> {
    handleMessageEvent(e);
  };

  /**
   * Ignores a message without a sender instead of opening an empty profile.
   */
  @Override
  public final void openSenderProfile(MessageBean message) {
    if (message == null || message.getSender() == null) {
      return;
    }
    ActivityUtils.startUserProfile(this,
            message.getSender());
  }

  /**
   * Opens the conversation peer's profile from the header fields. These may still be null or -1 if
   * neither the extras nor loadThreadInfo supplied them.
   */
  @Override
  public final void openUserProfile() {
    ActivityUtils.startUserProfile(this, new UserBrief(userId, threadName, threadAvatar, gender, false));
  }

  /**
   * Toggles playback for the media id that MessageUtil derives from the message.
   */
  @Override
  public final void playMessage(MessageBean message) {
    switchPlayStatus(MessageUtil.getMediaId(message));
  }

  /**
   * Builds a playlist from the tapped message to the end of the time-ordered list, skipping
   * entries for which MessageUtil returns no media item, and starts it. A tap is ignored while
   * that message is loading or playing. Example: list [B, C, D] where C yields no item, tap B,
   * playlist [B, D].
   */
  @Override
  public final void playFromMessage(MessageBean fromMessage) {
    PlayerState fromState =
            getPlayerState(fromMessage);
    if (fromState == PlayerState.LOADING ||
            fromState ==
                    PlayerState.PLAYING) {
      return;
    }

    boolean findFrom = false;

    List<MediaItem>
            playlist = new ArrayList<>();
    for (int i = 0; i <
            messages.size(); i++) {
      if (findFrom) {
        MediaItem item = MessageUtil.toMediaItem(
                messages.get(i));
        if (item != null) {
          playlist.add(item);
        }
      } else if (messages.get(i).equals(
              fromMessage)) {
        findFrom = true;
        MediaItem item = MessageUtil.toMediaItem(
                messages.get(i));
        if (item != null) {
          playlist.add(item);
        }
      }
    }

    startPlayer(playlist, true);
  }

  /**
   * Returns true once the work is scheduled, not when the send succeeds; it returns false only for
   * a destroyed page or a missing threadId. Thread resolution may insert a new local thread first.
   */
  @Override
  public final boolean sendText(String text) {
    if (isPageDestroyed()) {
      return false;
    }
    if (TextUtils.isEmpty(
            threadId)) {
      return false;
    }
    Observable<Long> obs =
            resolveThreadId(true);
    register(
            RxUtils.defaultCallback(obs,
                    new EmptyRequestCallBack() {
                      @Override
                      public final void onResponse(Object
                                                  result) {
                        Long newThreadId = (Long) result;
                        MessageBean
                                builtMessage =
                                null;
                        // An invalid id or no logged-in user leaves the message null, and the user
                        // then sees the generic network error below.
                        if (isValidThreadId(
                                newThreadId)) {
                          // Caching the id lets later sends and history loads skip the thread
                          // lookup.
                          currentThreadId =
                                  newThreadId;
                          MessageBean
                                  message =
                                  null;
                          if (isValidThreadId(
                                  currentThreadId) &&
                                  NetworkParams.getUser() !=
                                          null) {
                            message =
                                    new MessageBean();
                            message.setThreadId(
                                    currentThreadId);
                            UserBrief
                                    senderBean =
                                    new UserBrief();
                            senderBean.setNickname(
                                    NetworkParams
                                            .getUser()
                                            .getNickname());
                            senderBean.setUid(
                                    NetworkParams
                                            .getUser()
                                            .getUid());
                            senderBean.setAvatar(
                                    NetworkParams
                                            .getUser()
                                            .getAvatar());
                            message.setSender(
                                    senderBean);
                            // Content type 1 is used for text here; sendVoice uses 3, the only
                            // type getPlayerState treats as playable.
                            message.setContentType(
                                    1);
                            MessageBean.MessageText
                                    messageContentText =
                                    new MessageBean.MessageText();
                            messageContentText.setText(
                                    text);
                            message.setContent(
                                    messageContentText);
                            message.setCreateDate(
                                    System.currentTimeMillis());
                            // messageTime drives list ordering and becomes the thread's updateDate
                            // in updateThreadLastMessage.
                            message.setMessageTime(
                                    System.currentTimeMillis());
                            // resendMessage retries only messages in state 1.
                            message.setState(
                                    1);
                          }
                          builtMessage =
                                  message;
                        }
                        MessageBean
                                send =
                                builtMessage;
                        if (send != null) {
                          register(RxUtils.defaultCallback(
                                  messageModel
                                          .insertMessage(send),
                                  new EmptyRequestCallBack() {
                                    @Override
                                    public final
                                    void onResponse(Object
                                                   result)
                                    {
                                      // The id returned by insertMessage is set before the message
                                      // is wrapped for upload, because markSentMessages looks
                                      // tasks up by this id.
                                      Long id = (Long) result;
                                      send.setId(
                                              id);
                                      if (send !=
                                              null &&
                                              send.getThreadId() >=
                                                      0) {
                                        // Runs independently of the upload task queued below. The
                                        // posted MessageEvent brings the stored message back into
                                        // this page's list through handleMessageEvent.
                                        register(RxUtils
                                                .defaultCallback(
                                                        messageModel
                                                                .queryThreadById(
                                                                        send
                                                                                .getThreadId())
                                                                .concatMap(
                                                                        t -> updateThreadLastMessage(
                                                                                send,
                                                                                t)
                                                                ),
                                                        new EmptyRequestCallBack() {
                                                          @Override
                                                          public final
                                                          void onResponse(Object
                                                                         result)
                                                          {
                                                            ThreadBean thread = (ThreadBean) result;
                                                            RxBus
                                                                    .getDefault()
                                                                    .post(new MessageEvent(
                                                                            thread,
                                                                            send));
                                                          }
                                                        }
                                                )
                                        );
                                      }

                                      // The wrapper receives the string threadId, which
                                      // handleLocalMessage compares with getMtd when progress
                                      // events arrive.
                                      LocalMessage localMessage =
                                              LocalMessage
                                                      .create(
                                                              threadId,
                                                              send);
                                      SendMessageTask
                                              task =
                                              new SendMessageTask(
                                                      localMessage);
                                      publishModel
                                              .addTask(task);
                                    }

                                    @Override
                                    public final
                                    void onRequestError(String error)
                                    {
                                      // A failed local insert shows the generic network error
                                      // rather than the returned error text.
                                      getViewDelegate().showMessage(MsgType.NORMAL, getString(
                                                      R.string.common_network_error)
                                      );
                                    }
                                  }
                          )
                          );
                        } else {
                          getViewDelegate().showMessage(MsgType.NORMAL, getString(
                                          R.string.common_network_error)
                          );
                        }
                      }

                      @Override
                      public final void onRequestError(String
                                                  error) {
                        // A failed thread lookup or creation shows the returned error text.
                        getViewDelegate().showMessage(MsgType.NORMAL, error);
                      }
                    }
            )
    );
    return true;
  }


  /**
   * Follows the sendText pipeline with a voice body (content type 3) holding the url and duration.
   * A duration under 1000 is rejected with the short-audio message formatted with 1, and nothing
   * is stored: 800 is rejected, 2500 is sent.
   */
  @Override
  public final boolean sendVoice(String voiceUrl, long duration) {
    if (isPageDestroyed()) {
      return false;
    }
    if (TextUtils.isEmpty(
            threadId)) {
      return false;
    }
    if (duration < 1000) {
      getViewDelegate().showMessage(MsgType.NORMAL, getString(
              R.string.msg_audio_short,
              1L));
      return false;
    }
    Observable<Long> obs =
            resolveThreadId(true);
    register(
            RxUtils.defaultCallback(obs,
                    new EmptyRequestCallBack() {
                      @Override
                      public final void onResponse(Object
                                                  result) {
                        Long newThreadId = (Long) result;
                        MessageBean
                                builtMessage =
                                null;
                        if (isValidThreadId(
                                newThreadId)) {
                          currentThreadId =
                                  newThreadId;
                          MessageBean
                                  message =
                                  null;
                          if (isValidThreadId(
                                  currentThreadId) &&
                                  NetworkParams.getUser() !=
                                          null) {
                            message =
                                    new MessageBean();
                            message.setThreadId(
                                    currentThreadId);
                            UserBrief
                                    senderBean =
                                    new UserBrief();
                            senderBean.setNickname(
                                    NetworkParams
                                            .getUser()
                                            .getNickname());
                            senderBean.setUid(
                                    NetworkParams
                                            .getUser()
                                            .getUid());
                            senderBean.setAvatar(
                                    NetworkParams
                                            .getUser()
                                            .getAvatar());
                            message.setSender(
                                    senderBean);
                            message.setContentType(
                                    3);
                            MessageBean.MessageVoice
                                    messageContentVoice =
                                    new MessageBean.MessageVoice();
                            // Stored as an int; for example 2500 stays 2500, while values
                            // above Integer.MAX_VALUE would wrap.
                            messageContentVoice.setDuration(
                                    (int) (duration));
                            messageContentVoice.setUrl(
                                    voiceUrl);
                            message.setContent(
                                    messageContentVoice);
                            message.setCreateDate(
                                    System.currentTimeMillis());
                            message.setMessageTime(
                                    System.currentTimeMillis());
                            message.setState(
                                    1);
                          }
                          builtMessage =
                                  message;
                        }
                        MessageBean
                                send =
                                builtMessage;
                        if (send != null) {
                          register(RxUtils.defaultCallback(
                                  messageModel
                                          .insertMessage(send),
                                  new EmptyRequestCallBack() {
                                    @Override
                                    public final
                                    void onResponse(Object
                                                   result)
                                    {
                                      Long id = (Long) result;
                                      send.setId(
                                              id);
                                      if (send !=
                                              null &&
                                              send.getThreadId() >=
                                                      0) {
                                        register(RxUtils
                                                .defaultCallback(
                                                        messageModel
                                                                .queryThreadById(
                                                                        send
                                                                                .getThreadId())
                                                                .concatMap(
                                                                        t -> updateThreadLastMessage(
                                                                                send,
                                                                                t)
                                                                ),
                                                        new EmptyRequestCallBack() {
                                                          @Override
                                                          public final
                                                          void onResponse(Object
                                                                         result)
                                                          {
                                                            ThreadBean thread = (ThreadBean) result;
                                                            RxBus
                                                                    .getDefault()
                                                                    .post(new MessageEvent(
                                                                            thread,
                                                                            send));
                                                          }
                                                        }
                                                )
                                        );
                                      }

                                      LocalMessage localMessage =
                                              LocalMessage
                                                      .create(
                                                              threadId,
                                                              send);
                                      SendMessageTask
                                              task =
                                              new SendMessageTask(
                                                      localMessage);
                                      publishModel
                                              .addTask(task);
                                    }

                                    @Override
                                    public final
                                    void onRequestError(String error)
                                    {
                                      getViewDelegate().showMessage(MsgType.NORMAL, getString(
                                                      R.string.common_network_error)
                                      );
                                    }
                                  }
                          )
                          );
                        } else {
                          getViewDelegate().showMessage(MsgType.NORMAL, getString(
                                          R.string.common_network_error)
                          );
                        }
                      }

                      @Override
                      public final void onRequestError(String
                                                  error) {
                        getViewDelegate().showMessage(MsgType.NORMAL, error);
                      }
                    }
            )
    );
    return true;
  }

  /**
   * Pages backwards using the oldest shown message's messageTime (index 0, since the list is
   * oldest-first) as the boundary, or the current time when the list is empty. It passes false to
   * resolveThreadId, so an unknown conversation yields an empty page instead of a new thread.
   */
  @Override
  public final void loadMoreMessages() {
    long createDate =
            System.currentTimeMillis();
    if (!messages.isEmpty()) {
      createDate = messages.get(0)
              .getMessageTime();
    }

    long finalCreateDate = createDate;
    register(
            RxUtils.defaultCallback(
                    resolveThreadId(false)
                            .concatMap(e ->
                                    loadMessages(
                                            finalCreateDate,
                                            e
                                    )
                            ),
                    new EmptyRequestCallBack() {
                      @Override
                      public final void onResponse(Object result) {
                        List<MessageBean> messageBeans = (List<MessageBean>) result;
                        final List<MessageBean>
                                sortMessages =
                                sortMessages(messageBeans);
                        // At most one already-shown message is removed because the loop stops at
                        // the first match. For example, a returned [m5, m6, m7] with m7 already
                        // shown becomes [m5, m6].
                        Iterator<MessageBean> iterator = sortMessages.iterator();
                        while (iterator.hasNext()) {
                          if (containsMessage(iterator.next())) {
                            iterator.remove();
                            break;
                          }
                        }

                        // The page goes in at index 0 so the list stays oldest-first when the page
                        // precedes the current oldest message.
                        messages.addAll(0, sortMessages);
                        markSentMessages(sortMessages);
                        // The count is taken after overlap removal. Ten returned messages with one
                        // duplicate give 9, so the view is told nothing older remains.
                        getViewDelegate().showHistoryMessages(sortMessages, sortMessages.size() >= pageSize);
                        loadThreadInfo();
                      }

                      @Override
                      public final void onRequestError(String error) {
                        getViewDelegate().showLoadError(error);
                      }
                    }));
  }


  /**
   * Retries only messages in state 1. A LocalMessage is resubmitted directly. A stored message is
   * found by equals and replaced in the list by a LocalMessage wrapper, so later progress events
   * match it; if it is not found, nothing happens. An analytics event carrying the message id is
   * sent before the task is queued.
   */
  @Override
  public final void resendMessage(
          MessageBean message
  ) {
    if (isPageDestroyed()) {
      return;
    }
    if (message == null) {
      return;
    }
    if (message.getState() == 1) {
      LocalMessage sendMessage = null;
      if (message instanceof LocalMessage) {
        sendMessage =
                (LocalMessage) message;
      } else {
        boolean find = false;
        for (int i = 0; i <
                messages.size(); i++) {
          if (message.equals(
                  messages.get(i))) {
            sendMessage =
                    LocalMessage.create(
                            threadId,
                            message);
            messages.set(i,
                    sendMessage);
            find = true;
            break;
          }
        }
        if (!find) {
          return;
        }
      }
      JsonBuilder jsonBuilder = new JsonBuilder();
      jsonBuilder.put("message_uid", sendMessage.getId());
      WemeetAnalyticsHelper
              .requestEventBehavior("chat", "",
                      "resend_message",
                      JSON.parseObject(jsonBuilder.toString()));
      SendMessageTask
              task =
              new SendMessageTask(
                      sendMessage);
      publishModel.addTask(task);
    }
  }

  /**
   * Each media callback logs, then forwards the player state for its media id to the view, which
   * updates the matching message. A null id is ignored.
   */
  @Override
  public final void onMediaLoading(String mediaId) {
    "onMediaLoading: ".concat(String.valueOf(mediaId));
    CommLogUtil.print();
    if (mediaId == null) {
      return;
    }
    getViewDelegate().updatePlayerState(mediaId, PlayerState.LOADING);
  }

  /**
   * Player errors are only logged, so the message keeps the last state shown.
   */
  @Override
  public final void onPlayerError(String mediaId) {
    "onPlayerError: ".concat(String.valueOf(mediaId));
    CommLogUtil.print();
  }

  @Override
  public final void onMediaStop(String mediaId) {
    "onMediaStop: ".concat(String.valueOf(mediaId));
    CommLogUtil.print();
    if (mediaId == null) {
      return;
    }
    getViewDelegate().updatePlayerState(mediaId, PlayerState.STOP);
  }

  @Override
  public final void onMediaCompleted(String mediaId) {
    "onMediaCompleted: ".concat(String.valueOf(mediaId));
    CommLogUtil.print();
    if (mediaId == null) {
      return;
    }
    getViewDelegate().updatePlayerState(mediaId, PlayerState.COMPLETED);
  }

  @Override
  public final void onMediaPlaying(String mediaId) {
    "onMediaPlaying: ".concat(String.valueOf(mediaId));
    CommLogUtil.print();
    if (mediaId == null) {
      return;
    }
    getViewDelegate().updatePlayerState(mediaId, PlayerState.PLAYING);
  }

  @Override
  public final void onMediaPause(String mediaId) {
    "onMediaPause: ".concat(String.valueOf(mediaId));
    CommLogUtil.print();
    if (mediaId == null) {
      return;
    }
    getViewDelegate().updatePlayerState(mediaId, PlayerState.PAUSE);
  }

  @Override
  public final void onPlayerIdle() {
  }

  @Override
  public void onMediaServiceConnected() {
  }

  /**
   * Only voice messages (content type 3) have a player state. Null and every other type report
   * NONE, which never blocks playFromMessage.
   */
  @Override
  public final PlayerState getPlayerState(
          MessageBean message) {
    if (message == null || message.getContentType() != 3) {
      return PlayerState.NONE;
    }
    return getPlayerState(MessageUtil.getMediaId(message));
  }
}
