package com.jalralor.showcase.floorplan;

import android.content.Context;
import android.graphics.PointF;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the floor plan view, the renderer that draws a map, which is not rebuilt here: it
 * draws nothing. It creates the real FloorPlanDataSet for one floor plan and loads from it all that
 * the view draws. Loading fetches the hot spot images over the network, so run it off the main
 * thread.
 */
public class FloorPlan {

    private final boolean v3FloorPlan;
    private final float backgroundImageScale;
    private final Double backgroundConvertRatio;
    private final Double unitRate;
    private final PointF insertPoint;
    private final List<FloorPlanDataSet.Booth> booths;
    private final Color colors;
    private final Map<String, Map<String, Integer>> groupColors;
    private final PointF scale;
    private final PointF offSet;
    private final String linkKey;
    private final Date lastMapInstalled;
    private final Date latestUpdated;

    public FloorPlan(Context context, String floorPlanKey) {
        FloorPlanDataSet dataSet = new FloorPlanDataSet(context, floorPlanKey);
        // The v3 settings come first: getOffSet reads them back from this floor plan.
        v3FloorPlan = dataSet.isV3FloorPlan();
        backgroundImageScale = dataSet.getBackgroundImageScale();
        backgroundConvertRatio = dataSet.getBackgroundConvertRatio();
        unitRate = dataSet.getUnitRate();
        insertPoint = dataSet.getInsertPoint();
        booths = dataSet.getBoothList();
        colors = dataSet.getColors();
        groupColors = dataSet.getCustomGroupColors();
        scale = dataSet.getScale();
        offSet = dataSet.getOffSet(this);
        linkKey = dataSet.getLinkKey();
        lastMapInstalled = dataSet.getLastMapInstalled();
        latestUpdated = dataSet.getLatestUpdated();
    }

    public boolean isV3FloorPlan() {
        return v3FloorPlan;
    }

    public float getBackgroundImageScale() {
        return backgroundImageScale;
    }

    public Double getBackgroundConvertRatio() {
        return backgroundConvertRatio;
    }

    public Double getUnitRate() {
        return unitRate;
    }

    public PointF getInsertPoint() {
        return insertPoint;
    }

    public List<FloorPlanDataSet.Booth> getBooths() {
        return booths;
    }

    public Color getColors() {
        return colors;
    }

    public Map<String, Map<String, Integer>> getGroupColors() {
        return groupColors;
    }

    public PointF getScale() {
        return scale;
    }

    public PointF getOffSet() {
        return offSet;
    }

    public String getLinkKey() {
        return linkKey;
    }

    public Date getLastMapInstalled() {
        return lastMapInstalled;
    }

    public Date getLatestUpdated() {
        return latestUpdated;
    }
}
