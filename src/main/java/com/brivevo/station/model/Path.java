/*
 * Model for one station on a route leg, holding its id, display name, departure time text and
 * numeric line code. The LINE_ constants are the line codes. Two static lookups turn a code into a
 * line-marker drawable or a color resource id, so adding a line means adding its constant and a
 * case in both switches.
 */
package com.brivevo.station.model;

import com.brivevo.station.R;

public class Path {
    /**
     * When JsonParse builds a Path, id and departureTime come straight from the station JSON,
     * while name is set only after normalization and localization.
     */
    private int id;
    private String name;
    private String departureTime;

    /**
     * The line code is the route's logicalLine id, so compare it with the LINE_ constants and not
     * with positions or ordinals.
     */
    private int line;

    // line이 가진 enum 값
    public static final int LINE_1 = 1;
    public static final int LINE_2 = 2;
    public static final int LINE_3 = 3;
    public static final int LINE_4 = 4;
    public static final int LINE_5 = 5;
    public static final int LINE_6 = 6;
    public static final int LINE_7 = 7;
    public static final int LINE_8 = 8;
    public static final int LINE_9 = 9;
    /**
     * The codes do not form a sequence. The numbered lines use 1 to 9, the two Incheon lines use
     * 21 and 22, and the other lines use 100 to 113, without 102, 103, 105 and 106. These
     * constants have to equal the JSON logicalLine ids, because JsonParse stores that id
     * unchanged.
     */
    public static final int LINE_AIRPORT = 101;
    public static final int LINE_BUNDANG = 100;
    public static final int LINE_EVER = 107;
    public static final int LINE_GYEONGCHUN = 108;
    public static final int LINE_GYEONGGANG = 112;
    public static final int LINE_GYEONGUIJUNG = 104;
    public static final int LINE_INCHEON_1 = 21;
    public static final int LINE_INCHEON_2 = 22;
    public static final int LINE_SHINBUNDANG = 109;
    public static final int LINE_SUIN = 111;
    public static final int LINE_UIJEONGBU = 110;
    public static final int LINE_UISHINSEOL = 113;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    /**
     * 각 호선별 선 표식하는 이미지를 가져옴.(리소스 아이디 반환)
     * @param line 호선
     * @return 호선에 해당하는 이미지의 리소스 아이디. 호선에 해당하는 이미지가 없을 경우 0 반환.
     */
    public static int getLineImage(int line) {
        // The result starts at 0 and the switch has no default case, so a code with no case, such
        // as 102, returns 0. Callers have to treat 0 as meaning no image before they use it as a
        // resource id. For example, 104 matches LINE_GYEONGUIJUNG and returns
        // R.drawable.time_gyeonguijung_line_dot_e.
        int lineImage = 0;

        // Each case is a braced block that ends in break, so no case falls through to the next.
        switch (line) {
            case LINE_1: {lineImage = R.drawable.time_line1_dot; break;}
            case LINE_2: {lineImage = R.drawable.time_line2_dot; break;}
            case LINE_3: {lineImage = R.drawable.time_line3_dot; break;}
            case LINE_4: {lineImage = R.drawable.time_line4_dot; break;}
            case LINE_5: {lineImage = R.drawable.time_line5_dot; break;}
            case LINE_6: {lineImage = R.drawable.time_line6_dot; break;}
            case LINE_7: {lineImage = R.drawable.time_line7_dot; break;}
            case LINE_8: {lineImage = R.drawable.time_line8_dot; break;}
            case LINE_9: {lineImage = R.drawable.time_line9_dot; break;}

            case LINE_EVER: {lineImage = R.drawable.time_everline_line_dot_e; break;}
            case LINE_SUIN: {lineImage = R.drawable.time_suin_line_dot_e; break;}
            case LINE_UIJEONGBU: {lineImage = R.drawable.time_uijeongbu_line_dot_e; break;}
            case LINE_SHINBUNDANG: {lineImage = R.drawable.time_shinbundang_line_dot_e; break;}
            case LINE_BUNDANG: {lineImage = R.drawable.time_bundang_line_dot_e; break;}
            case LINE_GYEONGGANG: {lineImage = R.drawable.time_gyeonggang_line_dot; break;}
            case LINE_GYEONGCHUN: {lineImage = R.drawable.time_gyeongchun_line_dot_e; break;}
            case LINE_GYEONGUIJUNG: {lineImage = R.drawable.time_gyeonguijung_line_dot_e; break;}

            case LINE_INCHEON_1: {lineImage = R.drawable.time_incheon1_line_dot_e; break;}
            case LINE_INCHEON_2: {lineImage = R.drawable.time_ic2_line_e; break;}
            case LINE_UISHINSEOL: {lineImage = R.drawable.time_ui_line_dot_e; break;}
            case LINE_AIRPORT: {lineImage = R.drawable.time_airportrailroad_line_dot_e; break;}
        }

        return lineImage;
    }

    /**
     * 각 호선별 컬러값(color 리소스 아이디)를 가져옴.
     * @param line 호선
     * @return 지하철 노선에 해당하는 컬러 값. 해당하는 값이 없을 경우 기본값 colorSecond 반환.
     */
    public static int getLineColor(int line) {
        // color is declared without a value, and every path through the switch, including default,
        // assigns it before the return, which Java's definite assignment rule needs.
        int color;

        // Unlike getLineImage, this lookup always returns a usable id. For example,
        // getLineColor(21) returns R.color.line_incheon_1, while getLineColor(0) reaches the
        // default case.
        switch (line) {
            case LINE_1: {color = R.color.line_1; break;}
            case LINE_2: {color = R.color.line_2; break;}
            case LINE_3: {color = R.color.line_3; break;}
            case LINE_4: {color = R.color.line_4; break;}
            case LINE_5: {color = R.color.line_5; break;}
            case LINE_6: {color = R.color.line_6; break;}
            case LINE_7: {color = R.color.line_7; break;}
            case LINE_8: {color = R.color.line_8; break;}
            case LINE_9: {color = R.color.line_9; break;}

            case LINE_EVER: {color = R.color.line_ever; break;}
            case LINE_SUIN: {color = R.color.line_suin; break;}
            case LINE_UIJEONGBU: {color = R.color.line_uijeongbu; break;}
            case LINE_SHINBUNDANG: {color = R.color.line_shinbundang; break;}
            case LINE_BUNDANG: {color = R.color.line_bundang; break;}
            case LINE_GYEONGGANG: {color = R.color.line_gyeonggang; break;}
            case LINE_GYEONGCHUN: {color = R.color.line_gyeongchun; break;}
            case LINE_GYEONGUIJUNG: {color = R.color.line_gyeonguijung; break;}

            case LINE_INCHEON_1: {color = R.color.line_incheon_1; break;}
            case LINE_INCHEON_2: {color = R.color.line_incheon_2; break;}
            case LINE_UISHINSEOL: {color = R.color.line_uishinseol; break;}
            case LINE_AIRPORT: {color = R.color.line_airport; break;}

            default: {color = R.color.colorSecond; break;}// 기본값 색으로 설정
        }

        return color;
    }
}
