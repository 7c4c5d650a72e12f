/*
 * Checks a FilteredJList of four strings. Typing in its filter field narrows the model without
 * regard to case and drops the selection. The selection getters map filtered rows back to indices
 * of the full list, and an empty filter shows every row again.
 */
package org.daltedor.javapeno.gui.list;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FilteredJListTest {

    /** Filtering hides rows, clears the selection, and selections still answer with original indices. */
    @Test
    void filteredSelectionGivesOriginalIndices() {
        FilteredJList list = new FilteredJList(new Object[] {"U-235 total", "U-238 total", "Pu-239 fission", "U-235 fission"});
        list.setSelectedIndex(1);
        list.getFilterField().setText("u-235");
        assertTrue(list.isSelectionEmpty());
        assertEquals(2, list.getModel().getSize());
        assertEquals("U-235 fission", list.getModel().getElementAt(1));
        // Row 1 of the filtered model is "U-235 fission", which is index 3 of the full list.
        list.setSelectedIndex(1);
        assertEquals(3, list.getSelectedIndex());
        list.setSelectionInterval(0, 1);
        assertArrayEquals(new int[] {0, 3}, list.getSelectedIndices());
        list.getFilterField().setText("");
        assertEquals(4, list.getModel().getSize());
    }
}
