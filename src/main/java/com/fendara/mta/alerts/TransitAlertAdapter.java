/*
 * Binds an array of alerts to list rows. Each row shows one route icon per line, the alert's time
 * or period, and edit and delete buttons. The data array is fixed at construction and is never
 * updated here, so the owning fragment rebuilds the adapter when alerts change. Edit opens
 * ConfigureAlertActivity with the row position, and delete hands the alert to the AlertManager.
 */
package com.fendara.mta.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendara.androidcore.TypefaceHelper;
import com.fendara.maps.R;
import com.fendara.mta.RouteIndicatorHelper;

public class TransitAlertAdapter extends BaseAdapter
{
	/**
	 * Static, so the font asset is loaded once and shared by every adapter instance.
	 */
	private static Typeface typeface = null;
	private Context _context = null;
	private TransitAlert[] _data = null;
	private AlertManager _manager;
	
	/**
	 * The context must be an Activity, because getView and toPixels cast it to get a layout
	 * inflater and window metrics.
	 */
	public TransitAlertAdapter(Context context, TransitAlert[] data, AlertManager manager)
	{
		_context = context;
		_data = data;
		_manager = manager;
	}
	
	@Override
	public int getCount()
	{
		return _data.length;
	}

	@Override
	public Object getItem(int position)
	{
		return _data[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		TransitAlertHolder holder = null;
		
		if (typeface == null)
			typeface = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Light.ttf");
		
		// A recycled view is reused only when it is an alert row whose tag already holds a holder;
		// otherwise a new row is inflated.
		if (row != null && row.getId() == R.id.alert_entry)
		{
			holder = (TransitAlertHolder)row.getTag();
		}
		else
		{
			LayoutInflater inflater = ((Activity)_context).getLayoutInflater();
			row = inflater.inflate(R.layout.alert_entry, parent, false);
			TypefaceHelper.setTypeface(row, typeface);
			holder = new TransitAlertHolder();
			
			holder.lines = (LinearLayout)row.findViewById(R.id.alert_lines);
			holder.time = (TextView)row.findViewById(R.id.alert_time);
			holder.edit = (ImageButton)row.findViewById(R.id.edit_button);
			holder.delete = (ImageButton)row.findViewById(R.id.delete_button);
			

			row.setTag(holder);
		}
		
		final TransitAlert alert = _data[position];
		// Recycled rows still hold the previous alert's icons, so they are cleared before adding
		// this alert's lines.
		holder.lines.removeAllViews();
		
		RouteIndicatorHelper.initializeIfNotAlready(_context);
		
		for (String line : alert.getLines())
		{
			ImageView imageView = new ImageView(_context);
			// Adds 0.5 before truncating to round to the nearest pixel; at density 1.5, 16dp gives
			// 24.5, which becomes 24.
			imageView.setPadding(4, (int)(toPixels(16) + 0.5f), 4, (int)(toPixels(16) + 0.5f));
			imageView.setImageDrawable(RouteIndicatorHelper.getRouteIndicator(line));
			holder.lines.addView(imageView);
		}
		
		TransitTime time = alert.getTime();
		
		switch(alert.getAlertType())
		{
			case TIMEOFDAY:
			{
				holder.time.setText(time.formatToString(true));
				break;
			}
			case INTERVAL:
			{
				// A zero-hour period shows as minutes only, e.g. 0:15 gives "Every :15" and 1:05
				// gives "Every 1:05".
				if (time.hour == 0)
					holder.time.setText(String.format("Every :%02d", time.minute));
				else
					holder.time.setText(String.format("Every %d:%02d", time.hour, time.minute));
				break;
			}
		}
		
		// Listeners are replaced on every bind, because a recycled row's buttons would otherwise
		// act on the old position and alert.
		holder.edit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(_context, ConfigureAlertActivity.class);
				// The position indexes the array built from the manager's alert list, so the two
				// must stay in the same order.
				intent.putExtra("ALERTINDEX", position);
				_context.startActivity(intent);
			}
		});
	
		holder.delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_manager.removeAlert(alert);
			}
		});
		
		return row;
	}
	
	
	/**
	 * Caches a row's child views in its tag, so rebinding avoids repeated findViewById calls.
	 */
	static class TransitAlertHolder
	{
		LinearLayout lines;
		TextView time;
		ImageButton edit;
		ImageButton delete;
	}
	

	/**
	 * Converts density-independent pixels to screen pixels, reading the display metrics on every
	 * call.
	 */
	private float toPixels(float dp)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return dp * metrics.density;
	}
	
}
