// Stand-in for the flip library's paper owner: a page that takes part in flipping exposes its paper.
package com.anodrid.flip;

public interface FlipPaperOwner {
    FlipPaper getFlipPaper();

    void clearTextures();
}
