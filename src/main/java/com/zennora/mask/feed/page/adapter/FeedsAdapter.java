/*
 * Binds feed entries into list rows for a sectioned RecyclerView adapter. The adapter hands each
 * data row to FeedViewHolder.bind and each header row to bindSection, which is empty. bind fills
 * the author header, a publish-status badge, an audio player with wave and recognized text, up to
 * four photos, a footer and up to three hot comments. It chooses which parts show from the bean's
 * container number. The holder keeps the last vote state so callers can read it back after
 * toggleVote, reuses one loading animator across play-state redraws, and can route child clicks
 * through setChildClickListener when it was built outside the adapter.
 */
package com.zennora.mask.feed.page.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.LocalFeedBrief;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.bean.UserBrief;
import com.zennora.mask.comm.glide.GlideBuilder;
import com.zennora.mask.comm.util.AnimationUtil;
import com.zennora.mask.comm.util.DateUtil;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.comm.util.MyUtils;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.comm.widget.wave.AudioWaveView;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.bean.FeedSectionBean;

import java.util.List;

public class FeedsAdapter extends BaseSectionQuickAdapter<FeedSectionBean, FeedsAdapter.FeedViewHolder> {


    /**
     * Takes the layout for section header rows, while data rows always use feed_item; the null
     * argument starts the adapter with no data.
     */
    public FeedsAdapter(int layoutRes) {
        super(R.layout.feed_item, layoutRes, null);
    }

    /**
     * Passes 0 as the header layout id, so no header layout is given.
     */
    public FeedsAdapter() {
        super(R.layout.feed_item, 0, null);
    }


    @Override
    protected void convertHead(FeedViewHolder helper, FeedSectionBean item) {
        helper.bindSection(item);
    }

    @Override
    protected void convert(FeedViewHolder helper, FeedSectionBean item) {
        helper.bind(item);
    }

    /**
     * Redraws data row position; header views shift its layout position.
     */
    public void notifyChanged(int position) {
        // For example, with one header view, data position 2 is redrawn at adapter position 3.
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    public static class FeedViewHolder extends BaseViewHolder {
        private Context context;
        private ObjectAnimator loadingAnim;
        private boolean localVote;
        private int localVoteCount;
        /**
         * Null unless set; while null, child clicks use the base holder's adapter wiring.
         */
        private BaseQuickAdapter.OnItemChildClickListener childClickListener;

        public FeedViewHolder(View view) {
            super(view);
            this.context = view.getContext();
        }

        /**
         * A holder built by hand has no adapter, so its child clicks go to this listener.
         */
        public void setChildClickListener(BaseQuickAdapter.OnItemChildClickListener listener) {
            this.childClickListener = listener;
        }

        @Override
        public BaseViewHolder addOnClickListener(int viewId) {
            // Without a custom listener, the base class wires the click to the adapter's
            // item-child-click listener.
            if (childClickListener == null) {
                return super.addOnClickListener(viewId);
            }
            this.<View>getView(viewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter argument is null and the position is always 0, so this listener
                    // must tell rows apart by the clicked view, not by position.
                    childClickListener.onItemChildClick(null, v, 0);
                }
            });
            return this;
        }

        /**
         * Holds the value from the last toggleVote call, and bind makes that call only for
         * container 1.
         */
        public int getLocalVoteCount() {
            return localVoteCount;
        }

        public boolean isLocalVote() {
            return localVote;
        }


