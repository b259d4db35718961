/*
 * Reads a station's points of interest from the station database. Each row's type, names in four
 * languages, x/y/z position, image, 360 reference and camera value are turned into a POI. Three
 * queries share the same row mapping: all points of a station, points matched by name in the
 * user's chosen language, and only the points of type map. The Context from the constructor
 * supplies the saved language preference. Every method returns a new list, empty when nothing
 * matches, after closing its cursor.
 */
package com.brivevo.station.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivevo.station.model.Language;
import com.brivevo.station.model.POI;

import java.util.ArrayList;

public class POIHelper {
    private static final String TABLE_POI = "poi";
    private static final String KEY_STATION_ID = "STATION_ID";
    private static final String KEY_TYPE = "POI_TYPE";
    private static final String KEY_NAME_KOREA = "POI_NAMEK";
    private static final String KEY_NAME_ENGLISH = "POI_NAMEE";
    private static final String KEY_NAME_CHINA = "POI_NAMEC";
    private static final String KEY_NAME_JAPAN = "POI_NAMEJ";
    private static final String KEY_POS_X = "POI_X";
    private static final String KEY_POS_Y = "POI_Y";
    private static final String KEY_POS_Z = "POI_Z";
    private static final String KEY_IMAGE = "POI_IMAGE";
    private static final String KEY_AROUND = "POI_360";
    private static final String KEY_CAMERA = "POI_CAMERA";
    private SQLiteDatabase database;
    private Context context;

    public POIHelper(Context context) {
        // Each instance opens its own handle on the fixed path; construction fails if the file
        // does not exist, since no create flag is passed.
        database = SQLiteDatabase.openDatabase("/data/data/com.brivevo.station/databases/station.db",
                null, SQLiteDatabase.OPEN_READWRITE);

        this.context = context;
    }

    /**
     * Returns every POI of the station in the order the query yields; there is no ORDER BY.
     */
    public ArrayList<POI> selectPOIList(String stationId) {
        ArrayList<POI> listPOI = new ArrayList<>();

        String select = "SELECT * FROM " + TABLE_POI
                + " WHERE " + KEY_STATION_ID
                + "=?";
        Cursor cursor = database.rawQuery(select, new String[]{String.valueOf(stationId)});

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Columns are found by name through getColumnIndex, so the table's column order
                // does not matter to the mapping.
                String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
                String korea = cursor.getString(cursor.getColumnIndex(KEY_NAME_KOREA));
                String english = cursor.getString(cursor.getColumnIndex(KEY_NAME_ENGLISH));
                String china = cursor.getString(cursor.getColumnIndex(KEY_NAME_CHINA));
                String japan = cursor.getString(cursor.getColumnIndex(KEY_NAME_JAPAN));
                float posX = cursor.getFloat(cursor.getColumnIndex(KEY_POS_X));
                float posY = cursor.getFloat(cursor.getColumnIndex(KEY_POS_Y));
                float posZ = cursor.getFloat(cursor.getColumnIndex(KEY_POS_Z));
                String image = cursor.getString(cursor.getColumnIndex(KEY_IMAGE));
                String around = cursor.getString(cursor.getColumnIndex(KEY_AROUND));
                String camera = cursor.getString(cursor.getColumnIndex(KEY_CAMERA));

                Language language = new Language(korea, english, china, japan);
                POI poi = new POI(stationId, type, language, posX, posY, posZ, image, around);
                // The constructor takes no camera value, so it is set on the built object before
                // the POI is added to the list.
                poi.setCamera(camera);
                listPOI.add(poi);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listPOI;
    }

