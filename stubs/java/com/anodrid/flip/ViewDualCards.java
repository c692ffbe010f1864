// Stand-in for the flip library's ViewDualCards: the two textured halves of a page; draws nothing.
package com.anodrid.flip;

import javax.microedition.khronos.opengles.GL10;

public class ViewDualCards {
    public static class Card {
        public void setAngle(float angle) {
        }

        public void draw(GL10 gl) {
        }
    }

    private final Card mTopCard = new Card();
    private final Card mBottomCard = new Card();

    public ViewDualCards(boolean orientationVertical, Object owner) {
    }

    public Card getTopCard() {
        return mTopCard;
    }

    public Card getBottomCard() {
        return mBottomCard;
    }

    public void initCards(FlipTexture texture) {
    }
}
