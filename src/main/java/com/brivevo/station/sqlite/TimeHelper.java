/*
 * Builds a merged departure timetable for one station and weekday from the time table, and
 * translates destination names into the device language through the STATION table. The constructor
 * opens the database, records the current HH:mm time and captures the locale. selectTime then
 * reads the up row (in-out 1) and the down row (in-out 2), merges them hour by hour, and stores
 * the positions of the first up and down departures after the recorded time. The two getters
 * return those positions once selectTime has run. getStationLocaleName is called for every
 * destination while the list is built.
 */
package com.brivevo.station.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brivevo.station.R;
import com.brivevo.station.model.TimeTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TimeHelper {
	
	private static final String TABLE_STATION = "STATION";
	private static final String KEY_KOREA = "STATION_NAMEK";
	private static final String KEY_ENGLISH = "STATION_NAMEE";
	private static final String KEY_CHINA = "STATION_NAMEC";
	private static final String KEY_JAPAN = "STATION_NAMEJ";
	private static final String TABLE_TIME = "time";
	private static final String KEY_CODE = "STATION_CODE";
	private static final String KEY_WEEK = "TIME_WEEK";
	private static final String KEY_IN_OUT = "TIME_IN_OUT";
	private static final String KEY_LEFT = "TIME_LEFT";
	private static final String KEY_DESTINATION = "TIME_DESTINATION";
	
	private SQLiteDatabase database;
	private Context context;
	/**
	 * Set by selectTime; both stay 0 until it runs.
	 */
	private int nowUpPosition = 0, nowDownPosition = 0;
	private SimpleDateFormat dateFormat;
	private String nowTime, systemLocale;
	
	public int getNowUpPosition(){
		return nowUpPosition;
	}
	
	public int getNowDownPosition(){
		return nowDownPosition;
	}
	
	public TimeHelper(Context context){
		database = SQLiteDatabase.openDatabase("/data/data/com.brivevo.station/databases/station.db", null, SQLiteDatabase.OPEN_READWRITE);
		this.context = context;
		dateFormat = new SimpleDateFormat("HH:mm", Locale.KOREA);
		// The current time is read once here, so every selectTime call on this helper compares
		// against the moment the helper was built, not the moment of the call.
		nowTime = dateFormat.format(new Date());
		// Device locale only; unlike StationHelper.selectIdByName, this ignores the saved language
		// setting.
		systemLocale = context.getResources().getConfiguration().locale.getLanguage();
	}
	
	/**
	 * 요일별 출발 시간 조회
	 * @param stationCode 역코드
	 * @param week 요일코드
	 * @return 상행-하행 모두 조회되는 시간표
	 */
	public ArrayList<TimeTable> selectTime(String stationCode, int week){
		ArrayList<TimeTable> listTime = new ArrayList<TimeTable>();
		TimeTable time;
		int downCount = 0;
		
		// The week code is written into the SQL text while the station code is bound; in-out 1
		// selects the up departures.
		String selectTime = "SELECT * FROM " + TABLE_TIME + " WHERE " + KEY_CODE + "=? AND " + KEY_WEEK + "='"+ week + "' AND " + KEY_IN_OUT + "='1'";
		
		database.beginTransaction();
		try {
			Cursor cursor = database.rawQuery(selectTime, new String[]{String.valueOf(stationCode)});
			// Marked successful straight after the query, so endTransaction commits a transaction
			// that only read.
			database.setTransactionSuccessful();
			
			if(cursor!= null && cursor.getCount()> 0){
				cursor.moveToFirst();
				
				// Only the first row is used: TIME_LEFT and TIME_DESTINATION hold space-separated
				// lists paired by position, and the shorter list sets the count. Example: "06:10
				// 07:20 08:05" with two destinations gives two up rows, 06:10 and 07:20.
				String[] timeLeft = cursor.getString(cursor.getColumnIndex(KEY_LEFT)).split(" ");
				String[] timeDestination = cursor.getString(cursor.getColumnIndex(KEY_DESTINATION)).split(" ");
				int inOutCount = Math.min(timeDestination.length, timeLeft.length);
				
				if(inOutCount > 0){
					for(int i=0; i<inOutCount; i++){
						// Up-only row: the up time and destination fill the second and third
						// slots, and the down slots stay empty.
						time = new TimeTable("", timeLeft[i], getStationLocaleName(timeDestination[i]), "", "");
						listTime.add(time);
					}
				}
			}
			cursor.close();
		} catch (SQLException e) {
		} finally {
			database.endTransaction();
		}
		
		selectTime = "SELECT * FROM " + TABLE_TIME + " WHERE " + KEY_CODE + "=? AND " + KEY_WEEK + "='"+ week + "' AND " + KEY_IN_OUT + "='2'";
		
		database.beginTransaction();
		try {
			Cursor cursor = database.rawQuery(selectTime, new String[]{String.valueOf(stationCode)});
			database.setTransactionSuccessful();
			
			if(cursor!= null && cursor.getCount()!= 0){
				cursor.moveToFirst();
				
				String[] timeLeft = cursor.getString(cursor.getColumnIndex(KEY_LEFT)).split(" ");
				String[] timeDestination = cursor.getString(cursor.getColumnIndex(KEY_DESTINATION)).split(" ");
				downCount = Math.min(timeDestination.length, timeLeft.length);
				int inOutCount = downCount;
				
				// 상행 시간표 사이에 하행 시간을 시(hour) 기준으로 끼워 넣음
				if(listTime.size() > 0){
					// i walks listTime and j walks the down times; inOutCount grows on each
					// compared step, so the loop keeps going until every down time is placed. Only
					// hours are compared. Example: up 06:10, 07:20 and down 05:50, 07:05, 08:00
					// give the rows [down 05:50], [up 06:10], [up 07:20 with down 07:05], [down
					// 08:00].
					int j = 0;
					for(int i=0; i<inOutCount; i++){
						if(j < downCount){
							if(i < listTime.size()){
								TimeTable timeUp = listTime.get(i);
								int hourUp = Integer.parseInt(timeUp.getUpTime().split(":")[0]);
								int hourDown = Integer.parseInt(timeLeft[j].split(":")[0]);
								// An earlier hour is inserted before the up row at i, which shifts
								// that up row to i+1 for the next comparison.
								if(hourDown < hourUp){
									listTime.add(i, new TimeTable("", "", "", timeLeft[j], getStationLocaleName(timeDestination[j])));
									j++;
									inOutCount++;
								}else if(hourDown == hourUp){
									timeUp.setDownTime(timeLeft[j]);
									timeUp.setDownDestination(getStationLocaleName(timeDestination[j]));
									listTime.set(i, timeUp);
									inOutCount++;
									j++;
								}else{
									// The up row's hour comes first, so the loop moves to the next
									// row; the scan below overwrites this counter whenever an up
									// time after the recorded time exists.
									nowUpPosition++;
									inOutCount++;
								}
							}else{
								// Past the end of the list, the remaining down times are appended
								// in order.
								listTime.add(i, new TimeTable("", "", "", timeLeft[j], getStationLocaleName(timeDestination[j])));
								j++;
							}
						}
					}
				}else{
					// With no up entry, every down time is inserted as its own down-only row.
					for(int i=0; i<downCount; i++){
						listTime.add(i, new TimeTable("", "", "", timeLeft[i], getStationLocaleName(timeDestination[i])));
					}
				}
			}
			cursor.close();
			
			// Both sides are parsed with the same HH:mm format, so only the time of day is
			// compared.
			Date now = dateFormat.parse(nowTime);
			boolean isUpTimeSet = true, isDownTimeSet = true;
			
			// 현재 시각 이후 첫 열차의 위치를 찾음
			for(int i=0; i<listTime.size(); i++){
				// Each flag is cleared at the first strictly later time, so the first departure
				// after now is kept; if no time is later, the position keeps its earlier value.
				if(isUpTimeSet && !listTime.get(i).getUpTime().equals("")){
					if(dateFormat.parse(listTime.get(i).getUpTime()).after(now)){
						nowUpPosition = i;
						isUpTimeSet = false;
					}
				}

				if(isDownTimeSet && !listTime.get(i).getDownTime().equals("")){
					if(dateFormat.parse(listTime.get(i).getDownTime()).after(now)){
						nowDownPosition = i;
						isDownTimeSet = false;
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Ends the second transaction; the catches above only print, so a failure returns
			// whatever rows were built so far.
			database.endTransaction();
		}

		return listTime;
	}
	
	
	/**
	 * 종착역명을 한국어 이외의 언어에 맞는 역명으로 반환
	 * @param nameKorea 변환할 역명(한국어)
	 * @return 변환된 역명(한국어 이외의 언어)
	 */
	public String getStationLocaleName(String nameKorea){
		String stationName = nameKorea;
		
		// A leading (급) marker is removed before the lookup, so "(급)X" is searched as "X";
		// substring(3) drops exactly the three characters of the marker.
		if(nameKorea.contains("(급)"))
			nameKorea = nameKorea.substring(3, nameKorea.length());
		
		String selectQuery = "SELECT * FROM " + TABLE_STATION + " WHERE " + KEY_KOREA + "=?";
		Cursor cursor = database.rawQuery(selectQuery, new String[]{nameKorea});
		
		// With a match, the cursor sits on the first row for the switch below; when no row
		// matches, the name is returned as given, marker included.
		if(cursor!= null && cursor.getCount()> 0){
			cursor.moveToFirst();
		}else if(cursor!= null || cursor.getCount()> 0 || systemLocale.equals("ko")){
			cursor.close();
			return stationName;
		}
		
		// Korean keeps a marked name as given and otherwise takes the Korean column; other
		// languages put the strUrgent string before the translated name for marked entries, and
		// unknown codes use English.
		switch (systemLocale) {
		case "ko":
			if(!stationName.contains("(급)"))
				stationName = cursor.getString(cursor.getColumnIndex(KEY_KOREA));
			break;
		case "en":
			stationName = (stationName.contains("(급)"))? context.getResources().getString(R.string.strUrgent) + 
					cursor.getString(cursor.getColumnIndex(KEY_ENGLISH)):
					cursor.getString(cursor.getColumnIndex(KEY_ENGLISH));
			break;
		case "zh":
			stationName = (stationName.contains("(급)"))? context.getResources().getString(R.string.strUrgent) + 
					cursor.getString(cursor.getColumnIndex(KEY_CHINA)):
					cursor.getString(cursor.getColumnIndex(KEY_CHINA));
			break;
		case "ja":
			stationName = (stationName.contains("(급)"))? context.getResources().getString(R.string.strUrgent) + 
					cursor.getString(cursor.getColumnIndex(KEY_JAPAN)):
					cursor.getString(cursor.getColumnIndex(KEY_JAPAN));
			break;
		default:
			stationName = (stationName.contains("(급)"))? context.getResources().getString(R.string.strUrgent) + 
					cursor.getString(cursor.getColumnIndex(KEY_ENGLISH)):
					cursor.getString(cursor.getColumnIndex(KEY_ENGLISH));
			break;
		}
		
		cursor.close();
		return stationName;
	}
}