    public ArrayList<POI> selectPOIByName(String stationId, String name, String poiType) {
        SharedPreferences pref = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
        // The saved myLanguage choice wins, falling back to the device locale language; only ko,
        // zh and ja select a name column other than English.
        String myLocale = pref.getString("myLanguage",context.getResources().getConfiguration().locale.getLanguage());
        ArrayList<POI> poiArrayList = new ArrayList<>();

        // Name column for the selected language, English otherwise
        String key = KEY_NAME_ENGLISH;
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

        String selectQuery;
        String nameArg;
        // poiType must not be null, because equals is called on it. Any type other than "facility"
        // needs the name to equal the column value exactly.
        if(!poiType.equals("facility")){
            selectQuery = "SELECT * FROM " + TABLE_POI
                    + " WHERE " + KEY_STATION_ID + "=?"
                    + " AND " + key + " = ?";
            nameArg = String.valueOf(name);
        }else{
            selectQuery = "SELECT * FROM " + TABLE_POI
                    + " WHERE " + KEY_STATION_ID + "=?"
                    + " AND " + key + " LIKE ?";
            // Facility names match as a substring: name "toilet" becomes the pattern "%toilet%".
            // Any % or _ inside name also acts as a LIKE wildcard, and SQLite's LIKE ignores ASCII
            // case by default.
            nameArg = "%" + name + "%";
        }

        // The station id and the exact or wrapped name are bound in the same order as the two
        // placeholders.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(stationId), nameArg});
        // All matching rows are returned, not only the first, and each is mapped exactly as in
        // selectPOIList.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do{
                String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
                String korea = cursor.getString(cursor.getColumnIndex(KEY_NAME_KOREA));
                String english = cursor.getString(cursor.getColumnIndex(KEY_NAME_ENGLISH));
                String china = cursor.getString(cursor.getColumnIndex(KEY_NAME_CHINA));
                String japan = cursor.getString(cursor.getColumnIndex(KEY_NAME_JAPAN));
                float posX = cursor.getFloat(cursor.getColumnIndex(KEY_POS_X));
                float posY = cursor.getFloat(cursor.getColumnIndex(KEY_POS_Y));
                float posZ = cursor.getFloat(cursor.getColumnIndex(KEY_POS_Z));
                String image = cursor.getString(cursor.getColumnIndex(KEY_IMAGE));
                String around = cursor.getString(cursor.getColumnIndex(KEY_AROUND));
                String camera = cursor.getString(cursor.getColumnIndex(KEY_CAMERA));

                Language language = new Language(korea, english, china, japan);
                POI poi = new POI(stationId, type, language, posX, posY, posZ, image, around);
                poi.setCamera(camera);
                poiArrayList.add(poi);
            }while((cursor.moveToNext()));
        }
        cursor.close();
        return poiArrayList;
    }

    public ArrayList<POI> SelectPOIMap(String stationId) {
        ArrayList<POI> poiArrayList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_POI
                + " WHERE " + KEY_STATION_ID + "=?"
                + " AND " + KEY_TYPE + " = 'map'";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(stationId)});

        // The result holds only rows whose type is exactly map, mapped the same way as in the
        // other two queries.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
                String korea = cursor.getString(cursor.getColumnIndex(KEY_NAME_KOREA));
                String english = cursor.getString(cursor.getColumnIndex(KEY_NAME_ENGLISH));
                String china = cursor.getString(cursor.getColumnIndex(KEY_NAME_CHINA));
                String japan = cursor.getString(cursor.getColumnIndex(KEY_NAME_JAPAN));
                float posX = cursor.getFloat(cursor.getColumnIndex(KEY_POS_X));
                float posY = cursor.getFloat(cursor.getColumnIndex(KEY_POS_Y));
                float posZ = cursor.getFloat(cursor.getColumnIndex(KEY_POS_Z));
                String image = cursor.getString(cursor.getColumnIndex(KEY_IMAGE));
                String around = cursor.getString(cursor.getColumnIndex(KEY_AROUND));
                String camera = cursor.getString(cursor.getColumnIndex(KEY_CAMERA));

                Language language = new Language(korea, english, china, japan);
                POI poi = new POI(stationId, type, language, posX, posY, posZ, image, around);
                poi.setCamera(camera);
                poiArrayList.add(poi);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return poiArrayList;
    }
}
