/*
 * Converts between map coordinates and pixels, tests visibility, scales pixel sizes to map units,
 * and transforms a canvas to match.
 */
package com.fendara.maps;

import android.graphics.Canvas;
import android.graphics.PointF;

public interface IMapViewPort {
	public float scaleFromPixel(float pixel);
	public boolean onScreen(float latitude, float longitude);
	public PointF getCoordinate(float x, float y);
	public PointF getPoint(float latitude, float longitude);
	public void applyViewPortToCanvas(Canvas canvas);
}
