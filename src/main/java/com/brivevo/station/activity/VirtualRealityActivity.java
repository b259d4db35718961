/*
 * Displays the 360-degree image named by the intent extra "around" in an MDVRLibrary view drawn on
 * a GLSurfaceView. init builds the library with a bitmap provider. When the library asks for a
 * bitmap, loadImage fetches it over HTTP with Glide, and if that fails, loadFirebaseImage fetches
 * it from Firebase Storage; if that also fails, a snackbar is shown. The lifecycle callbacks
 * forward to libraryVR, so init has to run in onCreate before them. The cardboard button switches
 * between portrait viewing and landscape viewing with anti-distortion.
 */
package com.brivevo.station.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDRay;
import com.asha.vrlib.plugins.hotspot.IMDHotspot;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brivevo.station.R;
import com.brivevo.station.view.SnackBarView;
import com.brivevo.station.vr.CustomProjectionFactory;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class VirtualRealityActivity extends AppCompatActivity implements View.OnClickListener {
    private GLSurfaceView surfaceVR;
    private MDVRLibrary libraryVR;
    private ImageView imgCardBoard;
    private ProgressBar progressBar;

    /**
     * Starts false, matching the portrait orientation and normal display mode set up in onCreate
     * and getVRView.
     */
    private boolean isCardBoard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 전체 화면 설정
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_virtual_reality);

        surfaceVR = findViewById(R.id.surfaceVR);
        imgCardBoard = findViewById(R.id.imgCardBoard);
        progressBar = findViewById(R.id.progress);


        init();

        imgCardBoard.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The library is paused and resumed together with the activity, and libraryVR is always
        // built in onCreate before these run.
        libraryVR.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        libraryVR.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        libraryVR.onDestroy();
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);
        // Lets the library adapt to the new orientation, such as after the cardboard toggle
        // changes it.
        libraryVR.onOrientationChanged(this);
    }

    // 버튼 클릭 이벤트
    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.imgCardBoard:
                // Both branches change orientation, anti-distortion, display mode and interactive
                // mode together, so each tap keeps all four consistent with isCardBoard.
                if (!isCardBoard) {
                    // 가로 화면 설정
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isCardBoard = true;

                    libraryVR.setAntiDistortionEnabled(true);
                    // switchDisplayMode takes no target mode and is called once in each branch, so
                    // every tap switches the display mode once.
                    libraryVR.switchDisplayMode(this);
                    libraryVR.switchInteractiveMode(this, 4);
                } else {
                    // 세로 화면 설정
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isCardBoard = false;

                    libraryVR.setAntiDistortionEnabled(false);
                    libraryVR.switchDisplayMode(this);
                    // Restores interactive mode 2, the same value that init sets.
                    libraryVR.switchInteractiveMode(this, 2);
                }
                break;
        }
    }

    // 초기화
    private void init() {
        // Used only as the final part of the image path, both for the image host and for the
        // storage bucket.
        String around = getIntent().getStringExtra("around");
        // Stays visible until a bitmap reaches the library, or until both the image host and the
        // storage bucket have failed.
        progressBar.setVisibility(View.VISIBLE);

        libraryVR = getVRView(around);
        // Replaces the interactive mode 5 given to the builder with 2, the value the portrait
        // branch of onClick also uses.
        libraryVR.switchInteractiveMode(this, 2);
    }

    // VR 이미지 설정
    private MDVRLibrary getVRView(final String imageName) {
        return MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(5)
                .asBitmap(new MDVRLibrary.IBitmapProvider() {
                    @Override
                    public void onProvideBitmap(final MD360BitmapTexture.Callback callback) {
                        // Each request from the library starts a new download, first from the
                        // image host and then from the bucket.
                        loadImage(imageName, callback);
                    }
                })
                .listenTouchPick(new MDVRLibrary.ITouchPickListener(){
                    @Override
                    public void onHotspotHit(IMDHotspot iHotspot, MDRay ray) {

                    }
                })
                .pinchEnabled(true)
                .projectionFactory(new CustomProjectionFactory())
                .build(surfaceVR);
    }

    // VR 이미지 로딩
    private void loadImage(final String around, final MD360BitmapTexture.Callback callback) {
        // Primary source: the image host, with the name appended to its 360 folder path.
        Glide
                .with(this)
                .load("http://images-host.example:8080/3dstation/360/" + around)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Handing the bitmap to the callback is what applies it as the sphere
                        // texture.
                        callback.texture(bitmap);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // The progress bar stays visible while the fallback download runs.
                        loadFirebaseImage(around, callback);
                    }
                });
    }

    // 파이어베이스 VR 이미지 로딩
    private void loadFirebaseImage(final String around, final MD360BitmapTexture.Callback callback) {
        // The storage reference points at an object with the same name under the 360 folder of the
        // bucket.
        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com/360/" + around);

        Glide
                .with(this)
                .using(new FirebaseImageLoader())
                .load(storageReference)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        callback.texture(bitmap);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // There is no further retry after the fallback fails, so the spinner is
                        // hidden and a download-failure message is shown over the VR surface.
                        progressBar.setVisibility(View.GONE);
                        new SnackBarView().createSnackBar(VirtualRealityActivity.this, surfaceVR, getString(R.string.strFailDownload), R.color.white);
                    }
                });
    }
}
