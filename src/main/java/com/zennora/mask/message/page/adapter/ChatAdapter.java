/*
 * Renders a chat conversation through BaseMultiItemQuickAdapter, which picks one of three row
 * layouts from the type each ChatItem reports. ChatItem decides that type itself: time rows get
 * the time layout, and message rows go right when the sender uid equals the logged-in user's uid
 * from NetworkParams, left otherwise. convert fills the chosen layout with a voice or text bubble.
 * ChatViewHolder owns the play icon's loading animator and swaps its image as playback state
 * changes.
 */
package com.zennora.mask.message.page.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.glide.GlideBuilder;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.util.AnimationUtil;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.comm.util.DateUtil;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.message.R;
import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.message.task.bean.LocalMessage;

public class ChatAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, ChatAdapter.ChatViewHolder> {

    /**
     * These keys are registered in the constructor and returned by ChatItem.getItemType, so both
     * must use the same values.
     */
    private static final int ITEM_TYPE_LEFT_MESSAGE = 1;
    private static final int ITEM_TYPE_RIGHT_MESSAGE = 2;
    private static final int ITEM_TYPE_MESSAGE_TIME = 3;

    public ChatAdapter() {
        // No initial data is given; rows are supplied later through the base adapter.
        super(null);
        addItemType(ITEM_TYPE_LEFT_MESSAGE, R.layout.message_item_chat_left);
        addItemType(ITEM_TYPE_RIGHT_MESSAGE, R.layout.message_item_chat_right);
        addItemType(ITEM_TYPE_MESSAGE_TIME, R.layout.message_item_chat_time);
    }

    @Override
    public void convert(ChatViewHolder helper, MultiItemEntity item) {
        // Every row is expected to be a ChatItem; any other MultiItemEntity in the data throws
        // ClassCastException here.
        ChatItem chatItem = (ChatItem) item;
        MessageBean messageBean = chatItem.message;

        // The view type came from ChatItem.getItemType, so the inflated layout and the branch
        // taken here always match.
        switch (helper.getItemViewType()) {
            case ITEM_TYPE_LEFT_MESSAGE:

                GlideBuilder.with(helper.context).url(messageBean.getSender().getAvatar()).cropCircle()
                        .defaultPlaceDrawable().loader((ImageView) helper.getView(R.id.chat_avatar));

                helper.setText(R.id.chat_nick, messageBean.getSender().getNickname());

                // Per-view click registration lets the adapter's child-click callback tell avatar
                // and nickname taps apart.
                helper.addOnClickListener(R.id.chat_avatar);
                helper.addOnClickListener(R.id.chat_nick);

                // setGone(id, true) shows a view and false hides it, so in each branch exactly one
                // of the audio and text bubbles is visible.
                if (messageBean.getContent() instanceof MessageBean.MessageVoice) {
                    MessageBean.MessageVoice content = (MessageBean.MessageVoice) messageBean.getContent();
                    helper.setGone(R.id.chat_audio, true);
                    helper.setGone(R.id.chat_text, false);
                    // Bounds are 12% and 60% of screen width, e.g. 129 and 648 px on a 1080 px
                    // screen, passed to FeedUtil.getCommentAudioWidth with the clip duration and
                    // 60000.
                    helper.getView(R.id.chat_audio)
                            .setMinimumWidth(
                                    FeedUtil.getCommentAudioWidth(
                                            (int) (ScreenUtils.getScreenWidth() * 0.12F),
                                            (int) (ScreenUtils.getScreenWidth() * 0.6F),
                                            content.getDuration(), 60000
                                    )
                            );
                    helper.setText(R.id.chat_audio_duration, DateUtil.formatDuration(content.getDuration()));
                    // false selects the left-facing icons; the state is read from the ChatItem, so
                    // rebinding a row restores its playback look.
                    helper.updatePlayState(false, chatItem.playerState);
                } else if (messageBean.getContent() instanceof MessageBean.MessageText) {
                    helper.setGone(R.id.chat_audio, false);
                    helper.setGone(R.id.chat_text, true);
                    helper.setText(R.id.chat_text, ((MessageBean.MessageText) messageBean.getContent()).getText());
                } else {
                    // Unknown content types fall back to the text bubble with a fixed placeholder
                    // notice.
                    helper.setGone(R.id.chat_audio, false);
                    helper.setGone(R.id.chat_text, true);
                    helper.setText(R.id.chat_text, "[此版本不支持该消息类型]");
                }

                // Registered for every content type, even when the audio bubble is hidden.
                helper.addOnClickListener(R.id.chat_audio);

                break;
            case ITEM_TYPE_RIGHT_MESSAGE:
                // Same bubble logic as the left side, but updatePlayState gets true for
                // right-facing icons.
                if (messageBean.getContent() instanceof MessageBean.MessageVoice) {
                    MessageBean.MessageVoice content = (MessageBean.MessageVoice) messageBean.getContent();
                    helper.setGone(R.id.chat_audio, true);
                    helper.setGone(R.id.chat_text, false);
                    helper.getView(R.id.chat_audio)
                            .setMinimumWidth(
                                    FeedUtil.getCommentAudioWidth(
                                            (int) (ScreenUtils.getScreenWidth() * 0.12F),
                                            (int) (ScreenUtils.getScreenWidth() * 0.6F),
                                            content.getDuration(), 60000
                                    )
                            );
                    helper.setText(R.id.chat_audio_duration, DateUtil.formatDuration(content.getDuration()));
                    helper.updatePlayState(true, chatItem.playerState);
                } else if (messageBean.getContent() instanceof MessageBean.MessageText) {
                    helper.setGone(R.id.chat_audio, false);
                    helper.setGone(R.id.chat_text, true);
                    helper.setText(R.id.chat_text, ((MessageBean.MessageText) messageBean.getContent()).getText());
                } else {
                    helper.setGone(R.id.chat_audio, false);
                    helper.setGone(R.id.chat_text, true);
                    helper.setText(R.id.chat_text, "[此版本不支持该消息类型]");
                }

                // Locally created messages show the error marker only when their status reports an
                // error; running or otherwise it stays hidden.
                if (messageBean instanceof LocalMessage) {
                    LocalMessage localMessage = (LocalMessage) messageBean;
                    if (localMessage.getStatus().isError()) {
                        helper.setGone(R.id.chat_error, true);
                    } else if (localMessage.getStatus().isRunning()) {
                        helper.setGone(R.id.chat_error, false);
                    } else {
                        helper.setGone(R.id.chat_error, false);
                    }
                } else {
                    // Other messages show the marker only when getState returns exactly 1.
                    if (messageBean.getState() != 1) {
                        helper.setGone(R.id.chat_error, false);
                    } else {
                        helper.setGone(R.id.chat_error, true);
                    }
                }

                helper.addOnClickListener(R.id.chat_audio);
                helper.addOnClickListener(R.id.chat_status);

                break;
            case ITEM_TYPE_MESSAGE_TIME:
                // Time rows still carry a MessageBean; only its message time is used.
                helper.setText(R.id.chat_time, DateUtil.formatFeedData(chatItem.message.getMessageTime()));
                break;
            default:
                break;
        }


    }

