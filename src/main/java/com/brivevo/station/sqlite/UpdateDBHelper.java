/*
 * Copies per-station user flags from a second station database into the main one. The constructor
 * opens both SQLite files read-write. updateDB then reads every STATION row of each into a list of
 * Station objects and pairs the two lists by position. For each pair it writes the update row's
 * bookmark flag, and also its download flag when both version numbers match, into the base row
 * with the same STATION_ID. updateDB closes both databases when done, so each instance supports
 * one call.
 */
package com.brivevo.station.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivevo.station.model.Language;
import com.brivevo.station.model.Station;
import com.brivevo.station.utils.FilePath;

import java.util.ArrayList;

public class UpdateDBHelper {
    /**
     * baseDataBase is the only database written to; updateDataBase is only read, and supplies the
     * flag values.
     */
    private SQLiteDatabase baseDataBase, updateDataBase;
    private Context context;
    private static final String TABLE_STATION = "STATION";
    private static final String KEY_ID = "STATION_ID";
    private static final String KEY_NAME_KOREA = "STATION_NAMEK";
    private static final String KEY_NAME_ENGLISH = "STATION_NAMEE";
    private static final String KEY_NAME_CHINA = "STATION_NAMEC";
    private static final String KEY_NAME_JAPAN = "STATION_NAMEJ";
    private static final String KEY_MAP_X = "STATION_X";
    private static final String KEY_MAP_Y = "STATION_Y";
    private static final String KEY_LATITUDE = "STATION_LATITUDE";
    private static final String KEY_LONGITUDE = "STATION_LONGITUDE";
    private static final String KEY_VERSION = "STATION_VS";
    private static final String KEY_THREE_DIMENSION = "STATION_3D";
    private static final String KEY_DOWNLOAD = "STATION_DOWNLOAD";
    private static final String KEY_BOOKMARK = "STATION_BOOKMARK";
    private static final String KEY_DATA = "STATION_DATA";
    private static final String KEY_PATH_ID = "STATION_PATH_ID";

