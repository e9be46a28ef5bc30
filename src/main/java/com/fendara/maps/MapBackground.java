/*
 * Reads filled land polygons from a binary file and paints them white onto a canvas; load must
 * succeed before draw, which iterates the list that load builds.
 */
package com.fendara.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class MapBackground {
	private File _mapFile;
	private List<Path> _paths;
	private Paint _pathPaint;

	public MapBackground(File mapFile) {
		_mapFile = mapFile;

		_pathPaint = new Paint();
		_pathPaint.setARGB(255, 255, 255, 255);
		_pathPaint.setStyle(Paint.Style.FILL);
	}

	public void load() throws IOException {
		try (RandomAccessFile input = new RandomAccessFile(_mapFile, "rw")) {
			// Format: an int path count, then for each path an int point count and that many float
			// x,y pairs, big-endian.
			int pathCount = input.readInt();
			_paths = new ArrayList<Path>();
			for (int i = 0; i < pathCount; i++) {
				int pointCount = input.readInt();

				Path newPath = new Path();
				// Even-odd filling lets an inner ring cut a hole.
				newPath.setFillType(Path.FillType.EVEN_ODD);

				float x = input.readFloat();
				float y = input.readFloat();

				newPath.moveTo(x, y);

				// The first pair feeds moveTo, so a count of zero or less still reads that one
				// pair.
				for (int j = 1; j < pointCount; j++) {
					x = input.readFloat();
					y = input.readFloat();
					newPath.lineTo(x, y);
				}

				newPath.close();

				_paths.add(newPath);
			}
		}
	}

	public void draw(Canvas c) {
		for (Path path : _paths) {
			c.drawPath(path, _pathPaint);
		}
	}
}
