/*
 * Drives a card-style recommendation list. Each row shows one feed's topic, a time/city/weather
 * line, the author avatar, an audio player with wave and ring progress, and comment and vote
 * controls. convert binds a row and records its holder under the bean through a weak reference, so
 * getHolder lets a caller reach the holder for a bean and push play-state and progress updates to
 * it. switchPalyState and onProgress ignore a bean the holder no longer shows. As a swipe-card
 * holder it also hides or shows all its child views in onHide and onShow.
 */
package com.zennora.mask.feed.page.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.like.LikeButton;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.bean.UserBrief;
import com.zennora.mask.comm.glide.GlideBuilder;
import com.zennora.mask.comm.util.AnimationUtil;
import com.zennora.mask.comm.util.DateUtil;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.comm.util.MyUtils;
import com.zennora.mask.comm.widget.RingProgressBar;
import com.zennora.mask.comm.widget.SwipeCardLayoutManager;
import com.zennora.mask.comm.widget.wave.AudioWaveView;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.bean.FeedSectionBean;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FeedsRecommendAdapter extends BaseSectionQuickAdapter<FeedSectionBean, FeedsRecommendAdapter.FeedViewHolder> {
    /**
     * Weak references let a holder be collected, and getHolder then returns null; binding the same
     * bean again replaces its entry.
     */
    private HashMap<FeedSectionBean, WeakReference<FeedViewHolder>> holderHashMap = new HashMap<>();

    public FeedsRecommendAdapter() {
        super(R.layout.feed_recommend_item, 0, null);

    }

    @Override
    protected void convert(FeedViewHolder helper, FeedSectionBean item) {
        helper.bind(item);
        holderHashMap.put(item, new WeakReference<>(helper));
    }

    /**
     * Header rows bind nothing.
     */
    @Override
    protected void convertHead(FeedViewHolder helper, FeedSectionBean item) {

    }

    /**
     * Returns null when the bean was never bound or its holder has been collected. A returned
     * holder may since show another bean, which switchPalyState and onProgress check for.
     */
    public FeedViewHolder getHolder(FeedSectionBean bean) {
        WeakReference<FeedViewHolder> weakReference = holderHashMap.get(bean);
        if (weakReference != null) return weakReference.get();
        return null;
    }

    public static class FeedViewHolder extends BaseViewHolder implements SwipeCardLayoutManager.CardViewHolder {
        private Context context;
        private FeedSectionBean bean;
        private ObjectAnimator loadingAnim;

        public FeedViewHolder(View view) {
            super(view);
            context = view.getContext();
        }

        /**
         * Stores count and vote state as view tags, so the current values can be read back from
         * the views; isInit is not read. A count of 0 or less shows a single space instead of a
         * number.
         */
        public void toggleVote(boolean isVote, int count, boolean isInit) {
            setTag(R.id.recommend_item_vote_count, count);
            setTag(R.id.recommend_item_vote_icon, isVote);

            final LikeButton button = getView(R.id.recommend_item_vote_icon);
            if (isVote) {
                button.setLiked(true);
                setText(R.id.recommend_item_vote_text, R.string.vote_complete);
            } else {
                button.setLiked(false);
                setText(R.id.recommend_item_vote_text, R.string.vote_send);
            }
            setText(R.id.recommend_item_vote_count, count > 0 ? MyUtils.numberFormat(count) : " ");
        }

        private void startLoadingAnimtor(ImageView img) {
            loadingAnim = AnimationUtil.createLoadingAnimation(img);
            loadingAnim.start();
        }

        private void stopLoadingAnimtor(ImageView img) {
            AnimationUtil.cancelLoadingAnimtor(img, loadingAnim);
        }

        /**
         * Same mapping as the feed list: only LOADING animates, PLAYING shows pause, and the other
         * listed states show play.
         */
        public void showPalyState(ImageView img, PlayerState state) {

            switch (state) {
                case LOADING:
                    img.setImageResource(R.drawable.feed_recommend_player_loading);
                    startLoadingAnimtor(img);
                    break;
                case PLAYING:
                    stopLoadingAnimtor(img);
                    img.setImageResource(R.drawable.feed_recommend_pause);

                    break;
                case NONE:
                case PAUSE:
                case STOP:
                case ERROR:
                case COMPLETED:
                    stopLoadingAnimtor(img);
                    img.setImageResource(R.drawable.feed_recommend_play);
                    break;
            }
        }

        public void switchPalyState(FeedSectionBean bean) {
            // A reference comparison, so a recycled holder that now shows another bean ignores
            // updates meant for its old one.
            if (this.bean != bean) return;
            ImageView imageView = getView(R.id.recommend_item_play);
            showPalyState(imageView, bean.getPlayState());
            FeedUtil.showPlayerWave(getView(R.id.recommend_item_wave), bean.t, this.bean.getPlayState());
        }

        /**
         * Clamps progress into 0..duration and uses the duration as the ring's max. For example,
         * with duration 30, progress 45 fills the ring and -5 empties it. It needs the bound feed
         * to have audio.
         */
        private void updateProgress(int progress) {
            int duration = bean.t.getAudio().getD();
            progress = progress > duration ? duration : progress;
            progress = progress < 0 ? 0 : progress;
            RingProgressBar progressBar = this.getView(R.id.recommend_item_progress);
            progressBar.setMax(duration);
            progressBar.setProgress(progress);
        }

        public void onProgress(FeedSectionBean bean, int progress) {
            if (this.bean != bean) return;
            updateProgress(progress);
        }

        public void bind(FeedSectionBean bean) {
            // Stores the bean first, so later switchPalyState and onProgress calls can match it.
            this.bean = bean;
            FeedShipBrief feed = bean.t;

            //cave 信息
            if (feed != null && feed.getTopic() != null) {
                setText(R.id.recommend_item_cave_title, feed.getTopic().getName());
            } else {
                setText(R.id.recommend_item_cave_title, R.string.cave_default);
            }

            //cave extra
            String extra = DateUtil.getCaveTime();
            // The extra line starts with DateUtil.getCaveTime and adds city and weather with " · "
            // only when they are non-empty, giving time · city when weather is empty.
            String city = feed.getCity();
            if (!TextUtils.isEmpty(city)) {
                extra += " · " + city;
            }
            String weather = feed.getWeather();
            if (!TextUtils.isEmpty(weather)) {
                extra += " · " + weather;
            }
            setText(R.id.recommend_item_cave_extra, extra);

            //user
            UserBrief user = feed.getUser();
            GlideBuilder.with(context)
                    .url(user.getAvatar())
                    .cropCircle()
                    .thumbnail(GlideBuilder.with(context).res(R.drawable.avatar_default).cropCircle().load())
                    .loader(this.<ImageView>getView(R.id.recommend_item_avatar));

            //audio
            if (feed.getAudio() != null) {
                ImageView btn_play = getView(R.id.recommend_item_play);
                showPalyState(btn_play, bean.getPlayState());
                setVisible(R.id.recommend_item_play, true);
                setVisible(R.id.recommend_item_wave, true);
                setVisible(R.id.recommend_item_progress, true);
                //音谱
                AudioWaveView waveView = getView(R.id.recommend_item_wave);
                FeedUtil.showPlayerWave(waveView, feed, bean.getPlayState());
            } else {
                // Stops any loading animation before hiding the button, because a recycled holder
                // may still be animating from an audio feed.
                stopLoadingAnimtor(this.<ImageView>getView(R.id.recommend_item_play));
                setVisible(R.id.recommend_item_play, false);
                setVisible(R.id.recommend_item_wave, false);
                setVisible(R.id.recommend_item_progress, false);
            }

            //setProgress
            if (feed.getAudio() != null) {
                // Progress is applied only when audio exists, because updateProgress reads the
                // audio duration; the stored value is cast to int before clamping.
                int position = (int) bean.getProgress();
                updateProgress(position);
            }

            //click
            addOnClickListener(R.id.recommend_item_avatar);
            addOnClickListener(R.id.recommend_item_play);
            //comment
            setText(R.id.recommend_item_comment_count, feed.getCommentCount() > 0 ? MyUtils.numberFormat(feed.getCommentCount()) : " ");
            // Text, icon and count all register, so a click on any of them reaches the child-click
            // listener with its own view id.
            addOnClickListener(R.id.recommend_item_comment_text);
            addOnClickListener(R.id.recommend_item_comment_icon);
            addOnClickListener(R.id.recommend_item_comment_count);
            //vote
            toggleVote(feed.getVote() == 1, feed.getVoteCount(), false);
            addOnClickListener(R.id.recommend_item_vote_icon);
            addOnClickListener(R.id.recommend_item_vote_count);
            addOnClickListener(R.id.recommend_item_vote_text);

        }

        @Override
        public void onShow() {
            // Holders that were never bound are skipped.
            if (bean == null) return;
            ViewGroup group = (ViewGroup) itemView;
            // Makes every direct child visible; onHide sets them INVISIBLE, so the card keeps its
            // layout size while hidden.
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHide() {
            // Same guard as onShow: a holder that was never bound keeps its children's visibility.
            if (bean == null) return;
            ViewGroup group = (ViewGroup) itemView;

            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }


}
