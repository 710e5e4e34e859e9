/*
 * Stand-in for the ColorSeekBar library, which no registry here serves: a colour bar over the
 * colours of an array resource and, below it, an alpha bar. Dragging a thumb (or setting a value)
 * gives the colour at that point of the bar, made as transparent as the alpha value (0 to 255,
 * 0 opaque), and tells the listener. Only the members this app calls.
 */
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarValue, int alphaBarValue, int color);
    }

    private int[] colors = {Color.BLACK, Color.WHITE};
    private int maxValue = 100, colorBarValue, alphaBarValue;
    private boolean showAlphaBar;
    private float barHeight = 5, thumbHeight = 20, barMargin = 5;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setColors(int arrayRes) {
        TypedArray array = getResources().obtainTypedArray(arrayRes);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++)
            colors[i] = array.getColor(i, Color.BLACK);
        array.recycle();
        invalidate();
    }

    public void setColorBarValue(int value) {
        colorBarValue = Math.max(0, Math.min(maxValue, value));
        changed();
    }

    public void setAlphaBarValue(int value) {
        alphaBarValue = Math.max(0, Math.min(255, value));
        changed();
    }

    public void setShowAlphaBar(boolean show) {
        showAlphaBar = show;
        requestLayout();
    }

    public void setBarHeight(float dp) {
        barHeight = dp;
        requestLayout();
    }

    public void setThumbHeight(float dp) {
        thumbHeight = dp;
        requestLayout();
    }

    public void setBarMargin(float dp) {
        barMargin = dp;
        requestLayout();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        float position = (float) colorBarValue / maxValue * (colors.length - 1);
        int i = Math.min((int) position, colors.length - 2);
        float f = position - i;
        int from = colors[i], to = colors[i + 1];
        return Color.argb(255 - alphaBarValue,
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    private void changed() {
        invalidate();
        if (listener != null)
            listener.onColorChangeListener(colorBarValue, alphaBarValue, getColor());
    }

    private float rowHeight() {
        return (thumbHeight + barMargin) * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = showAlphaBar ? 2 : 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (rows * rowHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = thumbHeight * density / 2;
        float fraction = Math.max(0, Math.min(1, (event.getX() - radius) / (getWidth() - 2 * radius)));
        if (showAlphaBar && event.getY() > rowHeight())
            setAlphaBarValue(Math.round(fraction * 255));
        else
            setColorBarValue(Math.round(fraction * maxValue));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = thumbHeight * density / 2;
        int color = getColor();
        drawBar(canvas, radius, colors, (float) colorBarValue / maxValue, color | 0xFF000000);
        if (showAlphaBar)
            drawBar(canvas, radius + rowHeight(), new int[]{color | 0xFF000000, color & 0x00FFFFFF},
                    alphaBarValue / 255f, color);
    }

    private void drawBar(Canvas canvas, float centerY, int[] barColors, float fraction, int thumbColor) {
        float radius = thumbHeight * density / 2, half = barHeight * density / 2;
        float right = getWidth() - radius;
        paint.setShader(new LinearGradient(radius, 0, right, 0, barColors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(radius, centerY - half, right, centerY + half, paint);
        paint.setShader(null);
        paint.setColor(thumbColor);
        canvas.drawCircle(radius + fraction * (right - radius), centerY, radius, paint);
    }
}
