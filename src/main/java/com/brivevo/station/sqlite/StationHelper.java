/*
 * Reads and updates rows of the STATION table in the app's station.db, turning each row into a
 * Station with a Language that holds the four name columns. Every query method runs on the one
 * database handle opened in the constructor, copies the columns it needs, closes its cursor and
 * returns; nothing is cached between calls. The list methods differ only in their WHERE filter and
 * in which columns they copy. The name lookups pick a name column from a language code. The two
 * update methods write the flag columns that the list and flag readers test for 1.
 */
package com.brivevo.station.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivevo.station.model.Language;
import com.brivevo.station.model.Station;

import java.util.ArrayList;

public class StationHelper {
	
	/**
	 * Column names of the STATION table; every query here builds its SQL from these, so each must
	 * match the column names in station.db exactly.
	 */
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
	private static final String KEY_PATH_ID = "STATION_PATH_ID";
	private static final String KEY_VERSION = "STATION_VS";
	private static final String KEY_THREE_DIMENSION = "STATION_3D";
	private static final String KEY_DOWNLOAD = "STATION_DOWNLOAD";
	private static final String KEY_BOOKMARK = "STATION_BOOKMARK";
	private static final String KEY_DATA = "STATION_DATA";
	
	/**
	 * Opened once in the constructor and shared by every method, so all reads and writes of one
	 * instance go through this handle.
	 */
	private SQLiteDatabase database;
	/**
	 * Kept only for selectIdByName, which reads the saved language setting and the device locale
	 * through it.
	 */
	private Context context;
	
	public StationHelper(Context context){
		// Opens an existing file by absolute path with OPEN_READWRITE and no create flag, so the
		// database must already be at that path before a helper is built; the update methods need
		// the write access.
		database = SQLiteDatabase.openDatabase("/data/data/com.brivevo.station/databases/station.db", null, SQLiteDatabase.OPEN_READWRITE);
		this.context = context;
	}
	
