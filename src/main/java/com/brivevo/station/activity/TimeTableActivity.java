/*
 * Shows a station's timetable for one selected line and one day type. onCreate reads the station
 * id and name from the intent, and init loads the station's line codes through CodeHelper, colours
 * the toolbar and adds a round button for each line that has an image. onCreate then opens the day
 * tab that matches today. Each tab click goes through onClick, which highlights the tab and calls
 * setTable with a day flag; setTable queries TimeHelper for the code at index and binds the rows
 * to the recycler. index is changed only by the line buttons, which then reopen the weekday tab,
 * and isFirst arms a single scroll adjustment for each table load.
 */
package com.brivevo.station.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.adapter.TimeTableAdapter;
import com.brivevo.station.model.Code;
import com.brivevo.station.model.Station;
import com.brivevo.station.model.TimeTable;
import com.brivevo.station.sqlite.CodeHelper;
import com.brivevo.station.sqlite.TimeHelper;
import com.brivevo.station.view.TimeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeTableActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate and read through the class rather than an instance.
     */
    public static Context context;
    /**
     * Day-type flags that onClick passes to setTable, which hands them to TimeHelper.selectTime;
     * each tab maps to exactly one flag.
     */
    private static final int FLAG_WEEK = 1;
    private static final int FLAG_SATURDAY = 2;
    private static final int FLAG_HOLIDAY = 3;

    private Toolbar toolbar;
    private TextView txtTitle;
    private LinearLayout layoutLine;
    private LinearLayout layoutWeek, layoutSaturday, layoutHoliday;
    private ImageView imgWeek, imgSaturday, imgHoliday;
    private TextView txtWeek, txtSaturday, txtHoliday;
    private RecyclerView recycler;

    private String stationId, stationName;
    private ArrayList<Code> listCode;
    private ArrayList<TimeTable> listTimeTable;

    /**
     * Position in listCode of the line whose table is shown; starts at the first code.
     */
    private int index = 0;
    /**
     * Set to true on every tab click and cleared by the first onScrolled callback after that, so
     * the scroll adjustment in setTable runs once per table.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_time_table);
        // Held in a static field until this instance is destroyed.
        context = this;

        toolbar = findViewById(R.id.toolbar);
        txtTitle = findViewById(R.id.txtTitle);
        layoutLine = findViewById(R.id.layoutLine);
        layoutWeek = findViewById(R.id.layoutWeek);
        layoutSaturday = findViewById(R.id.layoutSaturday);
        layoutHoliday = findViewById(R.id.layoutHoliday);
        imgWeek = findViewById(R.id.imgWeek);
        imgSaturday = findViewById(R.id.imgSaturday);
        imgHoliday = findViewById(R.id.imgHoliday);
        txtWeek = findViewById(R.id.txtWeek);
        txtSaturday = findViewById(R.id.txtSaturday);
        txtHoliday = findViewById(R.id.txtHoliday);
        recycler = findViewById(R.id.recycler);

        // toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();

        layoutWeek.setOnClickListener(this);
        layoutSaturday.setOnClickListener(this);
        layoutHoliday.setOnClickListener(this);

        // 일요일
        if (doDayOfWeek() == Calendar.SUNDAY) {
            layoutHoliday.callOnClick();
        }
        // 토요일
        else if (doDayOfWeek() == Calendar.SATURDAY) {
            layoutSaturday.callOnClick();
        }
        // 평일
        else {
            layoutWeek.callOnClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while the field still points at this instance, so destroying an older
        // instance leaves a newer instance's value in place.
        if (context == this)
            context = null;
    }

    // 툴바 메뉴 클릭 이벤트
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, and it closes the screen; any other item returns false so
        // the framework can handle it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    // 버튼 클릭 이벤트
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Every tab is first reset to grey so that only the tab picked by the switch below ends up
        // highlighted.
        imgWeek.setColorFilter(getResources().getColor(R.color.blue_grey_600));
        imgSaturday.setColorFilter(getResources().getColor(R.color.blue_grey_600));
        imgHoliday.setColorFilter(getResources().getColor(R.color.blue_grey_600));
        txtWeek.setTextColor(getResources().getColor(R.color.blue_grey_600));
        txtSaturday.setTextColor(getResources().getColor(R.color.blue_grey_600));
        txtHoliday.setTextColor(getResources().getColor(R.color.blue_grey_600));
        // Re-arms the one-time scroll adjustment for the table that is about to load.
        isFirst = true;

        switch (id) {
            case R.id.layoutWeek:
                imgWeek.setColorFilter(getResources().getColor(R.color.colorThird));
                txtWeek.setTextColor(getResources().getColor(R.color.colorThird));
                setTable(FLAG_WEEK);
                break;
            case R.id.layoutSaturday:
                imgSaturday.setColorFilter(getResources().getColor(R.color.colorThird));
                txtSaturday.setTextColor(getResources().getColor(R.color.colorThird));
                setTable(FLAG_SATURDAY);
                break;
            case R.id.layoutHoliday:
                imgHoliday.setColorFilter(getResources().getColor(R.color.colorThird));
                txtHoliday.setTextColor(getResources().getColor(R.color.colorThird));
                setTable(FLAG_HOLIDAY);
                break;
        }
    }

    // 초기화
    private void init() {
        Intent intent = getIntent();
        stationId = intent.getStringExtra("id");
        stationName = intent.getStringExtra("name");

        // 역 코드
        CodeHelper codeHelper = new CodeHelper();
        // One Code per line serving the station; index below refers to positions in this list.
        listCode = codeHelper.selectCodeList(stationId);

        txtTitle.setText(stationName); // 제목
        // index is still 0 here, so the title starts with the first line's colour. A station with
        // no codes keeps the default colour.
        if (!listCode.isEmpty())
            setTitleColor(listCode.get(index)); // 노선별 색상

        // 버튼 라인
        if (listCode != null) {
            int i = 0;

            for (Code code : listCode) {
                String line = code.getLine();
                Station station = new Station();
                int lineImage = station.getLineImage(line);

                // A line with no image gets no button, but i still advances past it, so i stays
                // the code's position in listCode.
                if (lineImage == 0) {
                    i++;
                    continue;
                }

                // Sizes and margin are raw pixel values passed to the layout params.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
                params.setMargins(0, 0, 40, 0);

                // 서큘러 이미지 추가
                final CircleImageView btnLine = new CircleImageView(this);
                btnLine.setLayoutParams(params);
                btnLine.setImageResource(lineImage);
                btnLine.setBorderWidth(2);
                btnLine.setBorderColor(getResources().getColor(R.color.white));
                // The view id is the code's position in listCode, which lets the listener find its
                // code again. Example: for codes [A (no image), B], B's button gets id 1 and
                // listCode.get(1) returns B.
                btnLine.setId(i++);
                btnLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        Code code = listCode.get(id);
                        setTitleColor(code);
                        // index is set before the tab click so that setTable queries the newly
                        // chosen line. Switching line always shows the weekday table, whatever tab
                        // was open before.
                        index = id;
                        layoutWeek.callOnClick();
                    }
                });
                layoutLine.addView(btnLine);
            }
        }
    }

    // 타이틀 색상 설정
    private void setTitleColor(Code code) {
        String line = code.getLine();
        Station station = new Station();
        // getLineColor gives a colour resource id, which is resolved through getResources before
        // use.
        int lineColor = station.getLineColor(line);
        toolbar.setBackgroundColor(getResources().getColor(lineColor));

        // Setting the status bar colour needs API 21, so older devices keep only the toolbar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(lineColor));
        }
    }

    // 테이블 설정
    private void setTable(int flag) {
        // index picks which line's code is queried; the button listener in init is the only place
        // that changes it. A station with no codes has no table to show.
        if (listCode.isEmpty())
            return;
        String code = listCode.get(index).getCode();

        // 정렬된 시간표 리스트
        TimeHelper timeHelper = new TimeHelper(this);
        // Both positions are read after selectTime, from the same helper that ran the query.
        listTimeTable = timeHelper.selectTime(code, flag);
        int nowUpPosition = timeHelper.getNowUpPosition();
        int nowDownPosition = timeHelper.getNowDownPosition();
        // The initial jump goes to the later of the two positions, and the scroll listener
        // measures from that same row.
        final int max = Math.max(nowUpPosition, nowDownPosition);

        // 리사이클러 어댑터
        RecyclerView.Adapter adapter = new TimeTableAdapter(listTimeTable, nowUpPosition, nowDownPosition);

        // 레이아웃 매니저
        final TimeLayout layoutManager = new TimeLayout(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        // Jumps without animation; the resulting scroll event triggers the smooth adjustment
        // below.
        layoutManager.scrollToPosition(max);

        // 리사이클러 스크롤 리스너
        recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (isFirst) {
                    // Moves back by half the number of rows shown below max, using integer
                    // division. Example: max 20 and last visible row 30 give 20 - 10/2 = 15. If
                    // max is itself the last visible row, the target stays at 20.
                    int viewLastPosition = max - (layoutManager.findLastVisibleItemPosition() - max) / 2;
                    layoutManager.smoothScrollToPosition(recycler, null, viewLastPosition);
                    isFirst = false;
                }
            }
        });
    }

    // 오늘 요일 계산
    private int doDayOfWeek() {
        // Uses the device's default time zone; DAY_OF_WEEK runs from Calendar.SUNDAY (1) to
        // Calendar.SATURDAY (7).
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_WEEK);
    }
}
