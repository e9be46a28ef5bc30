/*
 * Static geometry helpers: degree-to-radian conversion, a flat-earth distance approximation, and
 * 2D vector operations that build perpendicular offsets along shapes.
 */
package com.fendara.maps;

import android.graphics.PointF;
import android.util.FloatMath;

public class MapMath {
	/**
	 * Earth radius in miles, so getDistance returns miles when given radians.
	 */
	public static float EarthRadius = 3959;
	public static float NewYorkLatitude = toRadians(40.7142f);
	public static float CosNewYorkLatitude = FloatMath.cos(NewYorkLatitude);
	public static float fPI = (float)Math.PI;
	
	public static float toRadians(float deg) {
		return fPI * deg / 180.0f;
	}
	
	public static float getX(float lon) {
		// Scales longitude by the cosine of the fixed latitude so an x unit covers about the same
		// ground as a latitude unit.
		return CosNewYorkLatitude * lon;
	}
	
	public static float getDistance(float lon1, float lat1, float lon2, float lat2) {
		// Equirectangular approximation: the longitude difference shrinks by the cosine of the
		// mean latitude, in radians.
		float x = (lon2 - lon1) * FloatMath.cos((lat1 + lat2) / 2);
		float y = (lat2 - lat1);

		return FloatMath.sqrt(x * x + y * y) * EarthRadius;
	}
	
	public static float getDistanceReal(float lon1, float lat1, float lon2, float lat2) {
		return (float)Math.sqrt(Math.pow(lon2 - lon1, 2) + Math.pow(lat2 - lat1, 2));
	}
	
	public static PointF toUnitVector(PointF vector) {
		float magnitude = vector.length();
		
		// A zero-length vector yields NaN components, which MapShape tests for.
		return new PointF(vector.x / magnitude, vector.y / magnitude);
	}
	
	public static float dotProduct(PointF a, PointF b) {
		return a.x * b.x + a.y * b.y;
	}
	
	public static PointF findSlope(PointF startPoint, PointF endPoint) {
		PointF midSlope = new PointF(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
		
		return MapMath.toUnitVector(midSlope);
	}
	
	public static PointF findPerpSlope(PointF prevPoint, PointF currPoint) {
		float slope = MapMath.findSlopeOfPerpendicularLine(prevPoint, currPoint);
		
		return MapMath.findUnitVectorOfSlope(slope);
	}
	
	/**
	 * Slope is dy/dx; returns the unit vector along (1, slope), e.g. slope 1 gives (0.707, 0.707),
	 * or straight down or up for infinite slopes.
	 */
	public static PointF findUnitVectorOfSlope(float slope) {
		PointF toReturn;
		if (slope == Float.NEGATIVE_INFINITY) {
			toReturn = new PointF(0f, -1f);
		}
		else if (slope == Float.POSITIVE_INFINITY) {
			toReturn = new PointF(0f, 1f);
		}
		else {
			float magnitude = FloatMath.sqrt((slope * slope) + 1);
			toReturn = new PointF(1 / magnitude, slope / magnitude);
		}
		
		return toReturn;
	}
	
	public static float findSlopeOfPerpendicularLine(PointF startPoint, PointF endPoint) {
		// Negative reciprocal of the segment slope; equal y values give an infinity, or NaN if the
		// points coincide.
		return -(startPoint.x - endPoint.x) / (startPoint.y - endPoint.y);
	}
}
