/*
 * Tracks which item paths are picked and tells the listener about mode changes (1 enter, 2 leave,
 * 3 select all), each toggle and clear-all. mClickedSet holds the picked paths. After selectAll it
 * holds the paths the user took out, and counts and getSelected are worked out against the source
 * set's item count. With auto-leave on, which is the default, deSelectAll always ends selection
 * mode, and so does a toggle that brings the count to zero.
 */
package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.data.MediaSet;
import com.ixmelio.album.data.Path;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The selected item paths of a source set, plus the selection-mode flag. After selectAll the set
 * holds the paths left out instead of those picked (inverse selection).
 */
public class SelectionManager {
    public static final int ENTER_SELECTION_MODE = 1;
    public static final int LEAVE_SELECTION_MODE = 2;
    public static final int SELECT_ALL_MODE = 3;

    public interface SelectionListener {
        void onSelectionModeChange(int mode);

        void onSelectionChange(Path path, boolean selected);

        void onSelectionDeleteAll();
    }

    private final HashSet<Path> mClickedSet = new HashSet<Path>();
    private MediaSet mSourceMediaSet;
    private SelectionListener mListener;
    private boolean mInverseSelection;
    private boolean mInSelectionMode;
    private boolean mAutoLeave = true;

    /** isAlbumSet: whether the source holds albums; every caller selects items. */
    public SelectionManager(AbstractAppActivity activity, boolean isAlbumSet) {
    }

    public void setSelectionListener(SelectionListener listener) {
        mListener = listener;
    }

    public void setAutoLeaveSelectionMode(boolean enable) {
        mAutoLeave = enable;
    }

    public void setSourceMediaSet(MediaSet set) {
        mSourceMediaSet = set;
    }

    public boolean inSelectionMode() {
        return mInSelectionMode;
    }

    public void enterSelectionMode() {
        if (mInSelectionMode) return;
        mInSelectionMode = true;
        if (mListener != null) mListener.onSelectionModeChange(ENTER_SELECTION_MODE);
    }

    public void leaveSelectionMode() {
        if (!mInSelectionMode) return;
        mInSelectionMode = false;
        mInverseSelection = false;
        mClickedSet.clear();
        if (mListener != null) mListener.onSelectionModeChange(LEAVE_SELECTION_MODE);
    }

    public void selectAll() {
        mInverseSelection = true;
        mClickedSet.clear();
        // ENTER is sent only if the mode was off; SELECT_ALL is sent every time.
        enterSelectionMode();
        if (mListener != null) mListener.onSelectionModeChange(SELECT_ALL_MODE);
    }

    /** Clears the selection; leave ends selection mode too, as does auto-leave. */
    public void deSelectAll(boolean leave) {
        mInverseSelection = false;
        mClickedSet.clear();
        // Leaving also resets the inverse flag and the set. The listener hears LEAVE before
        // onSelectionDeleteAll.
        if (leave || mAutoLeave) {
            leaveSelectionMode();
        }
        if (mListener != null) mListener.onSelectionDeleteAll();
    }

    public boolean isItemSelected(Path path) {
        // XOR turns the set's meaning around. Normally a path is selected when it is in the set;
        // after selectAll it is selected when it is absent.
        return mInverseSelection ^ mClickedSet.contains(path);
    }

    public int getTotalCount() {
        return mSourceMediaSet == null ? 0 : mSourceMediaSet.getMediaItemCount();
    }

    public int getSelectedCount() {
        int count = mClickedSet.size();
        // Under inverse selection, 50 items with 3 taken out give 47.
        return mInverseSelection ? getTotalCount() - count : count;
    }

    public void toggle(Path path) {
        // A path in the set is removed, which re-selects it under inverse selection. Otherwise it
        // is added, which also enters selection mode.
        if (mClickedSet.contains(path)) {
            mClickedSet.remove(path);
        } else {
            enterSelectionMode();
            mClickedSet.add(path);
        }
        boolean selected = isItemSelected(path);
        if (mListener != null) mListener.onSelectionChange(path, selected);
        // Under inverse selection this also triggers once the user has taken every item out.
        if (mAutoLeave && getSelectedCount() == 0) leaveSelectionMode();
    }

    /** The selected item paths; the source holds items only, so nothing needs expanding. */
    public ArrayList<Path> getSelected(boolean expandSet) {
        ArrayList<Path> selected = new ArrayList<Path>();
        if (!mInverseSelection) {
            selected.addAll(mClickedSet);
        } else if (mSourceMediaSet != null) {
            // Under inverse selection, every item of the source is read in one range, keeping
            // those not in the set.
            for (MediaItem item : mSourceMediaSet.getMediaItem(0, getTotalCount())) {
                if (!mClickedSet.contains(item.getPath())) selected.add(item.getPath());
            }
        }
        return selected;
    }
}
