/*
 * A vignette blur filter that runs both passes with the same vertex and fragment shader pair, read
 * from raw resources. The vignette center, start and end are stored in fields and sent to shader
 * uniforms. blurSize is the texel offset ratio for both directions. onInit looks up the uniform
 * locations and then re-sends the stored values, so values given to the constructor reach the
 * program once it exists.
 */
package mobi.alriro.lib.filter.gpu.vignette;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mobi.alriro.instafilter.R;
import mobi.alriro.lib.filter.gpu.father.GPUImageTwoPassTextureSamplingFilter;

/**
 * 暗角双遍单例模糊
 */
public class GPUImageVignetteSingletonBlurFilter extends
		GPUImageTwoPassTextureSamplingFilter {

	private PointF mVignetteCenter;
	private int mVignetteCenterLocation;
	private float mVignetteStart;
	private int mVignetteStartLocation;
	private float mVignetteEnd;
	private int mVignetteEndLocation;

	private float blurSize = 1.0f;

	// 设置 mVignetteCenter = new PointF();
	// 设置 mVignetteStart = 0.3f;
	// 设置 mVignetteEnd = 0.75f;
	// 设置 blurSize = 1.0f;
	public GPUImageVignetteSingletonBlurFilter(Context context) {
		this(context, new PointF(), 0.3f, 0.75f, 1.0f);
	}

	public GPUImageVignetteSingletonBlurFilter(Context context,
			PointF vignetteCenter, float vignetteStart, float vignetteEnd,
			float blurSize) {
		// The same two raw resources are passed for the first and the second pass, so both passes
		// run identical shader code and differ only in the texel offsets the parent gives them.
		super(readShaderFromRawResource(context, R.raw.vertex_shader_vignette_blur),
				readShaderFromRawResource(context,
						R.raw.fragment_shader_vignette_blur),
				readShaderFromRawResource(context,
						R.raw.vertex_shader_vignette_blur),
				readShaderFromRawResource(context,
						R.raw.fragment_shader_vignette_blur));
		mVignetteCenter = vignetteCenter;
		mVignetteStart = vignetteStart;
		mVignetteEnd = vignetteEnd;
		this.blurSize = blurSize;
	}

	/**
	 * Reads the resource line by line and puts a '\n' after each line, so the returned source ends
	 * with a newline even if the file does not. It returns null if reading throws an IOException,
	 * and that null is then passed on as shader source.
	 */
	public static String readShaderFromRawResource(Context context,
			final int resourceId) {
		final InputStream inputStream = context.getResources()
				.openRawResource(resourceId);
		final InputStreamReader inputStreamReader = new InputStreamReader(
				inputStream);
		final BufferedReader bufferedReader = new BufferedReader(
				inputStreamReader);

		String nextLine;
		final StringBuilder body = new StringBuilder();

		try {
			while ((nextLine = bufferedReader.readLine()) != null) {
				body.append(nextLine);
				body.append('\n');
			}
		} catch (IOException e) {
			return null;
		}

		return body.toString();
	}

	@Override
	public float getHorizontalTexelOffsetRatio() {
		// One ratio serves both axes, so the blur can only be stretched the same amount
		// horizontally and vertically.
		return blurSize;
	}

	@Override
	public float getVerticalTexelOffsetRatio() {
		return blurSize;
	}

	@Override
	public void onInit() {
		super.onInit();

		// These lookups need the program linked by super.onInit(), so they must come after that
		// call.
		mVignetteCenterLocation = GLES20.glGetUniformLocation(getProgram(),
				"vignetteCenter");
		mVignetteStartLocation = GLES20.glGetUniformLocation(getProgram(),
				"vignetteStart");
		mVignetteEndLocation = GLES20.glGetUniformLocation(getProgram(),
				"vignetteEnd");
		// Sends the values held in the fields through the setters, now that the locations are
		// valid. This applies whatever the constructor or any earlier setter call stored.
		setVignetteCenter(mVignetteCenter);
		setVignetteStart(mVignetteStart);
		setVignetteEnd(mVignetteEnd);
	}

	public void setBlurSize(float blurSize) {
		this.blurSize = blurSize;
		// Only the field changes at once; the offsets are recomputed inside runOnDraw, so the new
		// ratio takes effect on the next draw.
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				initTexelOffsets();
			}
		});
	}

	public void setVignetteCenter(final PointF vignetteCenter) {
		mVignetteCenter = vignetteCenter;
		setPoint(mVignetteCenterLocation, mVignetteCenter);
	}

	public void setVignetteEnd(float vignetteEnd) {
		mVignetteEnd = vignetteEnd;
		setFloat(mVignetteEndLocation, mVignetteEnd);

	}

	public void setVignetteStart(float vignetteStart) {
		mVignetteStart = vignetteStart;
		setFloat(mVignetteStartLocation, mVignetteStart);
	}
}
