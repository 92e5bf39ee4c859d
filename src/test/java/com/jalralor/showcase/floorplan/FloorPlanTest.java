/*
 * Tests floor-plan loading against the app's real database and a stub web server that serves files
 * from a temporary folder. Each test writes show, sup_mast and booth rows for floor plan FP1. It
 * then builds a FloorPlan, or asks FloorPlanDataSet, and checks the booths, colours, scale, offset
 * and dates that come back. The show key and the web-service base URL are set through default
 * shared preferences. The booth helper reads the show key back, so a test must set its show before
 * it builds booths.
 */
package com.jalralor.showcase.floorplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.preference.PreferenceManager;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Domain;
import com.jalralor.showcase.utils.Formatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import stubserver.StubWebServer;

@RunWith(RobolectricTestRunner.class)
public class FloorPlanTest {

    /**
     * Show key of the V3 floor-plan test, which sets it before writing rows so that they carry it.
     */
    private static final String HALVED_SHOW = "237EF231-23CF-E911-80D5-001B21D7CC11";

    /**
     * Root folder the stub server serves; hot spot images go in it under hotspots/<show>/<booth>.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private Application app;
    private SQLiteDatabase db;
    private StubWebServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The test writes through the helper's own database, so these rows are what FloorPlan
        // reads.
        db = DatabaseHelper.getInstance(app).db;
        // start() returns the port that goes into the base URL, so the app's web-service calls
        // reach this server.
        server = new StubWebServer(served.getRoot().toPath(), 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Domain.WEB_SERVICE_BASE_URL, "http://localhost:" + server.start() + "/").commit();
        // Every booth row made by booth() takes this show key, unless a test sets another first.
        showKey("SHOW1");
    }

    @After
    public void tearDown() {
        // Frees the server's port after each test.
        server.stop();
    }

    @Test
    public void listsTheShowsFloorPlansInDisplayOrder() {
        // The rows go in out of order and one belongs to SHOW2, so the expected list shows both
        // filtering by current show and sorting by display order.
        supMast("FP2", "SHOW1", FloorPlanQuery.TYPE_FLOOR_PLAN, "Hall B", 2);
        supMast("FP1", "SHOW1", FloorPlanQuery.TYPE_FLOOR_PLAN, "Hall A", 1);
        supMast("FP3", "SHOW2", FloorPlanQuery.TYPE_FLOOR_PLAN, "Other show", 0);

        List<String> plans = new ArrayList<>();
        for (FloorPlanObject plan : FloorPlanDataSet.getFloorPlans(app)) {
            plans.add(plan.getKeyId() + " " + plan.getTitle() + " " + plan.getDisplayOrder());
        }
        // Each entry is key, title and display order; FP3 is left out because it belongs to
        // another show.
        assertEquals(List.of("FP1 Hall A 1", "FP2 Hall B 2"), plans);
    }

    @Test
    public void loadsEveryKindOfBoothWithItsColoursScaleOffsetAndLinkKey() throws Exception {
        // The hot spot image for H1 is a 16 by 8 PNG at hotspots/SHOW1/H1, the path that the image
        // URL points at.
        served.newFolder("hotspots", "SHOW1");
        ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "png", served.getRoot().toPath().resolve("hotspots/SHOW1/H1").toFile());
        // A rectangle: custom_text1 holds its corner and size_x, size_y its width and height; a
        // space after the comma is expected to be accepted.
        ContentValues rectangle = booth("R1", 1, "10, 20", "30", "40");
        // Group G1 gives this booth its text colour from the group's custom_text1, 255,0,0, which
        // the test expects as red.
        rectangle.put("group_id", "G1");
        rectangle.put("exhibitorstatus", "2");
        rectangle.put("company_name", "Acme");
        insertBooth(rectangle);
        // A polygon: custom_text1 holds x,y pairs, here three points, with no size.
        ContentValues polygon = booth("P1", 2, "0,0,10,0,10,10", null, null);
        polygon.put("company_name", "Acme");
        // The override name is expected in place of company_name.
        polygon.put("override_company_name", "Acme Group");
        insertBooth(polygon);
        // An odd count of numbers, three here, is expected to give no points at all.
        insertBooth(booth("P2", 2, "0,0,10", null, null));
        // Sub type 55 is expected to load as a HotSpot holding the served image.
        insertBooth(booth("H1", 55, "5,5", "10", "10"));
        // Sub type 56 is expected to load as a Box; custom_text6, 7 and 9 give its font, fill and
        // border colours as r,g,b.
        ContentValues box = booth("B1", 56, "0,0", "10", "10");
        // The bar is expected to become a line break in the box text.
        box.put("title", "Hall|A");
        box.put("custom_text6", "1,2,3");
        box.put("custom_text7", "4, 5, 6");
        box.put("custom_text9", "7,8,9");
        insertBooth(box);
        // Sub type 66 is expected to load as a TextBox, with its colour from custom_text6 and its
        // rotation from custom_text10.
        ContentValues text = booth("T1", 66, "0,0", "10", "10");
        text.put("title", "Exit");
        text.put("custom_text6", "10,20,30");
        text.put("custom_text10", "45");
        insertBooth(text);
        // Sub types 70 and 73 are expected to load as V3Booth objects built from the JSON in
        // custom_text11; here the fill has eight hex digits.
        ContentValues v3 = booth("V1", 70, "1,2", "3", "4");
        v3.put("custom_text11", v3Json("#1a2b3cff"));
        insertBooth(v3);
        ContentValues sixDigitV3 = booth("V3", 73, "1,2", "3", "4");
        // The replace swaps the font colour black for #0000ff, which is expected back as blue.
        sixDigitV3.put("custom_text11", v3Json("#1a2b3c").replace("black", "#0000ff"));
        insertBooth(sixDigitV3);
        // Malformed JSON: V2 is expected to be left out of the booths rather than fail the whole
        // load.
        ContentValues badV3 = booth("V2", 71, "1,2", "3", "4");
        badV3.put("custom_text11", "{not json");
        insertBooth(badV3);
        // The canvas and offset rows are expected to become the plan's scale and offset, not
        // booths.
        insertBooth(booth("C1", FloorPlanQuery.SUB_TYPE_CANVAS, null, "2000", "1000"));
        insertBooth(booth("O1", FloorPlanQuery.SUB_TYPE_OFFSET, null, "15", "25"));
        // Group colours: sold as 9,9,9 and hold as the word red, which the test expects as 0.
        db.execSQL("insert into SHOW_DB.booth_group (show_id, group_id, custom_text1, sold_color, hold_color) values ('SHOW1', 'G1', '255,0,0', '9,9,9', 'red')");
        // Plan-wide colours for FP1; hold is not set, so the default of a new Color is expected
        // for it.
        db.execSQL("insert into SHOW_DB.booth_color_setup (show_id, floor_plan_key, sold_color, border_color) values ('SHOW1', 'FP1', '1, 1, 1', '2,2,2')");
        supMast("L1", "SHOW1", FloorPlanQuery.TYPE_FLOOR_PLAN_LINK, "Exhibitors", 0);
        // The link row is tied to FP1 through parent_key; its key is what getLinkKey gives.
        db.execSQL("update SHOW_DB.sup_mast set parent_key = 'FP1' where key_id = 'L1'");

        FloorPlan floorPlan = new FloorPlan(app, "FP1");

        // Booths are mapped by booth key so each can be checked by name; the TreeSet sorts the
        // keys for a single list comparison.
        Map<String, FloorPlanDataSet.Booth> booths = new HashMap<>();
        for (FloorPlanDataSet.Booth booth : floorPlan.getBooths()) {
            booths.put(booth.getBoothKey(), booth);
        }
        assertEquals(List.of("B1", "H1", "P1", "P2", "R1", "T1", "V1", "V3"), new ArrayList<>(new TreeSet<>(booths.keySet())));
        FloorPlanDataSet.Booth booth = booths.get("R1");
        // Corner (10,20) with size 30 by 40 reaches (40,60), and the path returns to its start, so
        // five points.
        assertEquals("(10,20) (40,20) (40,60) (10,60) (10,20)", points(booth));
        assertEquals(android.graphics.Color.RED, booth.getBoothTextColor());
        assertEquals("2", booth.getStatus());
        assertEquals("Acme", booth.getCompanyName());
        // Polygon points keep their given order, with no closing point.
        assertEquals("(0,0) (10,0) (10,10)", points(booths.get("P1")));
        assertEquals("Acme Group", booths.get("P1").getCompanyName());
        // P1 has no group, so its text colour is expected to default to black.
        assertEquals(android.graphics.Color.BLACK, booths.get("P1").getBoothTextColor());
        assertEquals("", points(booths.get("P2")));
        assertEquals(16, ((FloorPlanDataSet.HotSpot) booths.get("H1")).getBitmap().getWidth());
        FloorPlanDataSet.Box boxBooth = (FloorPlanDataSet.Box) booths.get("B1");
        assertEquals("Hall\nA", boxBooth.getBoxText());
        assertEquals(android.graphics.Color.rgb(1, 2, 3), boxBooth.getFontColor());
        assertEquals(android.graphics.Color.rgb(4, 5, 6), boxBooth.getFillColor());
        assertEquals(android.graphics.Color.rgb(7, 8, 9), boxBooth.getBorderColor());
        FloorPlanDataSet.TextBox textBooth = (FloorPlanDataSet.TextBox) booths.get("T1");
        assertEquals("Exit", textBooth.getText());
        assertEquals("45", textBooth.getRotationAngle());
        assertEquals(android.graphics.Color.rgb(10, 20, 30), textBooth.getTextColor());
        FloorPlanDataSet.V3Booth v3Booth = (FloorPlanDataSet.V3Booth) booths.get("V1");
        // #1a2b3cff is expected to give the same colour as #1a2b3c.
        assertEquals(android.graphics.Color.parseColor("#1a2b3c"), v3Booth.getFillColor());
        assertEquals("Stage", v3Booth.getBoxText());
        // This plan is not V3, so V1's corner and size come from its columns, not its JSON, and
        // the path closes as the rectangle's does.
        assertEquals("(1,2) (4,2) (4,6) (1,6) (1,2)", points(v3Booth));
        v3Booth = (FloorPlanDataSet.V3Booth) booths.get("V3");
        assertEquals(android.graphics.Color.parseColor("#1a2b3c"), v3Booth.getFillColor());
        assertEquals(android.graphics.Color.BLUE, v3Booth.getFontColor());

        assertEquals(android.graphics.Color.rgb(1, 1, 1), floorPlan.getColors().getSoldColor());
        assertEquals(android.graphics.Color.rgb(2, 2, 2), floorPlan.getColors().getBorderColor());
        // The hold colour falls back to the default of a fresh Color.
        assertEquals(new Color().getHoldColor(), floorPlan.getColors().getHoldColor());
        assertEquals(android.graphics.Color.rgb(9, 9, 9), (int) floorPlan.getGroupColors().get("G1").get("soldColor"));
        // Group colours are a map by group ID, then by colour name.
        assertEquals(0, (int) floorPlan.getGroupColors().get("G1").get("holdColor"));
        assertEquals(new PointF(2000, 1000), floorPlan.getScale());
        assertEquals(new PointF(15, 25), floorPlan.getOffSet());
        assertEquals("L1", floorPlan.getLinkKey());
        // No show_mast setup marks this show, so the plan is not V3 and its unit rate is 1.
        assertFalse(floorPlan.isV3FloorPlan());
        assertEquals(1D, floorPlan.getUnitRate(), 0);
    }

    @Test
    public void loadsAV3FloorPlanFromTheShowsSettings() throws Exception {
        // Must come before booth(), which reads the show key for each row's show_id.
        showKey(HALVED_SHOW);
        // The show's setup_info, with map set to v3_map, is what the test expects to make
        // isV3FloorPlan true.
        db.execSQL("insert into SHOW_DB.show_mast (key_id, setup_info) values (?, '{\"map\":\"v3_map\"}')", new Object[]{HALVED_SHOW});
        supMast("BG", HALVED_SHOW, FloorPlanQuery.TYPE_FLOOR_PLAN_BACKGROUND, "Background", 0);
        // The description is a JSON array whose FABRICJS entry is itself JSON in a string, hence
        // the double escapes; scaleX .5 and INSERT_POINT 100, 40 are expected as the image scale
        // and the insert point.
        db.execSQL("update SHOW_DB.sup_mast set description = ? where key_id = 'BG'",
                new Object[]{"[{\"FABRICJS\":\"{\\\"scaleX\\\":\\\".5\\\"}\",\"INSERT_POINT\":\"100, 40\"}]"});
        supMast("CV", HALVED_SHOW, FloorPlanQuery.TYPE_FLOOR_PLAN_CONVERSION, "Conversion", 0);
        // convertRateX 2 is expected as the background convert ratio, and convertUnit feet as a
        // unit rate of 12.
        db.execSQL("update SHOW_DB.sup_mast set custom_text1 = '{\"convertRateX\":2,\"convertUnit\":\"feet\"}' where key_id = 'CV'");
        ContentValues v3 = booth("V1", 73, "1,2", "3", "4");
        // A transparent fill is expected to come out as colour 0.
        v3.put("custom_text11", v3Json("transparent"));
        insertBooth(v3);
        insertBooth(booth("H1", 55, "5,5", "10", "10"));
        insertBooth(booth("C1", FloorPlanQuery.SUB_TYPE_CANVAS, null, "2000", "1000"));
        insertBooth(booth("O1", FloorPlanQuery.SUB_TYPE_OFFSET, null, "15", "25"));
        // With the server stopped, the hot spot image cannot load, so its bitmap is expected to be
        // null.
        server.stop();

        FloorPlan floorPlan = new FloorPlan(app, "FP1");

        assertTrue(floorPlan.isV3FloorPlan());
        assertEquals(0.5f, floorPlan.getBackgroundImageScale(), 0);
        assertEquals(2D, floorPlan.getBackgroundConvertRatio(), 0);
        assertEquals(12D, floorPlan.getUnitRate(), 0);
        assertEquals(new PointF(100, 40), floorPlan.getInsertPoint());
        // Expected values for this show's settings: the canvas row 2000 by 1000 gives a scale of
        // 1000 by 500, and the offset row 15, 25 gives -650, -290.
        assertEquals(new PointF(1000, 500), floorPlan.getScale());
        assertEquals(new PointF(-650, -290), floorPlan.getOffSet());
        assertEquals(2, floorPlan.getBooths().size());
        for (FloorPlanDataSet.Booth booth : floorPlan.getBooths()) {
            if (booth instanceof FloorPlanDataSet.HotSpot) {
                assertNull(((FloorPlanDataSet.HotSpot) booth).getBitmap());
            } else {
                // In a V3 plan the points come from the JSON: left 50, top 60, width 30 and height
                // 40 span (50,60) to (80,100), with no closing point.
                assertEquals("(50,60) (80,60) (80,100) (50,100)", points(booth));
                assertEquals(0, ((FloorPlanDataSet.V3Booth) booth).getFillColor());
            }
        }
        // No colour setup or link rows, so default colours, an empty group map and no link key are
        // expected.
        assertEquals(new Color().getSoldColor(), floorPlan.getColors().getSoldColor());
        assertTrue(floorPlan.getGroupColors().isEmpty());
        assertNull(floorPlan.getLinkKey());
    }

    @Test
    public void tellsWhenTheMapWasInstalledAndLastUpdated() throws Exception {
        // Each booth's updated column uses Formatter's date-time form; the latest of them is
        // expected as the plan's last update.
        ContentValues first = booth("R1", 1, "0,0", "1", "1");
        first.put("updated", "2026-02-01 08:00:00");
        insertBooth(first);
        ContentValues latest = booth("R2", 1, "0,0", "1", "1");
        latest.put("updated", "2026-03-01 09:30:00");
        insertBooth(latest);
        // The installed date comes from the FLOOR_PLAN_DATE_TIME setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(KeyKeeper.FLOOR_PLAN_DATE_TIME, "2026-03-04 05:06:07").commit();

        FloorPlan floorPlan = new FloorPlan(app, "FP1");
        assertEquals(Formatter.convertStringToDate("2026-03-04 05:06:07"), floorPlan.getLastMapInstalled());
        assertEquals(Formatter.convertStringToDate("2026-03-01 09:30:00"), floorPlan.getLatestUpdated());

        // Text that does not match the date-time form is expected to give null; FP2 has no booths,
        // so it has no latest update either.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(KeyKeeper.FLOOR_PLAN_DATE_TIME, "yesterday").commit();
        floorPlan = new FloorPlan(app, "FP2");
        assertNull(floorPlan.getLastMapInstalled());
        assertNull(floorPlan.getLatestUpdated());
    }

    private void showKey(String showKey) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(KeyKeeper.SHOW_KEY, showKey).commit();
    }

    /**
     * Adds a sup_mast row of the given type; bound arguments keep any quotes in the title intact.
     */
    private void supMast(String key, String show, int type, String title, int order) {
        db.execSQL("insert into SHOW_DB.sup_mast (key_id, show_id, type, title, display_order) values (?, ?, ?, ?, ?)",
                new Object[]{key, show, type, title, order});
    }

