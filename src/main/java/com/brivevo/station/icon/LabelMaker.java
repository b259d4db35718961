package com.brivevo.station.icon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text labels drawn from one texture (the "strike"). Between beginAdding and endAdding each add
 * renders a string into the strike bitmap and returns its id; endAdding uploads the bitmap. Between
 * beginDrawing and endDrawing, draw places labels (or any other texture) in window pixels, with y
 * growing upward from the bottom, as Projector returns them.
 */
public class LabelMaker {

    private final boolean fullColor;
    private final int strikeWidth;
    private final int strikeHeight;

    private int textureId;
    private Bitmap bitmap;
    private Canvas canvas;
    private final ArrayList<Label> labels = new ArrayList<>();
    /**
     * Packing cursor in the strike: the next label goes at (u, v) on a row lineHeight tall.
     */
    private int u, v, lineHeight;

    private final FloatBuffer vertices = createBuffer();
    private final FloatBuffer texCoords = createBuffer();

    private static class Label {
        float width, height;        // drawn size in pixels
        float u0, v0, u1, v1;       // its part of the strike, in texture coordinates
    }

    /**
     * @param fullColor    true for an ARGB strike (text in the paint's colour), false for alpha only
     * @param strikeWidth  texture width in pixels
     * @param strikeHeight texture height in pixels
     */
    public LabelMaker(boolean fullColor, int strikeWidth, int strikeHeight) {
        this.fullColor = fullColor;
        this.strikeWidth = strikeWidth;
        this.strikeHeight = strikeHeight;
    }

    public void initialize(GL10 gl) {
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        textureId = textures[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    }

    public void shutdown(GL10 gl) {
        gl.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = 0;
    }

    /**
     * Clears the strike and forgets the labels added before.
     */
    public void beginAdding(GL10 gl) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(strikeWidth, strikeHeight, fullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
            canvas = new Canvas(bitmap);
        }
        bitmap.eraseColor(Color.TRANSPARENT);
        labels.clear();
        u = 0;
        v = 0;
        lineHeight = 0;
    }

    /**
     * Renders text with paint into the strike and returns the label's id for draw. A text wider or
     * taller than the strike is stored scaled down and drawn back at its full size.
     */
    public int add(GL10 gl, String text, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float width = Math.max(1, paint.measureText(text));
        float height = Math.max(1, metrics.descent - metrics.ascent);
        float scale = Math.min(1, Math.min(strikeWidth / width, strikeHeight / height));
        int w = (int) Math.ceil(width * scale);
        int h = (int) Math.ceil(height * scale);

        if (u + w > strikeWidth) {
            u = 0;
            v += lineHeight;
            lineHeight = 0;
        }
        if (v + h > strikeHeight) {
            throw new IllegalArgumentException("Out of texture space.");
        }

        canvas.save();
        canvas.translate(u, v);
        canvas.scale(scale, scale);
        canvas.drawText(text, 0, -metrics.ascent, paint);
        canvas.restore();

        Label label = new Label();
        label.width = width;
        label.height = height;
        label.u0 = (float) u / strikeWidth;
        label.v0 = (float) v / strikeHeight;
        label.u1 = (float) (u + w) / strikeWidth;
        label.v1 = (float) (v + h) / strikeHeight;
        labels.add(label);

        u += w;
        lineHeight = Math.max(lineHeight, h);
        return labels.size() - 1;
    }

    /**
     * Uploads the strike to the texture.
     */
    public void endAdding(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Switches to a pixel projection of width x height with y up; endDrawing restores the previous
     * matrices.
     */
    public void beginDrawing(GL10 gl, float width, float height) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glOrthof(0, width, 0, height, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glColor4f(1, 1, 1, 1);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    /**
     * Draws label labelId with its lower left corner at (x, y).
     */
    public void draw(GL10 gl, float x, float y, int labelId) {
        Label label = labels.get(labelId);
        quad(gl, textureId, x, y, label.width, label.height, label.u0, label.v0, label.u1, label.v1);
    }

    /**
     * Draws the whole of texture tex (an icon) as a width x height quad with its lower left corner
     * at (x, y).
     */
    public void draw(GL10 gl, float x, float y, float width, float height, int tex) {
        quad(gl, tex, x, y, width, height, 0, 0, 1, 1);
    }

    public void endDrawing(GL10 gl) {
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_DEPTH_TEST);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
    }

    /**
     * A triangle strip, counter-clockwise from the lower left. The bitmap's top row is texture
     * row 0, so the quad's top edge takes v0.
     */
    private void quad(GL10 gl, int tex, float x, float y, float width, float height, float u0, float v0, float u1, float v1) {
        vertices.put(new float[]{x, y, x + width, y, x, y + height, x + width, y + height}).position(0);
        texCoords.put(new float[]{u0, v1, u1, v1, u0, v0, u1, v0}).position(0);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static FloatBuffer createBuffer() {
        return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
