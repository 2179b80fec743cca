package com.android.remindmessage.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.android.remindmessage.R;
import com.android.remindmessage.utils.PhoneUtil;

/**
 * Indeterminate progress ring: a grey full circle under a brand-coloured arc whose angles are
 * animated in an endless two-phase loop.
 */
public class CircleRotateView extends View {
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final int COLOR_OS = PhoneUtil.getBrandColor();

    private RectF mRectF = new RectF();
    private float mBorderWidth = 12.0f;
    private Paint mPaint;

    private int mStartAngle = -90;
    private int mSweepAngle = 60;

    private ValueAnimator mExStartAngleAnima;
    private ValueAnimator mExSweepAngleAnima;
    private ValueAnimator mNaStartAngleAnima;
    private ValueAnimator mNaSweepAngleAnima;
    private AnimatorSet mSetEx;
    private AnimatorSet mSetNa;

    private boolean mRunning;

    public CircleRotateView(Context context) {
        this(context, null);
    }

    public CircleRotateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRotateView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init styled attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleRotateView, defStyleAttr, 0);
        // Falls back to circular_default_border_width when the layout gives no borderWidth.
        mBorderWidth = a.getDimension(R.styleable.CircleRotateView_borderWidth, getResources().getDimension(R.dimen.circular_default_border_width));

        a.recycle();

        // init other
        initPaint();
        // init custom animation
        setupAnimations();
    }

    @Override
    protected void onVisibilityChanged(@NonNull final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            innerStart();
        } else {
            innerStop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        innerStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        innerStop();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets the oval by half the stroke plus half a pixel so the stroke is not clipped at the
        // view edge; e.g. width 12 on a 100px view gives left 6.5, right 93.5.
        mRectF.left = (mBorderWidth / 2f) + 0.5f;
        mRectF.right = w - (mBorderWidth / 2f) - 0.5f;
        mRectF.top = (mBorderWidth / 2f) + 0.5f;
        mRectF.bottom = h - (mBorderWidth / 2f) - 0.5f;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        float startAngle = mStartAngle;
        float sweepAngle = mSweepAngle;

        // Colour is read on every draw, so a theme change is picked up without rebuilding the
        // view.
        final int color = ContextCompat.getColor(getContext(), R.color.reminder_circle_gray_color);
        mPaint.setColor(color);
        canvas.drawOval(mRectF, mPaint);

        mPaint.setColor(COLOR_OS);
        canvas.drawArc(mRectF, startAngle, sweepAngle, false, mPaint);
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mBorderWidth);
    }


    /**
     * The Ex phase grows the arc (start -90→0, sweep 60→270 in 500 ms); the Na phase then moves
     * start -90→270 while sweep goes -270→0 over 1000 ms.
     */
    private void setupAnimations() {
        mSetEx = new AnimatorSet();
        mSetNa = new AnimatorSet();

        // Starting values are captured once here, so later changes to the fields do not alter the
        // Ex range.
        mExStartAngleAnima = ValueAnimator.ofInt(mStartAngle, 0);
        mExStartAngleAnima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mStartAngle = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        mExStartAngleAnima.setInterpolator(LINEAR_INTERPOLATOR);

        mExSweepAngleAnima = ValueAnimator.ofInt(mSweepAngle, 270);
        mExSweepAngleAnima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSweepAngle = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        mExSweepAngleAnima.setInterpolator(LINEAR_INTERPOLATOR);

        mNaStartAngleAnima = ValueAnimator.ofInt(-90, 270);
        mNaStartAngleAnima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mStartAngle = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        mNaStartAngleAnima.setInterpolator(LINEAR_INTERPOLATOR);

        mNaSweepAngleAnima = ValueAnimator.ofInt(-270, 0);
        mNaSweepAngleAnima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSweepAngle = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        mNaSweepAngleAnima.setInterpolator(LINEAR_INTERPOLATOR);

        mSetEx.play(mExSweepAngleAnima).with(mExStartAngleAnima);
        mSetNa.play(mNaSweepAngleAnima).with(mNaStartAngleAnima);

        // Each set starts the other when it ends, so the loop runs until innerStop.
        mSetEx.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isRunning()) {
                    mSetNa.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mSetNa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isRunning()) {
                    mSetEx.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mSetEx.setDuration(500);
        mSetNa.setDuration(1000);
    }

    /**
     * mRunning guards against a second start when both attach and visibility report the view as
     * shown.
     */
    private void innerStart() {
        if (isRunning()) {
            return;
        }
        mRunning = true;
        mSetEx.start();
        invalidate();
    }

    private void innerStop() {
        if (!isRunning()) {
            return;
        }
        mRunning = false;
        // With mRunning false, a cancelled set's onAnimationEnd no longer starts the other one.
        mSetEx.cancel();
        mSetNa.cancel();
        invalidate();
    }


    private boolean isRunning() {
        return mRunning;
    }
}
