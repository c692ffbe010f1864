package com.ixmelio.album.util;

import android.content.Context;

import com.ixmelio.album.ui.LockPatternView;

import java.util.List;

public class LockPatternUtils {
    /**
     * Holds no state; the context is not kept.
     */
    public LockPatternUtils(Context context) {
    }

    /** Cells become the digits 1-9 (row by row) in the order drawn, e.g. an L shape is "14789". */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // Row 0 column 0 gives '1', and row 2 column 2 gives '9'.
            sb.append((char) ('1' + cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }
}
