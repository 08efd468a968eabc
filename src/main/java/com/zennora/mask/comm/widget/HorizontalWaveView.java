/*
 * Shows a scrollable waveform. The inner WaveView draws lineCount rounded bars, each in a slot of
 * 2*lineWidth pixels, with zero-height padding bars before and after the content bars. The outer
 * scroll view maps its scroll offset to a progress value, where lineWidth*paddingLines*2 pixels
 * stand for the whole maxProgress, and reports it to a ScrollListener on touch down, move and up;
 * setProgress goes the other way. Every scroll change is copied into WaveView.parentScroll so
 * drawing and getNextLine work in screen positions. No constructor assigns waveView, and
 * WaveView.setup must run before resetLines or advanceWave, which index its lines list.
 */
package com.zennora.mask.comm.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;

import com.zennora.mask.comm.CommResources;
import com.zennora.mask.comm.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HorizontalWaveView extends HorizontalScrollView {
  public WaveView waveView;

  /**
   * paddingLines*lineWidth*2 pixels of scroll correspond to maxProgress; this also scales the
   * scroll duration in advanceWave.
   */
  public int paddingLines;
  private ObjectAnimator scrollAnimator;
  /**
   * Animated scroll position; ObjectAnimator writes it through setScrollTarget, and
   * applyScrollTarget scrolls to it on each frame.
   */
  private int scrollTarget;
  public long maxProgress;

  public int msPerLine;

  /**
   * Used only for the progress math here; WaveView keeps its own lineWidth, set through
   * setLineWidth.
   */
  public int lineWidth;

  public boolean touching = false;

  private ScrollListener listener;
  private boolean scrollable;

  public HorizontalWaveView(Context context) {
    super(context);
  }

  public HorizontalWaveView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HorizontalWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private void applyScrollTarget(ValueAnimator animation) {
    scrollTo(scrollTarget, 0);
  }

  /**
   * Clears the active flag from the last highlighted line up to the end of the content lines.
   */
  public final void resetLines(){
    WaveView view = waveView;
    // With nothing highlighted yet there is no start index, so nothing is cleared.
    if(view.highlightedLines.size() <= 0) {
      return;
    }
    // Begins at the latest highlighted index and clears only the active flag; highlighted flags
    // and lines before it are left as they are.
    int gridIndex = view.highlightedLines.get(view.highlightedLines.size() - 1);
    for (int i = gridIndex; i < view.lineCount - view.endPadding; i++) {
      WaveLine line = view.lines.get(i);
      line.active = false;
    }
    view.invalidate();
  }

  /**
   * Highlights the next line at the right edge of the screen and scrolls towards the end of the wave.
   */
  public final void advanceWave() {
    WaveView view = waveView;
    int index = view.getNextLine();
    // Clamps into the content range: with startPadding 10, endPadding 10 and lineCount 120, index
    // ends up between 10 and 109.
    if (index < view.startPadding) {
      index = view.startPadding;
    }
    if (index >= (view.lineCount - view.endPadding) ) {
      index = view.lineCount - view.endPadding - 1;
    }
    // Skips an index equal to the last one added, so repeated calls while the same bar sits at the
    // screen edge add it once.
    if (view.highlightedLines.size() <= 0 || view.highlightedLines.get(view.highlightedLines.size() - 1) !=index ){
      view.highlightedLines.add(index);
      WaveLine line = view.lines.get(index);
      line.highlighted = true;
      view.invalidate();
    }
    cancelScrollAnimation();
    int paddingStartEnd = DensityUtil.getScreenWidth();
    // Largest scroll offset, where the wave's right end meets the screen's right edge; if already
    // past it, the target stays at the current offset, so this never scrolls back.
    int target = waveView.getWidth() - paddingStartEnd;
    if (target < getScrollX())  target = getScrollX();
    // For example, 600 pixels left with msPerLine 50 and paddingLines 10 gives 3000 ms.
    long duration = (long) (1f * (target - getScrollX()) * msPerLine/paddingLines);
    // The property name makes ObjectAnimator call setScrollTarget and getScrollTarget by
    // reflection, so those methods must keep their names.
    scrollAnimator = ObjectAnimator.ofInt(this, "scrollTarget", getScrollX(), target);
    scrollAnimator.setInterpolator(new LinearInterpolator());
    scrollAnimator.setDuration(duration);
    scrollAnimator.addUpdateListener(animation -> applyScrollTarget(animation));
    scrollAnimator.start();
  }

  public final void cancelScrollAnimation() {
    ObjectAnimator animator = scrollAnimator;
    if (animator != null) {
      animator.cancel();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // When not scrollable, every touch is consumed here and never reaches the scroll view or the
    // listener.
    if (!scrollable) {
      return true;
    }
    int action = ev.getAction();
    // The superclass handles the event first, so the progress below reflects the scroll this event
    // caused.
    boolean dispatched = super.dispatchTouchEvent(ev);

    int scrollX = this.getScrollX();
    // Example: lineWidth 4 and paddingLines 30 give 240 pixels per maxProgress; scrollX 120 with
    // maxProgress 60000 reports 30000.
    long progress = (int) ((1f * scrollX)/(lineWidth*paddingLines*2) * maxProgress);
    if (action == MotionEvent.ACTION_DOWN) {
      touching = true;
      if (listener != null) {
        listener.onTouchDown(progress);
      }
    } else if (action == MotionEvent.ACTION_UP) {
      touching = false;
      if (listener != null) {
        listener.onTouchUp(progress);
      }
    } else if (action == MotionEvent.ACTION_MOVE) {
      if (listener != null) {
        listener.onScrollMove(progress);
      }
    }
    return dispatched;
  }

  @Override
  public void fling(int velocityY) {
    // Passes zero velocity, so lifting the finger stops the scroll where it is instead of letting
    // it coast.
    super.fling(0); // forbid waveView fling
  }

  public int getScrollTarget() {
    return scrollTarget;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // Keeps WaveView's offset in step, since onDraw and getNextLine subtract it to get on-screen
    // positions.
    waveView.setParentScroll(this.getScrollX());
  }

  public void setListener(ScrollListener listener) {
    this.listener = listener;
  }

  public void setProgress(long ms) {
    // Inverse of the progress formula in dispatchTouchEvent: with the same numbers, 15000 ms
    // scrolls to 60 pixels.
    int target = (int) (1f * ms / maxProgress * lineWidth * paddingLines * 2f);
    scrollTo(target, 0);
  }

  public void setScrollTarget(int target) {
    this.scrollTarget = target;
  }

  public void setScrollable(boolean scrollable) {
    this.scrollable = scrollable;
  }

  public interface ScrollListener {
    void onTouchDown(long progress);
    void onTouchUp(long progress);
    void onScrollMove(long progress);
  }

  /**
   * Holds the per-bar state and draws only the bars that fall within the screen width after
   * parentScroll is subtracted.
   */
  public final static class WaveView extends View {
    private int activeColor;
    public int lineCount;
    private int lineWidth;
    private int lineColor;
    private int inactiveColor = Color.parseColor("#c1c0c9");

    int startPadding;
    public int endPadding;
    private int contentLines;
    int parentScroll;

    private RectF rect = new RectF();
    public List<WaveLine> lines = new ArrayList<>(); //here the lines mean the height line of the wave. it consists with three parts,
    // in the startPadding, the first several lines which height is 0;
    // in the range from startPadding to (lineCount - endPadding), the content lines;
    // in the range from (linecount - endPadding) to lineCount, the last several lines which height are all 0.

    private Random random = new Random();

    /**
     * Placeholder height below 8% of the view height; onDraw still raises it to at least
     * lineWidth.
     */
    private float randomHeight() {
      return random.nextFloat() * 0.08f;
    }

    /**
     * Indices in the order advanceWave highlighted them; advanceWave and resetLines read only the
     * last entry.
     */
    public List<Integer> highlightedLines = new ArrayList<>();
    private Paint paint = new Paint();

    public WaveView(Context context) {
      super(context);
      paint.setStyle(Paint.Style.FILL);
      paint.setAntiAlias(true);
      activeColor = this.getContext().getResources().getColor(CommResources.color.colorBg77);
    }

    private int getParentScroll() {
      return parentScroll;
    }

    public final void setup(int contentLines, int startPadding, int endPadding) {
      // The fields are assigned before the loop because resetLine reads startPadding, endPadding
      // and lineCount.
      this.lineCount = contentLines + startPadding + endPadding;
      this.startPadding = startPadding;
      this.endPadding = endPadding;
      this.contentLines = contentLines;

      // The list is rebuilt so its size matches lineCount, which the index loops here rely on.
      lines.clear();
      for (int i = 0; i < lineCount; i++) {
        WaveLine line = new WaveLine();
        resetLine(i, line);
        lines.add(line);
      }
      invalidate();
    }

    public final void resetLine(int index, WaveLine line) {
      line.highlighted = false;
      line.active = false;
      // Padding bars get zero height; content bars get a random placeholder until setWaveLines
      // replaces it.
      if (index < startPadding) {
        line.heightRatio = 0f;
      } else if (index >= (lineCount - endPadding)) {
        line.heightRatio = 0f;
      } else {
        line.heightRatio = randomHeight();
      }
    }

    public final int getNextLine(){
      int width = DensityUtil.getScreenWidth();
      for (int i = 0; i < lineCount; i++) {
        // Bar i starts at i*2*lineWidth in content pixels. For example, lineWidth 4, scroll 100
        // and a 1080-pixel screen give 148 as the first bar at or past the right edge; if no bar
        // is, the last index is returned.
        int left = i * lineWidth * 2 - parentScroll;
        if (left >= width) {
          return i;
        }
      }
      return lineCount - 1;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      paint.setColor(lineColor);
      paint.setStrokeWidth(lineWidth);
      int width = DensityUtil.getScreenWidth();
      int centerH = getHeight() / 2;
      for (int i = 0; i < lineCount; i++) {
        int left = i * lineWidth * 2 - parentScroll;
        // Skips bars whose whole slot lies left of the screen, or that start at or beyond its
        // right edge.
        if (left + 2 * lineWidth <= 0 || left >= width) {
          continue;
        }
        WaveLine line = lines.get(i);
        if ( i < startPadding || i >= (lineCount - endPadding) ){
          paint.setColor(inactiveColor);
        } else if (( i>= startPadding && line.highlighted) | line.active) {
          paint.setColor(activeColor);
        } else {
          paint.setColor(lineColor);
        }
        int lineHeight = (int) (line.heightRatio * getHeight());
        // Height is a fraction of the view height but never below lineWidth, so zero-height bars
        // still show as a small rounded mark.
        if (lineHeight < lineWidth) lineHeight = lineWidth;
        RectF rect = this.rect;
        // Coordinates are in content space because the scroll view already shifts its child by the
        // scroll. The bar fills the middle half of its slot: lineWidth 4 and i 3 give left 26 and
        // right 30.
        rect.left = lineWidth / 2 + i * lineWidth * 2;
        rect.top = centerH - lineHeight / 2;
        rect.right = 3 * lineWidth / 2 + i * lineWidth * 2;
        rect.bottom = centerH + lineHeight / 2;
        canvas.drawRoundRect(rect, lineWidth, lineWidth, paint);
      }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Width comes only from the bar count and ignores the width spec, so the parent's scroll
      // range matches the wave; height follows the spec.
      int width = lineCount * lineWidth * 2;
      int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
      setMeasuredDimension(width, height);
    }

    public final void setLineColor(int lineColor) {
      this.lineColor = lineColor;
      invalidate();
    }

    public final void setLineWidth(int lineWidth) {
      this.lineWidth = lineWidth;
      invalidate();
    }

    public final void setParentScroll(int parentScroll) {
      this.parentScroll = parentScroll;
      invalidate();
    }

    public final void setWaveLines(List<Float> heightList){
      // Resamples heightList onto the content bars: 50 heights over 100 content lines give scale
      // 0.5, so content bar 7 takes heightList[3].
      float scaleFactor = 1f * heightList.size() / contentLines;
      int l = startPadding;
      int r = lineCount- endPadding;
      for (int i = l; i < r; i++) {
        int heightIndex = (int) Math.floor((i - startPadding) * scaleFactor);
        // Keeps the index inside the list, so heightList needs at least one entry; nothing is
        // invalidated here, so new heights show on the next redraw.
        if (heightIndex >= heightList.size()) heightIndex = heightList.size() - 1;
        lines.get(i).heightRatio = heightList.get(heightIndex);
      }
    }
  }

  /**
   * Per-bar state: heightRatio is a fraction of the view height, highlighted is set by advanceWave
   * and active is cleared by resetLines; instances come from WaveView.setup.
   */
  public static final class WaveLine {
    public float heightRatio;
    boolean highlighted;
    public boolean active;

    private WaveLine() {
    }
  }
}
