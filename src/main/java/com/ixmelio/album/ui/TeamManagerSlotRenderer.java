package com.ixmelio.album.ui;

import android.util.SparseArray;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.ResourceTexture;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.R;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.data.Path;

/**
 * Draws the team manager's slots: members of the team being edited carry the team badge in the
 * bottom left corner, and slots ticked by the page (kept by slot index) carry the selected mark.
 */
public class TeamManagerSlotRenderer extends SelectionSlotRenderer {
    private final ResourceTexture mTeamTexture;
    private SparseArray<Path> mSelectionPaths;
    private int mTeamId;

    public TeamManagerSlotRenderer(AbstractAppActivity activity, TeamManagerSlotView slotView) {
        super(activity, slotView);
        mTeamTexture = new ResourceTexture(activity, R.drawable.icon_team_part);
    }

    /**
     * The map is held by reference, so the caller's later changes show on the next draw.
     */
    public void setSelectionPaths(SparseArray<Path> selectionPaths) {
        mSelectionPaths = selectionPaths;
    }

    public void setTeamId(int teamId) {
        mTeamId = teamId;
    }

    @Override
    protected void drawMarks(GLCanvas canvas, AlbumSlidingWindow.AlbumEntry entry, int width,
            int height) {
        MediaItem item = (MediaItem) entry.item;
        // The badge is a quarter of the slot width, inset by an eighth of its own size. For
        // example, width 200 gives a 50-pixel badge 6 pixels from the left and bottom edges.
        int size = width / 4;
        // A team id of 0 means no team is set, so no slot gets the badge.
        if (item != null && mTeamId != 0 && item.getTeamId() == mTeamId) {
            mTeamTexture.draw(canvas, size / 8, height - size - size / 8, size, size);
        }
        // A null map means no slot is ticked.
        drawSelectMark(canvas, mSelectionPaths != null
                && mSelectionPaths.get(entry.slotIndex) != null, width);
    }
}
