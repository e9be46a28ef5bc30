/*
 * Holds a subway stop and, in draw, converts 3 and 4 pixel radii into map units through the
 * viewport.
 */
package com.fendara.maps;

import android.graphics.Canvas;

public class EndPointAdorner extends TransitMapAdorner {
	private SubwayStop _stop;

	public EndPointAdorner(SubwayStop stop) {
		this._stop = stop;
	}

	public void draw(Canvas canvas, IMapViewPort viewPort) {
		float innerRadius = Math.abs(viewPort.scaleFromPixel(3.0f));
		float outerRadius = Math.abs(viewPort.scaleFromPixel(4.0f));
	}
}
