/*
 * Shows a station map image bundled in the app assets and lets the user confirm it. onCreate takes
 * the "map" extra as the asset name, decodes "<map>.jpg" into a bitmap and hands it to a
 * MapControlView2. The select menu item returns RESULT_OK, while the up arrow returns without a
 * result. onDestroy frees the bitmap, so it is tied to this activity's lifetime.
 */
package com.brivevo.station.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivevo.station.R;
import com.brivevo.station.view.MapControlView2;

import java.io.InputStream;

public class MapActivity extends AppCompatActivity {

    private MapControlView2 imgMap;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_map);

        imgMap = findViewById(R.id.imgMap);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        String station = getIntent().getStringExtra("map");
        loadStationImage(station);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.item_select) {
            // No data is attached, so the caller learns only that the shown map was accepted.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        Drawable d = imgMap.getDrawable();
        // no drawable is set when the map image failed to load
        if (d instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
            // Recycling releases the pixel memory immediately, so the view must not draw this
            // bitmap afterwards.
            bitmap.recycle();
        }

        imgMap = null;
        if (d != null) {
            // Detaching the callback keeps the drawable from holding a reference back to the view.
            d.setCallback(null);
        }
        super.onDestroy();
    }

    private void loadStationImage(String station) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false the bitmap keeps the file's pixel size. RGB_565 uses 2 bytes per
        // pixel instead of ARGB_8888's 4, so a 2000×2000 map takes 8,000,000 bytes rather than
        // 16,000,000.
        options.inScaled = false;
        options.inDither = true;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        try {
            // A null extra produces the name "null.jpg".
            InputStream is = getAssets().open(station + ".jpg");
            int size = is.available();
            byte[] bytes = new byte[size];
            is.read(bytes);
            is.close();

            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            imgMap.setImageBitmap(bitmap);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
