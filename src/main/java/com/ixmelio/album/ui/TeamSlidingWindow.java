package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** The time line window under the names TeamSlotRenderer reads: one entry per team (group). */
public class TeamSlidingWindow extends TimeLineSlidingWindow {

    public static class TeamEntry extends TimeLineSlidingWindow.TimeLineEntry<TeamItemEntry> {
        /** The team renderer's bar, in place of the time line one. */
        public TeamSlotRenderer.TeamBarView barView;
    }

    public static class TeamItemEntry extends TimeLineSlidingWindow.TimeItemEntry {
    }

    public TeamSlidingWindow(AbstractAppActivity activity, AbstractDataLoader source,
            int cacheSize) {
        super(activity, source, cacheSize);
    }

    /**
     * TeamEntry carries the barView field that TeamSlotRenderer reads.
     */
    @Override
    protected AbstractEntry newEntry() {
        return new TeamEntry();
    }

    /**
     * These three overrides must agree: the array made here has to accept what newItemEntry
     * returns, or storing an entry throws ArrayStoreException.
     */
    @Override
    protected TimeItemEntry[] newItemEntrys(int count) {
        return new TeamItemEntry[count];
    }

    @Override
    protected TimeItemEntry newItemEntry() {
        return new TeamItemEntry();
    }
}
