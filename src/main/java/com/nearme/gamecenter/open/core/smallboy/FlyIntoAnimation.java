/*
 * Animates a view in two phases around its centre. It first grows and holds its size, then shrinks
 * while sliding from a start offset to an end offset. The offsets are given in absolute pixels and
 * resolved in initialize. applyTransformation builds a scale-then-translate matrix for each frame.
 */
package com.nearme.gamecenter.open.core.smallboy;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 先放大、停留，然后缩小并平移到目标位置的动画
 */
public class FlyIntoAnimation extends Animation {
    private float mFromXDelta;
    private float mToXDelta;
    private float mFromYDelta;
    private float mToYDelta;

    private float mFromXValue;
    private float mToXValue;

    private float mFromYValue;
    private float mToYValue;

    private float mCenterX;
    private float mCenterY;

    public FlyIntoAnimation(float fromeXValue, float toXValue, float fromYValue, float toYValue) {
        super();
        mFromXValue = fromeXValue;
        mToXValue = toXValue;
        mFromYValue = fromYValue;
        mToYValue = toYValue;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // With Animation.ABSOLUTE, resolveSize returns the value unchanged, so the constructor
        // arguments are pixel offsets.
        mFromXDelta = resolveSize(Animation.ABSOLUTE, mFromXValue, width, parentWidth);
        mToXDelta = resolveSize(Animation.ABSOLUTE, mToXValue, width, parentWidth);

        mFromYDelta = resolveSize(Animation.ABSOLUTE, mFromYValue, height, parentHeight);
        mToYDelta = resolveSize(Animation.ABSOLUTE, mToYValue, height, parentHeight);

        // The pivot is the view's own centre, so scaling happens in place before the translation
        // is added.
        mCenterX = width / 2.0f;
        mCenterY = height / 2.0f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float dx = mFromXDelta;
        float dy = mFromYDelta;

        // 最后40%的时间内平移
        if (mFromXDelta != mToXDelta || mFromYDelta != mToYDelta) {
            if (interpolatedTime >= 0.6) {
                // Maps times 0.6 to 1.0 onto 0 to 1. For example, at time 0.8, dx is mFromXDelta
                // plus half of the X distance.
                dx = mFromXDelta + ((mToXDelta - mFromXDelta) * (interpolatedTime - 0.6f) / 0.4f);
                dy = mFromYDelta + ((mToYDelta - mFromYDelta) * (interpolatedTime - 0.6f) / 0.4f);
            }
        }

        float scaleX;
        float scaleY;

        // 放大到1.2倍，保持，再缩小到0.25倍
        if (interpolatedTime < 0.2) {
            // Scale rises linearly from 1.0 to 1.2 over the first 20% of the time. For example, at
            // time 0.1 the scale is 1.1.
            scaleX = scaleY = 1.0f + interpolatedTime;
        } else if (interpolatedTime >= 0.2 && interpolatedTime < 0.6) {
            scaleX = scaleY = 1.2f;
        } else {
            // Scale falls from 1.2 at time 0.6 to 1.2 − 0.95 = 0.25 at time 1.0.
            scaleX = scaleY = (1.2f - (0.95f * (interpolatedTime - 0.6f)) / (0.4f));
        }

        Matrix matrix = t.getMatrix();

        // setScale replaces the matrix contents and postTranslate applies the shift after the
        // scale, so the offsets are not scaled.
        matrix.setScale(scaleX, scaleY, mCenterX, mCenterY);
        matrix.postTranslate(dx, dy);
    }
}