    /**
     * Wraps one message with its playback state, or marks a time separator row; fields are public
     * and mutable, so playerState can be changed and the row rebound.
     */
    public static final class ChatItem implements MultiItemEntity {

        public MessageBean message;
        public PlayerState playerState;
        public boolean timeItem;

        public ChatItem(MessageBean message, PlayerState playerState, boolean timeItem) {
            this.message = message;
            this.playerState = playerState;
            this.timeItem = timeItem;
        }

        /**
         * Reads the current user from NetworkParams on each call; with no user every message is
         * drawn on the left. Non-time rows need a sender with a non-null uid when a user is
         * present.
         */
        @Override
        public final int getItemType() {
            if (timeItem) {
                return ITEM_TYPE_MESSAGE_TIME;
            } else {
                User user = NetworkParams.getUser();
                if (user == null) {
                    return ITEM_TYPE_LEFT_MESSAGE;
                } else {
                    if (message.getSender().getUid().equals(user.getUid())) {
                        return ITEM_TYPE_RIGHT_MESSAGE;
                    } else {
                        return ITEM_TYPE_LEFT_MESSAGE;
                    }
                }
            }
        }
    }

    /**
     * Caches the view's Context and keeps one loading animator, so a recycled row can cancel an
     * animation started for its previous item.
     */
    public static class ChatViewHolder extends BaseViewHolder {

        Context context;

        private ObjectAnimator animator;

        public ChatViewHolder(View view) {
            super(view);
            context = view.getContext();
        }

        /**
         * The previous animator is cancelled first, so repeated LOADING binds never leave two
         * animations on one icon.
         */
        private void startAnimation(ImageView imageView) {
            if (animator != null) {
                animator.cancel();
            }
            animator = AnimationUtil.createLoadingAnimation(imageView);
            animator.start();
        }

        /**
         * The stored animator may be null if loading never started on this holder.
         */
        private void stopAnimation(ImageView imageView) {
            AnimationUtil.cancelLoadingAnimtor(imageView, animator);
        }

        /**
         * LOADING shows a loading image with an animator, PLAYING a frame animation facing the
         * bubble's side, and every other listed state a static play frame.
         */
        final void updatePlayState(boolean isRight, PlayerState playerState) {
            ImageView imageView = getView(R.id.chat_audio_play);

            // A null playerState throws NullPointerException here, so voice ChatItems need a
            // non-null state.
            switch (playerState) {
                case LOADING:
                    imageView.setImageResource(R.drawable.feed_comment_loading);
                    startAnimation(imageView);
                    break;
                case PLAYING:
                    // The loading animator is stopped first so it does not keep running under the
                    // frame animation.
                    stopAnimation(imageView);

                    AnimationDrawable audioAnim = (AnimationDrawable) context.getResources().getDrawable(
                            isRight ? R.drawable.anim_audio_play_right : R.drawable.anim_audio_play_left);

                    imageView.setImageDrawable(audioAnim);

                    if (!audioAnim.isRunning()) {
                        audioAnim.start();
                    }
                    break;
                case NONE:
                case PAUSE:
                case STOP:
                case COMPLETED:
                case ERROR:
                    stopAnimation(imageView);
                    imageView.setImageResource(isRight ? R.drawable.feed_comment_right_play3 : R.drawable.feed_comment_left_play3);
                    break;
                default:
                    break;
            }
        }
    }
}
