package com.midavel.allstar.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Rounds only the corners whose flag is set, then fades the image in. Unlike UIL's
 * RoundedBitmapDisplayer, a hero image can keep square top corners under the action bar.
 */
public class BetterRoundedBitmapDisplayer implements BitmapDisplayer {

	private final int mRoundPixels;
	private final boolean mTopLeft, mTopRight, mBottomLeft, mBottomRight;
	private final int mFadeInMillis;

	public BetterRoundedBitmapDisplayer(int roundPixels, boolean topLeft, boolean topRight,
			boolean bottomLeft, boolean bottomRight, int fadeInMillis) {
		mRoundPixels = roundPixels;
		mTopLeft = topLeft;
		mTopRight = topRight;
		mBottomLeft = bottomLeft;
		mBottomRight = bottomRight;
		mFadeInMillis = fadeInMillis;
	}

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		// Path radii go clockwise from the top-left corner, an x and a y radius for each.
		float tl = mTopLeft ? mRoundPixels : 0, tr = mTopRight ? mRoundPixels : 0;
		float br = mBottomRight ? mRoundPixels : 0, bl = mBottomLeft ? mRoundPixels : 0;
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new float[] { tl, tl, tr, tr, br, br, bl, bl }, Path.Direction.CW);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(rounded).drawPath(path, paint);

		imageView.setImageBitmap(rounded);
		FadeInBitmapDisplayer.animate(imageView, mFadeInMillis);
		return rounded;
	}
}
