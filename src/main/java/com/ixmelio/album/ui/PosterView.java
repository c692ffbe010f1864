package com.ixmelio.album.ui;

import android.content.Context;

/** A poster banner above a slot view, sized by its PosterSpec. */
public class PosterView extends GLBarView {
    /**
     * Adds no fields; a poster takes every size from GLBarView.Spec.
     */
    public static class PosterSpec extends GLBarView.Spec {
    }

    public PosterView(Context context, PosterSpec spec) {
        super(context, spec);
    }
}
