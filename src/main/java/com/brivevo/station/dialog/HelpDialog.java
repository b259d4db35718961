/*
 * Shows a help image picked by the app's language setting in a dialog sized to the Point given at
 * construction, and closes when the image is tapped.
 */
package com.brivevo.station.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.brivevo.station.R;

public class HelpDialog extends AlertDialog implements View.OnClickListener {

    private Context context;

    private ImageView imgHelp;

    private View.OnClickListener onClickListener;

    private Point size;

    public HelpDialog(Context context, View.OnClickListener onClickListener, Point size){
        super(context);
        this.context = context;
        this.onClickListener = onClickListener;
        this.size = size;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs each time the dialog starts; size.x is passed to Window.setLayout as the width
        // and size.y as the height.
        getWindow().setLayout(size.x, size.y);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help);

        imgHelp = findViewById(R.id.imgHelp);

        // 언어 변경
        SharedPreferences pref = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
        // A saved "myLanguage" value takes priority; if none is saved, the device locale's
        // language code is used, so a Japanese device with no saved choice gets bg_help_ja.
        String myLocale = pref.getString("myLanguage", context.getResources().getConfiguration().locale.getLanguage());

        int image = R.drawable.bg_help;
        switch (myLocale){
            case "ko":
                image = R.drawable.bg_help;
                break;
            case "en":
                image = R.drawable.bg_help_en;
                break;
            case "ja":
                image = R.drawable.bg_help_ja;
                break;
            case "zh":
                image = R.drawable.bg_help_zh;
                break;
            // Any other code, such as "fr", falls back to the English image.
            default: {
                image = R.drawable.bg_help_en;
                break;
            }
        }
        imgHelp.setImageResource(image);

        imgHelp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // cancel runs before dismiss, so a cancel listener set by the caller also fires.
        cancel();
        dismiss();
    }
}
