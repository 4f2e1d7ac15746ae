package se.selvorix.SpaceLaser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws textured squares and text with one shader. Text is drawn from a glyph sheet of the
 * default typeface, in the 400 x 240 screen space with y downward.
 */
class DrawHelper {

	static class TextureShader {
		int mProgram;
		int muProjection;
		int muModel;
		int maPosition;
		int maTexCoord;
		int muTexUnit;
		int muColor;

		TextureShader() {
			mProgram = GLES20.glCreateProgram();
			GLES20.glAttachShader(mProgram, compile(GLES20.GL_VERTEX_SHADER,
					"uniform mat4 uProjection;\n"
					+ "uniform mat4 uModel;\n"
					+ "attribute vec2 aPosition;\n"
					+ "attribute vec2 aTexCoord;\n"
					+ "varying vec2 vTexCoord;\n"
					+ "void main() {\n"
					+ "  vTexCoord = aTexCoord;\n"
					+ "  gl_Position = uProjection * uModel * vec4(aPosition, 0.0, 1.0);\n"
					+ "}\n"));
			GLES20.glAttachShader(mProgram, compile(GLES20.GL_FRAGMENT_SHADER,
					"precision mediump float;\n"
					+ "uniform sampler2D uTexUnit;\n"
					+ "uniform vec4 uColor;\n"
					+ "varying vec2 vTexCoord;\n"
					+ "void main() {\n"
					+ "  gl_FragColor = texture2D(uTexUnit, vTexCoord) * uColor;\n"
					+ "}\n"));
			GLES20.glLinkProgram(mProgram);
			muProjection = GLES20.glGetUniformLocation(mProgram, "uProjection");
			muModel = GLES20.glGetUniformLocation(mProgram, "uModel");
			maPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
			maTexCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
			muTexUnit = GLES20.glGetUniformLocation(mProgram, "uTexUnit");
			muColor = GLES20.glGetUniformLocation(mProgram, "uColor");
		}

		private static int compile(int type, String source) {
			int shader = GLES20.glCreateShader(type);
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			return shader;
		}
	}

	// The glyph sheet: characters 32 to 126 in rows of COLUMNS square cells of CELL pixels
	private static final int CELL = 32;
	private static final int COLUMNS = 16;
	private static final int SHEET_WIDTH = 512;
	private static final int SHEET_HEIGHT = 256;
	private static final char FIRST_CHAR = 32;
	private static final char LAST_CHAR = 126;

	TextureShader textureShader;
	/** The unit square as a 4-vertex triangle strip, and its texture coordinates. */
	FloatBuffer rectVPositions;
	FloatBuffer rectVTexCoords;
	private FloatBuffer glyphTexCoords;
	public float textZoom = 1;

	private float[] projection = new float[16];
	private final float[] textProjection = new float[16];
	private final float[] model = new float[16];
	private final float[] color = {1, 1, 1, 1};
	private final float[] advance = new float[LAST_CHAR + 1];
	private int fontTexture;

	DrawHelper(Context context) {
	}

	void init() {
		textureShader = new TextureShader();
		rectVPositions = buffer(0, 0, 1, 0, 0, 1, 1, 1);
		// A bitmap's top row is at t = 0. The menu screens draw with y downward, so the edge at
		// y = 0, their top, takes t = 0; the sprites of the y-upward screens are symmetric top to
		// bottom, so this mapping serves them too.
		rectVTexCoords = buffer(0, 0, 1, 0, 0, 1, 1, 1);
		glyphTexCoords = buffer(new float[8]);
		Matrix.setIdentityM(projection, 0);
		Matrix.orthoM(textProjection, 0, 0, 400, 240, 0, -1, 1);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(CELL * 0.8f);
		Bitmap sheet = Bitmap.createBitmap(SHEET_WIDTH, SHEET_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(sheet);
		for (char c = FIRST_CHAR; c <= LAST_CHAR; c++) {
			int i = c - FIRST_CHAR;
			String s = String.valueOf(c);
			canvas.drawText(s, (i % COLUMNS) * CELL, (i / COLUMNS) * CELL - paint.ascent(), paint);
			// Advances are kept in text heights
			advance[c] = paint.measureText(s) / CELL;
		}
		fontTexture = GLHelp.loadTexture(sheet, false);
		sheet.recycle();
	}

	private static FloatBuffer buffer(float... values) {
		FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(values).position(0);
		return b;
	}

	void setProjectionMatrix(float[] m) {
		projection = m.clone();
	}

	/** Binds the texture and resets the tint to opaque white. */
	void beginDrawTexture(int texture) {
		begin(texture, projection, rectVTexCoords);
		setTextureColor(1, 1, 1, 1);
	}

	private void begin(int texture, float[] projectionMatrix, FloatBuffer texCoords) {
		GLES20.glUseProgram(textureShader.mProgram);
		GLES20.glUniformMatrix4fv(textureShader.muProjection, 1, false, projectionMatrix, 0);
		GLES20.glUniform1i(textureShader.muTexUnit, 0);
		GLES20.glVertexAttribPointer(textureShader.maPosition, 2, GLES20.GL_FLOAT, false, 2 * 4, rectVPositions);
		GLES20.glEnableVertexAttribArray(textureShader.maPosition);
		GLES20.glVertexAttribPointer(textureShader.maTexCoord, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoords);
		GLES20.glEnableVertexAttribArray(textureShader.maTexCoord);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
	}

	void endDrawTexture() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glDisableVertexAttribArray(textureShader.maTexCoord);
		GLES20.glDisableVertexAttribArray(textureShader.maPosition);
		GLES20.glUseProgram(0);
	}

