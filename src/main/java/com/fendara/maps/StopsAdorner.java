/*
 * Draws every subway stop as a ring and lets the user pick a begin and an end stop by tapping.
 * chooseBegin or chooseEnd arms one choosing mode; the next hitCheck or choose fills that slot,
 * updates its TextView and disarms it, while selectEndPoint fills the first empty slot or clears a
 * slot tapped again.
 */
package com.fendara.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.widget.TextView;

import java.util.Iterator;

public class StopsAdorner extends TransitMapAdorner implements EndPointChooser {

	private static MapLength _stopSize = new MapLength(3f, .001f, .00001f, .1f, false);
	private static MapLength _stopOutlineSize = new MapLength(4f, .001f, .00001f, .15f, false);
	private static MapLength _selectedStopSize = new MapLength(7f, .001f, .00001f, .1f, false);
	private static MapLength _selectedStopOutlineSize = new MapLength(8f, .001f, .00001f, .15f, false);
	private SubwayStops _stops; 
	private Paint _foreground;
	private Paint _outline;
	private Paint _stopNameOutline;
	private Paint _stopName;
	private Paint _beginColor;
	private Paint _endColor;
	/**
	 * Chosen stops, either may be null; _beginChoose and _endChoose record which slot the next
	 * pick fills, and chooseBegin and chooseEnd keep at most one set.
	 */
	private SubwayStop _startStop;
	private SubwayStop _endStop;
	private boolean _beginChoose;
	private boolean _endChoose;
	/**
	 * Labels for the chosen stops; null with the one-argument constructor, so picking needs the
	 * three-argument one.
	 */
	private TextView _begin;
	private TextView _end;
	
	public StopsAdorner(SubwayStops stops, TextView begin, TextView end){
		this(stops);
		_begin = begin;
		_end = end;
	}
	
	public StopsAdorner(SubwayStops stops){
		_stops = stops;
		_foreground = new Paint();
		_foreground.setColor(0xFF33B5E5);
		_foreground.setAntiAlias(true);
		_outline = new Paint();
		_outline.setColor(Color.BLACK);
		_outline.setAntiAlias(true); 
		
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
		
		_beginColor = new Paint();
		_beginColor.setColor(0xFF99CC00);
		_beginColor.setAntiAlias(true);
		
		_endColor = new Paint();
		_endColor.setColor(0xFFFF4444);
		_endColor.setAntiAlias(true);
		
	}
	
	@Override
	public void draw(Canvas canvas, IMapViewPort viewport) {
		Iterator<SubwayStop> i = _stops.getStopIterator();
		float stopSize = _stopSize.getLength(viewport);
		float stopOutlineSize = _stopOutlineSize.getLength(viewport);
		for(;i.hasNext();){
			SubwayStop stop = i.next();
			// Canvas is in map coordinates, longitude as x and latitude as y; the larger black
			// circle goes first so the fill leaves a ring.
			canvas.drawCircle(stop.getLongitude(), stop.getLatitude(), stopOutlineSize, _outline);
			canvas.drawCircle(stop.getLongitude(), stop.getLatitude(), stopSize, _foreground);
		}
		// Chosen stops are drawn after the loop, larger, so they sit above the ordinary stops.
		stopSize = _selectedStopSize.getLength(viewport);
		stopOutlineSize = _selectedStopOutlineSize.getLength(viewport);
		if (_startStop != null){
			canvas.drawCircle(_startStop.getLongitude(), _startStop.getLatitude(), stopOutlineSize, _outline);
			canvas.drawCircle(_startStop.getLongitude(), _startStop.getLatitude(), stopSize, _beginColor);
		}
		if (_endStop != null){
			canvas.drawCircle(_endStop.getLongitude(), _endStop.getLatitude(), stopOutlineSize, _outline);
			canvas.drawCircle(_endStop.getLongitude(), _endStop.getLatitude(), stopSize, _endColor);
		}
	}
	
