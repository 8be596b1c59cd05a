/*
 * Draws a selector background by hand and, while pulsing, three expanding and fading wave bitmaps
 * behind it plus a numeric counter. init takes the XML background away from the View and keeps it
 * for onDraw, onMeasure sizes the view from that drawable, and onCreateDrawableState forwards
 * state changes to it. startPulse runs a Handler loop that redraws every 66 ms and advances the
 * frame counter the waves are placed from; stopPulse, disabling or detaching ends the loop.
 * setCounterValue picks a text size that fits the button width.
 */
package com.galtelix.roar.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.galtelix.roar.R;

public class PulseButton extends View {
    private static final int WAVE_COUNT = 3;
    /**
     * Delay in milliseconds between animation frames; FPS_MILLIS / 3 = 22 frames is also the
     * spacing between waves, so three waves span 66 frames.
     */
    private static final int FPS_MILLIS = 66;
    private static final int ATTRS[] = new int[] {
        -android.R.attr.state_selected
    };
    /**
     * Read by init in this order, so indices 0, 1 and 2 are text size, text colour and padding.
     */
    private static final int PARAMS_ARRAY[] = new int[] {
        android.R.attr.textSize,
        android.R.attr.textColor,
        android.R.attr.padding
    };

    /**
     * True while the pulse loop should run; set by startPulse and cleared by stopPulse.
     */
    private boolean isAttached;
    private int mFpsCounter;
    private int mGeoPointsCounter;
    private int mBaseW;
    private int mBaseH;
    private int mTotalW;
    private int mTotalH;
    private float mScaleFactor;

    private Paint mWavePaint;
    private Bitmap mWave;

    private StateListDrawable mBackground;
    private Rect mBackgroundRect;
    private int mPadding;
    private int mTextColor;
    private float mBaseTextSize;
    private float mCurrentTextSize;
    private Paint mTextPaint;

    private Handler mHandler;

    public PulseButton(Context context) {
        this(context, null);
    }

    public PulseButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PulseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The XML background must be a StateListDrawable or this cast throws; removing it from the
        // View means only onDraw paints it and onCreateDrawableState must keep its state current.
        mBackground = (StateListDrawable)getBackground();
        setBackground(null);


        TypedArray params = context.obtainStyledAttributes(attrs, PARAMS_ARRAY);
        mBaseTextSize = params.getDimensionPixelSize(0, -1);
        mTextColor = params.getColor(1, -1);
        mPadding = params.getDimensionPixelSize(2, -1);
        params.recycle();

        // Элемент кнопка будет равен размерам background
        mBaseW = mBackground.getIntrinsicWidth();
        mBaseH = mBackground.getIntrinsicHeight();
        // With padding p the bounds start at p and end at base size plus 2p, so each side spans
        // base size plus p.
        mBackground.setBounds(mPadding, mPadding, mBaseW + mPadding * 2, mBaseH + mPadding * 2);
        mBackgroundRect = mBackground.copyBounds();

        // Rect fields are ints, so each shifted edge is truncated: with p = 20, left becomes 20 +
        // 9.01 → 29 and top 20 + 9.52 → 29. The wave bitmap is drawn from this corner.
        mBackgroundRect.left += mPadding / 2.22f;
        mBackgroundRect.top += mPadding / 2.1f;