	/**
	 * 모든 역의 List 반환
	 * @return 전체역 List
	 */
	public ArrayList<Station> selectStationList(){
		ArrayList<Station> listStation = new ArrayList<Station>();
		Station station;
		Language language;
		
		// No filter, so this builds one Station per row, in the order SQLite returns them.
		String selectStation = "SELECT * FROM " + TABLE_STATION;
		Cursor cursor = database.rawQuery(selectStation, null);
		
		// The count check guards moveToFirst, so the do-while only runs when at least one row
		// exists; with zero rows the list comes back empty.
		if(cursor!= null && cursor.getCount()!= 0){
			cursor.moveToFirst();
			
			String id, korea, english, china, japan;
			int mapX, mapY;
			double latitude, longitude;
			float version;
			boolean isThreeDimension, isDownload, isBookmark;
			float data;
			
			do {
				id = cursor.getString(cursor.getColumnIndex(KEY_ID));
				korea = cursor.getString(cursor.getColumnIndex(KEY_NAME_KOREA));
				english = cursor.getString(cursor.getColumnIndex(KEY_NAME_ENGLISH));
				china = cursor.getString(cursor.getColumnIndex(KEY_NAME_CHINA));
				japan = cursor.getString(cursor.getColumnIndex(KEY_NAME_JAPAN));
				mapX = cursor.getInt(cursor.getColumnIndex(KEY_MAP_X));
				mapY = cursor.getInt(cursor.getColumnIndex(KEY_MAP_Y));
				latitude = cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE));
				longitude = cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE));
				version = cursor.getFloat(cursor.getColumnIndex(KEY_VERSION));
				
				// Flags are stored as integers; only exactly 1 counts as true, and any other value
				// reads as false.
				if(cursor.getInt(cursor.getColumnIndex(KEY_THREE_DIMENSION)) == 1)
					isThreeDimension = true;
				else
					isThreeDimension = false;
				
				if(cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOAD)) == 1)
					isDownload = true;
				else
					isDownload = false;
				
				if(cursor.getInt(cursor.getColumnIndex(KEY_BOOKMARK)) == 1)
					isBookmark = true;
				else
					isBookmark = false;
				
				data = cursor.getFloat(cursor.getColumnIndex(KEY_DATA));
				
				language = new Language(korea, english, china, japan);
				// Unlike the bookmark and 3D lists, this list fills the map coordinates, latitude,
				// longitude and version from the row.
				station = new Station(id, language, mapX, mapY, latitude, longitude, version, isThreeDimension, isDownload, isBookmark, null, data);
				listStation.add(station);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listStation;
	}
	
	/**
	 * 즐겨찾기로 등록되어 있는 역의 List 반환
	 * @return 즐겨찾기 List
	 */
	public ArrayList<Station> selectBookmarkList(){
		ArrayList<Station> listStation = new ArrayList<Station>();
		Station station;
		Language language;
		
		// Only rows whose bookmark column is 1, the value updateBookmark writes for true.
		String selectStation = "SELECT * FROM " + TABLE_STATION + " WHERE " + KEY_BOOKMARK + "='1'";
		Cursor cursor = database.rawQuery(selectStation, null);
		
		if(cursor!= null && cursor.getCount()!= 0){
			cursor.moveToFirst();
			
			String id, korea, english, china, japan;
			boolean isThreeDimension, isDownload, isBookmark;			
			float data;
			
			do {
				id = cursor.getString(cursor.getColumnIndex(KEY_ID));
				korea = cursor.getString(cursor.getColumnIndex(KEY_NAME_KOREA));
				english = cursor.getString(cursor.getColumnIndex(KEY_NAME_ENGLISH));
				china = cursor.getString(cursor.getColumnIndex(KEY_NAME_CHINA));
				japan = cursor.getString(cursor.getColumnIndex(KEY_NAME_JAPAN));
				
				if(cursor.getInt(cursor.getColumnIndex(KEY_BOOKMARK)) == 1)
					isBookmark = true;
				else
					isBookmark = false;				
				
				if(cursor.getInt(cursor.getColumnIndex(KEY_THREE_DIMENSION)) == 1)
					isThreeDimension = true;
				else
					isThreeDimension = false;
				
				if(cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOAD)) == 1)
					isDownload = true;
				else
					isDownload = false;
				
				data = cursor.getFloat(cursor.getColumnIndex(KEY_DATA));
				
				language = new Language(korea, english, china, japan);
				// Map coordinates, latitude, longitude and version are not read for this list and
				// are passed as 0; selectStation gives the full record.
				station = new Station(id, language, 0, 0, 0, 0, 0, isThreeDimension, isDownload, isBookmark, null, data);
				listStation.add(station);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listStation;
	}
	
	/**
	 * 입체영상이 지원되는 역의 List 반환
	 * @return 입체영상 지원되는 역의 List
	 */
	public ArrayList<Station> selectThreeDimensionList(){
		ArrayList<Station> listStation = new ArrayList<Station>();
		Station station;
		Language language;
		
		// Only rows with the 3D flag set, so the 3D column is not read from each row.
		String selectStation = "SELECT * FROM " + TABLE_STATION + " WHERE " + KEY_THREE_DIMENSION + "='1'";
		Cursor cursor = database.rawQuery(selectStation, null);
		
		if(cursor!= null && cursor.getCount()!= 0){
			cursor.moveToFirst();
			
			String id, korea, english, china, japan;			
			boolean isDownload, isBookmark;			
			float data;
			
			do {
				id = cursor.getString(cursor.getColumnIndex(KEY_ID));
				korea = cursor.getString(cursor.getColumnIndex(KEY_NAME_KOREA));
				english = cursor.getString(cursor.getColumnIndex(KEY_NAME_ENGLISH));
				china = cursor.getString(cursor.getColumnIndex(KEY_NAME_CHINA));
				japan = cursor.getString(cursor.getColumnIndex(KEY_NAME_JAPAN));
				
				if(cursor.getInt(cursor.getColumnIndex(KEY_BOOKMARK)) == 1)
					isBookmark = true;
				else
					isBookmark = false;				
				
				if(cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOAD)) == 1)
					isDownload = true;
				else
					isDownload = false;
				
				data = cursor.getFloat(cursor.getColumnIndex(KEY_DATA));
				
				language = new Language(korea, english, china, japan);
				// 3D is passed as true because the WHERE clause already guarantees it; coordinates
				// and version are zeroed as in selectBookmarkList.
				station = new Station(id, language, 0, 0, 0, 0, 0, true, isDownload, isBookmark, null, data);
				listStation.add(station);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listStation;
	}
	
	
	/**
	 * 역 코드로 역 정보 반환
	 * @param stationId 역 코드
	 * @return 역 정보 
	 */	
	public Station selectStation(String stationId){
		// Starts from an empty Station, which is returned as is when no row has this id, so
		// callers get a non-null object either way.
		Station station = new Station();
		Language language;
		String selectQuery = "SELECT * FROM " + TABLE_STATION + " WHERE " + KEY_ID + "=?";
		// The id is bound as a parameter; String.valueOf turns a null id into the text "null"
		// rather than binding null.
		Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(stationId)});
		
		if(cursor.getCount() != 0){
			// If several rows shared the id, only the first would be used.
			cursor.moveToFirst();
			String korea = cursor.getString(cursor.getColumnIndex(KEY_NAME_KOREA));
			String english = cursor.getString(cursor.getColumnIndex(KEY_NAME_ENGLISH));
			String china = cursor.getString(cursor.getColumnIndex(KEY_NAME_CHINA));
			String japan = cursor.getString(cursor.getColumnIndex(KEY_NAME_JAPAN));
			int mapX = cursor.getInt(cursor.getColumnIndex(KEY_MAP_X));
			int mapY = cursor.getInt(cursor.getColumnIndex(KEY_MAP_Y));
			double latitude = cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE));
			double longitude = cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE));
			float version = cursor.getFloat(cursor.getColumnIndex(KEY_VERSION));
			boolean isThreeDimension, isDownload, isBookmark;
			float data;
			
			if(cursor.getInt(cursor.getColumnIndex(KEY_THREE_DIMENSION)) == 1)
				isThreeDimension = true;
			else
				isThreeDimension = false;
			
			if(cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOAD)) == 1)
				isDownload = true;
			else
				isDownload = false;
			
			if(cursor.getInt(cursor.getColumnIndex(KEY_BOOKMARK)) == 1)
				isBookmark = true;
			else
				isBookmark = false;
			
			data = cursor.getFloat(cursor.getColumnIndex(KEY_DATA));
			
			language = new Language(korea, english, china, japan);
			// The caller's stationId is reused rather than the row's id column.
			station = new Station(stationId, language, mapX, mapY, latitude, longitude, version, isThreeDimension, isDownload, isBookmark, null, data);
		}
		cursor.close();
		return station;
	}
	
	
	/**
	 * 사용자선택 언어의 역 명으로 역 코드 반환
	 * @param pathId 같은 이름의 역이 여러 개일 때 구분할 PathId
	 * @param name 역 명
	 * @return 역 코드
	 */
	public String selectIdByName(int pathId, String name){
		String key;
		// The language code comes from the saved myLanguage preference, falling back to the device
		// locale's language when nothing is saved.
		String nowLocale = context.getSharedPreferences("Language", Context.MODE_PRIVATE).getString("myLanguage", context.getResources().getConfiguration().locale.getLanguage());
		
		// Picks the name column to search; any code other than ko, en, zh or ja searches the
		// English names.
		switch (nowLocale) {
		case "ko":
			key = KEY_NAME_KOREA;
			break;
		case "en":
			key = KEY_NAME_ENGLISH;
			break;
		case "zh":
			key = KEY_NAME_CHINA;
			break;
		case "ja":
			key = KEY_NAME_JAPAN;
			break;
		default:
			key = KEY_NAME_ENGLISH;
			break;
		}			
		
		String selectQuery = "SELECT * FROM " + TABLE_STATION + " WHERE " + key + "=?";
		Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(name)});
		String stationId = null;
		
		if(cursor!= null && cursor.getCount()!= 0){
			cursor.moveToFirst();
			// For most names each matching row overwrites stationId, so the last row returned
			// wins; for the two names tested below, the loop stops at the row whose path id equals
			// pathId. Example: two rows named 양평 with path ids 1 and 5 and a pathId of 5 return
			// the second row's id; with a pathId of 9 neither matches and the last row's id is
			// returned.
			do {
				stationId = cursor.getString(cursor.getColumnIndex(KEY_ID));
				if(name.equals("양평") || name.equals("杨坪")){
					int rowPathId = cursor.getInt(cursor.getColumnIndex(KEY_PATH_ID));
					if(pathId == rowPathId){
						break;
					}						
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Null when no row matches the name.
		return stationId;
	}
	
	
	/**
	 * 한국어 역명에 해당하는 역의 이름을 지정한 언어로 리턴
	 * @param locale 구글 언어코드, 예)ko, en, zh, ja
	 * @param destination 역 명(한국어)
	 * @return station name
	 */
	public String selectStationName(String locale, String destination){
		String key;
		
		// Same column choice as selectIdByName, but from the locale argument rather than the saved
		// setting.
		switch (locale) {
		case "ko":
			key = KEY_NAME_KOREA;
			break;
		case "en":
			key = KEY_NAME_ENGLISH;
			break;
		case "zh":
			key = KEY_NAME_CHINA;
			break;
		case "ja":
			key = KEY_NAME_JAPAN;
			break;
		default:
			key = KEY_NAME_ENGLISH;
			break;
		}	
		
		// The row is found by its Korean name. When no row matches, name stays null.
		String selectQuery = "SELECT " + key + " FROM " + TABLE_STATION + " WHERE " + KEY_NAME_KOREA + "=?";
		Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(destination)});
		String name = null;
		
		if(cursor.getCount() != 0){
			cursor.moveToFirst();
			// The first matching row's name in the chosen language; the column value itself can be
			// null.
			name = cursor.getString(cursor.getColumnIndex(key));
		}
		cursor.close();
		return name;
	}
	
	
	/**
	 * 역코드로 PathId 반환
	 * @param stationId 역코드 
	 * @return PathId 
	 */
	public int selectPathId(String stationId){
		// 0 is returned when no row has this id, so a missing station cannot be told apart from a
		// stored path id of 0.
		int pathId = 0;
		String selectQuery = "SELECT " + KEY_PATH_ID + " FROM " + TABLE_STATION + " WHERE " + KEY_ID + "=?";
		Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(stationId)});
		
		if(cursor.getCount() != 0){
			cursor.moveToFirst();
			pathId = cursor.getInt(cursor.getColumnIndex(KEY_PATH_ID));
		}
		cursor.close();
		return pathId;
	}
	
	
	/**
	 * 역코드로 입체영상 지원 여부 반환
	 * @param stationId 역코드 
	 * @return 입체영상 지원 여부 
	 */
	public boolean isThreeDimension(String stationId){
		boolean threeDimension = false;
		String selectQuery = "SELECT " + KEY_THREE_DIMENSION + " FROM " + TABLE_STATION + " WHERE " + KEY_ID + "=?";
		Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(stationId)});
		
		if(cursor.getCount() != 0){
			cursor.moveToFirst();
			
			// False both when the id is not found and when the stored value is anything but 1.
			threeDimension = (cursor.getInt(cursor.getColumnIndex(KEY_THREE_DIMENSION)) == 1)? true : false;
		}
		cursor.close();
		return threeDimension;
	}
	
	
	/**
	 * 역코드로 다운로드 여부 반환
	 * @param stationId 역코드 
	 * @return 다운로드 여부
	 */
	public boolean isDownload(String stationId){
		boolean download = false;
		String selectQuery = "SELECT " + KEY_DOWNLOAD + " FROM " + TABLE_STATION + " WHERE " + KEY_ID + "=?";
		Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(stationId)});
		
		if(cursor.getCount() != 0){
			cursor.moveToFirst();
			
			// Same rule as isThreeDimension: an id that is not found, or any stored value other
			// than 1, gives false.
			download = (cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOAD)) == 1)? true : false;
		}
		cursor.close();
		return download;
	}
	
	
	/**
	 * 역의 다운로드 정보 업데이트
	 * @param stationId 역코드 
	 * @param isDownload 다운로드 여부
	 * @return 변경된 행 수
	 */
	public int updateDownload(String stationId, boolean isDownload) {
        ContentValues values = new ContentValues();
        // The Boolean is bound by SQLite as 1 or 0, the values the readers test.
        values.put(StationHelper.KEY_DOWNLOAD, isDownload);
        // Returns the number of rows changed, which is 0 when no row has this id.
        return database.update(StationHelper.TABLE_STATION, values, StationHelper.KEY_ID + "=?", new String[]{stationId});
    }
	
	
	/**
	 * 역의 북마크 정보 업데이트 
	 * @param stationId 역코드 
	 * @param isBookmark 북마크 여부
	 * @return 변경된 행 수
	 */
	public int updateBookmark(String stationId, boolean isBookmark) {
        ContentValues values = new ContentValues();
        // Same encoding as updateDownload, so true makes the row appear in selectBookmarkList.
        values.put(StationHelper.KEY_BOOKMARK, isBookmark);
        return database.update(StationHelper.TABLE_STATION, values, StationHelper.KEY_ID + "=?", new String[]{stationId});
    }
}