	/** Tints what is drawn next, textures and text alike. */
	void setTextureColor(float r, float g, float b, float a) {
		color[0] = r;
		color[1] = g;
		color[2] = b;
		color[3] = a;
		GLES20.glUniform4f(textureShader.muColor, r, g, b, a);
	}

	/** A size x size square centred on x, y, turned by angle radians. */
	void drawTexture(float x, float y, float angle, float size) {
		Matrix.setIdentityM(model, 0);
		Matrix.translateM(model, 0, x, y, 0);
		Matrix.rotateM(model, 0, (float)Math.toDegrees(angle), 0, 0, 1);
		Matrix.scaleM(model, 0, size, size, 1);
		Matrix.translateM(model, 0, -0.5f, -0.5f, 0);
		drawRect();
	}

	private void drawRect() {
		GLES20.glUniformMatrix4fv(textureShader.muModel, 1, false, model, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/** Just changed values pop: the zoom starts at 1.5 and shrinks to 1 over duration. */
	void setTextZoom(float elapsed, float duration) {
		textZoom = elapsed < duration ? 1 + 0.5f * (1 - elapsed / duration) : 1;
	}

	/**
	 * Draws text size tall (times textZoom) in the 400 x 240 screen space. alignX 1 starts it at
	 * x, 0 centres it and -1 ends it there; alignY 1 puts its top at y and 0 centres it. Returns
	 * true when the frame's click falls on the text.
	 */
	boolean drawText(float x, float y, float alignX, float alignY, float size, String text) {
		float height = size * textZoom;
		float width = 0;
		for (int i = 0; i < text.length(); i++)
			width += advance[glyph(text.charAt(i))] * height;
		float left = x - width * (1 - alignX) / 2;
		float top = y - height * (1 - alignY) / 2;

		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_BLEND);
		begin(fontTexture, textProjection, glyphTexCoords);
		GLES20.glUniform4f(textureShader.muColor, color[0], color[1], color[2], color[3]);
		float pen = left;
		for (int i = 0; i < text.length(); i++) {
			int c = glyph(text.charAt(i)) - FIRST_CHAR;
			float u0 = (float)(c % COLUMNS) * CELL / SHEET_WIDTH;
			float v0 = (float)(c / COLUMNS) * CELL / SHEET_HEIGHT;
			float u1 = u0 + (float)CELL / SHEET_WIDTH;
			float v1 = v0 + (float)CELL / SHEET_HEIGHT;
			glyphTexCoords.put(new float[] {u0, v0, u1, v0, u0, v1, u1, v1}).position(0);
			Matrix.setIdentityM(model, 0);
			Matrix.translateM(model, 0, pen, top, 0);
			Matrix.scaleM(model, 0, height, height, 1);
			drawRect();
			pen += advance[c + FIRST_CHAR] * height;
		}
		endDrawTexture();
		GLES20.glDisable(GLES20.GL_BLEND);

		GameActivity.MouseEvent click = GameActivity.instance.click;
		return click != null && click.x >= left && click.x <= left + width && click.y >= top && click.y <= top + height;
	}

	private static char glyph(char c) {
		return c < FIRST_CHAR || c > LAST_CHAR ? '?' : c;
	}
}