        /**
         * Records the vote and redraws the vote label. A voted row shows the filled icon and the
         * count. An unvoted row shows the outline icon with the count, or with the vote_send
         * string when the count is 0 or less. For example, (false, 0) shows the send prompt, while
         * (true, 0) shows "0".
         */
        public void toggleVote(boolean isVote, int count) {
            this.localVote = isVote;
            this.localVoteCount = count;
            TextView view = getView(R.id.item_feed_info_vote);
            if (isVote) {

                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_like_selected, 0, 0, 0);
                setText(R.id.item_feed_info_vote, String.valueOf(count));
            } else {

                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_like_unselected, 0, 0, 0);
                if (count > 0) {
                    setText(R.id.item_feed_info_vote, String.valueOf(count));
                } else {
                    setText(R.id.item_feed_info_vote, R.string.vote_send);
                }

            }
        }


        /**
         * Fills one hot-comment slot. With visible false the slot is hidden and comment is not
         * read, so null is allowed there. An audio comment shows the nickname and the audio's
         * recognized text in the audio view. Any other comment shows one text line of nickname,
         * full-width colon and content.
         */
        private void loadComment(Comment comment, int id, boolean visible) {
            if (visible) {
                // In this base holder, setGone(id, true) makes the view visible and setGone(id,
                // false) makes it GONE.
                setGone(id, true);
                final View view = getView(id);
                final View audioView = view.findViewById(R.id.feed_item_foot_audio);
                final TextView textView = view.findViewById(R.id.feed_item_foot_text);
                if (comment.getAudio() != null) {
                    //音频
                    audioView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    //评论的昵称
                    final TextView nickView = view.findViewById(R.id.feed_item_foot_audio_nick);
                    TextView recognizeView = view.findViewById(R.id.feed_item_foot_audio_recognize);
                    nickView.setText(comment.getUser().getNickname() + "：");
                    recognizeView.setText(comment.getAudio().getT());
                } else {
                    //文字
                    audioView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(comment.getUser().getNickname() + "：" + comment.getContent());
                }
            } else {
                setGone(id, false);
            }

        }


        /**
         * Maps a player state to the button icon: only LOADING runs the spinning animation,
         * PLAYING shows pause, and every other listed state stops the animation and shows play.
         */
        private void showPlayerState(ImageView img, PlayerState state) {

            switch (state) {
                case LOADING:
                    img.setImageResource(R.drawable.feed_item_player_loading);
                    startLoadingAnimtor(img);
                    break;
                case PLAYING:
                    stopLoadingAnimtor(img);
                    img.setImageResource(R.drawable.feed_item_pause);

                    break;
                case PAUSE:
                case NONE:
                case STOP:
                case ERROR:
                case COMPLETED:
                    stopLoadingAnimtor(img);
                    img.setImageResource(R.drawable.feed_item_play);
                    break;
            }
        }

        private void startLoadingAnimtor(ImageView img) {
            // Cancels the previous animator first, so two animations never drive this holder's
            // button at once.
            if (loadingAnim != null) loadingAnim.cancel();
            loadingAnim = AnimationUtil.createLoadingAnimation(img);
            loadingAnim.start();
        }

        private void stopLoadingAnimtor(ImageView img) {
            AnimationUtil.cancelLoadingAnimtor(img, loadingAnim);
        }


        /**
         * Fills one of four photo slots. When the feed has more than index photos, the slot loads
         * the photo at index and a click opens the image route with that URL. Otherwise the slot
         * becomes INVISIBLE and keeps its space. For example, with 2 photos, indexes 0 and 1 load
         * and slots 3 and 4 are hidden.
         */
        private void loadImage(final FeedShipBrief feed, final int index, int id) {
            if (feed.getPhoto().size() > index) {
                setVisible(id, true);
                ImageView view = getView(id);
                // A square target of a quarter of the screen width, for example 270 px on a 1080
                // px wide screen.
                final int size = ScreenUtils.getScreenWidth() / 4;
                GlideBuilder.with(view.getContext()).url(feed.getPhoto().get(index).getU()).defaultPlaceDrawable().override(size, size).loader(view);
                setOnClickListener(id, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARouter.getInstance().build("/comm/image")
                                .withInt("mode", 1)
                                .withString("path", feed.getPhoto().get(index).getU())
                                .navigation(v.getContext());
                    }
                });
            } else {
                setVisible(id, false);
            }
        }

        /**
         * Redraws every part of the row on each call, because a recycled holder keeps the
         * visibility and text left by its previous feed. The container number picks the layout: 1
         * shows time and vote, 3 can show a local publish status, 4 hides the cave label, and 1
         * and 2 hide hot comments.
         */
        public void bind(FeedSectionBean bean) {
            //1.头部
            FeedShipBrief feed = bean.t;
            int container = bean.getContainer();
            UserBrief user = feed.getUser();
            GlideBuilder.with(context)
                    .url(user.getAvatar())
                    .cropCircle()
                    .thumbnail(GlideBuilder.with(context).res(R.drawable.avatar_default).cropCircle().load())
                    .loader(this.<ImageView>getView(R.id.item_feed_avatar));
            setImageResource(R.id.item_feed_sex, user.getGender() == 1 ? R.drawable.avatar_male : R.drawable.avatar_female);
            setText(R.id.item_feed_nick, user.getNickname());

            //1.1 头部右侧的发布状态
            if (container == 3 && feed instanceof LocalFeedBrief) {
                // Only a locally stored feed in container 3 carries a publish status. A running
                // status shows the publishing badge, an error status shows a clickable error
                // badge, and any other status hides both.
                LocalFeedBrief localFeedBrief = (LocalFeedBrief) feed;
                if (localFeedBrief.getStatus().isRunning()) {
                    setGone(R.id.item_feed_status_publishing, true);
                    setGone(R.id.item_feed_status_error, false);
                } else if (localFeedBrief.getStatus().isError()) {
                    setGone(R.id.item_feed_status_publishing, false);
                    setGone(R.id.item_feed_status_error, true);
                    // Error-badge clicks go to the child-click listener, so the caller can act on
                    // the failed publish.
                    addOnClickListener(R.id.item_feed_status_error);
                } else {
                    setGone(R.id.item_feed_status_publishing, false);
                    setGone(R.id.item_feed_status_error, false);
                }
            } else {
                setGone(R.id.item_feed_status_publishing, false);
                setGone(R.id.item_feed_status_error, false);
            }

            //2.内容部分
            setGone(R.id.item_feed_text, false);
            //2.1语音部分
            if (feed.getAudio() != null) {
                // The audio block appears only when the feed has audio; the button icon and the
                // wave both follow the bean's play state, so redrawing the row refreshes them.
                setGone(R.id.item_feed_audio, true);


                ImageView btn_play = getView(R.id.item_feed_audio_button);

                showPlayerState(btn_play, bean.getPlayState());
                addOnClickListener(R.id.item_feed_audio_button);


                //音谱和时间
                AudioWaveView waveView = getView(R.id.item_feed_audio_wave);
                FeedUtil.showPlayerWave(waveView, feed, bean.getPlayState());
                setText(R.id.item_feed_audio_duration, FeedUtil.getAudioDuration(feed.getAudio()));

                //语音转文字
                String text = feed.getAudio().getT();

                // The recognized-text row hides when the audio's text is null or empty.
                if (!TextUtils.isEmpty(text)) {
                    setGone(R.id.item_feed_recognize, true);
                    setText(R.id.item_feed_recognize_text, text);
                } else {
                    setGone(R.id.item_feed_recognize, false);
                }


            } else {
                setGone(R.id.item_feed_audio, false);
            }


            //2.2截图
            if (feed.getPhoto() != null) {
                // A non-null photo list shows the image block even when it is empty; loadImage
                // then sets each slot's own visibility, so an empty list leaves all four slots
                // invisible.
                setGone(R.id.item_feed_image, true);

                loadImage(feed, 0, R.id.item_feed_image_1);
                loadImage(feed, 1, R.id.item_feed_image_2);
                loadImage(feed, 2, R.id.item_feed_image_3);
                loadImage(feed, 3, R.id.item_feed_image_4);


            } else {
                //没有图片
                setGone(R.id.item_feed_image, false);
            }


            //3.底部
            if (container == 1) {
                // Container 1 shows the time and a clickable vote, and hides the comment/vote
                // summary and the cave label.
                setGone(R.id.item_feed_info_comment, false);
                setGone(R.id.item_feed_info_cave, false);
                setGone(R.id.item_feed_info_time, true);
                setGone(R.id.item_feed_info_vote, true);
                addOnClickListener(R.id.item_feed_info_vote);
                // The feed time is scaled by 1000 into milliseconds for formatting, and 1000L
                // makes the product a long.
                setText(R.id.item_feed_info_time, DateUtil.formatFeedData(feed.getCreatedTime() * 1000L));
                toggleVote(feed.getVote() == 1, feed.getVoteCount());
            } else {
                setGone(R.id.item_feed_info_comment, true);
                setGone(R.id.item_feed_info_cave, true);
                setGone(R.id.item_feed_info_time, false);
                setGone(R.id.item_feed_info_vote, false);
                // Other containers show comment and vote counts together through the comment_vote
                // format string.
                setText(R.id.item_feed_info_comment, context.getResources().getString(R.string.comment_vote,
                        MyUtils.numberFormat(feed.getCommentCount()),
                        MyUtils.numberFormat(feed.getVoteCount())));
                // Container 4 hides the cave label; the other containers name the feed's topic, or
                // cave_default when it has none.
                if (container == 4) {
                    setGone(R.id.item_feed_info_cave, false);
                } else {
                    setGone(R.id.item_feed_info_cave, true);
                    if (feed.getTopic() != null) {
                        setText(R.id.item_feed_info_cave, context.getResources().getString(R.string.cave_from, feed.getTopic().getName()));
                    } else {
                        setText(R.id.item_feed_info_cave, context.getResources().getString(R.string.cave_from, context.getResources().getString(R.string.cave_default)));
                    }
                }
            }

            //3.2 评论
            List<Comment> comments = null;
            int commentCount = 0;
            // Containers 1 and 2 never show hot comments; elsewhere a null list counts as zero.
            if (container != 1 && container != 2) {
                comments = feed.getHotComments();
                commentCount = comments != null ? comments.size() : 0;
            }
            // Slots fill in order and unused slots hide, so more than three comments still show
            // only the first three.
            if (commentCount <= 0) {
                setGone(R.id.item_feed_foot, false);
            } else if (commentCount == 1) {
                setGone(R.id.item_feed_foot, true);
                loadComment(comments.get(0), R.id.feed_item_foot_1, true);
                loadComment(null, R.id.feed_item_foot_2, false);
                loadComment(null, R.id.feed_item_foot_3, false);
            } else if (commentCount == 2) {
                setGone(R.id.item_feed_foot, true);
                loadComment(comments.get(0), R.id.feed_item_foot_1, true);
                loadComment(comments.get(1), R.id.feed_item_foot_2, true);
                loadComment(null, R.id.feed_item_foot_3, false);
            } else {
                setGone(R.id.item_feed_foot, true);
                loadComment(comments.get(0), R.id.feed_item_foot_1, true);
                loadComment(comments.get(1), R.id.feed_item_foot_2, true);
                loadComment(comments.get(2), R.id.feed_item_foot_3, true);
            }


        }

        /**
         * Empty, so section header rows show their layout unchanged.
         */
        public void bindSection(FeedSectionBean bean) {

        }
    }
}
