/*
 * Adds a small floating audio-player badge to the bottom-left corner of the activity's layout root
 * and keeps it in step with the FloatPlayer that the subclass supplies. The badge holds an avatar,
 * the first letter of the nick, a play/pause button and a close button. initViews lets the
 * superclass add the toolbar, then inflates and attaches the badge and binds this view to the
 * player. onResume, and whatever holds the bound view, drive the IFloatPlayerView callbacks, which
 * swap the button icon, run a loading spin, and start or stop an endless avatar rotation whose
 * angle is written back to the player on every frame. Taps on the button go back to the player as
 * play or pause requests, and onDestroy stops the rotation and unbinds.
 */
package com.zennora.mask.comm.mvp.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.mask.comm.R;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.glide.GlideBuilder;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.util.AnimationUtil;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.ScreenUtils;

public abstract class BaseFloatPlayerView<P extends IPresenterDelegate> extends BaseToolbarView<P> implements IFloatPlayerView {
    /**
     * Contract the subclass's player must meet: binding and unbinding a view, open and close
     * state, play and pause, the current state, the stored avatar rotation, and the avatar and
     * nick to show.
     */
    public interface FloatPlayer {
        void floatBindView(IFloatPlayerView view);

        void floatUnBindView(IFloatPlayerView view);

        void floatClose();

        boolean floatIsOpen();

        void floatPlay();

        void floatPause();

        PlayerState floatGetPlayState();

        float floatGetRotation();

        void floatSetRotation(float rotation);

        String floatGetAvatar();

        String floatGetNick();
    }

    private final static String TAG = BaseFloatPlayerView.class.getSimpleName();
    // default support float player
    private boolean mSupport = true;

    /**
     * Time in milliseconds for one full 360-degree turn of the avatar.
     */
    private final static long ROTATION_DURATION = 10000;

    private View floatRoot;
    private View userView;
    private ImageView avatarView;
    private TextView nickView;
    private View closeView;
    private ImageView controllerBtn;
    private FloatPlayer player;
    /**
     * Non-null only while the avatar rotation runs; beginRotation and endRotation use it as the
     * running flag.
     */
    private ValueAnimator rotateAnimation;
    /**
     * Last loading spin started on the controller button, kept so it can be cancelled before a new
     * one starts or when a non-loading state arrives.
     */
    private ObjectAnimator loadingAnim;

    /**
     * Called once in initViews after the badge is attached, and its result is bound at once, so it
     * must not return null while the float player is supported.
     */
    protected abstract FloatPlayer getFloatPlayer();

    /**
     * Margins in pixels from the root's bottom-left corner; for example 14 dp is 28 px at a
     * density of 2.
     */
    protected int getFloatMarginBottom() {
        return (int) ScreenUtils.dip2px(getActivity(), 14);
    }

    protected int getFloatMarginLeft() {
        return (int) ScreenUtils.dip2px(getActivity(), 12);
    }

