/*
 * Renders a comment list in two layouts: a left layout for other users' comments and a right
 * layout for the signed-in user's own. Each item chooses its layout in MultipleComment.getItemType
 * by comparing the author's uid with NetworkParams.getUser(). Each item pairs a Comment with a
 * PlayerState. The view holder draws the audio button from that state, running a loading animator
 * or an animated drawable as needed. For others' comments, the vote flag and count are also
 * written into view tags, and toggleVote rewrites icon, count and tags without a full rebind.
 * Click and long-click targets are registered on every bind.
 */
package com.zennora.mask.feed.page.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.LocalComment;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.glide.GlideBuilder;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.util.AnimationUtil;
import com.zennora.mask.comm.util.DateUtil;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.comm.util.MyUtils;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.feed.R;

import java.util.List;

public class FeedCommentsAdapter extends BaseMultiItemQuickAdapter<FeedCommentsAdapter.MultipleComment, FeedCommentsAdapter.CommentViewHolder> {
    public FeedCommentsAdapter(List<MultipleComment> data) {
        super(data);
        // The type constants must match what getItemType returns: OTHER (1) selects the left
        // layout and SELF (2) the right.
        addItemType(MultipleComment.OTHER, R.layout.feed_item_comment_left);
        addItemType(MultipleComment.SELF, R.layout.feed_item_comment_right);
    }

    @Override
    protected void convert(CommentViewHolder helper, MultipleComment item) {
        // The view type was taken from getItemType when the holder was created, so this picks the
        // matching bind method.
        switch (helper.getItemViewType()) {
            case MultipleComment.SELF:
                helper.bindSelfComment(item);
                break;

            case MultipleComment.OTHER:
                helper.bindOtherComment(item);
                break;
        }
    }