	@Override
	public int hitCheck(float x, float y, IMapViewPort viewport){
		Iterator<SubwayStop> i = _stops.getStopIterator();
		PointF check = viewport.getCoordinate(x,y);
		// Search radius is 40 pixels in map units; only a stop strictly nearer wins, and the
		// nearest one is kept.
		float closest = viewport.scaleFromPixel(40);
		SubwayStop stop = null;
		for(;i.hasNext();){
			SubwayStop sstop = i.next();
			float dist = MapMath.getDistanceReal(check.x, check.y, sstop.getLongitude(), sstop.getLatitude());
			if (dist < closest){
				closest = dist;
				stop = sstop;
			}
		}
		// Returns -1 when no stop is in range; a hit outside choosing mode returns the id without
		// changing selection.
		short stopId = -1;
		if (stop != null){
			stopId = stop.getId();
			if (_beginChoose){
				_startStop = stop;
				_begin.setText(_startStop.getName());
				_begin.setBackgroundColor(0xFFBBBBBB);
				_beginChoose = false;
			} else if (_endChoose) {
				_endStop = stop;
				_end.setText(_endStop.getName());
				_end.setBackgroundColor(0xFFBBBBBB);
				_endChoose = false;
			}
		}
		return stopId;
	}
	
	/**
	 * Same nearest-stop search as hitCheck, with the radius in map units given by the caller; null
	 * if none is strictly inside.
	 */
	private SubwayStop checkPoint(PointF check, float radius){
		Iterator<SubwayStop> i = _stops.getStopIterator();
		float closest =radius;
		SubwayStop stop = null;
		for(;i.hasNext();){
			SubwayStop sstop = i.next();
			float dist = MapMath.getDistanceReal(check.x, check.y, sstop.getLongitude(), sstop.getLatitude());
			if (dist < closest){
				closest = dist;
				stop = sstop;
			}
		}
		return stop;
	}
	
	/**
	 * Fills whichever slot is armed and disarms it; a null stop or no armed mode changes nothing.
	 */
	public void choose(SubwayStop stop){
		if (stop != null){
			if (_beginChoose){
				_startStop = stop;
				_begin.setText(_startStop.getName());
				_begin.setBackgroundColor(0xFFBBBBBB);
				_beginChoose = false;
			} else if (_endChoose) {
				_endStop = stop;
				_end.setText(_endStop.getName());
				_end.setBackgroundColor(0xFFBBBBBB);
				_endChoose = false;
			}
		}
	}

	@Override
	public void selectEndPoint(PointF check, float radius){
		SubwayStop stop = checkPoint(check, radius);
		System.out.println("Selected: " + stop);
		// If it's already an endpoint, unselect it.
		if (_startStop == stop){
			_startStop = null;
			_begin.setText("Begin...");
			_begin.setBackgroundColor(0xFFBBBBBB);
			
		} else if (_endStop == stop){
			_endStop = null;
			_end.setText("End...");
			_end.setBackgroundColor(0xFFBBBBBB);
		} else {
			// Arms the mode only around choose so the pick goes to the first empty slot; with both
			// set, a new stop is ignored.
			if (_startStop == null){
				_beginChoose = true;
				choose(stop);
				_beginChoose = false;
			} else if (_endStop == null) {
				_endChoose = true;
				choose(stop);
				_endChoose = false;
			}
		}
	}

	
	
	/**
	 * Also disarms the end mode and greys its label, so only one slot waits for a pick.
	 */
	public void chooseBegin(){
		_beginChoose = true;
		_begin.setBackgroundColor(0xFF99CC00);
		_end.setBackgroundColor(0xFFBBBBBB);
		_endChoose = false;
	}
	
	public void chooseEnd(){
		_endChoose = true;
		_end.setBackgroundColor(0xFFFF4444);
		_begin.setBackgroundColor(0xFFBBBBBB);
		_beginChoose = false;
	}
	
	public SubwayStop getBegin(){
		return _startStop;
	}
	
	public SubwayStop getEnd(){
		return _endStop;
	}
}
