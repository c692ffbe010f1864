// Stand-in for the glrender StringTexture: one line of text as a texture, as wide as the text measures, cut at the length limit.
package com.andorid.gallery3d.glrender;

import android.graphics.Paint.FontMetricsInt;
import android.text.TextPaint;
import android.text.TextUtils;

public class StringTexture extends BasicTexture {
    protected StringTexture(int width, int height) {
        setSize(width, height);
    }

    protected static TextPaint getDefaultPaint(float textSize, int color, boolean isBold) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setFakeBoldText(isBold);
        return paint;
    }

    public static StringTexture newInstance(String text, float textSize, int color,
            float lengthLimit, boolean isBold) {
        TextPaint paint = getDefaultPaint(textSize, color, isBold);
        if (lengthLimit > 0) {
            text = TextUtils.ellipsize(text, paint, lengthLimit, TextUtils.TruncateAt.END).toString();
        }
        FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = (int) Math.ceil(paint.measureText(text));
        return new StringTexture(width, metrics.bottom - metrics.top);
    }

    // The y at which this text sits vertically centred in a box of the given height.
    public int getCenterY(int boxHeight) {
        return (boxHeight - getHeight()) / 2;
    }
}