    /**
     * Redraws data row position; header views shift its layout position.
     */
    public void notifyChanged(int position) {
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    public static class CommentViewHolder extends com.chad.library.adapter.base.BaseViewHolder {
        private Context           context;
        /**
         * Each holder keeps at most one loading animator, held so that it can be cancelled when
         * the state changes or the holder is rebound.
         */
        private ObjectAnimator commentLoadingAnim;

        public CommentViewHolder(View view) {
            super(view);
            context = view.getContext();
        }

        private void startLoadingAnimtor(ImageView commentBtn) {
            // Cancelling first keeps repeated LOADING binds on a recycled holder from stacking
            // several animators on the same button.
            if (commentLoadingAnim != null) {
                commentLoadingAnim.cancel();
            }
            commentLoadingAnim = AnimationUtil.createLoadingAnimation(commentBtn);
            commentLoadingAnim.start();
        }

        private void stopLoadingAnimtor(ImageView commentBtn) {
            // The stored animator can still be null here if LOADING never occurred on this holder.
            AnimationUtil.cancelLoadingAnimtor(commentBtn, commentLoadingAnim);
        }

        /**
         * 刷新播放
         */
        private void updateCommentPlayerState(boolean self, PlayerState state) {
            // self picks the right-facing drawables used by the own-comment layout. Otherwise the
            // left-facing ones are used.
            ImageView btn = getView(R.id.comment_audio_play);
            Drawable drawable;
            // LOADING shows the loading icon and its animator. PLAYING swaps in an animated
            // drawable. Every other state stops loading and shows the static play icon.
            switch (state) {
                case LOADING:
                    btn.setImageResource(R.drawable.feed_comment_loading);
                    startLoadingAnimtor(btn);
                    break;

                case PLAYING:
                    stopLoadingAnimtor(btn);
                    // The drawable is fetched fresh on each bind. The cast below requires both
                    // anim_audio_play resources to be animation drawables.
                    drawable = context.getResources().getDrawable(
                            self ? R.drawable.anim_audio_play_right
                                    : R.drawable.anim_audio_play_left);
                    btn.setImageDrawable(drawable);
                    AnimationDrawable mAnimationDrawable = (AnimationDrawable) drawable;
                    if (!mAnimationDrawable.isRunning()) {
                        mAnimationDrawable.start();
                    }
                    break;

                case NONE:
                case PAUSE:
                case STOP:
                case ERROR:
                case COMPLETED:
                    stopLoadingAnimtor(btn);
                    btn.setImageResource(self ? R.drawable.feed_comment_right_play3
                            : R.drawable.feed_comment_left_play3);
                    break;
            }
        }

        void bindOtherComment(MultipleComment comment) {
            Comment cmt = comment.getComment();
            // The avatar URL loads circle-cropped, with the circle-cropped default avatar as its
            // thumbnail until that load finishes.
            GlideBuilder.with(context).url(cmt.getUser().getAvatar()).cropCircle().thumbnail(
                    GlideBuilder.with(context).res(R.drawable.avatar_default).cropCircle().load())
                    .loader((ImageView) getView(R.id.comment_avatar));
            if (cmt.getUser().isFemale()) {
                setImageResource(R.id.comment_sex, R.drawable.avatar_female);
            } else {
                setImageResource(R.id.comment_sex, R.drawable.avatar_male);
            }

            setText(R.id.comment_nick, cmt.getUser().getNickname());

            // Whether audio is present decides which of the two bodies is shown. In setGone, true
            // makes the view visible and false hides it.
            if (cmt.getAudio() != null) {
                setGone(R.id.comment_audio, true);
                setGone(R.id.comment_text, false);
                View commentAudio = getView(R.id.comment_audio);
                // Bubble width is bounded between 12% and 60% of the screen width, scaled from the
                // audio's getD value with 60000 as the last argument. On a 1080px screen the
                // bounds are 129px and 648px.
                int width = FeedUtil.getCommentAudioWidth(
                        (int) (ScreenUtils.getScreenWidth() * 0.12f), (int) (ScreenUtils
                                .getScreenWidth() * 0.6f), cmt.getAudio().getD(), 60000);
                commentAudio.setMinimumWidth(width);
                String durationText = FeedUtil.getAudioDuration(cmt.getAudio());
                setText(R.id.comment_audio_duration, durationText);
                updateCommentPlayerState(false, comment.getPlayerState());
            } else {
                setGone(R.id.comment_audio, false);
                setGone(R.id.comment_text, true);
                setText(R.id.comment_text, cmt.getContent());
            }

            // createdTime is multiplied by 1000L before formatting, and the long literal makes the
            // product a long rather than an int.
            setText(R.id.comment_time, DateUtil.formatFeedData(cmt.getCreatedTime() * 1000L));

            // Only a vote of exactly 1 shows the selected icon. Any other value shows it
            // unselected.
            if (cmt.getVote() == 1) {
                setImageResource(R.id.comment_like_icon, R.drawable.feed_comment_like_selected);
            } else {
                setImageResource(R.id.comment_like_icon, R.drawable.feed_comment_like_unselected);
            }
            setText(R.id.comment_like_count, MyUtils.numberFormat(cmt.getVoteCount()));

            setTag(R.id.comment_like, cmt.getVote());// 图标显示状态记录在tag中
            setTag(R.id.comment_like_count, cmt.getVoteCount());// 点赞数记录在tag中

            // Only other users' comments register the like click. The own-comment layout registers
            // comment_status instead.
            addOnClickListener(R.id.comment_like);
            addOnClickListener(R.id.comment_audio);

            addOnLongClickListener(R.id.comment_audio);
            addOnLongClickListener(R.id.comment_text);
        }

        /**
         * Own comments draw no avatar, sex icon or nickname, and they show the vote count as text
         * rather than a like button.
         */
        void bindSelfComment(MultipleComment comment) {
            Comment cmt = comment.getComment();
            if (cmt.getAudio() != null) {
                setGone(R.id.comment_audio, true);
                setGone(R.id.comment_text, false);
                View commentAudio = getView(R.id.comment_audio);

                int width = FeedUtil.getCommentAudioWidth(
                        (int) (ScreenUtils.getScreenWidth() * 0.12f), (int) (ScreenUtils
                                .getScreenWidth() * 0.6f), cmt.getAudio().getD(), 60000);
                commentAudio.setMinimumWidth(width);

                String durationText = FeedUtil.getAudioDuration(cmt.getAudio());
                setText(R.id.comment_audio_duration, durationText);

                updateCommentPlayerState(true, comment.getPlayerState());
            } else {
                setGone(R.id.comment_audio, false);
                setGone(R.id.comment_text, true);
                setText(R.id.comment_text, cmt.getContent());
            }

            // For a LocalComment, an error status shows the error marker and hides the time. A
            // finished, non-running status shows the time. A running status hides both. Comments
            // from the server always show the time.
            if (cmt instanceof LocalComment) {
                LocalComment localComment = (LocalComment) cmt;
                if (localComment.getStatus().isError()) {
                    setGone(R.id.comment_error, true);
                    setGone(R.id.comment_time, false);
                } else if (!localComment.getStatus().isRunning()) {
                    setGone(R.id.comment_time, true);
                    setGone(R.id.comment_error, false);
                    setText(R.id.comment_time, DateUtil.formatFeedData(cmt.getCreatedTime() * 1000L));
                } else {
                    setGone(R.id.comment_error, false);
                    setGone(R.id.comment_time, false);
                }
            } else {
                setGone(R.id.comment_time, true);
                setGone(R.id.comment_error, false);
                setText(R.id.comment_time, DateUtil.formatFeedData(cmt.getCreatedTime() * 1000L));
            }

            // A count of zero or less hides the count view. A positive count is formatted into the
            // comment_vote_self string.
            if (cmt.getVoteCount() > 0) {
                setGone(R.id.comment_like_count, true);
                setText(R.id.comment_like_count, context.getResources().getString(
                        R.string.comment_vote_self, MyUtils.numberFormat(cmt.getVoteCount())));
            } else {
                setGone(R.id.comment_like_count, false);
            }

            addOnClickListener(R.id.comment_audio);
            addOnClickListener(R.id.comment_status);

            addOnLongClickListener(R.id.comment_audio);
            addOnLongClickListener(R.id.comment_text);
        }

        /**
         * Mirrors the like section of bindOtherComment, so the icon, the shown count and both tags
         * stay in step after a vote change without rebinding the row.
         */
        public void toggleVote(int vote, int voteCount) {
            if (vote == 1) {
                setImageResource(R.id.comment_like_icon, R.drawable.feed_comment_like_selected);
            } else {
                setImageResource(R.id.comment_like_icon, R.drawable.feed_comment_like_unselected);
            }

            setText(R.id.comment_like_count, MyUtils.numberFormat(voteCount));

            setTag(R.id.comment_like, vote);
            setTag(R.id.comment_like_count, voteCount);
        }
    }

    public static class MultipleComment implements com.chad.library.adapter.base.entity.MultiItemEntity {
        public static final int OTHER = 1;
        public static final int SELF  = 2;

        /**
         * playerState is mutable, so a caller can change it and redraw one row with notifyChanged.
         */
        private Comment         comment;
        private PlayerState     playerState;

        public MultipleComment(Comment comment, PlayerState playerState) {
            this.comment = comment;
            this.playerState = playerState;
        }

        public Comment getComment() {
            return comment;
        }

        @Override
        public int getItemType() {
            // The type is recomputed from the current user on every call. With no signed-in user,
            // every comment is drawn as someone else's.
            User user = NetworkParams.getUser();
            if (user == null) return OTHER;
            // Calls equals on the author's uid, so that uid must be non-null for this comparison
            // to run.
            if (comment.getUser().getUid().equals(user.getUid())) {
                return SELF;
            } else {
                return OTHER;
            }
        }

        public PlayerState getPlayerState() {
            return playerState;
        }

        public void setComment(Comment comment) {
            this.comment = comment;
        }

        public void setPlayerState(PlayerState playerState) {
            this.playerState = playerState;
        }
    }
}
