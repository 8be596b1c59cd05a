/*
 * Shows a countdown as a progress drawable plus a centred number equal to mMax minus the current
 * progress. The progress drawable is the android.R.id.progress layer of the view's own background.
 * onDraw turns progress into a drawable level on each draw. start() runs a one-second ticker on a
 * background thread that raises progress until it passes mMax and then reports endCountDown.
 * stop() cancels the ticker and reports forceStop. Callers see these events through Callback, and
 * mIsStarted is the flag the UI thread and ticker thread share.
 */
package com.galtelix.roar.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.galtelix.roar.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecordProgressView extends View {
    private static final String TAG = "RecordProgressView";
    /**
     * Drawable levels run from 0 to 10000, so progress is scaled into this range before it reaches
     * the progress layer.
     */
    private static final int MAX_LEVEL = 10000;
    private int mWidth;
    private int mHeight;
    private int mMax;
    private int mProgress;
    private TextPaint mTextPaint;
    private Drawable mProgressDrw;
    private Rect mTextBounds;
    private Callback mCallback;
    private ScheduledExecutorService mCountDownTimer;
    /**
     * Read by the timer thread and written by start() and stop(), so it is atomic. A tick that
     * finds it false does nothing.
     */
    private AtomicBoolean mIsStarted = new AtomicBoolean();


    public RecordProgressView(Context context) {
        this(context, null);
    }

    public RecordProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RecordProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context cx, @Nullable AttributeSet attrs, int defStyleAttr) {
        mTextPaint = new TextPaint();
        mTextBounds = new Rect();
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The background must be a LayerDrawable with a layer whose id is android.R.id.progress;
        // otherwise this line throws.
        mProgressDrw = ((LayerDrawable) getBackground()).findDrawableByLayerId(android.R.id.progress);
        mProgressDrw.setLevel(0);
        // These intrinsic sizes become the view's measured size in onMeasure and the text centre
        // in onDraw.
        mWidth = mProgressDrw.getIntrinsicWidth();
        mHeight = mProgressDrw.getIntrinsicHeight();

        TypedArray a = cx.obtainStyledAttributes(attrs, R.styleable.RecordProgressViewStyle);
        // setMax must run before setTextSize, because setTextSize measures the text bounds of
        // String.valueOf(mMax).
        setMax(a.getInt(R.styleable.RecordProgressViewStyle_android_max, -1));
        setProgress(a.getInt(R.styleable.RecordProgressViewStyle_android_progress, -1));
        setTextColor(a.getColor(R.styleable.RecordProgressViewStyle_android_textColor, Color.WHITE));
        // getDimension returns pixels, so the fallback 12 is 12 px, not 12 sp.
        setTextSize(a.getDimension(R.styleable.RecordProgressViewStyle_android_textSize, 12));
        a.recycle();
    }

    @Override protected void onDraw(Canvas canvas) {
        // A max of zero or less gives rate 0 and avoids a division by zero. With mMax 10 and
        // mProgress 3, rate is 0.3 and the level is 3000.
        float rate = mMax > 0 ? (float) mProgress / (float) mMax : 0;
        int level = (int) (rate * MAX_LEVEL);
        mProgressDrw.setLevel(level);
        super.onDraw(canvas);
        // The baseline is pushed down by half the measured text height so the digits sit near the
        // vertical centre. With mMax 10 and progress 3, the text is "7".
        canvas.drawText(String.valueOf(mMax - mProgress), mWidth >> 1,
            (mHeight >> 1) + (mTextBounds.height() >> 1), mTextPaint);
    }

    /**
     * Neither redraws nor re-measures the text bounds; the new max shows on the next draw.
     */
    public void setMax(int v) {
        mMax = v;
    }

    public void setProgress(int v) {
        mProgress = v;
        // postInvalidate is used because the ticker calls this from its own thread, not the UI
        // thread.
        postInvalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
    }

    public void setTextSize(float size) {
        mTextPaint.setTextSize(size);
        // Bounds come from the max value's string, and only their height is used, for vertical
        // centring.
        final String mark = String.valueOf(mMax);
        mTextPaint.getTextBounds(mark, 0, mark.length(), mTextBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes the drawable's intrinsic size.
        setMeasuredDimension(mWidth, mHeight);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void start() {
        // A countdown still running is shut down before the new one starts.
        if (mCountDownTimer != null) {
            mCountDownTimer.shutdownNow();
        }
        mIsStarted.set(true);
        setProgress(0);
        // Each start creates a new single-thread executor. Ticks and endCountDown run on that
        // thread, not the UI thread, and end only their own executor.
        final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        mCountDownTimer = timer;
        // ticks once a second until progress passes mMax
        timer.scheduleWithFixedDelay(new Runnable() {
            // Starts at 1 because start() has already set progress to 0 before the first tick.
            int progress = 1;

            @Override
            public void run() {
                if (mIsStarted.get()) {
                    setProgress(progress);
                    ++progress;
                    // With mMax 3, ticks set 1, 2 and 3, and the counter then becomes 4 and ends
                    // the run after about three seconds. A max of zero or less ends it after the
                    // first tick.
                    if (progress > mMax) {
                        mIsStarted.set(false);
                        if (mCallback != null) {
                            mCallback.endCountDown();
                        }
                        // Shuts down the captured executor, not mCountDownTimer, which a later
                        // start() may already have replaced.
                        timer.shutdownNow();
                    }
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
        // Reported on the caller's thread after the ticker is scheduled, before any tick has run.
        if (mCallback != null) {
            mCallback.startCountDown();
        }
    }

    public void stop() {
        final boolean started = mIsStarted.getAndSet(false);
        // forceStop is reported only for a countdown still running, so calling stop() before
        // start() or after the countdown ended is silent.
        if (mCountDownTimer != null) {
            mCountDownTimer.shutdownNow();
            mCountDownTimer = null;
            if (started && mCallback != null) {
                mCallback.forceStop();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticker thread so it does not keep posting updates to a detached view.
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * startCountDown runs on start()'s caller thread, endCountDown on the ticker thread, and
     * forceStop on stop()'s caller thread.
     */
    public interface Callback {
        void startCountDown();
        void endCountDown();
        void forceStop();
    }
}
