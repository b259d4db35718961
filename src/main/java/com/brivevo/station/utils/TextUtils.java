package com.brivevo.station.utils;

/**
 * Korean initial-sound (초성) search.
 */
public class TextUtils {
    private static final char HANGUL_BEGIN = 0xAC00;
    private static final char HANGUL_END = 0xD7A3;
    private static final char[] INITIAL_SOUND = {'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};

    private static boolean isInitialSound(char c) {
        for (char initial : INITIAL_SOUND) {
            if (initial == c) return true;
        }
        return false;
    }

    /**
     * Initial consonant of a Hangul syllable, or the character itself.
     */
    private static char getInitialSound(char c) {
        if (c < HANGUL_BEGIN || c > HANGUL_END) return c;
        return INITIAL_SOUND[(c - HANGUL_BEGIN) / 588];
    }

    /**
     * True when search appears somewhere in name, an initial consonant in search standing for any
     * syllable starting with it: "ㅅㅇ" and "서ㅇ" both match "서울역". A search without initial
     * consonants gives false (plain contains covers it).
     */
    public static boolean isHangulInitialSound(String name, String search) {
        boolean hasInitial = false;
        for (int j = 0; j < search.length(); j++) {
            if (isInitialSound(search.charAt(j))) hasInitial = true;
        }
        if (!hasInitial) return false;

        for (int i = 0; i + search.length() <= name.length(); i++) {
            int j = 0;
            while (j < search.length()) {
                char s = search.charAt(j);
                char n = name.charAt(i + j);
                if (s != n && !(isInitialSound(s) && getInitialSound(n) == s)) break;
                j++;
            }
            if (j == search.length()) return true;
        }
        return false;
    }
}
