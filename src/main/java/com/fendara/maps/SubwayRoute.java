/*
 * Builds one route's stroke paint and polyline path, reading the path's points from a file
 * position given by the caller.
 */
package com.fendara.maps;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SubwayRoute {

	private byte _id;
	private Paint _color;
	private Path _path;
	private String _name;
	private PointF[] _points;
	
	/**
	 * A negative pointer leaves the path null; otherwise the file pointer ends after the shape, so
	 * callers must seek back.
	 */
	public static SubwayRoute loadFromFile(RandomAccessFile input, int pointer, byte id, int color, String name) throws IOException{
		SubwayRoute route = new SubwayRoute();
		route._id = id;
		route._name = name;
		route._color = new Paint();
		route._color.setColor(color);
		// Forces full opacity whatever alpha the color carries.
		route._color.setAlpha(255);
		route._color.setStyle(Paint.Style.STROKE);
		route._color.setAntiAlias(true);
		if (pointer >= 0){
			input.seek(pointer);
			PointF[] points = loadShape(input);
			Path path = new Path();
			// Points are joined in file order into one open polyline starting at the first point.
			path.moveTo(points[0].x, points[0].y);
			for (int i=1;i<points.length;i++){
				path.lineTo(points[i].x, points[i].y);
			}
			route._path = path;
		}
		
		return route;
	}
	
	/* Structure of a 'shape'
	 * short noPoints
	 * for each noPoints:
	 * 		float x
	 * 		float y
	 */
	private static PointF[] loadShape(RandomAccessFile input) throws IOException{
		// Values are big-endian; e.g. 3 points take 2 + 3*8 = 26 bytes.
		short noPoints = input.readShort();
		PointF[] points = new PointF[noPoints];
		for(int i=0;i<noPoints;i++){
			float x = input.readFloat();
			float y = input.readFloat();
			points[i] = new PointF(x, y);
		}
		return points;
	}
	
	public byte getId(){
		return _id;
	}
	
	public Paint getColor(){
		return _color;
	}
	
	public Path getPath(){
		return _path;
	}
	
	public String getName(){
		return _name;
	}
}
