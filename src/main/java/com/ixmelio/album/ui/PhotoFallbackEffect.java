/*
 * A GL page adds one entry per captured photo, sets a position provider, calls start, then calls
 * draw each frame until it returns false. setPositionProvider must come after all addEntry calls:
 * it resolves item indices only for the entries present at that moment. Entries left at -1 are
 * neither drawn nor hidden from the grid. Progress runs from 0 to 1 over ANIM_DURATION ms with
 * deceleration, and each photo's rectangle moves linearly from its source to the provider's target
 * for its index.
 */
package com.ixmelio.album.ui;

import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import com.andorid.gallery3d.glrender.BasicTexture;
import com.andorid.gallery3d.glrender.GLCanvas;
import com.android.gallery3d.anim.AnimationTime;
import com.android.gallery3d.anim.FloatAnimation;
import com.ixmelio.album.data.Path;

import java.util.ArrayList;

/**
 * Captured photos that move between their slot rectangle and the one the position provider gives.
 * While it runs, the slots of its photos are hidden through the slot filter.
 */
public class PhotoFallbackEffect implements AbstractSlotRenderer.SlotFilter {
    private static final int ANIM_DURATION = 300;

    public enum Transition {
        Outgoing, BoardIncoming
    }

    public interface PositionProvider {
        Rect getPosition(int index);

        int getItemIndex(Path id);

        int getBackgroundColorWidth();

        int getBackgroundColorHeight();
    }

    private static class Entry {
        final Path path;
        final Rect source;
        final BasicTexture texture;
        /**
         * -1 until a provider finds the item; draw skips such entries.
         */
        int index = -1;

        Entry(Path path, Rect source, BasicTexture texture) {
            this.path = path;
            this.source = source;
            this.texture = texture;
        }
    }

    private final Transition mTransition;
    private final ArrayList<Entry> mList = new ArrayList<Entry>();
    private final FloatAnimation mAnimation = new FloatAnimation(0f, 1f, ANIM_DURATION);
    private final Rect mTempRect = new Rect();
    private PositionProvider mPositionProvider;
    private boolean mShowed;

    public PhotoFallbackEffect(Transition transition) {
        mTransition = transition;
        mAnimation.setInterpolator(new DecelerateInterpolator());
    }

    /** A photo taken from its slot; source is its rectangle in root coordinates. */
    public void addEntry(Path path, Rect source, BasicTexture texture) {
        // The rectangle is copied, so later changes to the caller's Rect do not move the start.
        mList.add(new Entry(path, new Rect(source), texture));
    }

    public void setPositionProvider(PositionProvider provider) {
        mPositionProvider = provider;
        for (Entry entry : mList) {
            // Passing a null provider resets every entry to -1.
            entry.index = provider == null ? -1 : provider.getItemIndex(entry.path);
        }
    }

    public void start() {
        mShowed = true;
        mAnimation.start();
    }

    public boolean isShowed() {
        return mShowed;
    }

    @Override
    public boolean acceptSlot(int index) {
        for (Entry entry : mList) {
            if (entry.index == index) return false;
        }
        return true;
    }

    /** Draws one frame; false once the movement has finished. */
    public boolean draw(GLCanvas canvas) {
        boolean more = mAnimation.calculate(AnimationTime.get());
        float progress = mAnimation.get();
        // Outgoing only: the black backdrop's alpha scales with progress, from clear at the start
        // to opaque when the photo lands.
        if (mTransition == Transition.Outgoing && mPositionProvider != null) {
            canvas.save(GLCanvas.SAVE_FLAG_ALPHA);
            canvas.setAlpha(canvas.getAlpha() * progress);
            canvas.fillRect(0, 0, mPositionProvider.getBackgroundColorWidth(),
                    mPositionProvider.getBackgroundColorHeight(), 0xFF000000);
            canvas.restore();
        }
        for (Entry entry : mList) {
            // An entry has index 0 or more only if the last provider set was non-null, so
            // mPositionProvider is set on the next line.
            if (entry.index < 0) continue;
            Rect target = mPositionProvider.getPosition(entry.index);
            Rect source = entry.source;
            // Each edge is interpolated. For source left 100, target left 0 and progress 0.5, the
            // left edge is 50.
            mTempRect.set(
                    Math.round(source.left + (target.left - source.left) * progress),
                    Math.round(source.top + (target.top - source.top) * progress),
                    Math.round(source.right + (target.right - source.right) * progress),
                    Math.round(source.bottom + (target.bottom - source.bottom) * progress));
            entry.texture.draw(canvas, mTempRect.left, mTempRect.top, mTempRect.width(),
                    mTempRect.height());
        }
        return more;
    }
}