        // Подготавливаем шрифт для счетчика
        mTextPaint = new TextPaint();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mTextColor);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // COMPLEX_UNIT_PX returns the value unchanged, so the paint uses the XML pixel size.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, this.mBaseTextSize,
            displayMetrics));

        mWave = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.location_wave)).getBitmap();
        mWavePaint = new Paint();
        mWavePaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mTotalW = w;
        mTotalH = h;
        // Per-frame growth chosen so that after 66 frames a wave would cover the view: base width
        // 100 and view width 160 give (1.6 - 1) / 66 ≈ 0.0091, so the oldest wave at marker 65 is
        // drawn about 1.59 times larger.
        mScaleFactor = (Math.max((float)this.mTotalW / this.mBaseW, (float)this.mTotalH / this.mBaseH) - 1.0f)
            / (WAVE_COUNT * FPS_MILLIS / 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isEnabled()) {
            // Unselected shows only the background; selected draws nothing at all until startPulse
            // has set the flag.
            if (isSelected()) {
                if (isAttached) {
                    // Wave k sits 22k frames ahead, so currentMarker runs 0–65 and each wave
                    // restarts small when the counter passes a multiple of 22. Alpha fades slowly
                    // then sharply: marker 0 gives about 247, marker 60 gives 170, marker 64 gives
                    // 0.
                    int marker = mFpsCounter % (FPS_MILLIS / 3);
                    for (int wave = 0; wave < WAVE_COUNT; wave += 1) {
                        int currentMarker = wave * (FPS_MILLIS / 3) + marker;
                        float scale = mScaleFactor * currentMarker;
                        canvas.save();
                        canvas.scale(1f + scale, 1f + scale, mTotalW / 2f, mTotalH / 2f);
                        float alpha = 255f - 255f / (FPS_MILLIS - currentMarker) * 2;
                        mWavePaint.setAlpha((int)alpha);
                        canvas.drawBitmap(mWave, mBackgroundRect.left, mBackgroundRect.top, mWavePaint);
                        canvas.restore();
                    }

                    mBackground.draw(canvas);

                    if (mGeoPointsCounter > 0) {
                        // The baseline is lowered by a third of the fitted text size to roughly
                        // centre the digits; setCounterValue sets that size whenever it sets the
                        // counter.
                        canvas.drawText(Integer.toString(mGeoPointsCounter),
                            mTotalW / 2f, mTotalH / 2f + mCurrentTextSize / 3f, this.mTextPaint);
                    }
                }
            } else {
                mBackground.draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        // Ignores the parent's measure specs; width is the background bounds width (base + p) plus
        // 2p, so base width + 3p in total.
        setMeasuredDimension(mBackground.getBounds().width() + mPadding * 2, mBackground.getBounds().height() + mPadding * 2);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The null check covers calls made before init has stored the background; after that each
        // state change is copied onto the hand-drawn selector.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mBackground != null) {
            mBackground.setState(drawableState);
        }
        return drawableState;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Recomputes the drawable state so the selector switches between its selected and
        // unselected images.
        refreshDrawableState();
    }

    public void setCounterValue(int counterValue) {
        // Zero is ignored, leaving the previous count shown. The size restarts from the XML size
        // and drops by 1 px until the text is narrower than 90% of the base width: with base width
        // 100 the text must measure under 90 px.
        if (counterValue != 0) {
            mGeoPointsCounter = counterValue;

            String text = Integer.toString(counterValue);
            mTextPaint.setTextSize(mBaseTextSize);
            float textWidth = mTextPaint.measureText(text, 0, text.length());
            mCurrentTextSize = mBaseTextSize;

            while (textWidth + mBaseW * 0.1f >= mBaseW) {
                mCurrentTextSize -= 1.0f;
                mTextPaint.setTextSize(mCurrentTextSize);
                textWidth = mTextPaint.measureText(text, 0, text.length());
            }
        }
    }

    public void startPulse() {
        // Stops any running loop first so only one Handler schedules frames.
        if (mHandler != null && isAttached) {
            stopPulse();
        }
        isAttached = true;
        mFpsCounter = 0;
        // Created without a Looper argument, so it runs on the calling thread's Looper; each
        // delivered message redraws, advances the frame counter and queues the next one 66 ms
        // later while the flag stays set.
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (isAttached) {
                    invalidate();
                    mFpsCounter += 1;
                    sendMessageDelayed(obtainMessage(), FPS_MILLIS);
                }
            }
        };
        mHandler.sendMessageDelayed(mHandler.obtainMessage(), FPS_MILLIS);
    }

    public void stopPulse() {
        // Clearing the flag stops a message already being dispatched from rescheduling, and
        // removing queued messages stops the ones still waiting.
        isAttached = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling ends the animation; onDraw also draws nothing while disabled.
        if (!enabled) {
            stopPulse();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the frame loop so no messages stay queued for a detached view.
        stopPulse();
        super.onDetachedFromWindow();
    }
}
