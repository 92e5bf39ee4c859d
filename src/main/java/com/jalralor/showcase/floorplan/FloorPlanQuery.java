package com.jalralor.showcase.floorplan;

/**
 * SQL of FloorPlanDataSet's queries. Values are bound by the caller, in placeholder order: the show
 * key first, then the floor plan key or group id where the query takes one.
 */
class FloorPlanQuery {

    /**
     * SHOW_DB.sup_mast types: a floor plan, the row a floor plan links to (parent_key is the floor
     * plan's key), and the show's v3 map rows: the background image (description) and the unit
     * conversion (custom_text1).
     */
    static final int TYPE_FLOOR_PLAN = 800;
    static final int TYPE_FLOOR_PLAN_LINK = 801;
    static final int TYPE_FLOOR_PLAN_BACKGROUND = 802;
    static final int TYPE_FLOOR_PLAN_CONVERSION = 803;

    /**
     * SHOW_DB.booth sub types that hold a floor plan's canvas size and offset (size_x, size_y); they
     * are no booths.
     */
    static final int SUB_TYPE_CANVAS = 50;
    static final int SUB_TYPE_OFFSET = 51;

    private static String supMast(String columns, int type) {
        return "select " + columns + " from SHOW_DB.sup_mast where show_id = ? and type = " + type;
    }

    private static String booth(String columns, int subType) {
        return "select " + columns + " from SHOW_DB.booth where show_id = ? and floor_plan_key = ? and sub_type = " + subType;
    }

    static String getFloorPlanListQuery() {
        return supMast("key_id, title, display_order", TYPE_FLOOR_PLAN) + " order by display_order";
    }

    static String getBooth() {
        return "select group_id, title, key_id, booth_no, custom_text1, size_x, size_y, custom_text6, custom_text7, "
                + "custom_text9, custom_text10, custom_text11, warning_qty, exhibitorstatus, colorStatus, company_name, "
                + "override_company_name, status, sub_type from SHOW_DB.booth where show_id = ? and floor_plan_key = ? "
                + "and sub_type not in (" + SUB_TYPE_CANVAS + ", " + SUB_TYPE_OFFSET + ")";
    }

    static String getLatestBoothUpdate() {
        return "select max(updated) as updated from SHOW_DB.booth where show_id = ? and floor_plan_key = ?";
    }

    static String getCanvas() {
        return booth("size_x, size_y", SUB_TYPE_CANVAS);
    }

    static String getFloorMapOffset() {
        return booth("size_x, size_y", SUB_TYPE_OFFSET);
    }

    static String getLinkKeyForFloorPlan() {
        return supMast("key_id", TYPE_FLOOR_PLAN_LINK) + " and parent_key = ?";
    }

    static String getNormalBoothTextColor() {
        return "select custom_text1 from SHOW_DB.booth_group where show_id = ? and group_id = ?";
    }

    static String getGroupBoothColors() {
        return "select group_id, sold_color, hold_color, available_color, reserved_color from SHOW_DB.booth_group where show_id = ?";
    }

    static String getBoothColorForSetup() {
        return "select sold_color, hold_color, available_color, reserved_color, border_color "
                + "from SHOW_DB.booth_color_setup where show_id = ? and floor_plan_key = ?";
    }

    static String isV3FloorPlanQuery() {
        return "select setup_info from SHOW_DB.show_mast where key_id = ?";
    }

    static String getBackgroundImageScale() {
        return supMast("description", TYPE_FLOOR_PLAN_BACKGROUND);
    }

    static String getInsertPoints() {
        return supMast("description", TYPE_FLOOR_PLAN_BACKGROUND);
    }

    static String getBackgroundConvertRatio() {
        return supMast("custom_text1", TYPE_FLOOR_PLAN_CONVERSION);
    }

    static String getUnitRate() {
        return supMast("custom_text1", TYPE_FLOOR_PLAN_CONVERSION);
    }
}
