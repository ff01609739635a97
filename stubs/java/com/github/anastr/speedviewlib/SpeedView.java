// Stand-in for SpeedView of com.github.anastr.speedviewlib (not served by Maven Central): a 0..100
// half dial with three coloured sections and a needle, holding only the members the app calls.
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.List;

public class SpeedView extends View {
    public class Section {
        private int color;

        Section(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
            invalidate();
        }
    }

    private final List<Section> sections = Arrays.asList(
            new Section(Color.RED), new Section(Color.YELLOW), new Section(Color.GREEN));
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float speed;

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Section> getSections() {
        return sections;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeedAt(float speed) {
        if (animator != null) animator.cancel();
        this.speed = Math.max(0f, Math.min(100f, speed));
        invalidate();
    }

    public void speedTo(float speed, long duration) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(this.speed, Math.max(0f, Math.min(100f, speed)));
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            this.speed = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * This stub draws only the three arcs and the needle, whereas the library's SpeedView also
     * draws the current speed as text with its unit.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth() / 2f, getHeight()) * 0.9f;
        float cx = getWidth() / 2f, cy = (getHeight() + radius) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 6);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        for (int i = 0; i < sections.size(); i++) {
            paint.setColor(sections.get(i).getColor());
            canvas.drawArc(oval, 180f + 60f * i, 60f, false, paint);
        }
        double angle = Math.toRadians(180 + speed * 1.8);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(radius / 20);
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), paint);
    }
}
