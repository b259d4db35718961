/*
 * Lookups on the code table of the station database, mapping between a station id, its station
 * codes and its line numbers. Each instance opens its own read-write handle to a fixed database
 * path in the constructor. Every method runs one parameterized query, copies the rows into a new
 * list or string, and closes the cursor before returning.
 */
package com.brivevo.station.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivevo.station.model.Code;

import java.util.ArrayList;

public class CodeHelper {
    private static final String TABLE_CODE = "code";
    private static final String KEY_ID = "STATION_ID";
    private static final String KEY_LINE = "STATION_NUM";
    private static final String KEY_CODE = "STATION_CODE";
    private SQLiteDatabase database;

    public CodeHelper() {
        // No create flag is passed, so opening fails when the file is absent; the database must
        // exist before construction.
        database = SQLiteDatabase.openDatabase("/data/data/com.brivevo.station/databases/station.db",
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    public ArrayList<String> selectLineList(String stationId) {
        String selectCode = "SELECT " + KEY_LINE
                + " FROM " + TABLE_CODE
                + " WHERE " + KEY_ID
                + "=?";
        // String.valueOf returns a String argument unchanged, except that null becomes the text
        // "null", which is then matched literally.
        Cursor cursor = database.rawQuery(selectCode, new String[]{String.valueOf(stationId)});

        ArrayList<String> listLine = new ArrayList<>();
        if (cursor != null && cursor.getCount() != 0) {
            // moveToFirst must come before the do-while because the loop body reads the current
            // row before it calls moveToNext. An empty result skips the loop and yields an empty
            // list.
            cursor.moveToFirst();
            do {
                String line = cursor.getString(cursor.getColumnIndex(KEY_LINE));
                listLine.add(line);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listLine;
    }

    public ArrayList<Code> selectCodeList(String stationId) {
        String selectCode = "SELECT * FROM " + TABLE_CODE
                + " WHERE " + KEY_ID
                + "=?";
        Cursor cursor = database.rawQuery(selectCode, new String[]{String.valueOf(stationId)});

        ArrayList<Code> listCode = new ArrayList<>();
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                String codeId = cursor.getString(cursor.getColumnIndex(KEY_CODE));
                String line = cursor.getString(cursor.getColumnIndex(KEY_LINE));
                Code code = new Code(stationId, codeId, line);
                listCode.add(code);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listCode;
    }

    public String selectStationId(String code) {
        String selectQuery = "SELECT " + KEY_ID
                + " FROM " + TABLE_CODE
                + " WHERE " + KEY_CODE
                + "=?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(code)});

        String stationId = null;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            // Only the first matching row is used, and no match returns null.
            stationId = cursor.getString(cursor.getColumnIndex(KEY_ID));
        }
        cursor.close();
        return stationId;
    }
}
