package com.ixmelio.album.util;

import java.util.Objects;

/** Returns each new value and remembers whether any of them differed from the old one. */
public class UpdateHelper {
    private boolean mUpdated;

    public <T> T update(T original, T update) {
        // Once set, mUpdated is never cleared; two nulls count as equal.
        if (!Objects.equals(original, update)) mUpdated = true;
        return update;
    }

    public boolean isUpdated() {
        return mUpdated;
    }
}
