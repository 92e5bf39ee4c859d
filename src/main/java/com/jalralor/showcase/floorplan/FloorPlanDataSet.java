/*
 * Reads one floor plan's setup out of the local SQLite database through DatabaseHelper and turns
 * it into drawable booth objects. The show key, copied from KeyKeeper when the instance is built,
 * and the floor plan key filter most queries, whose SQL text comes from FloorPlanQuery.
 * getBoothList walks the booth rows and picks a Booth subclass by sub type. It builds each outline
 * either from the comma list of path points or, on a V3 plan, from the JSON in custom_text11, then
 * applies group text colors and an exhibitor status override. Most other methods read scale,
 * offset, colors or V3 conversion values and return a fallback value when no row is found or
 * parsing fails.
 */
package com.jalralor.showcase.floorplan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/* This DataSet is used for floor map setup */

@SuppressWarnings("ALL")
public class FloorPlanDataSet {

    /**
     * Source of the show key and the stored install time; getScale reads the show key from it
     * again at call time, so that method can see a newer key than the showKey field.
     */
    private KeyKeeper keyKeeper;

    // Connection to database
    private DatabaseHelper databaseHelper;
    /**
     * Show key copied once in the constructor and bound as the first query argument in most
     * lookups; a later change inside KeyKeeper is not seen through this field.
     */
    private String showKey;
    /**
     * Key of the floor plan this instance reads, bound as the second argument of the booth,
     * canvas, offset, link and color queries.
     */
    private final String floorPlanKeyId;
    /**
     * Kept for the singleton lookups made while loading hot spot images.
     */
    private Context context;

    /**
     * Used for setup
     */
    private List<Booth> boothList = new ArrayList<>();

    /**
     * Fetches the KeyKeeper and DatabaseHelper singletons and snapshots the show key, so both must
     * be usable with the given context before any query method runs.
     */
    FloorPlanDataSet(Context context, final String floorPlanKeyId) {

        this.context = context;
        keyKeeper = KeyKeeper.getInstance(context);
        showKey = keyKeeper.getShowKey();
        databaseHelper = DatabaseHelper.getInstance(context);
        this.floorPlanKeyId = floorPlanKeyId;
    }

