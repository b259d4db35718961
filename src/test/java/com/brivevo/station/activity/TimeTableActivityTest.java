/*
 * Robolectric tests of TimeTableActivity against the copied database. The first test opens station
 * 1001 and checks the title, the line-1 toolbar colour, three line buttons and the tab chosen for
 * today. It compares both columns against the db, checks that the next up and down trains after
 * the current time are coloured and in view, and checks the tab and line switches. The second test
 * edits the db before starting, then checks which line buttons appear and that a station without
 * code rows still opens. The rows and bind helpers read the list by creating and binding holders
 * directly, whatever is on screen. assertMerged rebuilds the expected text from the time and
 * STATION tables.
 */
package com.brivevo.station.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeTableActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh copy of the db, which matters because the second test edits it.
        TestEnv.reset();
        TestEnv.copyDatabase();
    }

    @Test
    public void timetableShowsLinesDaysAndMergedDeparturesAtTheNextTrain() throws Exception {
        // Times are compared as zero-padded 24-hour "HH:mm" strings, so string order is time
        // order: "09:05" < "13:40".
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        Context app = RuntimeEnvironment.getApplication();
        TimeTableActivity activity = (TimeTableActivity) TestEnv.start(new Intent(app, TimeTableActivity.class)
                .putExtra("id", "1001").putExtra("name", "Seoul Station"));
        // Lets the timetable load before the first checks.
        TestEnv.idle(100);

        assertEquals("Seoul Station", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(app.getColor(R.color.line_1), toolbarColor(activity));
        ViewGroup lines = activity.findViewById(R.id.layoutLine);
        // Station 1001 gets three line buttons.
        assertEquals(3, lines.getChildCount());

        // Today's tab is picked: Sunday holiday, Saturday Saturday, else weekday.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Maps today onto TIME_WEEK 1, 2 or 3. Saturday gives 2, so tabs[1] (txtSaturday) must be
        // colorThird and the others blue_grey_600.
        int week = day == Calendar.SUNDAY ? 3 : day == Calendar.SATURDAY ? 2 : 1;
        int[] tabs = {R.id.txtWeek, R.id.txtSaturday, R.id.txtHoliday};
        for (int i = 0; i < 3; i++) {
            int color = app.getColor(i == week - 1 ? R.color.colorThird : R.color.blue_grey_600);
            assertEquals(color, ((TextView) activity.findViewById(tabs[i])).getCurrentTextColor());
        }
        List<String[]> rows = rows(activity);
        assertMerged(rows, "101", week);

        // The next up and down trains are marked, and the later of the two is on screen.
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        LinearLayoutManager layout = (LinearLayoutManager) recycler.getLayoutManager();
        int later = -1;
        // Column 0 is up times and column 2 is down times. In each, the first row later than now
        // must be coloured rgb(28, 185, 236). If no time is later, later stays -1 and the scroll
        // check is skipped.
        for (int column = 0; column < 4; column += 2) {
            for (int i = 0; i < rows.size(); i++) {
                if (!rows.get(i)[column].isEmpty() && rows.get(i)[column].compareTo(now) > 0) {
                    TextView time = bind(recycler, i).findViewById(column == 0 ? R.id.txtUpTime : R.id.txtDownTime);
                    assertEquals("row " + i + " marked", Color.rgb(28, 185, 236), time.getCurrentTextColor());
                    later = Math.max(later, i);
                    break;
                }
            }
        }
        if (later >= 0) {
            // The later of the two marked rows must lie between the first and last visible
            // positions.
            assertTrue("row " + later + " shown", layout.findFirstVisibleItemPosition() <= later && later <= layout.findLastVisibleItemPosition());
        }

        // The Saturday and holiday tabs reload the columns with TIME_WEEK 2 and 3 for code 101.
        activity.findViewById(R.id.layoutSaturday).performClick();
        assertMerged(rows(activity), "101", 2);
        activity.findViewById(R.id.layoutHoliday).performClick();
        assertMerged(rows(activity), "101", 3);

        // The line 4 button: its colour, the weekday tab, its timetable.
        lines.getChildAt(1).performClick();
        assertEquals(app.getColor(R.color.line_4), toolbarColor(activity));
        assertEquals(app.getColor(R.color.colorThird), ((TextView) activity.findViewById(R.id.txtWeek)).getCurrentTextColor());
        assertMerged(rows(activity), "401", 1);
    }

    @Test
    public void lineButtonsPickTheirOwnLineAndAStationWithoutLinesOpens() throws Exception {
        // Seoul Station's first line gets no button (no image); Sinchon has no lines at all.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(TestEnv.DB, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE code SET STATION_NUM=? WHERE STATION_CODE=?", new Object[]{"SH", "101"});
        db.execSQL("DELETE FROM code WHERE STATION_ID=?", new Object[]{"1013"});
        db.close();
        Context app = RuntimeEnvironment.getApplication();
        TimeTableActivity activity = (TimeTableActivity) TestEnv.start(new Intent(app, TimeTableActivity.class).putExtra("id", "1001"));
        ViewGroup lines = activity.findViewById(R.id.layoutLine);
        assertEquals(2, lines.getChildCount());
        lines.getChildAt(0).performClick();
        assertEquals(app.getColor(R.color.line_4), toolbarColor(activity));
        assertMerged(rows(activity), "401", 1);

        // With its code rows deleted, 1013 still opens, shows its title and has no line buttons.
        activity = (TimeTableActivity) TestEnv.start(new Intent(app, TimeTableActivity.class).putExtra("id", "1013").putExtra("name", "Sinchon"));
        assertEquals("Sinchon", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layoutLine)).getChildCount());
    }

    private static int toolbarColor(TimeTableActivity activity) {
        // The toolbar background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) ((Toolbar) activity.findViewById(R.id.toolbar)).getBackground()).getColor();
    }

    /** Every row as the list binds it: up time, up destination, down time, down destination. */
    private static List<String[]> rows(TimeTableActivity activity) {
        // The idle lets a reload triggered by a tab or line click finish before rows are read.
        TestEnv.idle(100);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View v = bind(recycler, i);
            rows.add(new String[]{text(v, R.id.txtUpTime), text(v, R.id.txtUpDestination), text(v, R.id.txtDownTime), text(v, R.id.txtDownDestination)});
        }
        return rows;
    }

    /** A new row bound to position, as the list binds it. */
    private static View bind(RecyclerView recycler, int position) {
        // The unchecked cast lets onCreateViewHolder and onBindViewHolder be called with a plain
        // holder. View type 0 is used for every row.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) recycler.getAdapter();
        // A fresh holder for each position reads rows that are off screen, with no recycled view
        // in between.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recycler, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Both columns hold exactly the day's departures of the db, in order, with English destinations
     * ("(E)" for express), and the rows' hours never go back.
     */
    private static void assertMerged(List<String[]> rows, String code, int week) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(TestEnv.DB, null, SQLiteDatabase.OPEN_READONLY);
        // Starts at "00" so the first row's hour always passes the order check.
        String previous = "00";
        for (int column = 0; column < 4; column += 2) {
            List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
            // TIME_IN_OUT is column / 2 + 1: 1 for up (column 0) and 2 for down (column 2). Only
            // the first matching row is read, holding space-separated times and destinations.
            Cursor c = db.rawQuery("SELECT TIME_LEFT, TIME_DESTINATION FROM time WHERE STATION_CODE=? AND TIME_WEEK=? AND TIME_IN_OUT=?",
                    new String[]{code, String.valueOf(week), String.valueOf(column / 2 + 1)});
            c.moveToFirst();
            // times[i] pairs with destinations[i], both split on single spaces.
            String[] times = c.getString(0).split(" "), destinations = c.getString(1).split(" ");
            c.close();
            for (int i = 0; i < times.length; i++) {
                // A destination with the "(급)" prefix is looked up by its name without the prefix
                // and shown with "(E)" before the English name.
                boolean express = destinations[i].startsWith("(급)");
                Cursor name = db.rawQuery("SELECT STATION_NAMEE FROM STATION WHERE STATION_NAMEK=?",
                        new String[]{destinations[i].replace("(급)", "")});
                name.moveToFirst();
                expected.add(times[i] + " " + (express ? "(E)" : "") + name.getString(0));
                name.close();
            }
            for (String[] row : rows) {
                // Blank cells are skipped, so the shown list is the column without gaps and must
                // equal the db list in order.
                if (!row[column].isEmpty()) shown.add(row[column] + " " + row[column + 1]);
            }
            assertEquals(expected, shown);
        }
        db.close();
        for (String[] row : rows) {
            // A row's hour is taken from its up time, or from its down time when the up cell is
            // empty. Hours must never fall, and a row with both times holds the same hour in both.
            String hour = (row[0].isEmpty() ? row[2] : row[0]).substring(0, 2);
            assertTrue(hour + " after " + previous, hour.compareTo(previous) >= 0);
            if (!row[0].isEmpty() && !row[2].isEmpty()) assertEquals(row[0].substring(0, 2), row[2].substring(0, 2));
            previous = hour;
        }
    }
}
