package com.jalralor.showcase.obj;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;

/**
 * An item of the current show's home screen; its net code says which feature it opens.
 */
public class HomeItem {

    private String keyId;

    public String getKeyId() {
        return keyId;
    }

    /**
     * The current show's home item of that net code, or null where it has none.
     */
    public static HomeItem getHomeItemByNetCodeFromDb(Context context, int netCode) {
        String showKey = KeyKeeper.getInstance(context).getShowKey();
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(
                "select key_id from SHOW_DB.home_item where show_id = ? and net_code = ?",
                new String[]{showKey, String.valueOf(netCode)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            HomeItem homeItem = new HomeItem();
            homeItem.keyId = cursor.getString(0);
            return homeItem;
        }
    }
}
