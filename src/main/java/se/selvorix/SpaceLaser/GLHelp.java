/*
 * Turns pictures into GL texture names. The resource overloads decode a drawable, pass it to
 * loadTexture(Bitmap, boolean) and free the bitmap; that overload creates, configures, uploads and
 * unbinds the texture. Every path makes GLES20 calls, so it must run on the thread that holds the
 * GL context.
 */
package se.selvorix.SpaceLaser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Makes GL textures from drawables and bitmaps.
 */
class GLHelp {

	/** A mipmapped texture, for sprites drawn at many sizes. */
	static int loadTexture(Context context, int resId) {
		return loadTexture(context, resId, true);
	}

	/** The big UI pictures pass false: they get plain linear filtering and no mipmaps. */
	static int loadTexture(Context context, int resId, boolean mipmap) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this the decoder scales the picture to the screen density, and the texture would
		// not have the file's pixel size.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		int texture = loadTexture(bitmap, mipmap);
		// texImage2D has already copied the pixels into GL, so the bitmap is no longer needed; the
		// caller gets only the texture name.
		bitmap.recycle();
		return texture;
	}

	static int loadTexture(Bitmap bitmap, boolean mipmap) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		// A mipmap filter is used only when mipmaps are generated below; without mip levels such a
		// filter would leave the texture incomplete.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		if (mipmap)
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		// Unbinding keeps later texture calls from changing this texture by accident.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		return textures[0];
	}
}
