// A small stand-in for jp.wasabeef.picasso.transformations.BlurTransformation (the
// picasso-transformations library), which no registry serves in a usable form for Picasso 2.5.2.
package jp.wasabeef.picasso.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** Scales the image down by sampling, then blurs it with a box blur of the given radius. */
public class BlurTransformation implements Transformation {

	private final int radius;
	private final int sampling;

	public BlurTransformation(Context context, int radius, int sampling) {
		this.radius = radius;
		this.sampling = sampling;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int w = Math.max(1, source.getWidth() / sampling);
		int h = Math.max(1, source.getHeight() / sampling);
		Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		pixels = blur(blur(pixels, w, h, 1, w), w, h, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (bitmap != source) {
			source.recycle();
		}
		return bitmap;
	}

	/** One pass of a box blur along lines of pixels; step is the distance between neighbours. */
	private int[] blur(int[] in, int w, int h, int step, int lineStep) {
		int[] out = new int[in.length];
		int lines = step == 1 ? h : w;
		int length = step == 1 ? w : h;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[start + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}

	@Override
	public String key() {
		return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
	}
}
