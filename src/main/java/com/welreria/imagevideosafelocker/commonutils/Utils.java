/*
 * Gathers UI helpers: staggered slide-in and slide-out animations for ListView rows, and drawable
 * tinting with the theme's primary color or a given color. It also has date conversion in one
 * fixed pattern, a right-to-left language check, and sampled bitmap decoding. The tint overloads
 * that take a resource id load the drawable and delegate to the Drawable overloads. The
 * dialog-theme helpers fetch a style color from the ConfigurationManager singleton, creating it on
 * demand, and map that color to a dialog style.
 */
package com.welreria.imagevideosafelocker.commonutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.welreria.imagevideosafelocker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	public static final String EMPTY_FOLDER_PACKAGE = "empty_folder_package";
	public static final String THUMB_PACKAGE = "thumb_package";
	public static final String SYSTEM_PACKAGE = "system_package";
	public static final String EXTRA_CACHE_PACKAGE = "extra_cache_package";
	/**
	 * Shared by ConvertStringToDate and ConvertDateToString, so a string made by one parses back
	 * with the other, milliseconds included.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	/**
	 * Replays the list's child layout animation so rows fade in while sliding from one full width
	 * to the right; below Ice Cream Sandwich nothing happens.
	 */
	public static void setSlideInAnimation(final ListView listView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			listView.setLayoutAnimation(null);
			AnimationSet set = new AnimationSet(true);

			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(250);
			// Both parts start 500 ms after each row's own start and run 250 ms, so the
			// AnimationSet plays them together.
			animation.setStartOffset(500);
			set.addAnimation(animation);

			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					+1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f);
			animation.setDuration(250);
			animation.setStartOffset(500);
			set.addAnimation(animation);

			// The 0.5 delay staggers the rows, each starting half an animation duration after the
			// one before.
			LayoutAnimationController controller = new LayoutAnimationController(
					set, 0.5f);
			listView.setLayoutAnimation(controller);
			// Posting defers the start to a later pass of the calling thread's looper, after the
			// new controller is in place. new Handler() needs a looper on this thread, normally
			// the UI thread.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					listView.startLayoutAnimation();
					listView.invalidate();
				}
			});

		}
	}

	public static Drawable getTintTransperantDrawable(Context context,
			@DrawableRes int drawable) {
		return getTintTransperantDrawable(context, context.getResources()
				.getDrawable(drawable));
	}

	public static Drawable getTintTransperantDrawable(Context context,
			Drawable drawable) {

		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue,
				true);
		// Adds 0x66000000 to the packed color, raising the alpha byte by 102 and dropping any
		// carry. A fully transparent color gets alpha 102, while an opaque 0xFF3F51B5 wraps to
		// 0x653F51B5, alpha 101.
		int colorPrimary = typedValue.data + (102 * 0x1000000);
		// The drawable is wrapped so the compat tint applies on all versions. The SRC_IN color
		// filter on top paints the color over the drawable's visible pixels and keeps its shape;
		// the other tint overloads repeat these steps.
		drawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(drawable, colorPrimary);
		DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
		drawable.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	public static Drawable getTintDrawable(Context context,
			@DrawableRes int drawable) {
		return getTintDrawable(context, context.getResources()
				.getDrawable(drawable));
	}

	/**
	 * Same as the translucent variant, but applies the theme's primary color unchanged.
	 */
	public static Drawable getTintDrawable(Context context, Drawable drawable) {

		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue,
				true);
		int colorPrimary = typedValue.data;
		drawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(drawable, colorPrimary);
		DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
		drawable.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	public static Drawable getTintDrawable(Context context,
			@DrawableRes int drawable, int colorPrimary) {
		return getTintDrawable(context.getResources().getDrawable(drawable),
				colorPrimary);
	}

	/**
	 * Tints with a caller-supplied color instead of resolving one from the theme.
	 */
	public static Drawable getTintDrawable(Drawable drawable, int colorPrimary) {
		drawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(drawable, colorPrimary);
		DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
		drawable.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	/**
	 * Mirror of setSlideInAnimation without the SDK check: rows slide one full width to the left,
	 * and since alpha stays at 1 from start to end, there is no fade.
	 */
	public static void setSlideOutAnimation(final ListView listView) {
		listView.setLayoutAnimation(null);
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(1.0f, 1.0f);
		animation.setDuration(250);
		animation.setStartOffset(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

		animation.setDuration(250);
		animation.setStartOffset(500);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		listView.setLayoutAnimation(controller);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				listView.startLayoutAnimation();
				listView.invalidate();
			}
		});
	}

	/**
	 * Returns null, after printing the stack trace, when the text does not fit DATE_FORMAT. A new
	 * SimpleDateFormat per call avoids sharing that non-thread-safe class between threads.
	 * Locale.US keeps parsing and digits independent of the device locale.
	 */
	public static Date ConvertStringToDate(String dateString) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT,
				Locale.US);
		Date convertedDate = null;
		try {
			convertedDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedDate;
	}

	public static String ConvertDateToString(Date date) {

		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * True when the default locale's language is Arabic ("ar") or Persian ("fa"), both written
	 * right to left.
	 */
	public static boolean needRotateUI() {
		return (java.util.Locale.getDefault().getLanguage().equals("ar") || java.util.Locale
				.getDefault().getLanguage().equals("fa"));
	}

	/**
	 * Decodes in two passes. The first fills only opts.outWidth and outHeight, without allocating
	 * pixels. The second decodes the pixels, scaled down by the computed sample size.
	 */
	public static Bitmap decodeBitmapFromResource(Resources res, int resId,
			int reqWidth, int reqHeigth) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, opts);
		opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeigth);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, opts);
	}

	public static int calculateInSampleSize(BitmapFactory.Options opts,
			int reqWidth, int reqHeight)
	// Raw height and width of image
	{
		final int height = opts.outHeight;
		final int width = opts.outWidth;
		int inSampleSize = 1;

		// The longer side decides which requested dimension is used, and the ratio is rounded.
		// 4000x3000 with reqWidth 1000 gives 4; a 1300-wide image with reqWidth 1000 rounds 1.3 to
		// 1; an image under half the requested size gives 0.
		if (width >= height) {
			inSampleSize = Math.round((float) width / (float) reqWidth);
		} else {
			inSampleSize = Math.round((float) height / (float) reqHeight);
		}

		return inSampleSize;
	}

	public static int getDailogTheme(Context context) {

		Resources resources = context.getResources();
		ConfigurationManager configurationManager = ConfigurationManager
				.getInstance();
		// If getInstance returns null, the singleton is initialized from this context and fetched
		// again, so callers need not call Init first.
		if (configurationManager == null) {
			ConfigurationManager.Init(context);
			configurationManager = ConfigurationManager
					.getInstance();
		}
        return getDailogTheme(resources, configurationManager.getStyleColor());
	}

	/**
	 * Compares the color with each palette resource in order and takes the first match. Any color
	 * that matches none gets the orange dialog style, the same result as matching orange.
	 */
	public static int getDailogTheme(Resources resources, int styleColor) {
		int dailogTheme = R.style.AppDialog_ORANGE;
		if (styleColor == resources.getColor(R.color.black_500))
            dailogTheme = R.style.AppDialog_BLACK;
		else if (styleColor == resources.getColor(R.color.green_500))
            dailogTheme = R.style.AppDialog_GREEN;
		else if (styleColor == resources.getColor(R.color.red_500))
            dailogTheme = R.style.AppDialog_RED;
		else if (styleColor == resources.getColor(R.color.blue_500))
            dailogTheme = R.style.AppDialog_BLUE;
		else if (styleColor == resources.getColor(R.color.orange_500))
            dailogTheme = R.style.AppDialog_ORANGE;
		else if (styleColor == resources.getColor(R.color.purple_500))
            dailogTheme = R.style.AppDialog_PURPLE;
		return dailogTheme;
	}
}