    /**
     * @return the date the floor plan was last installed, or null if it cannot be parsed
     */
    Date getLastMapInstalled() {

        // The install time is stored as text by KeyKeeper; any parse failure, a missing value
        // included, is caught and leaves the result null.
        String exportJsonInstalledDate = keyKeeper.getFloorPlanDateTime();
        Date date = null;
        try {
            date = Formatter.convertStringToDate(exportJsonInstalledDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns the parsed "updated" column of the first row for this show and floor plan, or null
     * when there is no row or the text cannot be parsed.
     */
    Date getLatestUpdated() {
        Date date = null;
        Cursor cursor = null;
        try {
            cursor = databaseHelper.db.rawQuery(FloorPlanQuery.getLatestBoothUpdate(), new String[]{this.showKey, this.floorPlanKeyId});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                String dateTimeStr = cursor.getString(cursor.getColumnIndex("updated"));
                date = Formatter.convertStringToDate(dateTimeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return date;
    }

    /**
     * Builds at most one Booth per row, appends it to boothList and returns that list. An
     * exception outside the V3 branch ends the whole loop, so rows after a bad one are not read
     * while booths already built stay in the list; a failing V3 row drops only itself.
     */
    List<Booth> getBoothList() {
        // Start of a wall-clock timer whose elapsed time is logged at the end.
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            String boothQuery = FloorPlanQuery.getBooth();
            cursor = databaseHelper.db.rawQuery(boothQuery, new String[]{this.showKey, this.floorPlanKeyId});
            // Rows are read in the order the query returns them.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {

                    Booth booth = null;

                    String groupID = cursor.getString(cursor.getColumnIndex("group_id"));

                    String title = cursor.getString(cursor.getColumnIndex("title"));


                    String key = cursor.getString(cursor.getColumnIndex("key_id"));

                    String boothNo = cursor.getString(cursor.getColumnIndex("booth_no"));

                    String pathPoints = cursor.getString(cursor.getColumnIndex("custom_text1"));
                    String size_x = cursor.getString(cursor.getColumnIndex("size_x"));
                    String size_y = cursor.getString(cursor.getColumnIndex("size_y"));

                    String fontColor = cursor.getString(cursor.getColumnIndex("custom_text6"));
                    String fillColor = cursor.getString(cursor.getColumnIndex("custom_text7"));
                    String borderColor = cursor.getString(cursor.getColumnIndex("custom_text9"));
                    String rotationAngle = cursor.getString(cursor.getColumnIndex("custom_text10"));

                    String qty = cursor.getString(cursor.getColumnIndex("warning_qty"));

                    String numExhibitorsBooth = cursor.getString(cursor.getColumnIndex("exhibitorstatus"));
                    String colorStat = cursor.getString(cursor.getColumnIndex("colorStatus"));

                    String companyName = cursor.getString(cursor.getColumnIndex("company_name"));
                    String overrideCompanyName = cursor.getString(cursor.getColumnIndex("override_company_name"));

                    String custom_text11 = cursor.getString(cursor.getColumnIndexOrThrow("custom_text11"));

                    // A non-empty override name always wins: company "A" with override "B" yields
                    // "B"; an empty or null override keeps "A".
                    companyName = TextUtils.isEmpty(overrideCompanyName) ? companyName : overrideCompanyName;


                    int numExhibitorsBoothInt = 0; // overrides the booth status when non-zero (see below)
                    // Non-numeric text falls back to 0, which means no status override.
                    if (!TextUtils.isEmpty(numExhibitorsBooth)) {
                        try {
                            numExhibitorsBoothInt = Integer.parseInt(numExhibitorsBooth);
                        } catch (Exception e) {
                            numExhibitorsBoothInt = 0;
                        }
                    }
                    int colorStatInt = 0; // color status of the booth
                    // Same fallback: unparseable text gives color status 0.
                    if (!TextUtils.isEmpty(colorStat)) {
                        try {
                            colorStatInt = Integer.parseInt(colorStat);
                        } catch (Exception e) {
                            colorStatInt = 0;
                        }
                    }
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    // sub_type must be numeric; null or other text throws here, which the outer
                    // handler catches, ending the row loop.
                    int subType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("sub_type")));

                    // Splits on commas and strips the spaces around them, so "10 , 20,30" gives
                    // ["10", "20", "30"]; a null path throws here and ends the loop the same way.
                    List<String> pathPointsList = Arrays.asList(pathPoints.split("\\s*,\\s*"));
                    if (subType == Booth.TYPE.BOOTH_SPACE_RECT) {
                        // 1 Rectangle
                        booth = new Booth(boothNo, key, status, subType);
                        booth.setGroupId(groupID);

                        List<PointF> boothPoints = new ArrayList<>();
                        // On a V3 plan the rectangle comes from the JSON box in custom_text11
                        // instead of the path text; a missing key throws out of the row loop.
                        if (isV3FloorPlan()) {
                            JSONObject currentObject = new JSONObject(custom_text11);
                            double top = currentObject.getDouble("top");
                            double left = currentObject.getDouble("left");
                            double width = currentObject.getDouble("width");
                            double height = currentObject.getDouble("height");
                            // left 10, top 20, width 5, height 3 gives corners (10,20), (15,20),
                            // (15,23), (10,23); unlike createRectangleBoothPoints the first corner
                            // is not repeated at the end.
                            PointF point1 = new PointF((float) left, (float) top);
                            PointF point2 = new PointF(point1.x + (float) width, point1.y);
                            PointF point3 = new PointF(point2.x, point2.y + (float) height);
                            PointF point4 = new PointF(point1.x, point3.y);
                            boothPoints.add(point1);
                            boothPoints.add(point2);
                            boothPoints.add(point3);
                            boothPoints.add(point4);

                        } else {
                            boothPoints = createRectangleBoothPoints(pathPointsList, size_x, size_y);
                        }

                        // Points go into the booth's own list, which starts empty.
                        booth.getBoothPoints().addAll(boothPoints);
                        booth.setCompanyName(companyName);
                        booth.setColorStatus(colorStatInt);
                        // The text color comes from the booth's group row, one extra query per
                        // booth.
                        int boothTextColor = getNormalBoothTextColor(groupID);
                        booth.setBoothTextColor(boothTextColor);
                    } else if (subType == Booth.TYPE.BOOTH_SPACE_POLY) {
                        // 2 Poly (Polygon)
                        boolean success = true;
                        booth = new Booth(boothNo, key, status, subType);

                        booth.setGroupId(groupID);
                        // An odd token count cannot pair every x with a y, so the polygon gets no
                        // points, yet the booth is still added with its name and color status.
                        if (pathPointsList.size() % 2 != 0) {
                            success = false;
                        }


                        booth.setCompanyName(companyName);
                        if (success) {

                            // Each pair of tokens is one vertex: six tokens give three points.
                            int booPointNum = pathPointsList.size() / 2;
                            List<PointF> boothPoints = createPolyBoothPoints(pathPointsList, booPointNum);
                            booth.getBoothPoints().addAll(boothPoints);

                        }
                        booth.setColorStatus(colorStatInt);
                        int boothTextColor = getNormalBoothTextColor(groupID);
                        booth.setBoothTextColor(boothTextColor);
                    } else if (subType == Booth.TYPE.BOOTH_SPACE_HOT_SPOT) {
                        // 55 Hot spot
                        booth = new HotSpot(boothNo, key, status, subType);

                        // Hot spots always use the path text and size, even on a V3 plan.
                        List<PointF> boothPoints = createRectangleBoothPoints(pathPointsList, size_x, size_y);
                        booth.getBoothPoints().addAll(boothPoints);
                        booth.setColorStatus(colorStatInt);
                        ((HotSpot) booth).setImageUrl("");
                        booth.setCompanyName(companyName);

                        // Load image from server
                        ImageWebservices imageWebservices = ImageWebservices.getInstance(context);
                        // Reads the show key again from KeyKeeper, independent of the showKey
                        // field.
                        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
                        String showKey = keyKeeper.getShowKey();
                        // The image address is built per hot spot and the image is downloaded
                        // inline, before the next row is read.
                        String hotSpotURL = imageWebservices.getHotSpotImage(showKey, booth.getBoothKey());
                        HttpURLConnection connection = null;
                        try {
                            URL url = new URL(hotSpotURL);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream input = connection.getInputStream();
                            // decodeStream returns null when the data is not a decodable image,
                            // which leaves the hot spot without a bitmap.
                            Bitmap bitMap = BitmapFactory.decodeStream(input);
                            input.close();
                            ((HotSpot) booth).setBitmap(bitMap);

                        } catch (IOException e) {
                            // A bad URL or failed connection is logged and the bitmap cleared; the
                            // booth is still added to the list.
                            e.printStackTrace();
                            ((HotSpot) booth).setBitmap(null);
                        } finally {
                            // Releases the connection whether or not the download succeeded.
                            if (connection != null) connection.disconnect();
                        }
                    } else if (subType == Booth.TYPE.BOOTH_SPACE_BOX) {
                        // 56 Box
                        booth = new Box(boothNo, key, status, subType);

                        List<PointF> boothPoints = createRectangleBoothPoints(pathPointsList, size_x, size_y);
                        booth.getBoothPoints().addAll(boothPoints);

                        booth.setColorStatus(colorStatInt);


                        ((Box) booth).setBoxText(title);

                        // Box text comes from title, and the font, fill and border colors from
                        // custom_text6, custom_text7 and custom_text9 through
                        // Theme.convertStringToColor.
                        booth.setCompanyName(companyName);

                        ((Box) booth).setFontColor(Theme.convertStringToColor(fontColor));
                        ((Box) booth).setFillColor(Theme.convertStringToColor(fillColor));
                        ((Box) booth).setBorderColor(Theme.convertStringToColor(borderColor));
                    } else if (subType == Booth.TYPE.BOOTH_SPACE_TEXT) {
                        // 66 Text
                        booth = new TextBox(boothNo, key, status, subType);

                        // Text items keep custom_text10 as a raw rotation string and take their
                        // color from custom_text6.
                        List<PointF> boothPoints = createRectangleBoothPoints(pathPointsList, size_x, size_y);
                        booth.getBoothPoints().addAll(boothPoints);
                        ((TextBox) booth).setText(title);
                        ((TextBox) booth).setRotationAngle(rotationAngle);
                        ((TextBox) booth).setTextColor(Theme.convertStringToColor(fontColor));
                        booth.setCompanyName(companyName);
                    } else if (subType == Booth.TYPE.BOOTH_V3_73 || subType == Booth.TYPE.BOOTH_V3_70 || subType == Booth.TYPE.BOOTH_V3_71) {
                        try {
                            // All three V3 sub types read their look from the custom_text11 JSON;
                            // any missing key or unparseable color drops this row only, through
                            // the catch below.
                            JSONObject currentObject = new JSONObject(custom_text11);
                            String bgColorCustom = currentObject.getString("bgColorCustom");
                            Log.i("v3BoothColor", bgColorCustom);
                            // title is optional and defaults to empty; the other keys read from
                            // this object are required.
                            String title_V3 = currentObject.has("title") ? currentObject.getString("title") : "";
                            String class1 = currentObject.getString("class1");
                            double angle = currentObject.getDouble("angle");
                            double opacity = currentObject.getDouble("opacity");
                            JSONArray objectsArray = currentObject.getJSONArray("objects");
                            int bgColor = 0;
                            // bgColor stays 0, a fully transparent value, for "transparent" and
                            // "#ffffff" in any case.
                            if (!bgColorCustom.equalsIgnoreCase("transparent") && !bgColorCustom.equalsIgnoreCase("#ffffff")) {
                                // A "#RRGGBBAA" value has its last two characters removed before
                                // parsing, so "#1a2b3cff" becomes "#1a2b3c"; "#1a2b3c" is parsed as it is.
                                String boothColorHex = bgColorCustom.length() == 9 ? bgColorCustom.substring(0, bgColorCustom.length() - 2) : bgColorCustom;
                                bgColor = android.graphics.Color.parseColor(boothColorHex);
                            }
                            String fontColorCustom = currentObject.getString("fontColorCustom");
                            int textColor = android.graphics.Color.BLACK;
                            // "black" keeps the BLACK default. A "#RRGGBBAA" value ending in "ff"
                            // has those two characters removed, so "#102030ff" becomes "#102030".
                            // Any other value, "#0000ff" among them, is parsed as it is.
                            if (!fontColorCustom.equalsIgnoreCase("black")) {
                                if (fontColorCustom.length() == 9 && fontColorCustom.substring(fontColorCustom.length() - 2).equalsIgnoreCase("ff")) {
                                    String textColorHex = fontColorCustom.substring(0, fontColorCustom.length() - 2);
                                    textColor = android.graphics.Color.parseColor(textColorHex);
                                } else {
                                    textColor = android.graphics.Color.parseColor(fontColorCustom);
                                }
                            }
                            // scaleX and scaleY are kept as one point, x holding the horizontal
                            // scale and y the vertical.
                            double scale_x = currentObject.getDouble("scaleX");
                            double scale_y = currentObject.getDouble("scaleY");

                            PointF v3Scale = new PointF((float) scale_x, (float) scale_y);

                            V3Booth.CustomText11Object customText11Object = new V3Booth.CustomText11Object(title_V3, textColor, bgColor, class1,
                                    angle, opacity, objectsArray, v3Scale);
                            // The booth is created before its corners, but a failure while reading
                            // them still discards it through the catch.
                            booth = new V3Booth(boothNo, key, status, subType, customText11Object);
                            List<PointF> boothPoints = new ArrayList<>();
                            // Same box-to-corners conversion as in the rectangle branch, four
                            // points with no closing repeat.
                            if (isV3FloorPlan()) {
                                double top = currentObject.getDouble("top");
                                double left = currentObject.getDouble("left");
                                double width = currentObject.getDouble("width");
                                double height = currentObject.getDouble("height");
                                PointF point1 = new PointF((float) left, (float) top);
                                PointF point2 = new PointF(point1.x + (float) width, point1.y);
                                PointF point3 = new PointF(point2.x, point2.y + (float) height);
                                PointF point4 = new PointF(point1.x, point3.y);
                                boothPoints.add(point1);
                                boothPoints.add(point2);
                                boothPoints.add(point3);
                                boothPoints.add(point4);
                            } else {
                                boothPoints = createRectangleBoothPoints(pathPointsList, size_x, size_y);
                            }
                            booth.getBoothPoints().addAll(boothPoints);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Drops only this row; the loop goes on with the next one.
                            booth = null;
                        }
                    } else {
                        // Sub types not listed in TYPE are skipped.
                        booth = null;
                    }

                    if (booth != null) {
                        // A non-zero exhibitor count replaces the row status with its decimal
                        // text, e.g. 3 becomes "3".
                        if (numExhibitorsBoothInt != 0)
                            booth.setStatus(String.valueOf(numExhibitorsBoothInt));
                        boothList.add(booth);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Ends the row loop; booths built so far are still returned.
            e.printStackTrace();
            Log.i("onestream1", "exception" + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        long end = System.currentTimeMillis();
        long diff = end - start;

        // Elapsed milliseconds are logged at error level on every call.
        Log.e("TIMER DIFF", diff + " ");

        return boothList;
    }

    /**
     * Reads an "r,g,b" string from custom_text1 of the group's row: "12,34,56" gives opaque
     * rgb(12,34,56). No row, fewer than three parts, or parts that parseInt rejects, such as the "
     * 34" in "12, 34, 56", leave black, because the catch keeps the default.
     */
    private int getNormalBoothTextColor(String groupID) {
        int color = android.graphics.Color.BLACK;
        Cursor cursor = null;
        try {
            String query = FloorPlanQuery.getNormalBoothTextColor();
            cursor = databaseHelper.db.rawQuery(query, new String[]{showKey, groupID});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow("custom_text1");
                String csv = cursor.getString(index);
                String rgbs[] = csv.split(",");
                // The early return still runs the finally block, so the cursor is closed.
                if (rgbs.length < 3) {
                    return color;
                }
                int r = Integer.parseInt(rgbs[0]);
                int g = Integer.parseInt(rgbs[1]);
                int b = Integer.parseInt(rgbs[2]);
                color = android.graphics.Color.rgb(r, g, b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return color;
    }

    /**
     * Pairs consecutive tokens into vertices with no offset: ["1","2","3","4"] and a count of 2
     * give (1,2) and (3,4); the count must not exceed half the list size.
     */
    private List<PointF> createPolyBoothPoints(List<String> pathPointsList, int booPointNum) {
        List<PointF> boothPoints = new ArrayList<>();
        for (int ii = 0; ii < booPointNum; ii++) {
            float x = Float.parseFloat(pathPointsList.get(ii * 2));
            float y = Float.parseFloat(pathPointsList.get(ii * 2 + 1));
            PointF p = new PointF(x, y);
            boothPoints.add(p);
        }
        return boothPoints;
    }

    private List<PointF> createPolyBoothPoints(float pathXPosition, float pathYPosition, List<String> pathPointsList, int booPointNum) {
        List<PointF> boothPoints = new ArrayList<>();
        for (int ii = 0; ii < booPointNum; ii++) {
            float x = Float.parseFloat(pathPointsList.get(ii * 2)) + pathXPosition;
            float y = Float.parseFloat(pathPointsList.get(ii * 2 + 1)) + pathYPosition;
            PointF p = new PointF(x, y);
            boothPoints.add(p);
        }
        return boothPoints;
    }

    // Closed rectangle outline used for rectangle, hot spot, box and text booths
    private List<PointF> createRectangleBoothPoints(List<String> pathPointsList, String size_x, String size_y) {
        // Uses only the first two tokens as the top-left corner, with size_x and size_y as width
        // and height, and repeats the first corner to close the outline: "10,20" with sizes 5 and
        // 3 gives (10,20), (15,20), (15,23), (10,23), (10,20). Fewer than two tokens or
        // non-numeric sizes throw to the caller.
        List<PointF> boothPoints = new ArrayList<>();
        float pathXPosition = Float.parseFloat(pathPointsList.get(0).trim());
        float pathYPosition = Float.parseFloat(pathPointsList.get(1).trim());
        float booX = Float.parseFloat(size_x);
        float booY = Float.parseFloat(size_y);

        boothPoints.add(new PointF(pathXPosition, pathYPosition));
        boothPoints.add(new PointF(pathXPosition + booX, pathYPosition));
        boothPoints.add(new PointF(pathXPosition + booX, pathYPosition + booY));
        boothPoints.add(new PointF(pathXPosition, pathYPosition + booY));
        boothPoints.add(new PointF(pathXPosition, pathYPosition));
        return boothPoints;
    }

    /**
     * key_id of the first row the link query returns for this floor plan, or null when there is
     * none or the read fails.
     */
    String getLinkKey() {
        String key = null;
        Cursor cursor = null;
        try {
            cursor = databaseHelper.db.rawQuery(FloorPlanQuery.getLinkKeyForFloorPlan(), new String[]{showKey, floorPlanKeyId});
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                key = cursor.getString(cursor.getColumnIndex("key_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return key;
    }

    PointF getScale() {
        Cursor cursor = null;
        float width = 0;
        float height = 0;
        try {
            // Canvas size from size_x and size_y of the first row; (0,0) when there is no row or a
            // value is not a number.
            cursor = databaseHelper.db.rawQuery(FloorPlanQuery.getCanvas(), new String[]{showKey, floorPlanKeyId});
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                // For the two show keys listed here both sizes are halved, e.g. 2000 by 1200
                // becomes 1000 by 600.
                if (keyKeeper.getShowKey().equalsIgnoreCase("237EF231-23CF-E911-80D5-001B21D7CC11")
                        || keyKeeper.getShowKey().equalsIgnoreCase("CC8A428B-70FD-EC11-80C3-001B21D7CC11")) {
                    width = Float.parseFloat(cursor.getString(cursor.getColumnIndex("size_x"))) / 2;
                    height = Float.parseFloat(cursor.getString(cursor.getColumnIndex("size_y"))) / 2;
                } else {
                    width = Float.parseFloat(cursor.getString(cursor.getColumnIndex("size_x")));
                    height = Float.parseFloat(cursor.getString(cursor.getColumnIndex("size_y")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new PointF(width, height);
    }

    PointF getOffSet(FloorPlan floorPlan) {
        Cursor cursor = null;
        float width = 0;
        float height = 0;
        try {
            // size_x and size_y are parsed first, so a row must exist and hold numbers even on a
            // V3 plan, whose values then replace them.
            cursor = databaseHelper.db.rawQuery(FloorPlanQuery.getFloorMapOffset(), new String[]{showKey, floorPlanKeyId});
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                width = Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("size_x")));
                height = Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("size_y")));
                if (floorPlan.isV3FloorPlan()) {
                    // The V3 offset negates the insert point, scales it by unit rate over
                    // background ratio and shifts it by 50: insert x 100, unit rate 12, ratio 2
                    // give -100*12/2-50 = -650.
                    width = (float) (-floorPlan.getInsertPoint().x * floorPlan.getUnitRate() / floorPlan.getBackgroundConvertRatio() - 50);
                    height = (float) (-floorPlan.getInsertPoint().y * floorPlan.getUnitRate() / floorPlan.getBackgroundConvertRatio() - 50);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new PointF(width, height);
    }

    /**
     * Maps each group_id to its colors under the keys soldColor, holdColor, availableColor and
     * reservedColor. A color that parse cannot read is stored as 0, a later row with the same
     * group_id replaces the earlier entry, and no rows gives an empty map.
     */
    Map<String , Map<String , Integer>> getCustomGroupColors() {
        Map<String,Map<String,Integer>> groupColorMap =  new ArrayMap<>();
        Cursor cursor=null;
        try{
            String query = FloorPlanQuery.getGroupBoothColors();

            cursor = databaseHelper.db.rawQuery(query,new String[]{this.showKey});
            if(cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Map<String , Integer> colorMap = new ArrayMap<>();
                    colorMap.put("soldColor",parse(cursor.getString(cursor.getColumnIndex("sold_color"))));
                    colorMap.put("holdColor",parse(cursor.getString(cursor.getColumnIndex("hold_color"))));
                    colorMap.put("availableColor",parse(cursor.getString(cursor.getColumnIndex("available_color"))));
                    colorMap.put("reservedColor",parse(cursor.getString(cursor.getColumnIndex("reserved_color"))));
                    groupColorMap.put(cursor.getString(cursor.getColumnIndex("group_id")),colorMap);
                } while (cursor.moveToNext());
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return groupColorMap;
    }

    /**
     * Starts from a new Color and overrides only those colors the first setup row supplies in
     * "r,g,b" form; a 0 from parse means absent, so the Color's own value is kept.
     */
    Color getColors(){
        Color colors = new Color();
        Cursor cursor = null;
        try{
            String query = FloorPlanQuery.getBoothColorForSetup();

            cursor = databaseHelper.db.rawQuery(query,new String[]{showKey, floorPlanKeyId});

            int sold=0,hold=0,reserved=0,available=0,border=0;

            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                sold = parse(cursor.getString(cursor.getColumnIndex("sold_color")));
                hold = parse(cursor.getString(cursor.getColumnIndex("hold_color")));
                available = parse(cursor.getString(cursor.getColumnIndex("available_color")));
                reserved = parse(cursor.getString(cursor.getColumnIndex("reserved_color")));
                border = parse(cursor.getString(cursor.getColumnIndex("border_color")));

            }

            // "0,0,0" does not give 0, because rgb sets full alpha, so black from the row is
            // applied.
            if (sold != 0)
                colors.setSoldColor(sold);
            if (hold != 0)
                colors.setHoldColor(hold);
            if (available != 0)
                colors.setAvailableColor(available);
            if (reserved != 0)
                colors.setReservedColor(reserved);
            if (border != 0)
                colors.setBorderColor(border);

            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return colors;
    }

    /**
     * Removes spaces, then requires exactly three comma-separated digit runs: " 255, 0, 128"
     * becomes "255,0,128" and yields opaque rgb(255,0,128). null, hex text or any other shape
     * returns 0.
     */
    private static int parse(String string) {
        if (string == null) return 0;
        int r, g, b;
        Pattern pattern = Pattern.compile("([0-9]+),([0-9]+),([0-9]+)");
        string = string.replaceAll(" ", "");
        Matcher matcher = pattern.matcher(string);
        if (matcher.matches()) {
            r = Integer.valueOf(matcher.group(1));
            g = Integer.valueOf(matcher.group(2));
            b = Integer.valueOf(matcher.group(3));
            return android.graphics.Color.rgb(r, g, b);
        }
        return 0;
    }

    /**
     * get list of floor plans
     *
     * @param context
     */
    public static List<FloorPlanObject> getFloorPlans(Context context) {

        // Static, so it looks up the show key and database itself. Returns one FloorPlanObject per
        // row, in query order, with key_id, title and display_order; a missing column or other
        // failure returns the objects read so far.
        List<FloorPlanObject> floorPlanObjects = new ArrayList<>();
        Cursor cursor = null;
        try {
            String showKey = KeyKeeper.getInstance(context).getShowKey();

            String floorPlanListQuery = FloorPlanQuery.getFloorPlanListQuery();
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            cursor = db.db.rawQuery(floorPlanListQuery, new String[]{showKey});
            // An empty result leaves the list empty.
            if (cursor.getCount() != 0 && (cursor.moveToFirst())) {
                do {
                    String keyId = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                    String floorPlanName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    int displayOrder = cursor.getInt(cursor.getColumnIndexOrThrow("display_order"));
                    floorPlanObjects.add(new FloorPlanObject(keyId, floorPlanName, displayOrder));

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return floorPlanObjects;
    }

    /**
     * query for if it is V3Floor plan
     *
     * @return
     */
    public boolean isV3FloorPlan() {
        // True only when the first row's setup_info contains "v3_map"; no row, a null setup_info
        // or any failure gives false. The query runs again on every call, including once per
        // rectangle and V3 row in getBoothList.
        Cursor cursor = null;
        try {
            String query = FloorPlanQuery.isV3FloorPlanQuery();
            cursor = databaseHelper.db.rawQuery(query, new String[]{showKey});

            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                //fetching setup_info
                String custom = cursor.getString(cursor.getColumnIndexOrThrow("setup_info"));
                if (custom.contains("v3_map")) {
                    return true;
                } else {
                    cursor.close();
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;

    }

    /**
     * Parses description as a JSON array, takes its first object and parses that object's FABRICJS
     * string as another JSON object holding scaleX. If getDouble fails, scaleX is read as text and
     * a leading dot is padded, so ".5" becomes "0.5" and returns 0.5. No row or any other failure
     * returns 1.
     */
    public float getBackgroundImageScale() {
        Cursor cursor = null;
        try {

            String query = FloorPlanQuery.getBackgroundImageScale();
            cursor = databaseHelper.db.rawQuery(query, new String[]{showKey});
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                JSONArray array = new JSONArray(description);
                JSONObject jsonObject = array.getJSONObject(0);
                String fabricString = jsonObject.getString("FABRICJS");
                JSONObject object = new JSONObject(fabricString);
                try {
                    double scaleX = object.getDouble("scaleX");
                    return (float) scaleX;
                } catch (Exception e) {
                    String temp = object.getString("scaleX");
                    if (temp.length() > 0 && temp.startsWith(".")) {
                        temp = "0" + temp;
                    }
                    return Float.parseFloat(temp);
                }
            } else {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 1F;
    }

    public Double getBackgroundConvertRatio() {
        Cursor cursor = null;
        try {
            String query = FloorPlanQuery.getBackgroundConvertRatio();
            cursor = databaseHelper.db.rawQuery(query, new String[]{showKey});
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                // Returns convertRateX from the custom_text1 JSON; a missing key, row or valid
                // JSON gives 1.
                String customString = cursor.getString(cursor.getColumnIndexOrThrow("custom_text1"));
                JSONObject object = new JSONObject(customString);
                if (object.has("convertRateX"))
                    return object.getDouble("convertRateX");
            } else {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 1D;
    }

    public Double getUnitRate() {
        Cursor cursor = null;
        try {
            String query = FloorPlanQuery.getUnitRate();
            cursor = databaseHelper.db.rawQuery(query, new String[]{showKey});
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                // Reads convertUnit from the custom_text1 JSON: "feet" in any case gives 12, any
                // other value gives 39.3701, and a missing row, missing key or bad JSON gives 1.
                String stringJSON = cursor.getString(cursor.getColumnIndexOrThrow("custom_text1"));
                JSONObject object = new JSONObject(stringJSON);
                String unit = object.getString("convertUnit");
                // inches per unit
                if (unit.equalsIgnoreCase("feet"))
                    return 12.0;
                else
                    return 39.3701;

            } else {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 1D;
    }

    public PointF getInsertPoint() {

        Cursor cursor = null;
        try {
            String query = FloorPlanQuery.getInsertPoints();
            cursor = databaseHelper.db.rawQuery(query, new String[]{showKey});
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                // Reads INSERT_POINT from the first object of the description JSON array as "x, y"
                // text: "120.5, 80" gives (120.5, 80). Extra parts are ignored; fewer than two, no
                // row or a failure gives (0,0).
                String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                JSONArray array = new JSONArray(description);
                JSONObject jsonObject = array.getJSONObject(0);
                String fabricString = jsonObject.getString("INSERT_POINT");
                String[] points = fabricString.split(",");
                if (points.length >= 2) {
                    float x = Float.parseFloat(points[0].trim());
                    float y = Float.parseFloat(points[1].trim());
                    return new PointF(x, y);
                }
            } else {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return new PointF();
    }

    /**
     * One drawable floor plan item: identity, status, sub type, outline points and display values.
     * getBoothList fills points, colors and names; path and text point are left null here and are
     * only set through their setters.
     */
    public static class Booth {
        private int boothTextColor = android.graphics.Color.BLACK;
        private String boothNumber;
        private String status;
        private String boothKey;
        // group id
        private String groupId;
        private List<PointF> boothPoints = new ArrayList<>();
        private Path path;
        private int colorStatus;
        private PointF centerPoint;
        private String boxText = "";
        private int subType;
        // Company Name
        private String companyName;

        /**
         * Leaves every field at its default; the point list starts empty.
         */
        public Booth() {

        }

        Booth(String booth_no, String booth_key, String status, int subType) {
            this.boothNumber = booth_no;
            this.boothKey = booth_key;
            this.status = status;
            this.subType = subType;
        }

        /**
         * gets the group id for the booth
         * @return
         */
        public String getGroupId() {
            return groupId;
        }

        /**
         * Sets the group id for this Booth instance
         * @param groupId
         */
        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        /**
         * @return booth number
         */
        String getBoothNumber() {

            // Trims surrounding spaces; null or empty is returned as it is.
            if (!TextUtils.isEmpty(boothNumber)) {
                return boothNumber.trim();
            }

            return boothNumber;
        }

        /**
         * @return booth key
         */
        public String getBoothKey() {
            return boothKey;
        }

        /**
         * @return status
         */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * @return subtype
         */
        public int getSubType() {
            return subType;
        }

        /**
         * @return list of booth points
         */
        List<PointF> getBoothPoints() {
            // Returns the live list, not a copy; getBoothList adds outline points to it directly.
            return boothPoints;
        }

        public void setBoothPoints(List<PointF> points){
            // Replaces the list reference itself, so later changes made to the passed list show
            // through.
            boothPoints = points;
        }

        /**
         * @return color status
         */
        int getColorStatus() {
            return colorStatus;
        }

        void setColorStatus(int colorStatus) {
            this.colorStatus = colorStatus;
        }

        /**
         * @return path of booth
         */
        public Path getPath() {
            return path;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        /**
         * @return pointf for text
         */
        public PointF getPointForText() {
            return centerPoint;
        }

        public void setPointForText(PointF point) {
            this.centerPoint = point;
        }

        /**
         * @return company name
         */
        public String getCompanyName() {

            // Treats the literal text "null" like empty, so callers get null for both.
            if (TextUtils.isEmpty(companyName) || companyName.equals("null")) {
                return null;
            }
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        /**
         * Sub type codes compared with the sub_type column in getBoothList; it holds only
         * constants.
         */
        public class TYPE {
            public static final int BOOTH_SPACE_RECT = 1;
            public static final int BOOTH_SPACE_POLY = 2;
            public static final int BOOTH_SPACE_HOT_SPOT = 55;
            public static final int BOOTH_SPACE_BOX = 56;
            public static final int BOOTH_SPACE_TEXT = 66;
            public static final int BOOTH_V3_73 = 73;
            public static final int BOOTH_V3_70 = 70;
            public static final int BOOTH_V3_71 = 71;
        }

        public int getBoothTextColor() {
            return boothTextColor;
        }

        public void setBoothTextColor(int boothTextColor) {
            this.boothTextColor = boothTextColor;
        }
    }

    /**
     * Static subclass for hot spots; bitmap holds the downloaded image or null, and the detail
     * fields start empty until set.
     */
    public static class HotSpot extends Booth {
        String imageUrl = "";
        Bitmap bitmap = null;
        String detailImageUrl = "";
        String detailDescription = "";
        String detailTitle = "";
        String linkKey = "";

        HotSpot() {

        }

        HotSpot(String booth_no, String booth_key, String status, int subType) {
            super(booth_no, booth_key, status, subType);
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getDetailImageUrl() {
            return detailImageUrl;
        }

        public void setDetailImageUrl(String detailImageUrl) {
            this.detailImageUrl = detailImageUrl;
        }

        public String getDetailDescription() {
            return detailDescription;
        }

        public void setDetailDescription(String detailDescription) {
            this.detailDescription = detailDescription;
        }

        public String getDetailTitle() {
            return detailTitle;
        }

        public void setDetailTitle(String detailTitle) {
            this.detailTitle = detailTitle;
        }

        public String getLinkKey() {
            return linkKey;
        }

        public void setLinkKey(String linkKey) {
            this.linkKey = linkKey;
        }

        /**
         *
         * @return titleAndDescription for integrated booth
         */
        public String getTitleAndDescription() {
            // Title, a newline, then the description: "A" and "B" give "A\nB"; a title alone still
            // ends with the newline, and both empty give "".
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(detailTitle) && detailTitle.length() > 0) {
                builder.append(detailTitle);
                builder.append("\n");
            }
            if (!TextUtils.isEmpty(detailDescription) && detailDescription.length() > 0) {
                builder.append(detailDescription);
            }
            return builder.toString();
        }
    }

    /**
     * Non-static inner class, so each Box belongs to the FloorPlanDataSet that made it. Defaults
     * are opaque gray text and fill with a black border, which getBoothList replaces with the
     * parsed custom colors.
     */
    public class Box extends Booth {
        String boxText = "";
        int fontColor = android.graphics.Color.argb(0xff, 0x69, 0x69, 0x69);
        int fillColor = android.graphics.Color.argb(0xff, 0xa9, 0xa9, 0xa9);
        int borderColor = android.graphics.Color.argb(0xff, 0x00, 0x00, 0x00);

        Box(String booth_no, String booth_key, String status, int subType) {
            super(booth_no, booth_key, status, subType);
        }

        public String getBoxText() {
            if (!TextUtils.isEmpty(boxText)) {
                // Each "|" becomes a line break and the result is stored back, so "Hall|A" reads
                // as "Hall\nA" on this and later calls.
                if (boxText.contains("|")) {
                    boxText = boxText.replace("|", "\n");
                }
            }
            return boxText;
        }

        public void setBoxText(String boxText) {
            this.boxText = boxText;
        }

        public int getFontColor() {
            return fontColor;
        }

        public void setFontColor(int fontColor) {
            this.fontColor = fontColor;
        }

        public int getFillColor() {
            return fillColor;
        }

        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public void setBorderColor(int borderColor) {
            this.borderColor = borderColor;
        }
    }

    /**
     * Non-static inner class; textColor is 0 until setTextColor is called, and the rotation angle
     * stays the raw string given.
     */
    public class TextBox extends Booth {
        String text = "";
        Bitmap bitmap = null;
        int textColor;

        public String getRotationAngle() {
            return rotationAngle;
        }

        public void setRotationAngle(String rotationAngle) {
            this.rotationAngle = rotationAngle;
        }

        String rotationAngle = "";

        TextBox(String booth_no, String booth_key, String status, int subType) {
            super(booth_no, booth_key, status, subType);
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getText() {
            return text;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }

    /**
     * Static subclass whose display values all come from the parsed custom_text11 JSON held in
     * customText11Object; each getter reads straight from it.
     */
    public static class V3Booth extends Booth {
        CustomText11Object customText11Object;

        V3Booth(String boothNumber, String boothKey, String status, int subType,CustomText11Object customText11Object) {
            super(boothNumber, boothKey, status, subType);
            this.customText11Object = customText11Object;
        }


        public String getBoxText() {
            // Returns the JSON title, or an empty string when the JSON had none.
            return customText11Object.boxText;
        }


        public int getFontColor() {
            return customText11Object.fontColor;

        }

        public int getFillColor() {
            return customText11Object.fillColor;

        }

        public String getClass1() {
            return customText11Object.class1;

        }

        public float getAngle() {
            // Narrowed from double to float for drawing.
            return (float) customText11Object.angle;

        }

        public double getOpacity() {
            return customText11Object.opacity;

        }

        public JSONArray getObjects() {
            return customText11Object.objects;
        }

        public PointF getV3Scale() {
            return customText11Object.v3Scale;
        }

        /**
         * Holds the values getBoothList parsed from custom_text11; the constructor overwrites each
         * field initializer.
         */
        static class CustomText11Object {
            private String boxText = "";
            private int fontColor = android.graphics.Color.BLACK;
            private int fillColor = android.graphics.Color.TRANSPARENT;
            private String class1;
            private double angle;
            private double opacity;
            private JSONArray objects;
            private PointF v3Scale;

            public CustomText11Object(String boxText, int fontColor, int fillColor, String class1, double angle, double opacity, JSONArray objects, PointF v3Scale) {
                this.boxText = boxText;
                this.fontColor = fontColor;
                this.fillColor = fillColor;
                this.class1 = class1;
                this.angle = angle;
                this.opacity = opacity;
                this.objects = objects;
                this.v3Scale = v3Scale;
            }
        }
    }
}
