/*
 * Keeps two process-wide lookup tables filled from app resources: route badge drawables, keyed by
 * single route letters or digits plus "SIR", and line colors, keyed by line name.
 * initializeIfNotAlready fills both on first use, and getRouteIndicator and getLineColor need that
 * to have run first.
 */
package com.fendara.mta;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.fendara.maps.R;

import java.util.HashMap;

public class RouteIndicatorHelper {
  public static HashMap<String, Drawable> _drawables;
  public static HashMap<String, Integer> _colors;
  public static int _defaultColor;

  /**
   * Each call rebuilds both tables, replacing any earlier ones.
   */
  public static void initialize(Context context) {
    Resources resources = context.getResources();
    _drawables = new HashMap<String, Drawable>();
    _drawables.put("A", resources.getDrawable(R.drawable.route_a));
    _drawables.put("B", resources.getDrawable(R.drawable.route_b));
    _drawables.put("C", resources.getDrawable(R.drawable.route_c));
    _drawables.put("D", resources.getDrawable(R.drawable.route_d));
    _drawables.put("E", resources.getDrawable(R.drawable.route_e));
    _drawables.put("F", resources.getDrawable(R.drawable.route_f));
    _drawables.put("G", resources.getDrawable(R.drawable.route_g));
    _drawables.put("J", resources.getDrawable(R.drawable.route_j));
    _drawables.put("L", resources.getDrawable(R.drawable.route_l));
    _drawables.put("M", resources.getDrawable(R.drawable.route_m));
    _drawables.put("N", resources.getDrawable(R.drawable.route_n));
    _drawables.put("Q", resources.getDrawable(R.drawable.route_q));
    _drawables.put("R", resources.getDrawable(R.drawable.route_r));
    _drawables.put("S", resources.getDrawable(R.drawable.route_s));
    _drawables.put("Z", resources.getDrawable(R.drawable.route_z));

    _drawables.put("1", resources.getDrawable(R.drawable.route_1));
    _drawables.put("2", resources.getDrawable(R.drawable.route_2));
    _drawables.put("3", resources.getDrawable(R.drawable.route_3));
    _drawables.put("4", resources.getDrawable(R.drawable.route_4));
    _drawables.put("5", resources.getDrawable(R.drawable.route_5));
    _drawables.put("6", resources.getDrawable(R.drawable.route_6));
    _drawables.put("7", resources.getDrawable(R.drawable.route_7));

    _drawables.put("SIR", resources.getDrawable(R.drawable.route_sir));

    // The two arrays are parallel: the name at index i gets the color at index i, and an entry
    // with no color value reads as 0.
    TypedArray lines = resources.obtainTypedArray(R.array.line_names);
    TypedArray colors = resources.obtainTypedArray(R.array.line_colors);

    _colors = new HashMap<String, Integer>();
    for (int i = 0; i < lines.length(); i++) {
      _colors.put(lines.getString(i), colors.getColor(i, 0));
    }
    // Typed arrays are handed back once they are read and must not be used afterwards.
    lines.recycle();
    colors.recycle();

    // Callers also get 0 for an unknown line, and the adapter treats it as no color.
    _defaultColor = 0;
  }

  public static void initializeIfNotAlready(Context context) {
    // Only the drawable table is checked, since initialize sets both tables together.
    if (_drawables == null) {
      initialize(context);
    }
  }

  public static Drawable getRouteIndicator(String routeName) {
    // Returns null for a name with no badge.
    return _drawables.get(routeName);
  }

  public static int getLineColor(String line) {
    return _colors.containsKey(line) ? _colors.get(line).intValue() : _defaultColor;
  }
}
