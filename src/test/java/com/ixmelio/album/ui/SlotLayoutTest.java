/*
 * Tests the two slot layouts from hand-built specs, with no activity involved: a flow layout whose
 * areas are filled in directly, and a square grid. flow() sets the size, fills mAreaList with tops
 * chained through getRowItemHeight, and only then calls updateScrollLimit and setSlotCount. Each
 * expected rect and index below follows from the 720-wide view, the gaps and the bar height.
 */
package com.ixmelio.album.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlotLayoutTest {

    /**
     * The one gap value is used both across and down. barPlace 1 and 0 are the two bar positions
     * the flow test compares.
     */
    private static AbstractLayout.AbstractSpec spec(int cols, int gap, int barHeight, int barPlace) {
        AbstractLayout.AbstractSpec spec = new AbstractLayout.AbstractSpec();
        spec.colsPort = cols;
        spec.hSlotGap = gap;
        spec.vSlotGap = gap;
        spec.itemBarHeight = barHeight;
        spec.itemBarPlace = barPlace;
        return spec;
    }

    /** Areas of heights 300, 500, 200 stacked with a 40 px bar above each and 10 px between. */
    private static AbstractFlowLayout flow(int barPlace) {
        AbstractFlowLayout layout = new AbstractFlowLayout(spec(1, 10, 40, barPlace)) {
        };
        layout.setSize(720, 600);
        AbstractFlowLayout.Area last = null;
        for (int height : new int[] {300, 500, 200}) {
            AbstractFlowLayout.Area area = new AbstractFlowLayout.Area();
            area.mHeight = height;
            // Each top is the previous top plus the previous area's row height, which includes its
            // 40 px bar and 10 px gap: 0, 350, 900.
            area.mTop = last == null ? 0 : last.mTop + layout.getRowItemHeight(last);
            layout.mAreaList.add(area);
            last = area;
        }
        layout.updateScrollLimit();
        layout.setSlotCount(3);
        return layout;
    }

    @Test
    public void flowLayoutPlacesSlotsUnderTheirBarsAndLimitsScrolling() {
        AbstractFlowLayout layout = flow(1);
        Rect rect = new Rect();
        layout.getFullSlotRect(1, rect);
        // The full rect spans the bar, from 350 to 890 (350 + 40 + 500); getSlotRect drops the
        // bar, so it starts at 390.
        assertEquals(new Rect(0, 350, 720, 890), rect);
        assertEquals(new Rect(0, 390, 720, 890), layout.getSlotRect(1, rect));
        // content ends at the last slot: 350 + 550 + 240 = 1140, less the 600 px view
        assertEquals(540, layout.getScrollLimit());
        assertEquals(0, layout.getVisibleStart());
        assertEquals(2, layout.getVisibleEnd());
        // At the scroll limit the view covers 540..1140, so slot 0 (0..340) has left the view and
        // slot 2 has come in.
        layout.setScrollPosition(540);
        assertEquals(1, layout.getVisibleStart());
        assertEquals(3, layout.getVisibleEnd());
        assertEquals(2, layout.getSlotIndexByPosition(10, 1000));

        AbstractFlowLayout below = flow(0);
        below.getImageSlotRect(1, rect);
        // With barPlace 0 the image rect starts at the area top and is 500 high: 350..850.
        assertEquals(new Rect(0, 350, 720, 850), rect);
    }

    @Test
    public void gridLayoutMakesSquareSlotsAndFindsTheTappedOne() {
        AbstractLayout layout = new AbstractLayout.GridLayout(spec(4, 4, 0, 0));
        layout.setSize(720, 1000);
        layout.setSlotCount(30);
        // The pitch is (720 + 4) / 4 = 181 and the slot side is 181 − 4 = 177, so slot 5 (row 1,
        // column 1) spans 181..358.
        assertEquals(new Rect(181, 181, 358, 358), layout.getSlotRect(5, new Rect()));
        // 8 rows of 181 less the last gap, minus the view height
        assertEquals(8 * 181 - 4 - 1000, layout.getScrollLimit());
        // Rows 0 to 5 start within the 1000 px view (row 5 starts at 905), so 6 rows × 4 = 24
        // slots are visible.
        assertEquals(24, layout.getVisibleEnd());
        assertEquals(5, layout.getSlotIndexByPosition(200, 200));
        // x 178 falls in the 4 px gap between column 0 (ending at 177) and column 1 (starting at
        // 181), so no slot is hit.
        assertEquals(-1, layout.getSlotIndexByPosition(178, 200));
        layout.setScrollPosition(400);
        // At scroll 400, row 1 (181..358) has left the view and row 2 is first, so the start is
        // slot 8. The view now reaches 1400, past row 7, so all 30 slots are counted.
        assertEquals(8, layout.getVisibleStart());
        assertEquals(30, layout.getVisibleEnd());
    }
}
