/*
 * Creates GL textures from bitmaps. The methods generate one texture name, bind it, set nearest
 * minification and linear magnification filters, upload a bitmap at level 0, then recycle it and
 * return the name. loadIcon reads either a raw resource or a file under the icon asset folder and
 * reports the uploaded size through size[0] and size[1].
 */
package com.brivevo.station.gis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.brivevo.station.R;
import com.brivevo.station.utils.DeviceSize;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class TexManage {

	
	/**
	 * The bitmap is recycled here, so the caller must not use it afterwards. An upload failure is
	 * ignored and the name is still returned.
	 */
	public int loadTexture(GL10 gl, Bitmap bitmap) {

		int[] tex;
		tex = new int[1];

		gl.glGenTextures(1, tex, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);


		try {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		} catch (Exception ex) 
		{

		}
		

		bitmap.recycle();

		return tex[0];
	}

	public int loadIcon(GL10 gl, Context context,int id,int[] size) 
	{
		int[] tex;
		tex = new int[1];

		gl.glGenTextures(1, tex, 0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex[0]);
		
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		InputStream is = context.getResources().openRawResource(id);
		Bitmap iconBitmap = null;
		try {
			// These three drawables are scaled to a square one tenth of DeviceSize.getSizeY; other
			// resources keep their own size.
			if (id == R.drawable.animation || id == R.drawable.animation1
					|| id == R.drawable.animation2) {

				int len = is.available();
				byte[] buffer = new byte[len];
				is.read(buffer);
				is.close();

				int side = DeviceSize.getSizeY(context)/10;
				iconBitmap = BitmapFactory.decodeByteArray(buffer, 0,
						buffer.length);
				iconBitmap = Bitmap
						.createScaledBitmap(iconBitmap, side, side, true);
				
			} else {
				iconBitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			size[0] = iconBitmap.getWidth();
			size[1] = iconBitmap.getHeight();
		} catch (IOException e) 
		{
		}
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, iconBitmap, 0);
		iconBitmap.recycle();
		return tex[0];
	}
	public int loadIcon(GL10 gl, Context context,String id,int[] size) 
	{
		
		int[] tex;
		tex = new int[1];

		gl.glGenTextures(1, tex, 0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex[0]);
		
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		// Asset icons are scaled to a square of DeviceSize.getSizeY divided by 15. On an
		// IOException the name is still returned, with no image uploaded and size unchanged.
		try
		{
			InputStream is = context.getAssets().open("icon/" + id);

			int len = is.available();
			byte[] buffer = new byte[len];
			is.read(buffer);
			is.close();

			int side = DeviceSize.getSizeY(context)/15;
			Bitmap iconBitmap = BitmapFactory.decodeByteArray(buffer, 0,
					buffer.length);
			iconBitmap = Bitmap.createScaledBitmap(iconBitmap, side, side, true);

			size[0] = iconBitmap.getWidth();
			size[1] = iconBitmap.getHeight();
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, iconBitmap, 0);
			iconBitmap.recycle();

		} catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		
		return tex[0];
	}
}
