// Stand-in for the chart library's ILineDataSet (its 2.x API), which no registry here serves.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet extends IDataSet {
}
