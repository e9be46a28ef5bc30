/*
 * Turns GTFS shape rows into a merged file of route polylines. dataRead writes each shape's points
 * to its own cache file and records, from trip rows, which route id each shape belongs to.
 * dataFinished flushes the last shape, rewrites every cache file as a sorted list of undirected
 * segments tagged with a route, and returns a ShapesFinisher. Running that finisher merges the
 * segment files with FileMergeSort, indexes segments by endpoint, chains connected segments that
 * carry the same route list, and writes each chain to the output shapes file. The finisher reads
 * directories and maps filled by the earlier calls, so it must run after dataFinished.
 */
package com.fendara.maps.file;

import android.graphics.PointF;

import com.fendara.mta.schedule.GTFSItem;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ShapesFileResponder extends GTFSDataResponder
{

  /**
   * Static, so it is built once and shared by every instance.
   */
  private static String[] _filesToMonitor;
  private short _currentShape;
  private List<PointF> _points;
  private File _directory, _outputDirectory;
  private HashMap<Short, Byte> _shapeRouteMap;

  @Override
  public String[] filesToMonitor()
  {
    if (_filesToMonitor == null)
      _filesToMonitor = new String[] { "trips", "routes", "shapes" };
    return _filesToMonitor;
  }

  @Override
  public void initialize(File gtfsCacheDirectory, File outputDirectory)
  {
    _directory = new File(gtfsCacheDirectory, "shapes");
    _directory.mkdir();
    _outputDirectory = outputDirectory;
    // -1 means no shape is in progress yet, so the first shape row starts a new shape.
    _currentShape = -1;
    _points = new ArrayList<PointF>();
    _shapeRouteMap = new HashMap<Short, Byte>();
  }

  @Override
  public void dataRead(String filename, GTFSItem info, GTFSDataProcessor processor)
  {
    if (filename.startsWith("shapes"))
    {
      short shapeId = processor.getShapeId(info.getValue("shape_id"));
      // Points are gathered per run of consecutive rows with the same shape id, and a run is
      // written out only when a different id arrives.
      if (_currentShape != shapeId)
      {
        // A new shape begins: flush the points collected for the previous one
        if (_points.size() > 0)
        {
          try
          {
            // Record layout: a short point count, then one longitude and latitude float pair per
            // point, 2 + 8n bytes, so three points take 26 bytes.
            RandomAccessFile shapeOutFile = new RandomAccessFile(new File(_directory, "shape_" + _currentShape), "rw");
            shapeOutFile.writeShort(_points.size());
            for (PointF point : _points)
            {
              shapeOutFile.writeFloat(point.x);
              shapeOutFile.writeFloat(point.y);
            }
            shapeOutFile.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
          _points.clear();
        }
        _currentShape = shapeId;
      }
      // x holds longitude and y latitude; PointComparator orders on y first.
      float x = Float.parseFloat(info.getValue("shape_pt_lon"));
      float y = Float.parseFloat(info.getValue("shape_pt_lat"));
      _points.add(new PointF(x, y));
    }
    else if (filename.startsWith("trips"))
    {
      byte routeId = processor.getRouteId(info.getValue("route_id"));
      String shape = info.getValue("shape_id");
      short shapeId;
      // A blank shape_id becomes -1, which the check below skips, so such trips add no mapping.
      if (shape.trim().length() == 0)
        shapeId = -1;
      else
        shapeId = processor.getShapeId(shape);
      // Only the first trip seen for a shape sets its route; later trips that name another route
      // for the same shape are ignored.
      if (!_shapeRouteMap.containsKey(shapeId) && shapeId != -1)
        _shapeRouteMap.put(shapeId, routeId);
    }
  }

  @Override
  public Runnable dataFinished(GTFSDataProcessor processor)
  {
    // The last shape has no following shape row to trigger its write, so it is flushed here.
    if (_points.size() > 0)
    {
      try
      {
        RandomAccessFile shapeOutFile = new RandomAccessFile(new File(_directory, "shape_" + _currentShape), "rw");
        shapeOutFile.writeShort(_points.size());
        for (PointF point : _points)
        {
          shapeOutFile.writeFloat(point.x);
          shapeOutFile.writeFloat(point.y);
        }
        shapeOutFile.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      _points.clear();
    }
    try
    {
      // The cache files must hold sorted segments before the returned finisher merges them.
      convertFilesToSegments(processor);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return new ShapesFinisher();
  }

  // Orders points by latitude, then longitude; nearly equal points compare as equal
  static Comparator<PointF> PointComparator = new Comparator<PointF>()
  {
    @Override
    public int compare(PointF lhs, PointF rhs)
    {
      // Both coordinates must differ by under 0.00001 to count as equal: (1.000004, 2) and (1, 2)
      // compare as 0, while (1.00002, 2) sorts after (1, 2).
      if (Math.abs(lhs.y - rhs.y) < 0.00001 && Math.abs(lhs.x - rhs.x) < 0.00001)
        return 0;
      if (lhs.y < rhs.y)
        return -1;
      if (lhs.y > rhs.y)
        return 1;
      if (lhs.x < rhs.x)
        return -1;
      if (lhs.x > rhs.x)
        return 1;
      return 0;
    }
  };

  /**
   * An undirected piece of a shape plus the route ids that use it; visited marks segments already
   * placed in a chain.
   */
  class LineSegment implements Comparable<LineSegment>, FileMergeSort.IFileItem
  {
    PointF start, end;
    List<Byte> routes;
    boolean visited = false;

    public LineSegment(PointF start, PointF end)
    {
      // Endpoints are stored in comparator order so the same stretch drawn in either direction
      // gives equal segments: from (5, 2) to (1, 1) is stored as start (1, 1), end (5, 2), since
      // latitude 1 is lower.
      if (PointComparator.compare(start, end) < 0)
      {
        this.start = start;
        this.end = end;
      }
      else
      {
        this.start = end;
        this.end = start;
      }
      routes = new ArrayList<Byte>();
    }

    public LineSegment(PointF start, PointF end, byte routeId)
    {
      if (PointComparator.compare(start, end) < 0)
      {
        this.start = start;
        this.end = end;
      }
      else
      {
        this.start = end;
        this.end = start;
      }
      routes = new ArrayList<Byte>();
      routes.add(routeId);
    }

    @Override
    public int compareTo(LineSegment another)
    {
      // Orders by start point, then by end point; equal segments cover the same stretch.
      int comp = PointComparator.compare(start, another.start);
      if (comp == 0)
        comp = PointComparator.compare(end, another.end);
      return comp;
    }

    @Override
    public int compare(FileMergeSort.IFileItem i)
    {
      LineSegment other = (LineSegment)i;
      return compareTo(other);
    }

    @Override
    public void writeToFile(RandomAccessFile file)
    {
      try
      {
        file.writeFloat(start.x);
        file.writeFloat(start.y);
        file.writeFloat(end.x);
        file.writeFloat(end.y);
        // Each record is 16 bytes of coordinates, a route count byte and one byte per route, so a
        // segment with two routes takes 19 bytes.
        file.writeByte(routes.size());
        for (byte route : routes)
          file.writeByte(route);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    @Override
    public boolean tryMerge(FileMergeSort.IFileItem another)
    {
      // Combines an equal segment into this one by adding any of its route ids not already
      // present, and reports success.
      LineSegment s = (LineSegment)another;
      for (byte route : s.routes)
        if (!routes.contains(route))
          routes.add(route);
      return true;
    }
  }

  private void convertFilesToSegments(GTFSDataProcessor processor) throws IOException
  {
    int count = 0;
    // Each cache file holds one shape written by dataRead.
    for (File shape : _directory.listFiles())
    {
      RandomAccessFile original = new RandomAccessFile(shape, "rw");
      short size = original.readShort();

      ArrayList<LineSegment> segments = new ArrayList<LineSegment>();
      // The first point is read ahead of the loop; r and s then slide along so each pair of
      // neighbouring points forms a segment.
      PointF r, s = new PointF(original.readFloat(), original.readFloat());
      // The name is "shape_" plus the id, so substring(6) leaves the digits: "shape_12" gives 12.
      short shapeId = Short.parseShort(shape.getName().substring(6));

      byte route;
      // A shape no trip referenced takes its route from its name's text before the first dot.
      if (!_shapeRouteMap.containsKey(shapeId))
      {
        String shapeName = processor.getShapeName(shapeId);
        String[] shapeNameSplits = shapeName.split("\\.");
        if (shapeNameSplits.length > 0)
          route = processor.getRouteId(shapeNameSplits[0]);
        else
        {
          // When the name gives no route, the file is deleted and the loop moves on to the next
          // shape.
          System.out.println("Deleted: " + shape.getName() + " " + shapeName);
          original.close();
          shape.delete();
          if (shape.exists())
            System.out.println("Wrong!");
          continue;
        }
      }
      else
        route = _shapeRouteMap.get(shapeId);
      
      // A shape of n points yields n - 1 segments.
      for (int ii = 1; ii < size; ++ii)
      {
        r = s;
        s = new PointF(original.readFloat(), original.readFloat());
        ++count;
        segments.add(new LineSegment(r, s, route));
      }
      // Sorts by start point then end point, the same order compare() reports to the merge.
      Collections.sort(segments);

      // Overwrite the point list with the sorted segments
      original.seek(0);
      for (LineSegment i : segments)
        i.writeToFile(original);

      original.close();

      // count adds up over all files, so each line shows the running total so far.
      System.out.println("Original segments: " + count);
    }
  }

  /**
   * Runs after dataFinished: merges the sorted segment files, then joins segments into polylines
   * written to the output directory.
   */
  class ShapesFinisher implements FileMergeSort.IFileItemWrittenResponder, FileMergeSort.IFileItemReader, Runnable
  {
    @Override
    public void fileStarted(RandomAccessFile file)
    {
    }

    private TreeMap<PointF, List<LineSegment>> _segmentMap;
    private List<LineSegment> _segments;

    @Override
    public void run()
    {
      FileMergeSort sorter = new FileMergeSort();
      sorter.initialize(_directory, "shape", this, this);
      // A null result leaves no merged file, so nothing is written.
      File output = sorter.merge();
      if (output == null) {
        return;
      }

      // Keyed with PointComparator, so endpoints within the tolerance share one list.
      _segmentMap = new TreeMap<PointF, List<LineSegment>>(PointComparator);
      _segments = new ArrayList<LineSegment>();
      try
      {
        RandomAccessFile shapes = new RandomAccessFile(output, "rw");
        LineSegment segment = readFromFile(shapes);
        while (segment != null)
        {
          _segments.add(segment);
          // Each segment is indexed under both endpoints so a walk can continue from either end.
          addSegmentToMap(segment, segment.start);
          addSegmentToMap(segment, segment.end);
          segment = readFromFile(shapes);
        }
        shapes.close();

        RandomAccessFile finishedShapes = new RandomAccessFile(new File(_outputDirectory, "shapes"), "rw");
        int count = 0;
        System.out.println("Reduced segments: " + _segments.size());
        // Segments already taken into an earlier chain are removed here without writing anything.
        while (_segments.size() > 0)
        {
          segment = _segments.remove(0);
          if (!segment.visited)
          {
            ++count;
            segment.visited = true;

            // Chain connected segments with the same routes in both directions
            List<LineSegment> allSegments = getLineStarts(segment);
            // getLineStarts lists the chain outward from segment's start, so reversing it puts the
            // far end first and segment last, just before the segments walked from its end.
            Collections.reverse(allSegments);
            allSegments.addAll(getLineEnds(segment));

            System.out.println(allSegments.size());

            // Output record: route count byte, route id bytes, a short point count, then longitude
            // and latitude float pairs.
            finishedShapes.writeByte(segment.routes.size());
            for (byte route : segment.routes)
              finishedShapes.writeByte(route);
            // n chained segments share endpoints, so they give n + 1 points.
            finishedShapes.writeShort(allSegments.size() + 1);

            sortSegments(allSegments);
            for (LineSegment s : allSegments)
            {
              finishedShapes.writeFloat(s.start.x);
              finishedShapes.writeFloat(s.start.y);
            }

            // The start points cover all but the final point, which is the last segment's end.
            LineSegment last = allSegments.get(allSegments.size() - 1);

            finishedShapes.writeFloat(last.end.x);
            finishedShapes.writeFloat(last.end.y);
          }
        }
        System.out.println("Final count: " + count);
        finishedShapes.close();
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    // Orients the segments so that each one starts where the previous one ends
    private void sortSegments(List<LineSegment> allSegments)
    {
      // A single segment keeps its stored direction.
      if (allSegments.size() >= 2)
      {
        LineSegment last = allSegments.get(0);
        LineSegment segment = allSegments.get(1);

        // If the first segment's start touches the second, it is flipped so its end leads into the
        // chain.
        if (PointComparator.compare(last.start, segment.start) == 0 ||
            PointComparator.compare(last.start, segment.end) == 0)
        {
          swapPoints(last);
        }

        for (int ii = 1; ii < allSegments.size(); ++ii)
        {
          segment = allSegments.get(ii);

          // When two neighbours meet end to end, the later one is flipped so it starts where the
          // previous one ends.
          if (PointComparator.compare(last.end, segment.end) == 0)
          {
            swapPoints(segment);
          }

          last = segment;
        }
      }
    }

    private void swapPoints(LineSegment segment)
    {
      PointF temp = segment.start;
      segment.start = segment.end;
      segment.end = temp;
    }

    private void addSegmentToMap(LineSegment segment, PointF point)
    {
      List<LineSegment> segments = _segmentMap.get(point);
      if (segments == null)
      {
        segments = new ArrayList<LineSegment>();
        _segmentMap.put(point, segments);
      }
      // Prints endpoints shared by more than ten segments.
      if (segments.size() > 10)
        System.out.println(point);
      segments.add(segment);
    }

    /**
     * Walks from initial's start through segments with identical route lists, marking each
     * visited; the result begins with initial and ends with the farthest segment reached.
     */
    private List<LineSegment> getLineStarts(LineSegment initial)
    {
      List<LineSegment> segments = new ArrayList<LineSegment>();
      segments.add(initial);

      List<LineSegment> connectedLines = _segmentMap.get(initial.start);
      LineSegment segment = getNext(initial, connectedLines);
      PointF lastPoint = initial.start;
      while (segment != null && !segment.visited)
      {
        segment.visited = true;
        segments.add(segment);
        PointF thisPoint = segment.start;
        // Moves on to the endpoint of the new segment that was not the one just reached.
        if (PointComparator.compare(lastPoint, thisPoint) == 0)
          thisPoint = segment.end;
        lastPoint = thisPoint;

        connectedLines = _segmentMap.get(thisPoint);
        segment = getNext(segment, connectedLines);
      }

      return segments;
    }

    /**
     * Mirrors getLineStarts from initial's end, but leaves initial out of the result.
     */
    private List<LineSegment> getLineEnds(LineSegment initial)
    {
      List<LineSegment> segments = new ArrayList<LineSegment>();
      List<LineSegment> connectedLines = _segmentMap.get(initial.end);
      LineSegment segment = getNext(initial, connectedLines);
      PointF lastPoint = initial.end;
      while (segment != null && !segment.visited)
      {
        segment.visited = true;
        segments.add(segment);
        PointF thisPoint = segment.end;
        if (PointComparator.compare(lastPoint, thisPoint) == 0)
          thisPoint = segment.start;
        lastPoint = thisPoint;

        connectedLines = _segmentMap.get(thisPoint);
        segment = getNext(segment, connectedLines);
      }

      return segments;
    }

    /**
     * Returns the first other segment at the point with an identical route list, even one already
     * visited; callers stop their walk on a visited segment.
     */
    private LineSegment getNext(LineSegment segment, List<LineSegment> connectedLines)
    {
      if (connectedLines != null)
      {
        for (LineSegment s : connectedLines)
          if (segment != s && sameRoutes(segment, s))
            return s;
        return null;
      }
      System.out.println(segment.start + " " + segment.end);
      return null;
    }

    /**
     * Compares route lists in order, which works because readFromFile sorts them; [1, 3] and [1,
     * 3] match, while [1] and [1, 3] do not.
     */
    private boolean sameRoutes(LineSegment segment1, LineSegment segment2)
    {
      if (segment1.routes.size() == segment2.routes.size())
      {
        int index = 0;
        for (byte route : segment1.routes)
          if (route != segment2.routes.get(index++))
            return false;
        return true;
      }
      return false;
    }

    @Override
    public void written(FileMergeSort.IFileItem item, RandomAccessFile file)
    {
    }

    @Override
    public boolean onlyOnFinal()
    {
      return true;
    }

    @Override
    public FileMergeSort.IFileItem getNextItem(RandomAccessFile file)
    {
      return readFromFile(file);
    }

    /**
     * Reads one segment record in the layout writeToFile produces, or returns null at end of file
     * or on a read error.
     */
    private LineSegment readFromFile(RandomAccessFile file)
    {
      try
      {
        PointF start = new PointF(file.readFloat(), file.readFloat());
        PointF end = new PointF(file.readFloat(), file.readFloat());
        LineSegment segment = new LineSegment(start, end);
        byte rcount = file.readByte();
        for (int ii = 0; ii < rcount; ++ii)
        {
          byte r = file.readByte();
          segment.routes.add(r);
        }
        // Sorted route ids let sameRoutes compare lists position by position.
        Collections.sort(segment.routes);
        return segment;
      }
      catch (EOFException e)
      {
        // end of file: no more segments
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      return null;
    }
  }
}
