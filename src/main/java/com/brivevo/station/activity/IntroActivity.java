/*
 * Runs the first-launch walkthrough: four image pages chosen from the stored language preference,
 * a row of dot indicators, and Skip and Next buttons. PrefManager's first-time flag decides
 * whether the walkthrough is needed, and every way out goes through launchHomeScreen, which clears
 * that flag, starts SplashActivity and finishes. Page changes are tracked in onPageScrolled, which
 * keeps the dots and button labels in step with the visible page. init must run before
 * setUiPageViewController because the dot count is taken from listFragment.
 */
package com.brivevo.station.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brivevo.station.R;
import com.brivevo.station.adapter.FragmentAdapter;
import com.brivevo.station.fragment.IntroFragment;
import com.brivevo.station.model.Intro;
import com.brivevo.station.utils.PrefManager;

import java.util.ArrayList;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private LinearLayout layoutIndicator;
    private Button btnSkip;
    private Button btnNext;

    private int dotsCount;
    private ImageView[] dots;

    private ArrayList<Fragment> listFragment;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView so the window is
        // created without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        prefManager = new PrefManager(this);
        // launchHomeScreen calls finish(), which does not return from onCreate, so the layout and
        // pager setup below still run before the activity closes.
        if (!prefManager.isFirstTimeLaunch()) {
            launchHomeScreen();
        }

        setContentView(R.layout.activity_intro);
        viewPager = findViewById(R.id.viewPager);
        layoutIndicator = findViewById(R.id.layoutIndicator);
        btnSkip = findViewById(R.id.btnSkip);
        btnNext = findViewById(R.id.btnNext);

        init();
        setUiPageViewController();

        btnSkip.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSkip:
                launchHomeScreen();
                break;
            case R.id.btnNext:
                // next is the current index plus one; on the last of four pages it is 4, equal to
                // the size, so the app starts instead of paging.
                int next = getItem(1);
                if (next < listFragment.size())
                    viewPager.setCurrentItem(next);
                else
                    launchHomeScreen();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly during a drag with position as the page on the left, so all dots are
        // reset before the current one is highlighted.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_selected_indicator));
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selected_indicator));

        // On the last page Next becomes the start label and Skip is hidden, and both revert when
        // the user pages back.
        if (position == listFragment.size() - 1) {
            btnNext.setText(R.string.strStartApp);
            btnSkip.setVisibility(View.GONE);
        } else {
            btnNext.setText(R.string.strNext);
            btnSkip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Required by the listener interface; selection is handled in onPageScrolled instead.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void init() {
        listFragment = new ArrayList<>();

        SharedPreferences pref = getSharedPreferences("Language", MODE_PRIVATE);
        // The saved language code under myLanguage in the Language preferences wins; otherwise the
        // device locale's language code is used.
        String myLocale = pref.getString("myLanguage", getResources().getConfiguration().locale.getLanguage());

        // Korean images have no suffix; any language other than ko/zh/ja falls back to English
        switch (myLocale) {
            case "ko":
                listFragment.add(IntroFragment.newInstance(new Intro(0, R.drawable.bg_intro_1, getResources().getColor(R.color.white))));
                listFragment.add(IntroFragment.newInstance(new Intro(1, R.drawable.bg_intro_2, getResources().getColor(R.color.white))));
                listFragment.add(IntroFragment.newInstance(new Intro(2, R.drawable.bg_intro_3, getResources().getColor(R.color.white))));
                listFragment.add(IntroFragment.newInstance(new Intro(3, R.drawable.bg_intro_4, getResources().getColor(R.color.white))));
                break;
            // Placing default before other cases does not affect matching, so zh and ja still
            // reach their own cases.
            default:
                listFragment.add(IntroFragment.newInstance(new Intro(0, R.drawable.bg_intro_1_en, getResources().getColor(R.color.white))));
                listFragment.add(IntroFragment.newInstance(new Intro(1, R.drawable.bg_intro_2_en, getResources().getColor(R.color.white))));
                listFragment.add(IntroFragment.newInstance(new Intro(2, R.drawable.bg_intro_3_en, getResources().getColor(R.color.white))));
                listFragment.add(IntroFragment.newInstance(new Intro(3, R.drawable.bg_intro_4_en, getResources().getColor(R.color.white))));
                break;
            case "zh":
                listFragment.add(IntroFragment.newInstance(new Intro(0, R.drawable.bg_intro_1_zh, getResources().getColor(R.color.white))));
                listFragment.add(IntroFragment.newInstance(new Intro(1, R.drawable.bg_intro_2_zh, getResources().getColor(R.color.white))));
                listFragment.add(IntroFragment.newInstance(new Intro(2, R.drawable.bg_intro_3_zh, getResources().getColor(R.color.white))));
                listFragment.add(IntroFragment.newInstance(new Intro(3, R.drawable.bg_intro_4_zh, getResources().getColor(R.color.white))));
                break;
            case "ja":
                listFragment.add(IntroFragment.newInstance(new Intro(0, R.drawable.bg_intro_1_ja, getResources().getColor(R.color.white))));
                listFragment.add(IntroFragment.newInstance(new Intro(1, R.drawable.bg_intro_2_ja, getResources().getColor(R.color.white))));
                listFragment.add(IntroFragment.newInstance(new Intro(2, R.drawable.bg_intro_3_ja, getResources().getColor(R.color.white))));
                listFragment.add(IntroFragment.newInstance(new Intro(3, R.drawable.bg_intro_4_ja, getResources().getColor(R.color.white))));
                break;
        }

        FragmentAdapter introAdapter = new FragmentAdapter(getSupportFragmentManager(), listFragment);

        viewPager.setAdapter(introAdapter);
        // A limit of 4 keeps all four pages in memory so paging never recreates them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);
    }

    private void setUiPageViewController() {
        layoutIndicator.removeAllViews();
        // One dot per page; dot 0 is highlighted to match setCurrentItem(0) in init.
        dotsCount = listFragment.size();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_selected_indicator));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, so the dot spacing varies with screen density.
            params.setMargins(15, 0, 15, 0);
            layoutIndicator.addView(dots[i], params);
        }
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selected_indicator));
    }

    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    private void launchHomeScreen() {
        prefManager.setFirstTimeLaunch(false);
        startActivity(new Intent(IntroActivity.this, SplashActivity.class));
        finish();
    }

}