    /**
     * Builds a booth row for floor plan FP1 under the current show key without inserting it, so
     * tests can add columns first; booth_no repeats the key.
     */
    private ContentValues booth(String key, int subType, String path, String sizeX, String sizeY) {
        ContentValues values = new ContentValues();
        values.put("key_id", key);
        values.put("show_id", KeyKeeper.getInstance(app).getShowKey());
        values.put("floor_plan_key", "FP1");
        values.put("sub_type", subType);
        values.put("status", "1");
        values.put("booth_no", key);
        values.put("custom_text1", path);
        values.put("size_x", sizeX);
        values.put("size_y", sizeY);
        return values;
    }

    private void insertBooth(ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure rather than throwing, so a rejected row
        // shows up only as a missing booth.
        db.insert("SHOW_DB.booth", null, values);
    }

    /**
     * A V3 booth's JSON with the given fill colour: left 50, top 60, width 30, height 40 at scale
     * 1, with font colour black.
     */
    private static String v3Json(String bgColor) {
        return "{\"bgColorCustom\":\"" + bgColor + "\",\"title\":\"Stage\",\"class1\":\"booth\",\"angle\":0,\"opacity\":1,"
                + "\"objects\":[],\"fontColorCustom\":\"black\",\"scaleX\":1,\"scaleY\":1,"
                + "\"top\":60,\"left\":50,\"width\":30,\"height\":40}";
    }

    /**
     * Points as (x,y) separated by spaces, each coordinate cut to an int by the cast, so 10.9
     * shows as 10; a booth with no points gives an empty string.
     */
    private static String points(FloorPlanDataSet.Booth booth) {
        StringBuilder text = new StringBuilder();
        for (PointF point : booth.getBoothPoints()) {
            text.append(text.length() == 0 ? "" : " ").append('(').append((int) point.x).append(',').append((int) point.y).append(')');
        }
        return text.toString();
    }
}
