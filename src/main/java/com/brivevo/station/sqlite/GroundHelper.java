/*
 * Reads ground entries from the station database; each entry holds a type, a name in four
 * languages, an exit, a 360 reference and a link. selectGroundList returns every entry of a
 * station. selectExit finds one entry by its name in the user's chosen language and rewrites its
 * exit text through a string resource. The Context given to the constructor supplies both the
 * saved language preference and that resource.
 */
package com.brivevo.station.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivevo.station.R;
import com.brivevo.station.model.Ground;
import com.brivevo.station.model.Language;

import java.util.ArrayList;

public class GroundHelper {
    private static final String TABLE_GROUND = "ground";
    private static final String KEY_STATION_ID = "STATION_ID";
    private static final String KEY_TYPE = "GROUND_TYPE";
    private static final String KEY_NAME_KOREA = "GROUND_NAMEK";
    private static final String KEY_NAME_ENGLISH = "GROUND_NAMEE";
    private static final String KEY_NAME_CHINA = "GROUND_NAMEC";
    private static final String KEY_NAME_JAPAN = "GROUND_NAMEJ";
    private static final String KEY_EXIT = "GROUND_EXIT";
    private static final String KEY_AROUND = "GROUND_360";
    private static final String KEY_LINK = "GROUND_URL";

    private SQLiteDatabase database;
    private Context context;

    public GroundHelper(Context context) {
        database = SQLiteDatabase.openDatabase("/data/data/com.brivevo.station/databases/station.db",
                null, SQLiteDatabase.OPEN_READWRITE);

        this.context = context;
    }

    public ArrayList<Ground> selectGroundList(String stationId) {
        ArrayList<Ground> listGround = new ArrayList<>();

        String select = "SELECT * FROM " + TABLE_GROUND
                + " WHERE " + KEY_STATION_ID
                + "=?";
        Cursor cursor = database.rawQuery(select, new String[]{String.valueOf(stationId)});

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
                String korea = cursor.getString(cursor.getColumnIndex(KEY_NAME_KOREA));
                String english = cursor.getString(cursor.getColumnIndex(KEY_NAME_ENGLISH));
                String china = cursor.getString(cursor.getColumnIndex(KEY_NAME_CHINA));
                String japan = cursor.getString(cursor.getColumnIndex(KEY_NAME_JAPAN));
                String exit = cursor.getString(cursor.getColumnIndex(KEY_EXIT));
                String around = cursor.getString(cursor.getColumnIndex(KEY_AROUND));
                String link = cursor.getString(cursor.getColumnIndex(KEY_LINK));

                // Each row becomes a Ground with its four names wrapped in one Language; a station
                // with no rows gives an empty list.
                Language language = new Language(korea, english, china, japan);
                Ground ground = new Ground(stationId, type, language, exit, around, link);
                listGround.add(ground);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listGround;
    }

    public String selectExit(String stationId, String name) {
        SharedPreferences pref = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
        // A saved choice under myLanguage wins; if none is saved, the device locale's language
        // code is used.
        String myLocale = pref.getString("myLanguage",context.getResources().getConfiguration().locale.getLanguage());

        // Name column for the selected language, English otherwise
        String key = KEY_NAME_ENGLISH;
        // Only "ko", "zh" and "ja" change the column, so any other code, such as "fr", searches
        // the English names.
        switch (myLocale) {
            case "ko" :
                key = KEY_NAME_KOREA;
                break;

            case "en" :
                break;

            case "zh" :
                key = KEY_NAME_CHINA;
                break;

            case "ja" :
                key = KEY_NAME_JAPAN;
                break;
        }

        String selectQuery = "SELECT * FROM " + TABLE_GROUND
                + " WHERE " + KEY_STATION_ID + "=?"
                + " AND " + key + "=?";
        Cursor cursor = database.rawQuery(selectQuery,
                new String[]{String.valueOf(stationId), String.valueOf(name)});

        // Only the first matching row is read, and no match returns null.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            String exit = cursor.getString(cursor.getColumnIndex(KEY_EXIT));
            // English keeps the text before the first "번" and puts it in place of "XXX" in
            // strExitNumber, so a stored "3번출구" becomes that resource with 3 inserted. A value
            // with no "번" is inserted whole.
            if(key.equals(KEY_NAME_ENGLISH)){
                String [] str = exit.split("번");
                exit = str[0];
                exit = context.getString(R.string.strExitNumber).replace("XXX",exit);
            }else{
                // Other languages replace the "번출구" suffix with the whole strExitNumber text, so
                // "3번출구" becomes "3" followed by that text; a value without the suffix comes back
                // unchanged.
                exit = exit.replace("번출구", context.getString(R.string.strExitNumber));
            }
            cursor.close();
            return exit;
        }
        cursor.close();
        return null;
    }
}
