/*
 * Setters return this so calls chain. Size, gravity and spacing are read only in bind, so they
 * must be set before it, while colors and text size apply at the next draw, and only setBadgeCount
 * redraws. Sizes are in dp and text size in sp, both turned into pixels with the display metrics,
 * and a count above 99 is drawn as 99+.
 */
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the badge view library, which no registry serves: a small count drawn over a
 * target view. bind wraps the target in a FrameLayout with the badge on top; unbind puts the
 * target back. A count of zero or less draws nothing.
 */
public class BadgeView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeCount;
    private int widthDp = 20;
    private int heightDp = 20;
    private int gravity = Gravity.TOP | Gravity.END;
    private int shape;
    private int spaceXDp;
    private int spaceYDp;
    private View target;

    public BadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(10);
    }

    public BadgeView setBadgeCount(int count) {
        badgeCount = count;
        invalidate();
        return this;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public BadgeView setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public BadgeView setTextSize(int sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        return this;
    }

    public BadgeView setWidthAndHeight(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        return this;
    }

    public BadgeView setBadgeBackground(int color) {
        backgroundPaint.setColor(color);
        return this;
    }

    public BadgeView setBadgeGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** 1 draws a circle, anything else a rounded rectangle. */
    public BadgeView setShape(int shape) {
        this.shape = shape;
        return this;
    }

    public BadgeView setSpace(int xDp, int yDp) {
        spaceXDp = xDp;
        spaceYDp = yDp;
        return this;
    }

    public BadgeView bind(View view) {
        unbind();
        ViewGroup parent = (ViewGroup) view.getParent();
        FrameLayout frame = new FrameLayout(getContext());
        if (parent != null) {
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parent.removeView(view);
            parent.addView(frame, index, params);
        }
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dp(widthDp), dp(heightDp), gravity);
        badgeParams.setMargins(dp(spaceXDp), dp(spaceYDp), dp(spaceXDp), dp(spaceYDp));
        frame.addView(this, badgeParams);
        target = view;
        return this;
    }

    public void unbind() {
        if (target == null) {
            return;
        }
        ViewGroup frame = (ViewGroup) getParent();
        ViewGroup parent = (ViewGroup) frame.getParent();
        frame.removeAllViews();
        if (parent != null) {
            int index = parent.indexOfChild(frame);
            ViewGroup.LayoutParams params = frame.getLayoutParams();
            parent.removeView(frame);
            parent.addView(target, index, params);
        }
        target = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeCount <= 0) {
            return;
        }
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        if (shape == 1) {
            canvas.drawOval(bounds, backgroundPaint);
        } else {
            canvas.drawRoundRect(bounds, dp(4), dp(4), backgroundPaint);
        }
        float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(badgeCount > 99 ? "99+" : String.valueOf(badgeCount), bounds.centerX(), baseline, textPaint);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
