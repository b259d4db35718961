// Stand-in for the MD360 VR player library (not served here). The real one renders a 360 image
// on a GLSurfaceView; this one draws nothing: it keeps the modes it is told and, when built, asks
// the bitmap provider for the image and keeps the bitmap handed back through the callback.
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.asha.vrlib.model.MDRay;
import com.asha.vrlib.plugins.hotspot.IMDHotspot;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;
import com.asha.vrlib.texture.MD360BitmapTexture;

public class MDVRLibrary {
    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int DISPLAY_MODE_GLASS = 102;

    private int displayMode;
    private int interactiveMode;
    private boolean antiDistortion;
    private Bitmap bitmap;

    private MDVRLibrary(Builder builder) {
        displayMode = builder.displayMode;
        interactiveMode = builder.interactiveMode;
        if (builder.bitmapProvider != null) {
            builder.bitmapProvider.onProvideBitmap(new MD360BitmapTexture.Callback() {
                @Override
                public void texture(Bitmap b) {
                    bitmap = b;
                }
            });
        }
    }

    public static Builder with(Activity activity) {
        return new Builder();
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy() {
    }

    public void onOrientationChanged(Activity activity) {
    }

    public void setAntiDistortionEnabled(boolean enabled) {
        antiDistortion = enabled;
    }

    public boolean isAntiDistortionEnabled() {
        return antiDistortion;
    }

    // Toggles between the normal and the glass (cardboard) display.
    public void switchDisplayMode(Activity activity) {
        displayMode = displayMode == DISPLAY_MODE_GLASS ? DISPLAY_MODE_NORMAL : DISPLAY_MODE_GLASS;
    }

    public void switchInteractiveMode(Activity activity, int mode) {
        interactiveMode = mode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getInteractiveMode() {
        return interactiveMode;
    }

    // The image last handed to the texture callback, or null.
    public Bitmap getBitmap() {
        return bitmap;
    }

    public interface IBitmapProvider {
        void onProvideBitmap(MD360BitmapTexture.Callback callback);
    }

    public interface ITouchPickListener {
        void onHotspotHit(IMDHotspot hotspot, MDRay ray);
    }

    public static class Builder {
        private int displayMode = DISPLAY_MODE_NORMAL;
        private int interactiveMode;
        private IBitmapProvider bitmapProvider;

        public Builder displayMode(int mode) {
            displayMode = mode;
            return this;
        }

        public Builder interactiveMode(int mode) {
            interactiveMode = mode;
            return this;
        }

        public Builder asBitmap(IBitmapProvider provider) {
            bitmapProvider = provider;
            return this;
        }

        public Builder listenTouchPick(ITouchPickListener listener) {
            return this;
        }

        public Builder pinchEnabled(boolean enabled) {
            return this;
        }

        public Builder projectionFactory(IMDProjectionFactory factory) {
            return this;
        }

        public MDVRLibrary build(GLSurfaceView view) {
            return new MDVRLibrary(this);
        }
    }
}
