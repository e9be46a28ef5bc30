/*
 * Places and draws stop name labels on the map and maps taps on those labels back to stops. Stops
 * are sorted by longitude once; each draw rebuilds the placed label rectangles, trying positions
 * around a stop until one overlaps nothing placed earlier. hitCheck reads the rectangles from the
 * latest draw and hands a hit to StopsAdorner, so it depends on draw having run.
 */
package com.fendara.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StopNameAdorner extends TransitMapAdorner {
	
	private StopsAdorner _stopsAdorner;
	private SubwayStops _stops;
	private Paint _stopNameOutline;
	private Paint _stopName;
	private List<SubwayStop> _orderedStops;
	/**
	 * Label rectangles in screen pixels with their stops, rebuilt by each draw and read by
	 * hitCheck.
	 */
	private List<HitTestBounds> _bounds;
	
	private class HitTestBounds
	{
		Rect bounds;
		SubwayStop stop;
		
		public HitTestBounds(Rect b,SubwayStop s)
		{
			bounds =b;
			stop = s;
		}
	}
	
	public StopNameAdorner(SubwayStops stops, StopsAdorner stopsAdorner) {
		_stopsAdorner = stopsAdorner;
		_stops = stops;
		
		_stopNameOutline = new Paint();
		_stopNameOutline.setColor(Color.BLACK);
		_stopNameOutline.setAntiAlias(true);
		_stopNameOutline.setTextSize(20);
		_stopNameOutline.setStyle(Style.STROKE);
		_stopNameOutline.setStrokeWidth(5);
		_stopNameOutline.setLinearText(true);
		
		_stopName = new Paint();
		_stopName.setColor(Color.WHITE);
		_stopName.setAntiAlias(true);
		_stopName.setTextSize(20);
		_stopName.setLinearText(true);
		
		// Sort stops by descending longitude
		_orderedStops = new ArrayList<SubwayStop>();
		for (Iterator<SubwayStop> i = _stops.getStopIterator(); i.hasNext();){
			SubwayStop current = i.next();
			int index = 0;
			// Insertion sort: skip every stop with a strictly larger longitude, so a tie goes
			// before equal stops already placed; e.g. -73.9, -74.0 then -73.95 give -73.9, -73.95,
			// -74.0.
			while(index < _orderedStops.size() && 
				  _orderedStops.get(index).getLongitude() > current.getLongitude()){
				index += 1;
			}
			_orderedStops.add(index, current);
		}
	}

	@Override
	public void draw(Canvas canvas, IMapViewPort viewport) {
		_bounds = new ArrayList<HitTestBounds>();
		
		// Map size of 20 pixels; labels are drawn only when it is at most .001, that is, when
		// zoomed in far enough.
		float stopSize = viewport.scaleFromPixel(20);
		int counterPeriod = -1;
		if (stopSize <= .001){
			counterPeriod = 1;
		} else if (stopSize <= .002){
			counterPeriod = 4;
		} else if (stopSize <= .005) {
			counterPeriod = 10;
		}
		if (counterPeriod == 1){
			// show all
			for (Iterator<SubwayStop> i = _orderedStops.iterator(); i.hasNext();){
				SubwayStop current = i.next();
				if (!viewport.onScreen(current.getLatitude(), current.getLongitude())){
					continue;
				}
				PointF loc = viewport.getPoint(current.getLatitude(), current.getLongitude());
				loc = placeLabel(loc, current, _bounds);
				if (loc == null){
					continue;
				}
				canvas.save();
				// Identity matrix so text is drawn in screen pixels at a fixed size; restore
				// brings back the map transform.
				canvas.setMatrix(null);
				canvas.drawText(current.getName(), loc.x, loc.y, _stopNameOutline);
				canvas.drawText(current.getName(), loc.x, loc.y, _stopName);				
				canvas.restore();
			}
		}
	}
	
	@Override
	public int hitCheck(float x, float y, IMapViewPort viewport){
		System.out.println("HERE");
		if (_bounds != null && _bounds.size() > 0){
			y = y + _bounds.get(0).bounds.height();
			int intX = (int)x;
			int intY = (int)y;
			for (Iterator<HitTestBounds> i = _bounds.iterator(); i.hasNext();){
				HitTestBounds bnds = i.next();
				// Copies the stored rectangle so growing it by 10 pixels on each side for an
				// easier hit leaves it intact.
				Rect bounds = new Rect(bnds.bounds);
				bounds.inset(-10, -10);
				if (bounds.contains(intX, intY)){
					System.out.println("hit!");
					PointF loc = viewport.getPoint(bnds.stop.getLatitude(), bnds.stop.getLongitude());
					System.out.println(loc + " from " + x + ", " + y);
					// Re-targets the tap to the stop's own screen point so StopsAdorner's
					// nearest-stop search finds it.
					return _stopsAdorner.hitCheck(loc.x, loc.y, viewport);
				}
			}
		}
		return super.hitCheck(x, y, viewport);
	}
	
	private PointF placeLabel(PointF pointLocation, SubwayStop stop, List<HitTestBounds> placedLabelBounds){
		Rect measurements = new Rect();
		String text = stop.getName();
		// Bounds are relative to the text origin on the baseline, so left and top are kept to undo
		// each trial move.
		_stopName.getTextBounds(text, 0,text.length(), measurements);
		int left = measurements.left, top = measurements.top;
		// There are 8 ways a label can be at a location: at the top, bottom, to 
		// the left, to the right, and 4 diagonally.
		for (int i=0;i<8;i++){
			// Position the label for this attempt
			PointF newLocation = getLocationForNthAttempt(measurements, i, pointLocation);
			measurements.offsetTo((int)newLocation.x, (int)newLocation.y);
			boolean collision = false;
			for (Iterator<HitTestBounds> it = placedLabelBounds.iterator(); it.hasNext();){
				if (Rect.intersects(it.next().bounds, measurements)){
					collision = true;
					break;
				}
			}
			if (!collision){
				// The same Rect is stored; it is not moved again because the method returns
				// straight away.
				placedLabelBounds.add(new HitTestBounds(measurements, stop));
				return newLocation;
			}
			measurements.offsetTo(left, top);
		}
		return null;
	}
	
	private PointF getLocationForNthAttempt(Rect text, int i, PointF location){
		// Attempt 0 keeps the stop point. With bounds left 0, right 80, top -15, bottom 4: case 1
		// shifts x by -80, case 3 shifts y by +15, case 4 shifts y by +5 since centerY is
		// (-15+4)/2 = -5.
		PointF returnLocation = new PointF(location.x, location.y);
		switch (i){
			case 1:{
				returnLocation.offset(-1 * (text.left + text.right), 0);
				break;
			}
			case 2:{
				returnLocation.offset(-1 * (text.left + text.right), -text.top);
				break;
			}
			case 3:{
				returnLocation.offset(0, -text.top);
				break;
			}
			case 4:{
				returnLocation.offset(0, -text.centerY());
				break;
			}
			case 5:{
				returnLocation.offset(-text.centerX(), 0);
				break;
			}
			case 6:{
				returnLocation.offset(-1 * (text.left + text.right), -text.centerY());
				break;
			}
			case 7:{
				returnLocation.offset(-text.centerX(), -text.top);
				break;
			}
		}
		return returnLocation;
	}
}
