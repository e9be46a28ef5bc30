/*
 * Reads polyline records in the layout ShapesFileResponder's finisher writes and turns each into
 * MapShape objects, looking up route ids through MapData's subway routes. Long records are cut
 * into pieces of about 51 points; getNext returns the last piece at once and hands out the queued
 * earlier pieces on the following calls before reading another record. It returns null once the
 * input ends.
 */
package com.fendara.maps.file;

import android.graphics.PointF;

import com.fendara.maps.MapData;
import com.fendara.maps.MapShape;
import com.fendara.maps.SubwayRoute;
import com.fendara.maps.SubwayRoutes;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ShapesReader
{
  private DataInput _input;
  
  public ShapesReader(DataInput input)
  {
    _input = input;
  }
  
  /**
   * Pieces of a split record still waiting to be returned.
   */
  private Queue<MapShape> _tempShapes = new LinkedList<MapShape>();
  /**
   * Static, so the running point total is shared by every reader.
   */
  private static int _pointCount = 0;

  public MapShape getNext()
  {
    if (!_tempShapes.isEmpty())
      return _tempShapes.poll();
    
    try
    {
      byte routeCount = _input.readByte();
      List<SubwayRoute> routes = new ArrayList<SubwayRoute>(routeCount);
      SubwayRoutes subwayRoutes = MapData.getInstance().getSubwayRoutes();
      for (int ii = 0; ii < routeCount; ++ii)
      {
        byte routeId = _input.readByte();
        SubwayRoute route = subwayRoutes.getRoute(routeId);
        routes.add(route);
      }

      short size = _input.readShort();
      List<PointF> points = new ArrayList<PointF>(size);
      _pointCount += size;
      System.out.println("Points so far: " + _pointCount + " color " + Integer.toHexString(routes.get(0).getColor().getColor()));

      // NaN never equals a read value, so the first point is always kept.
      PointF last = new PointF(Float.NaN, Float.NaN);

      for (int ii = 0; ii < size; ++ii)
      {
        float x = _input.readFloat();
        float y = _input.readFloat();

        // Skip consecutive duplicate points
        if (last.x != x || last.y != y)
        {
          last = new PointF(x, y);
          points.add(last);

          // Split long shapes into pieces, queueing the finished piece
          if (points.size() > 50 && ii < size - 1)
          {
            _tempShapes.add(new MapShape(routes, points));
            // Each piece gets its own copy of the route list.
            routes = new ArrayList<SubwayRoute>(routes);
            points = new ArrayList<PointF>();
            points.add(new PointF(x, y));
          }
        }
      }

      return new MapShape(routes, points);
    }
    catch (EOFException e)
    {
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
