package com.zennora.mask.comm.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class RecordButton$1 extends AnimatorListenerAdapter {
  final RecordButton button;

  public RecordButton$1(RecordButton button) {
    this.button = button;
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    // Restarts the ring pulse only when the button is still ongoing and attached to a window.
    if (button.state == RecordButton.STATE_ONGOING && button.attached) {
      button.startRingAnimation();
    }
  }
}
