/*
 * Value object for one entry of a floor plan list: key, title and display order are set once in
 * the constructor and then only read.
 */
package com.jalralor.showcase.floorplan;

/**
 * One floor plan of the show's floor plan list.
 */
public class FloorPlanObject {

    private final String keyId;
    private final String title;
    /**
     * Sort position among the show's floor plans.
     */
    private final int displayOrder;

    public FloorPlanObject(String keyId, String title, int displayOrder) {
        this.keyId = keyId;
        this.title = title;
        this.displayOrder = displayOrder;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getTitle() {
        return title;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }
}
