/*
 * Feeds a list view with one row per LineStatus, using two row layouts chosen by classifying the
 * line name with TransitLine.createLine. Subway rows show one route badge image per character of
 * the name, while other rows show the name as text beside a colored indicator, and tapping their
 * status text opens its details. Inflated rows keep a holder of their child views in their tag, so
 * a recycled row is only refilled. Status text reading GOOD SERVICE, in any case, is tinted blue
 * and anything else red.
 */
package com.fendara.mta;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendara.androidcore.TypefaceHelper;
import com.fendara.maps.R;

public class LineStatusAdapter extends BaseAdapter {
  /**
   * View type codes: getItemViewType returns one of them, and getViewTypeCount reports how many
   * there are.
   */
  final private static int SUBWAY_TYPE = 0;
  final private static int LINE_TYPE = 1;

  private Context _context;
  private LineStatus _data[] = null;
  /**
   * Shared by every adapter instance, loaded from the assets on the first getView call and applied
   * to each newly inflated row.
   */
  private static Typeface typeface = null;

  public LineStatusAdapter(Context context, LineStatus[] data) {
    _context = context;
    _data = data;
  }

  @Override
  public int getCount() {
    return _data.length;
  }

  @Override
  public Object getItem(int position) {
    return _data[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;

    if (typeface == null) {
      typeface = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    Resources resources = _context.getResources();
    if (getItemViewType(position) == SUBWAY_TYPE) {
      SubwayStatusHolder holder = null;
      // A recycled row is reused only when it came from the subway layout, whose root has this id;
      // otherwise a fresh row and holder are made.
      if (row != null && row.getId() == R.id.subway_status) {
        holder = (SubwayStatusHolder) row.getTag();
      } else {
        LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
        row = inflater.inflate(R.layout.subway_status, parent, false);

        TypefaceHelper.setTypeface(row, typeface);

        holder = new SubwayStatusHolder();

        holder.line = (LinearLayout) row.findViewById(R.id.line);
        holder.status = (TextView) row.findViewById(R.id.status);

        row.setTag(holder);
      }

      LineStatus lineStatus = _data[position];

      holder.line.removeAllViews();
      // Loads the badge and color tables if nothing has loaded them yet; getRouteIndicator reads
      // them.
      RouteIndicatorHelper.initializeIfNotAlready(_context);
      // "SIR" gets one badge for the whole name, while other names get one per character, so "ACE"
      // shows the A, C and E badges.
      if (lineStatus.getLine().compareTo("SIR") == 0) {
        ImageView view = new ImageView(_context);
        // Vertical padding is 16 dp converted to pixels and rounded by adding 0.5 before
        // truncating: at density 1.5 that gives 24.5, which truncates to 24 pixels.
        view.setPadding(4, (int) (toPixels(16) + 0.5f), 4, (int) (toPixels(16) + 0.5f));
        view.setImageDrawable(RouteIndicatorHelper.getRouteIndicator(lineStatus.getLine()));

        holder.line.addView(view);
      } else {
        for (int i = 0; i < lineStatus.getLine().length(); i++) {
          ImageView view = new ImageView(_context);
          view.setPadding(4, (int) (toPixels(16) + 0.5f), 4, (int) (toPixels(16) + 0.5f));
          String routeName = Character.toString(lineStatus.getLine().charAt(i));
          view.setImageDrawable(RouteIndicatorHelper.getRouteIndicator(routeName));

          holder.line.addView(view);
        }
      }

      if (lineStatus.getStatus().equalsIgnoreCase("GOOD SERVICE")) {
        holder.status.setTextColor(resources.getColor(R.color.bright_blue));
      } else {
        holder.status.setTextColor(resources.getColor(R.color.bright_red));
      }
      holder.status.setText(toNormal(lineStatus.getStatus()));
    } else {
      LineStatusHolder holder = null;

      if (row != null && row.getId() == R.id.line_status) {
        holder = (LineStatusHolder) row.getTag();
      } else {
        LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
        row = inflater.inflate(R.layout.line_status, parent, false);

        TypefaceHelper.setTypeface(row, typeface);

        holder = new LineStatusHolder();

        holder.line = (TextView) row.findViewById(R.id.lineNumbers);
        holder.status = (TextView) row.findViewById(R.id.status);
        holder.indicator = (RouteIndicator) row.findViewById(R.id.route_indicator);

        row.setTag(holder);
      }

      LineStatus lineStatus = _data[position];

      holder.line.setText(lineStatus.getLine());
      int color = RouteIndicatorHelper.getLineColor(lineStatus.getLine());
      // A color of 0 means the name is not in the color table, so the indicator is hidden and the
      // text's left padding is dropped; otherwise the text sits 8 dp in beside the visible
      // indicator.
      if (color == 0) {
        holder.indicator.setVisibility(View.GONE);
        holder.line.setPadding(0, holder.line.getPaddingTop(), holder.line.getPaddingRight(), holder.line.getPaddingBottom());
      } else {
        holder.indicator.setVisibility(View.VISIBLE);
        holder.line.setPadding((int) (toPixels(8) + 0.5f), holder.line.getPaddingTop(), holder.line.getPaddingRight(), holder.line.getPaddingBottom());
        holder.indicator.setColor(color);
      }

      if (lineStatus.getStatus().equalsIgnoreCase("GOOD SERVICE")) {
        holder.status.setTextColor(resources.getColor(R.color.bright_blue));
      } else {
        holder.status.setTextColor(resources.getColor(R.color.bright_red));
      }

      holder.status.setText(toNormal(lineStatus.getStatus()));
      // A new listener is set on each fill, so a recycled row opens the details of the line it now
      // shows.
      holder.status.setOnClickListener(new TransitLineStatusClickListener(lineStatus.getText()));
    }

    return row;
  }

  @Override
  public int getItemViewType(int position) {
    LineStatus lineStatus = _data[position];
    // The name alone decides the layout: names that createLine turns into a SubwayLine, such as
    // "ACE", "456" or "SIR", get the subway layout.
    TransitLine line = TransitLine.createLine(lineStatus.getLine());

    return line instanceof SubwayLine ? SUBWAY_TYPE : LINE_TYPE;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  private float toDP(float pixels) {
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

    return pixels / (metrics.density);
  }

  /**
   * Multiplies by the display density, read through _context, which must be an Activity.
   */
  private float toPixels(float dp) {
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

    return dp * (metrics.density);
  }

  /**
   * Capitalizes the first character of each whitespace-separated word, lowercases the rest and
   * drops the trailing space: "GOOD SERVICE" becomes "Good Service".
   */
  private static String toNormal(String s) {
    String[] splits = s.split("\\s");
    StringBuilder builder = new StringBuilder();
    for (String split : splits) {
      builder.append(split.charAt(0));
      builder.append(split.substring(1).toLowerCase());
      builder.append(" ");
    }

    builder.deleteCharAt(builder.length() - 1);

    return builder.toString();
  }

  static class SubwayStatusHolder {
    LinearLayout line;
    TextView status;
  }

  static class LineStatusHolder {
    TextView line;
    RouteIndicator indicator;
    TextView status;
  }
}
