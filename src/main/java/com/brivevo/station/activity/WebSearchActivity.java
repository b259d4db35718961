package com.brivevo.station.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivevo.station.R;
import com.brivevo.station.utils.WsConfig;

/**
 * Web page about a place near the station: extra "link", or a web search for "title_korean"
 * when there is no link. The toolbar shows "title".
 */
public class WebSearchActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private WebView webSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_web_search);

        toolbar = findViewById(R.id.toolbar);
        webSearch = findViewById(R.id.webSearch);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String link = getIntent().getStringExtra("link");
        if (link == null || link.isEmpty()) {
            link = WsConfig.URL_NAVER_SEARCH + getIntent().getStringExtra("title_korean");
        }

        webSearch.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView, not in a browser.
        webSearch.setWebViewClient(new WebViewClient());
        webSearch.loadUrl(link);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