    public UpdateDBHelper(Context context) {
        this.context = context;
        // No create flag is passed, so opening throws if either file does not already exist at the
        // fixed database path.
        baseDataBase = SQLiteDatabase.openDatabase(FilePath.DB_PATH + FilePath.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        updateDataBase = SQLiteDatabase.openDatabase(FilePath.DB_PATH + FilePath.DB_NAME_UPDATE, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void updateDB() {
        ArrayList<Station> baseListStation = new ArrayList<>();
        ArrayList<Station> updateListStation = new ArrayList<>();
        // Both databases are read with the same query, so both STATION tables need every column
        // read below; a missing column gives index -1 and the read throws.
        String selectQuery = "SELECT * FROM " + TABLE_STATION;
        Cursor baseCursor = baseDataBase.rawQuery(selectQuery, null);
        Cursor updateCursor = updateDataBase.rawQuery(selectQuery, null);

        // An empty table leaves its list empty, and the merge loop below then runs zero times.
        if (baseCursor != null && baseCursor.getCount() != 0) {
            baseCursor.moveToFirst();
            do {
                String id = baseCursor.getString(baseCursor.getColumnIndex(KEY_ID));
                String nameKorea = baseCursor.getString(baseCursor.getColumnIndex(KEY_NAME_KOREA));
                String nameEnglish = baseCursor.getString(baseCursor.getColumnIndex(KEY_NAME_ENGLISH));
                String nameChina = baseCursor.getString(baseCursor.getColumnIndex(KEY_NAME_CHINA));
                String nameJapan = baseCursor.getString(baseCursor.getColumnIndex(KEY_NAME_JAPAN));
                int mapX = baseCursor.getInt(baseCursor.getColumnIndex(KEY_MAP_X));
                int mapY = baseCursor.getInt(baseCursor.getColumnIndex(KEY_MAP_Y));
                double latitude = baseCursor.getDouble(baseCursor.getColumnIndex(KEY_LATITUDE));
                double longitude = baseCursor.getDouble(baseCursor.getColumnIndex(KEY_LONGITUDE));
                float version = baseCursor.getFloat(baseCursor.getColumnIndex(KEY_VERSION));
                // Flags are stored as integers, and only the exact value 1 reads as true; 0, 2 or
                // any other value becomes false.
                boolean threeDimension = baseCursor.getInt(baseCursor.getColumnIndex(KEY_THREE_DIMENSION)) == 1;
                boolean download = baseCursor.getInt(baseCursor.getColumnIndex(KEY_DOWNLOAD)) == 1;
                boolean bookmark = baseCursor.getInt(baseCursor.getColumnIndex(KEY_BOOKMARK)) == 1;
                float data = android.R.attr.data;
                Language language = new Language(nameKorea, nameEnglish, nameChina, nameJapan);
                Station station = new Station(id, language, mapX, mapY, latitude, longitude, version, threeDimension, download, bookmark, null, data);
                baseListStation.add(station);
            } while (baseCursor.moveToNext());
        }

        if (updateCursor != null && updateCursor.getCount() != 0) {
            updateCursor.moveToFirst();
            do {
                String id = updateCursor.getString(updateCursor.getColumnIndex(KEY_ID));
                String nameKorea = updateCursor.getString(updateCursor.getColumnIndex(KEY_NAME_KOREA));
                String nameEnglish = updateCursor.getString(updateCursor.getColumnIndex(KEY_NAME_ENGLISH));
                String nameChina = updateCursor.getString(updateCursor.getColumnIndex(KEY_NAME_CHINA));
                String nameJapan = updateCursor.getString(updateCursor.getColumnIndex(KEY_NAME_JAPAN));
                int mapX = updateCursor.getInt(updateCursor.getColumnIndex(KEY_MAP_X));
                int mapY = updateCursor.getInt(updateCursor.getColumnIndex(KEY_MAP_Y));
                double latitude = updateCursor.getDouble(updateCursor.getColumnIndex(KEY_LATITUDE));
                double longitude = updateCursor.getDouble(updateCursor.getColumnIndex(KEY_LONGITUDE));
                float version = updateCursor.getFloat(updateCursor.getColumnIndex(KEY_VERSION));
                boolean threeDimension = updateCursor.getInt(updateCursor.getColumnIndex(KEY_THREE_DIMENSION)) == 1;
                boolean download = updateCursor.getInt(updateCursor.getColumnIndex(KEY_DOWNLOAD)) == 1;
                boolean bookmark = updateCursor.getInt(updateCursor.getColumnIndex(KEY_BOOKMARK)) == 1;
                float data = updateCursor.getFloat(updateCursor.getColumnIndex(KEY_DATA));
                Language language = new Language(nameKorea, nameEnglish, nameChina, nameJapan);
                Station station = new Station(id, language, mapX, mapY, latitude, longitude, version, threeDimension, download, bookmark, null, data);
                updateListStation.add(station);
            } while (updateCursor.moveToNext());
        }

        baseCursor.close();
        updateCursor.close();

        // Rows are matched by list position, not by id, and only up to the shorter list. With 120
        // base rows and 100 update rows, indexes 0 to 99 are merged and base rows 100 to 119 keep
        // their flags.
        int baseSize = baseListStation.size();
        for (int i = 0; i < updateListStation.size() && i < baseSize; i++) {
            Station baseStation = baseListStation.get(i);
            Station updateStation = updateListStation.get(i);

            float baseVersion = baseStation.getVersion();
            float updateVersion = updateStation.getVersion();
            // The versions are floats compared exactly. For base 1.0 and update 1.1, only the
            // bookmark is copied and the base download flag stays as it was. For 1.0 and 1.0, both
            // flags are copied.
            if (baseVersion != updateVersion) {
                ContentValues values = new ContentValues();
                // A Boolean put in ContentValues is written to SQLite as 1 or 0, which matches the
                // == 1 test used when reading.
                values.put(KEY_BOOKMARK, updateStation.isBookmark());
                // The row to change is picked by the base station's id; the update row's id is
                // never compared with it.
                baseDataBase.update(TABLE_STATION, values, "STATION_ID=?", new String[]{baseStation.getId()});
            } else {
                ContentValues values = new ContentValues();
                values.put(KEY_DOWNLOAD, updateStation.isDownload());
                values.put(KEY_BOOKMARK, updateStation.isBookmark());
                baseDataBase.update(TABLE_STATION, values, "STATION_ID=?", new String[]{baseStation.getId()});
            }
        }
        // After these closes, a second updateDB call on this instance fails, because a closed
        // SQLiteDatabase cannot be queried again.
        baseDataBase.close();
        updateDataBase.close();
    }
}
