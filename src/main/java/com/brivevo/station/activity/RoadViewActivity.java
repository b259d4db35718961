/*
 * Shows a panorama page in a WebView for the "panoId" passed in the Intent. onCreate locks
 * portrait and calls init, which configures the WebView and loads the page. Only the up arrow is
 * handled, and it simply finishes.
 */
package com.brivevo.station.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.brivevo.station.R;

public class RoadViewActivity extends AppCompatActivity {

    private WebView webRoadView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nothing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_road_view);

        init();
    }

    private void init() {
        webRoadView = findViewById(R.id.webRoadView);
        // The id is URI-encoded before being appended to the query string, so characters such as
        // spaces or '&' cannot split the parameter.
        String panoId = getIntent().getStringExtra("panoId");

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // JavaScript is enabled for the panorama page.
        webRoadView.getSettings().setJavaScriptEnabled(true);
        webRoadView.setInitialScale(100);
        // A wide viewport together with overview mode makes the page fit the screen width.
        webRoadView.getSettings().setUseWideViewPort(true);
        webRoadView.getSettings().setLoadWithOverviewMode(true);
        // The cache is never used, so every opening fetches the page again.
        webRoadView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webRoadView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webRoadView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webRoadView.setWebViewClient(new WebViewClient());
        webRoadView.setVerticalScrollBarEnabled(false);
        webRoadView.setHorizontalScrollBarEnabled(false);
        webRoadView.loadUrl("http://panorama.example:8080/RoadViewActivity?panoId=" + Uri.encode(panoId));
    }
}
