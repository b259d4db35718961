/*
 * Shows a settings screen with the installed app version and the timetable database version, a
 * store link when a newer release exists, a license screen and a language switch. onCreate binds
 * the views, and init then fills the version labels, starts the background version check and loads
 * the saved language into pref, which the language dialog later writes to. VersionCheckTask reads
 * the installed and store version names off the main thread. Back on the UI thread, it enables the
 * version button only when the store version is later. Choosing a language rewrites the resource
 * configuration, stores the code under myLanguage and restarts the screens.
 */
package com.brivevo.station.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivevo.station.R;
import com.brivevo.station.utils.MarketVersionCheck;

import java.util.Locale;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private Button btnVersion, btnLicense, btnLanguage;
    private TextView txtVersion, txtTimeTableVersion;
    /**
     * Preferences file "Language". It is assigned in init and written by the language dialog, so
     * it stays null until init has run.
     */
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //화면고정
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_setting);

        toolbar = findViewById(R.id.toolbar);

        txtVersion          = findViewById(R.id.txtVersion);
        txtTimeTableVersion = findViewById(R.id.txtTimeTableVersion);
        btnVersion          = findViewById(R.id.btnVersion);
        btnLicense          = findViewById(R.id.btnLicense);
        btnLanguage         = findViewById(R.id.btnLanguage);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init must run before the click listeners are set, because the language dialog they open
        // writes through pref, which init assigns.
        init();

        btnVersion.setOnClickListener(this);
        btnLicense.setOnClickListener(this);
        btnLanguage.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nothing, menu);

        // The inflated item is disabled, so it shows but cannot be chosen.
        menu.findItem(R.id.item_nothing).setEnabled(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();

                return true;

            default :
                break;
        }

        // Returning false lets other handlers process any item other than Up.
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btnLicense:
                    Intent licenseIntent = new Intent(this, LicenseActivity.class);
                    startActivity(licenseIntent);

                break;
            case R.id.btnVersion:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme with this app's package name opens its own store listing.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);

                break;
            case R.id.btnLanguage:
                showLanguageDialog();
                break;
            default:
                break;
        }
    }

    private void showLanguageDialog() {
        final CharSequence[] languages = {"한국어", "中文", "English", "日本語"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.strLanguageSetting));
        // -1 preselects no entry, and picking an entry fires the listener at once, with no confirm
        // button.
        builder.setSingleChoiceItems(languages, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                String language = "";

                // The index order must match languages: 0 ko, 1 zh, 2 en, 3 ja.
                switch (item) {
                    case 0:
                        language = "ko";
                        break;
                    case 1:
                        language = "zh";
                        break;
                    case 2:
                        language = "en";
                        break;
                    case 3:
                        language = "ja";
                        break;
                }

                Locale locale = new Locale(language);
                Configuration config = new Configuration();
                config.locale = locale;

                // Applies the chosen locale to the app resources, so string lookups made from now
                // on use the new language.
                getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

                btnLanguage.setText(languages[item]);

                // commit writes synchronously, so the code is saved before this screen is
                // recreated below and init reads it back.
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("myLanguage", language);
                editor.commit();

                // Starting StationActivity with CLEAR_TOP clears the activities above it in the
                // task, including this one. The second start then recreates the settings screen on
                // top of it, and transition 0,0 hides the swap.
                Intent intent = new Intent(StationActivity.context, StationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SettingActivity.this.startActivity(intent);
                intent = new Intent(SettingActivity.this, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SettingActivity.this.startActivity(intent);
                SettingActivity.this.overridePendingTransition(0, 0);

                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void init() {
        // Opens the timetable database only to read its user version, which is shown as the
        // timetable version, and closes it at once.
        SQLiteDatabase db = SQLiteDatabase.openDatabase( "/data/data/com.brivevo.station/databases/station.db", null, SQLiteDatabase.OPEN_READWRITE);
        int version = db.getVersion();
        db.close();

        txtTimeTableVersion.setText("Version " + version);

        // If the package lookup fails, the label keeps its layout text until VersionCheckTask sets
        // it again.
        try {
            String deviceVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtVersion.setText("Version " + deviceVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //버전체크
        SettingActivity.VersionCheckTask task = new SettingActivity.VersionCheckTask();
        //쓰레드 생성
        task.execute();

        // When nothing was saved, the current locale's language is used. Any code other than ko,
        // zh or ja, for example fr, is shown as English.
        pref = getSharedPreferences("Language", MODE_PRIVATE);
        String language = pref.getString("myLanguage", getResources().getConfiguration().locale.getLanguage());

        if (language.equals("ko"))
            btnLanguage.setText("한국어");
        else if (language.equals("zh"))
            btnLanguage.setText("中文");
        else if (language.equals("ja"))
            btnLanguage.setText("日本語");
        else
            btnLanguage.setText("English");
    }

    /**
     * Runs the store lookup off the main thread. The results pass from doInBackground to
     * onPostExecute through the two fields.
     */
    class VersionCheckTask extends AsyncTask<Void, Void, Void> {
        private String deviceVersion, storeVersion;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                deviceVersion   = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                storeVersion    = MarketVersionCheck.getMarketVersion(getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            txtVersion.setText("Version " + deviceVersion);
            // With no store version there is nothing to compare, so the button shows the
            // up-to-date text and stays disabled.
            if (storeVersion == null) {
                btnVersion.setText(R.string.strVersionRecent);
                btnVersion.setEnabled(false);
            } else {
                // An update is offered only when the store version is after the installed one,
                // compared number by number ("1.10" is after "1.9"; a missing number counts as 0).
                // Equal or lower keeps the button disabled.
                String[] store = storeVersion.split("\\."), device = deviceVersion.split("\\.");
                // order stays 0 while the parts are equal, and its sign after the loop decides the
                // button.
                int order = 0;
                // The loop stops at the first differing part. For example, store "2.0.1" against
                // device "2.0" reaches index 2 and compares "1" with the padded "0", which gives
                // order 1 and enables the update.
                for (int i = 0; order == 0 && i < Math.max(store.length, device.length); i++) {
                    String s = i < store.length ? store[i] : "0", d = i < device.length ? device[i] : "0";
                    // Numbers compare by length first, then digit by digit.
                    order = s.length() != d.length() ? s.length() - d.length() : s.compareTo(d);
                }
                if(order > 0) {
                    btnVersion.setText(R.string.strVersionUpdate);
                    btnVersion.setEnabled(true);
                } else {
                    btnVersion.setText(R.string.strVersionRecent);
                    btnVersion.setEnabled(false);
                }
            }
        }
    }
}