    /**
     * Starts an endless linear spin from the current angle, e.g. 90 to 450 degrees every 10 s,
     * restarting at 90, which looks continuous because 450 and 90 are the same angle. It returns
     * early while already spinning, so repeated play callbacks do not stack animators.
     */
    private void beginRotation() {
        if (rotateAnimation != null) {
            return;
        }
        float startValue = userView.getRotation();
        float endValue = startValue + 360;
        rotateAnimation = ValueAnimator.ofFloat(startValue, endValue);
        rotateAnimation.setDuration(ROTATION_DURATION);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // After onDestroy clears player, any frames still delivered just return.
                if (player == null) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                // Storing each angle in the player lets onResume put the avatar back where it was.
                player.floatSetRotation(value);
                onRotation(value);
            }
        });
        rotateAnimation.start();
        AppLog.d(TAG, "startAnim");
    }

    /**
     * Cancels and drops the animator so the next beginRotation starts from whatever angle the
     * avatar was left at.
     */
    private void endRotation() {
        if (rotateAnimation == null) {
            return;
        }
        rotateAnimation.cancel();
        rotateAnimation = null;
        AppLog.d(TAG, "cancelAnim");
    }

    /**
     * Hides the badge first, even with no player bound, and only then asks the player to close.
     */
    private void close() {
        hideFloat();
        if (player == null) {
            return;
        }
        player.floatClose();
    }

    /**
     * Cancels any earlier spin first so only one loading animator drives the button.
     */
    private void startLoadingAnimtor(ImageView loadingView) {
        if (loadingAnim != null) {
            loadingAnim.cancel();
        }
        loadingAnim = AnimationUtil.createLoadingAnimation(loadingView);
        loadingAnim.start();
    }

    /**
     * Called by every non-loading state, so the loading spin ends as soon as any other state
     * arrives.
     */
    private void stopLoadingAnimtor(ImageView loadingView) {
        AnimationUtil.cancelLoadingAnimtor(loadingView, loadingAnim);
    }

    @Override
    public void initViews(View root) {
        // super adds the toolbar first; the badge is attached afterwards and brought to front so
        // it draws above both the toolbar and the content.
        super.initViews(root);
        // setSupportFloatPlayer(false) only takes effect if called before this point; otherwise
        // the badge is created and the player bound.
        if (!isSupportFloatPlayer()) {
            return;
        }
        floatRoot = getActivity().getLayoutInflater().inflate(R.layout.comm_float_player, null);
        userView = floatRoot.findViewById(R.id.float_player_user);
        closeView = floatRoot.findViewById(R.id.float_player_close);
        avatarView = floatRoot.findViewById(R.id.float_player_avatar);
        nickView = floatRoot.findViewById(R.id.float_player_nick);
        controllerBtn = floatRoot.findViewById(R.id.float_player_btn);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        controllerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // Only PLAYING leads to pause, and only PAUSE, STOP and COMPLETED lead to play;
                // taps in LOADING, NONE or ERROR do nothing.
                if (player.floatGetPlayState() == PlayerState.PLAYING) {
                    player.floatPause();
                } else if (player.floatGetPlayState() == PlayerState.PAUSE || player.floatGetPlayState() == PlayerState.STOP || player.floatGetPlayState() == PlayerState.COMPLETED) {
                    player.floatPlay();
                }
            }
        });
        // consume clicks so they do not reach the views below the float player
        floatRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Placement depends on the type of the layout root; for any other type the badge is never
        // attached, though the player is still bound below.
        ViewGroup parentView = getContentView();
        if (parentView instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) parentView;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // -1 equals RelativeLayout.TRUE, so this aligns the badge with the parent's left edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            params.leftMargin = getFloatMarginLeft();
            params.bottomMargin = getFloatMarginBottom();
            // Inserted at index 0 and then brought to front, which moves it to the end of the
            // child list so it is drawn last, on top.
            relativeLayout.addView(floatRoot, 0, params);
            floatRoot.bringToFront();
        } else if (parentView instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) parentView;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.START;
            params.leftMargin = getFloatMarginLeft();
            params.bottomMargin = getFloatMarginBottom();
            frameLayout.addView(floatRoot, 0, params);
            floatRoot.bringToFront();
        } else if (parentView instanceof CoordinatorLayout) {
            CoordinatorLayout linearLayout = (CoordinatorLayout) parentView;
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.START;
            params.leftMargin = getFloatMarginLeft();
            params.bottomMargin = getFloatMarginBottom();
            linearLayout.addView(floatRoot, 0, params);
            floatRoot.bringToFront();
        }
        // Bound only after every view field is set, because the callbacks this view receives write
        // to those fields.
        player = getFloatPlayer();
        player.floatBindView(this);
    }

    /**
     * Returns the first child of android.R.id.content, the root of the activity's own layout,
     * found by the same lookup the toolbar uses.
     */
    protected ViewGroup getContentView() {
        ViewGroup decorViewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        return (ViewGroup) ((ViewGroup) decorViewGroup.findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0);
    }

    /**
     * False before initViews or when the float player is unsupported, since floatRoot then stays
     * null.
     */
    public boolean isShowFloat() {
        if (floatRoot == null) {
            return false;
        } else {
            return floatRoot.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Shows the badge only when a player is bound, the player reports itself open, and the badge
     * exists.
     */
    public void showFloat() {
        if (player == null) {
            return;
        }
        if (!player.floatIsOpen()) {
            return;
        }
        if (floatRoot == null) {
            return;
        }
        floatRoot.setVisibility(View.VISIBLE);
    }

    public void hideFloat() {
        if (floatRoot == null) {
            return;
        }
        floatRoot.setVisibility(View.GONE);
    }

    protected boolean isSupportFloatPlayer() {
        return mSupport;
    }

    protected void setSupportFloatPlayer(boolean support) {
        this.mSupport = support;
    }

    /**
     * Stops the rotation, then unbinds and clears player; any later animator frame then sees
     * player as null and does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        endRotation();
        if (player == null) {
            return;
        }
        player.floatUnBindView(this);
        player = null;
    }

    /**
     * Replays the player's current state through the callbacks so the badge matches the player
     * when the screen returns; a closed player just hides the badge and skips the rest.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player == null) {
            return;
        }
        if (player.floatIsOpen()) {
            onOpen();
        } else {
            onClose();
            return;
        }
        onRotation(player.floatGetRotation());
        onAudio(player.floatGetAvatar(), player.floatGetNick());
        switch (player.floatGetPlayState()) {
            case LOADING:
                onAudioLoading();
                break;
            // NONE is shown the same way as PAUSE: play icon, no rotation, close button visible.
            case NONE:
            case PAUSE:
                onAudioPause();
                break;
            case STOP:
                onAudioStop();
                break;
            case PLAYING:
                onAudioPlay();
                break;
            case COMPLETED:
                onAudioComplete();
                break;
            case ERROR:
                onAudioError();
                break;
        }
    }

    @Override
    public void onOpen() {
        showFloat();
    }

    @Override
    public void onClose() {
        hideFloat();
    }

    /**
     * Sets the angle directly; used on resume and on every rotation frame.
     */
    @Override
    public void onRotation(float rotation) {
        userView.setRotation(rotation);
    }

    @Override
    public void onAudio(String avatar, String nick) {
        // Loads the avatar URL cropped to a circle, with the circular default avatar requested as
        // its thumbnail.
        GlideBuilder.with(getActivity())
                .url(avatar)
                .cropCircle()
                .thumbnail(GlideBuilder.with(getActivity()).res(R.drawable.avatar_default).cropCircle().load())
                .loader(avatarView);
        // Shows only the first character of the nick, e.g. "xyz" gives "x"; a null or empty nick
        // gives empty text.
        String showText = "";
        if (!TextUtils.isEmpty(nick)) {
            showText += nick.charAt(0);
        }
        nickView.setText(showText);
    }

    @Override
    public void onAudioLoading() {
        AppLog.d(TAG, "onAudioLoading");
        controllerBtn.setImageResource(R.drawable.comm_float_player_loading);
        startLoadingAnimtor(controllerBtn);
    }

    @Override
    public void onAudioPlay() {
        AppLog.d(TAG, "onAudioPlay");
        stopLoadingAnimtor(controllerBtn);
        controllerBtn.setImageResource(R.drawable.comm_float_player_pause);
        // While playing, the close button is hidden, so the badge can only be closed from a
        // paused, stopped, completed or error state.
        beginRotation();
        closeView.setVisibility(View.GONE);
    }

    /**
     * Pause, error, complete and stop all reset to the same idle look: play icon, no spin, close
     * button shown.
     */
    @Override
    public void onAudioPause() {
        AppLog.d(TAG, "onAudioPause");
        stopLoadingAnimtor(controllerBtn);
        controllerBtn.setImageResource(R.drawable.comm_float_player_play);
        endRotation();
        closeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAudioError() {
        AppLog.d(TAG, "onAudioError");
        stopLoadingAnimtor(controllerBtn);
        controllerBtn.setImageResource(R.drawable.comm_float_player_play);
        endRotation();
        closeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAudioComplete() {
        stopLoadingAnimtor(controllerBtn);
        controllerBtn.setImageResource(R.drawable.comm_float_player_play);
        endRotation();
        closeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAudioStop() {
        AppLog.d(TAG, "onAudioStop");
        stopLoadingAnimtor(controllerBtn);
        controllerBtn.setImageResource(R.drawable.comm_float_player_play);
        endRotation();
        closeView.setVisibility(View.VISIBLE);
    }
}
