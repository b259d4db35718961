/*
 * Holds one text in four languages and returns or updates the one that matches the app's chosen
 * language. Both methods read the "myLanguage" entry from the private "Language" SharedPreferences
 * file and fall back to the device locale's language code, so for a given setting the read and the
 * write reach the same field.
 */
package com.brivevo.station.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Language implements Serializable {
    private String korea;
    private String english;
    private String china;
    private String japan;

    public String getSystemLanguage(Context context) {
        String result;

        SharedPreferences pref = context.getSharedPreferences("Language",Context.MODE_PRIVATE);
        String lang = pref.getString("myLanguage",context.getResources().getConfiguration().locale.getLanguage());

        // Any code other than zh, ja or ko falls through to English. For example, a stored or
        // locale code of "fr" returns the english field.
        switch (lang) {
            case "zh" :
                result = getChina();
                break;

            case "ja" :
                result = getJapan();
                break;

            case "ko" :
                result = getKorea();
                break;

            default:
                result = getEnglish();
                break;
        }

        return result;
    }
    public void setSystemLanguage(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences("Language",Context.MODE_PRIVATE);
        String lang = pref.getString("myLanguage",context.getResources().getConfiguration().locale.getLanguage());

        // Uses the same mapping as getSystemLanguage, so the value is written to the field that
        // getSystemLanguage would return.
        switch (lang) {
            case "zh" :
                setChina(value);
                break;

            case "ja" :
                setJapan(value);
                break;

            case "ko" :
                setKorea(value);
                break;

            default:
                setEnglish(value);
                break;
        }
    }
}
