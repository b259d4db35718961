// Stand-in for the MD360 VR player library (not served here): the bitmap texture, and the callback the bitmap provider
// hands the loaded image to.
package com.asha.vrlib.texture;

import android.graphics.Bitmap;

public class MD360BitmapTexture {

    public interface Callback {
        void texture(Bitmap bitmap);
    }
}
