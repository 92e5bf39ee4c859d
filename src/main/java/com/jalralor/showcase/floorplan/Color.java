/*
 * Holds five colour ints, each read and written through a plain getter and setter; a colour never
 * set keeps its default below.
 */
package com.jalralor.showcase.floorplan;

/**
 * Booth colours by status, and the border colour; each starts at its default.
 */
public class Color {

    /**
     * Defaults are opaque ARGB ints: rgb(229, 57, 53) gives alpha 255, red 229, green 57, blue 53.
     * The platform class is written out in full because this class's own name hides it.
     */
    private int soldColor = android.graphics.Color.rgb(229, 57, 53);
    private int holdColor = android.graphics.Color.rgb(251, 192, 45);
    private int availableColor = android.graphics.Color.rgb(67, 160, 71);
    private int reservedColor = android.graphics.Color.rgb(30, 136, 229);
    private int borderColor = android.graphics.Color.BLACK;

    public int getSoldColor() {
        return soldColor;
    }

    /**
     * No range check: any int is stored and later read back as an ARGB colour.
     */
    public void setSoldColor(int soldColor) {
        this.soldColor = soldColor;
    }

    public int getHoldColor() {
        return holdColor;
    }

    public void setHoldColor(int holdColor) {
        this.holdColor = holdColor;
    }

    public int getAvailableColor() {
        return availableColor;
    }

    public void setAvailableColor(int availableColor) {
        this.availableColor = availableColor;
    }

    public int getReservedColor() {
        return reservedColor;
    }

    public void setReservedColor(int reservedColor) {
        this.reservedColor = reservedColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }
}
