// Stand-in for the glrender MultilineTexture: text wrapped onto lines no wider than the length limit.
package com.andorid.gallery3d.glrender;

import android.graphics.Paint.FontMetricsInt;
import android.text.TextPaint;

/**
 * Only sizes the texture and renders no text, unlike the library's; each line ends wherever
 * breakText stops and holds at least one character.
 */
public class MultilineTexture extends StringTexture {
    private MultilineTexture(int width, int height) {
        super(width, height);
    }

    public static StringTexture newInstance_2(String text, float textSize, int color,
            float lengthLimit, boolean isBold) {
        TextPaint paint = getDefaultPaint(textSize, color, isBold);
        FontMetricsInt metrics = paint.getFontMetricsInt();
        int lines = 0;
        float width = 0;
        int start = 0;
        do {
            int n = lengthLimit > 0 ? paint.breakText(text, start, text.length(), true, lengthLimit, null)
                    : text.length() - start;
            if (n <= 0) n = 1;
            n = Math.min(n, text.length() - start);
            width = Math.max(width, paint.measureText(text, start, start + n));
            start += n;
            lines++;
        } while (start < text.length());
        return new MultilineTexture((int) Math.ceil(width),
                lines * (metrics.bottom - metrics.top));
    }
}
