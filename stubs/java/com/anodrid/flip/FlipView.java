// Stand-in for the flip library's FlipView: callbacks from the flip engine into the GL surface that shows it.
package com.anodrid.flip;

public interface FlipView {
    void flipShow(FlipPaper paper, boolean isShow);

    void flipFinished(FlipPaper paper, int paperIndex);

    void flipRequestRender();

    int getFlipViewHeight();

    int getFlipViewWidth();

    boolean isFlipEnable();
}
