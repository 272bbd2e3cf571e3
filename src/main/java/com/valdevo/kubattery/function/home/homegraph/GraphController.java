/*
 * Holds the shared state that feeds a CostGraphView: the point list, the view and the latest
 * current point, with the public active flag gating every push. Callers set the view and the list,
 * set active, then push. pushAllData redraws the whole list and makes its last point current.
 * pushSegment adds one segment from the stored current point to the list's last point. pushCurrent
 * moves the marker and adds a dashed line when the current point differs from the last data point.
 */
package com.valdevo.kubattery.function.home.homegraph;

import java.util.List;

public class GraphController {
    private List<CostGraphView.DataPoint> dataList;
    private CostGraphView graphView;
    private CostGraphView.DataPoint currentPoint;
    private static GraphController graphController;
    public boolean active = false;

    private GraphController() {

    }
    /**
     * Created lazily on the first call; the private constructor leaves this as the only instance.
     */
    public static GraphController getInstance() {
        if (graphController == null) {
            graphController = new GraphController();
        }
        return graphController;
    }

    public void setCurrentPoint(CostGraphView.DataPoint currentPoint) {
        this.currentPoint = currentPoint;
    }

    public void setGraphView(CostGraphView graphView) {
        this.graphView = graphView;
    }

    public void setDataList(List<CostGraphView.DataPoint> dataList) {
        this.dataList = dataList;
    }

    /**
     * Clears the very list object passed to setDataList, so the caller's list is emptied too.
     * Queued CostGraphView.setData steps that read that list then find it empty and skip.
     */
    public void reset() {
        if (this.dataList != null) {
            this.dataList.clear();
            this.dataList = null;
        }
        this.active = false;
        this.graphView = null;
    }

    public void addPoint(CostGraphView.DataPoint dataPoint) {
        if (dataList != null) {
            dataList.add(dataPoint);
        }
    }

    public void pushAllData() {
        if (this.graphView != null && this.active && this.dataList != null) {
            this.graphView.setData(this.dataList);
            // getInstance returns this same object, so these calls act on this controller.
            GraphController.getInstance().setCurrentPoint(dataList.get(dataList.size() - 1));
            GraphController.getInstance().pushCurrent();
        }
    }

    public void pushSegment() {
        if (this.graphView != null && this.active && this.currentPoint != null) {
            graphView.setData(currentPoint, dataList.get(dataList.size() - 1));
        }
    }

    public void pushCurrent() {
        if (this.graphView != null && this.active && currentPoint != null) {
            graphView.setCurrent(currentPoint);
            if (this.dataList != null) {
                int size = this.dataList.size();
                if (size > 0) {
                    CostGraphView.DataPoint pre = this.dataList.get(size - 1);
                    // equals compares minute and cost, so the dashed line is added only when the
                    // current reading differs from the last recorded point.
                    if (!this.currentPoint.equals(pre)) {
                        graphView.addPredictLine(pre, this.currentPoint);
                    }
                }
            }
        }
    }
}
