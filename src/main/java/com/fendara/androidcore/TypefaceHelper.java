package com.fendara.androidcore;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public class TypefaceHelper {
	private static HashMap<String, Typeface> _typefaces = new HashMap<String, Typeface>();

	/**
	 * Loads a typeface from the app's assets once, and reuses it afterwards.
	 */
	public static Typeface getTypeface(Context context, String assetPath) {
		synchronized (_typefaces) {
			Typeface typeface = _typefaces.get(assetPath);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
				_typefaces.put(assetPath, typeface);
			}
			return typeface;
		}
	}

	/**
	 * Sets the typeface of the view and of every text view inside it.
	 */
	public static void setTypeface(View view, Typeface typeface) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTypeface(group.getChildAt(i), typeface);
			}
		}
	}
}
