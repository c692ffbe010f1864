package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** The grid of the cloud folder's photos (the kuaipan album). */
public class YunManagerSlotView extends GLSlotView {

    public static class Spec extends AbstractLayout.AbstractSpec {
    }

    public YunManagerSlotView(AbstractAppActivity activity, Spec spec) {
        super(activity);
        mLayout = new AbstractLayout.GridLayout(spec);
    }
}
