// Stand-in for the chart library's IDataSet (its 2.x API), which no registry here serves.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet {

    String getLabel();

    float getYMin();

    float getYMax();

    int getEntryCount();

    /** The entry at that position in the set. */
    Entry getEntryForIndex(int index);

    boolean addEntry(Entry e);

    void setVisible(boolean visible);

    boolean isVisible();

    void setHighlightEnabled(boolean enabled);
}
