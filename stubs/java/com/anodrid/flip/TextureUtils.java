// Stand-in for the flip library's TextureUtils: angle conversion for the flip projection.
package com.anodrid.flip;

public class TextureUtils {
    public static float d2r(float degree) {
        return (float) Math.toRadians(degree);
    }
}
