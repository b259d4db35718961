/*
 * Checks TextUtils.isHangulInitialSound by example: a query of initial consonants, optionally
 * after a full syllable or with a digit, matches consecutive characters anywhere in the name. A
 * longer query, a wrong consonant, full syllables alone, or a Latin name do not match.
 */
package com.brivevo.station.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TextUtilsTest {

    @Test
    public void initialSoundsMatchSyllablesAnywhereInTheName() {
        assertTrue(TextUtils.isHangulInitialSound("서울역", "ㅅㅇ"));
        assertTrue(TextUtils.isHangulInitialSound("서울역", "서ㅇ"));
        assertTrue(TextUtils.isHangulInitialSound("서울역", "ㅇㅇ"));
        assertTrue(TextUtils.isHangulInitialSound("신촌(경의선)", "ㄱㅇㅅ"));
        assertTrue(TextUtils.isHangulInitialSound("종로3가", "ㄹ3ㄱ"));
        assertFalse(TextUtils.isHangulInitialSound("서울역", "ㅅㅊ"));
        assertFalse(TextUtils.isHangulInitialSound("서울역", "ㅅㅇㅇㅇ"));
        assertFalse(TextUtils.isHangulInitialSound("서울역", "ㅅ역"));
        // Whole syllables alone give false, though "서ㅇ" above gives true.
        assertFalse(TextUtils.isHangulInitialSound("서울역", "서울"));
        assertFalse(TextUtils.isHangulInitialSound("Seoul", "ㅅ"));
    }
}
