// Stand-in for the flip library's paper renderer: the view that draws a paper's pages.
package com.anodrid.flip;

public interface PaperRenderer {
    void moveToPage(int pageIndex);

    boolean isRenderFinished();

    boolean isRenderDirty();
}
