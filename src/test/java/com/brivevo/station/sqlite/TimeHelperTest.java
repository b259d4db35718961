/*
 * Tests TimeHelper.selectTime, which merges a station's up (TIME_IN_OUT 1) and down (TIME_IN_OUT
 * 2) timetables into rows grouped by hour, and tests StationHelper's name lookup. assertMerge
 * inserts one row per direction, with the times and destinations each as one space-separated
 * string. It reads back week 1 and checks that hours never go back and that a row holding both
 * times has them in the same hour. It then compares each column with expected(), which turns the
 * Korean destinations into English.
 */
package com.brivevo.station.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.brivevo.station.TestEnv;
import com.brivevo.station.model.TimeTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeHelperTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.copyDatabase();
    }

    /**
     * Up and down lists of a made-up station code are merged by hour: every departure appears
     * exactly once, each column in time order, with its own destination in English.
     */
    @Test
    public void mergePlacesEveryDepartureOnceInTimeOrder() {
        // Down before the first up, same hour, several ups skipped, downs after the last up.
        assertMerge("X01", "05:00 06:00 07:00 08:00", "시청 (급)동대문 시청 회현",
                "04:10 06:30 09:00 09:40", "서울역 서울역 명동 서울역");
        // A single up departure.
        assertMerge("X02", "12:00", "시청", "06:00 12:30 23:00", "동대문 서울역 회현");
        // Several downs in one hour between two ups.
        assertMerge("X03", "08:00 09:30", "시청 시청", "08:10 08:40 09:05 09:50", "회현 명동 회현 명동");
        // Only one direction runs.
        assertMerge("X04", null, null, "05:00 06:00", "동대문 동대문");
        // Only up departures, with no down row inserted.
        assertMerge("X05", "05:00 06:00", "시청 시청", null, null);
    }

    /** StationHelper gives a station's name in the asked language for its Korean name. */
    @Test
    public void stationNameIsGivenInTheAskedLanguage() {
        StationHelper helper = new StationHelper(RuntimeEnvironment.getApplication());
        assertEquals("Seoul Station", helper.selectStationName("en", "서울역"));
        assertEquals("東大門", helper.selectStationName("ja", "동대문"));
    }

    private static void assertMerge(String code, String ups, String upNames, String downs, String downNames) {
        // The made-up codes X01 to X05 keep these rows apart from the station data and from each
        // other.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(TestEnv.DB, null, SQLiteDatabase.OPEN_READWRITE);
        String insert = "INSERT INTO time (STATION_CODE, TIME_WEEK, TIME_IN_OUT, TIME_LEFT, TIME_DESTINATION) VALUES (?, ?, ?, ?, ?)";
        // A null time string inserts no row for that direction.
        if (ups != null) db.execSQL(insert, new Object[]{code, 1, 1, ups, upNames});
        if (downs != null) db.execSQL(insert, new Object[]{code, 1, 2, downs, downNames});
        db.close();

        List<TimeTable> rows = new TimeHelper(RuntimeEnvironment.getApplication()).selectTime(code, 1);
        List<String> up = new ArrayList<>(), down = new ArrayList<>();
        // Starting at "00" lets the first hour pass; the two-digit, zero-padded hours compare
        // correctly as strings.
        String previous = "00";
        for (TimeTable row : rows) {
            // An empty time marks the missing half of a row.
            if (!row.getUpTime().isEmpty()) up.add(row.getUpTime() + " " + row.getUpDestination());
            if (!row.getDownTime().isEmpty()) down.add(row.getDownTime() + " " + row.getDownDestination());
            // A row's hour comes from its up time, or from its down time when there is no up time.
            String hour = (row.getUpTime().isEmpty() ? row.getDownTime() : row.getUpTime()).substring(0, 2);
            assertTrue(code + ": " + hour + " after " + previous, hour.compareTo(previous) >= 0);
            if (!row.getUpTime().isEmpty() && !row.getDownTime().isEmpty()) {
                // A row with both times must have them in the same hour.
                assertEquals(code, hour, row.getDownTime().substring(0, 2));
            }
            previous = hour;
        }
        // Each column must list every departure exactly once, in input order, with its own
        // destination.
        assertEquals(code, expected(ups, upNames), up);
        assertEquals(code, expected(downs, downNames), down);
    }

    private static List<String> expected(String times, String names) {
        // The list alternates each Korean name with its English one, and the English name is read
        // at indexOf + 1; for example, "회현" at index 8 gives "Hoehyeon" at 9.
        List<String> english = Arrays.asList("시청", "City Hall", "(급)동대문", "(E)Dongdaemun", "동대문", "Dongdaemun",
                "서울역", "Seoul Station", "회현", "Hoehyeon", "명동", "Myeong-dong");
        List<String> list = new ArrayList<>();
        // An absent direction expects an empty column.
        if (times == null) return list;
        String[] t = times.split(" "), n = names.split(" ");
        // The i-th time pairs with the i-th name, so both strings need the same count.
        for (int i = 0; i < t.length; i++) list.add(t[i] + " " + english.get(english.indexOf(n[i]) + 1));
        return list;
    }
}
