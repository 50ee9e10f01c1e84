/*
 * Stand-in for the rarepebble colour picker (com.rarepebble:colorpicker), which no registry serves
 * here: only the members this app calls. A plain picker: hue across, brightness down, and a strip
 * with the current colour.
 */
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ColorPickerView extends FrameLayout {

    private final ObservableColor observableColor = new ObservableColor(Color.WHITE);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean alphaShown = true;

    public ColorPickerView(Context context) {
        super(context);
        setWillNotDraw(false);
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    /**
     * With alpha hidden, picked colours are opaque.
     */
    public void showAlpha(boolean show) {
        alphaShown = show;
    }

    public void addColorObserver(ColorObserver observer) {
        observableColor.addObserver(observer);
    }

    public int getColor() {
        return observableColor.getColor();
    }

    public void setColor(int color) {
        observableColor.updateColor(alphaShown ? color : color | 0xff000000);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float fieldHeight = getHeight() * 0.8f;
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, 0, width, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, fieldHeight, paint);
        paint.setShader(new LinearGradient(0, 0, 0, fieldHeight, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, fieldHeight, paint);
        paint.setShader(null);
        paint.setColor(getColor());
        canvas.drawRect(0, fieldHeight, width, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float fieldHeight = getHeight() * 0.8f;
        if (getWidth() == 0 || fieldHeight == 0) {
            return false;
        }
        float hue = Math.max(0f, Math.min(359.9f, event.getX() / getWidth() * 360f));
        float value = 1f - Math.max(0f, Math.min(1f, event.getY() / fieldHeight));
        int alpha = alphaShown ? Color.alpha(getColor()) : 0xff;
        setColor(Color.HSVToColor(alpha, new float[]{hue, 1f, value}));
        return true;
    }
}
