/*
 * Lazily created singleton caching Typefaces loaded from assets, keyed by asset path, behind soft
 * references so the garbage collector may drop them. getInstance must run before loadTypeface,
 * because it also creates the static cache.
 */
package com.obtetro.component;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class TypefaceManager {
	static TypefaceManager instance;
	private static HashMap<String, SoftReference<Typeface>> typefaceCache;

	private TypefaceManager() {

	}

	public static synchronized TypefaceManager getInstance() {
		if (instance == null) {
			instance = new TypefaceManager();
		}
		if (typefaceCache == null) {
			typefaceCache = new HashMap<>();
		}
		return instance;
	}

	public Typeface loadTypeface(Context context, String path) {
		// A cleared reference falls through and reloads the font from assets.
		if (typefaceCache.get(path) != null&&typefaceCache.get(path).get() != null) {
			return typefaceCache.get(path).get();
		} else {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
			typefaceCache.put(path, new SoftReference<>(typeface));
			return typeface;
		}
	}
}
