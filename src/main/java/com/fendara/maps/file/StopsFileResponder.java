/*
 * Collects per-stop arrival lists from GTFS rows passed in by a GTFSDataProcessor and writes them
 * to a binary "stops" file. Rows from stops register parent stations and map child stop ids to
 * their parent's number. Rows from trips record each trip's route. Rows from stop_times append
 * entries to in-memory stop records, which are flushed to stop_N chunk files. The stops and trips
 * rows must arrive before the stop_times rows that use them. dataFinished flushes the last chunk
 * and returns a DataFinisher, which merge-sorts the chunks, combines the records of the same stop,
 * and writes a header with one offset per stop id.
 */
package com.fendara.maps.file;

import com.fendara.mta.alerts.TransitTime;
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
import java.util.List;

public class StopsFileResponder extends GTFSDataResponder
{
    /**
     * Static data for each parent stop, keyed by its number. It also gives the number of stop ids
     * the header has to cover.
     */
    private HashMap<Short, StopItem> _items;
    private HashMap<Short, Byte> _routes;
    /**
     * Stop records collected since the last chunk flush. A stop can appear in several chunks, and
     * the merge joins them.
     */
    private HashMap<Short, StopItem> _itemsToWrite;
    private File _directory;
    private int _initialFileSize;
    /**
     * Counts stop_times rows since the last flush, not distinct stops.
     */
    private int _stops;
    private int _currentFileNumber;
    private File _outputDirectory;
    
    public StopsFileResponder(int initialFileSize)
    {
        _initialFileSize = initialFileSize;
    }
    
    /**
     * Built lazily and shared by all instances.
     */
    private static String[] _filesToMonitor = null;
    @Override
    public String[] filesToMonitor()
    {
        if(_filesToMonitor == null)
        {
            _filesToMonitor = new String[] 
                    {
                       "trips",
                       "stops",
                       "stop_times"
                    };
        }
        return _filesToMonitor;
    }

    @Override
    public void initialize(File gtfsCacheDirectory, File outputDirectory)
    {
        // Must run before dataRead, because it creates the chunk directory and resets the maps and
        // counters.
        _directory = new File(gtfsCacheDirectory, "stops");
        _directory.mkdir();
        _items = new HashMap<Short, StopItem>();
        _itemsToWrite = new HashMap<Short, StopItem>();
        _routes = new HashMap<Short, Byte>();
        _stops = 0;
        _currentFileNumber = 1;
        
        _outputDirectory = outputDirectory;
    }

    @Override
    public void dataRead(String filename, GTFSItem item,
            GTFSDataProcessor processor)
    {
        if(filename.startsWith("stops"))
        {
            if(item.getValue("location_type").equals("1"))
            {
                // this is a parent stop
                short id = processor.getStopId(item.getValue("stop_id"));
                String name = item.getValue("stop_name");
                float lat = Float.parseFloat(item.getValue("stop_lat"));
                float lon = Float.parseFloat(item.getValue("stop_lon"));
                
                _items.put(id, new StopItem(id, name, lat, lon, new ArrayList<StopEntry>()));
            }
            else
            {
                // child, so get parent's id
                short id = processor.getStopId(item.getValue("parent_station"));
                processor.setStopId(item.getValue("stop_id"), id);
            }
        }
        else if(filename.startsWith("trips"))
        {
            short id = processor.getTripId(item.getValue("trip_id"));
            byte routeId = processor.getRouteId(item.getValue("route_id"));
            _routes.put(id, routeId);
        }
        else if(filename.startsWith("stop_times"))
        {
            _stops++;
            // This lookup resolves child stop ids to the parent's number, using the mapping set
            // above.
            short id = processor.getStopId(item.getValue("stop_id"));
            StopItem currentStop = _itemsToWrite.get(id);
            if(currentStop == null)
            {
                StopItem info = _items.get(id);
                currentStop = new StopItem(info._stopId, info._name, info._latitude, info._longitude, new ArrayList<StopEntry>());
                _itemsToWrite.put(id, currentStop);
            }
            StopEntry newEntry = new StopEntry();
            newEntry.tripId = processor.getTripId(item.getValue("trip_id"));
            // The value is unboxed to a byte, so the trip must already have been seen in trips.
            newEntry.routeId = _routes.get(newEntry.tripId);
            newEntry.time = TransitTime.getTimeFromString(item.getValue("arrival_time"));
            currentStop._entries.add(newEntry);
            // A flush happens when the count goes past the limit. With a limit of 1000, the 1001st
            // row triggers it, so each chunk holds 1001 rows. Records are written in HashMap
            // order.
            if(_stops > _initialFileSize)
            {
                _stops = 0;
                File newFile = new File(_directory, "stop_" + _currentFileNumber);
                try
                {
                    RandomAccessFile currentFile = new RandomAccessFile(newFile, "rw");
                    for(StopItem stop : _itemsToWrite.values())
                    {
                        stop.writeToFile(currentFile);
                    }
                    currentFile.close();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                _itemsToWrite.clear();
                _currentFileNumber++;
            }
        }
    }

    /**
     * Writes any records still held as a last chunk. The finisher's index gets one slot per parent
     * stop, which assumes the stop numbers run from 1 to that count.
     */
    @Override
    public Runnable dataFinished(GTFSDataProcessor processor)
    {
        if(_itemsToWrite.size() > 0)
        {
            File newFile = new File(_directory, "stop_" + _currentFileNumber);
            try
            {
                RandomAccessFile currentFile = new RandomAccessFile(newFile, "rw");
                for(StopItem cur : _itemsToWrite.values())
                {
                    cur.writeToFile(currentFile);
                }
                currentFile.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            _itemsToWrite.clear();
        }
        return new DataFinisher(_items.size(), this);
    }
    
    // Merges the stop files and writes the final output with its stop id index.
    class DataFinisher implements FileMergeSort.IFileItemWrittenResponder, FileMergeSort.IFileItemReader, Runnable
    {
        /**
         * The slot at index id - 1 holds the merged-file offset for stop id. A 0 means the stop
         * never reached the written callback.
         */
        private int[] _stopIdPointers;
        private StopsFileResponder _responder;
        private long _fileStart;
        
        public DataFinisher(int numberOfStops, StopsFileResponder responder)
        {
            _stopIdPointers = new int[numberOfStops];
            _responder = responder;
        }

        @Override
        public void run()
        {
            // The chunks are merged from the cache directory, with this object acting as both the
            // reader and the write listener.
            FileMergeSort sorter = new FileMergeSort();
            sorter.initialize(_responder._directory, "stop", this, this);
            File output = sorter.merge();
            if(output == null)
                return;
            try
            {
                RandomAccessFile file = new RandomAccessFile(output, "rw");
                // Goes back to the space that fileStarted reserved. The header is a short stop
                // count followed by one int offset per stop id.
                file.seek(_fileStart);
                file.writeShort(_stopIdPointers.length);
                short id = 1;
                for(int pointer : _stopIdPointers)
                {
                    // A stop that has no stop_times rows is written at the end of the file from
                    // its static record, with an empty list. Its slot then takes the old file
                    // length, and the seek back lets the header continue where it left off.
                    if(pointer == 0)
                    {
                        // stop wasn't in the merged file, so append it at the end
                        StopItem item = _items.get(id);
                        long currentPosition = file.getFilePointer();
                        long end = file.length();
                        file.seek(end);
                        item.writeToFile(file);
                        file.seek(currentPosition);
                        file.writeInt((int)end);
                    }
                    else
                        file.writeInt(pointer);
                    id++;
                }
                
                file.close();
                // Any earlier output is deleted first, and the merged file is then moved to
                // "stops" in the output directory.
                File finalOutput = new File(_responder._outputDirectory, "stops");
                if(finalOutput.exists())
                    finalOutput.delete();
                
                output.renameTo(finalOutput);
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

        /**
         * Reads one record in the StopItem.writeToFile layout: short id, float latitude, float
         * longitude, UTF name, short count, then short trip, short time and byte route for each
         * entry. It returns null at end of file, and also on any other IOException.
         */
        @Override
        public FileMergeSort.IFileItem getNextItem(RandomAccessFile file)
        {
            try
            {
                short stopId = file.readShort();
                float latitude = file.readFloat();
                float longitude = file.readFloat();
                String name = file.readUTF();
                short numEntries = file.readShort();
                List<StopEntry> entries = new ArrayList<StopEntry>();
                
                for(int i = 0; i < numEntries; i++)
                {
                    StopEntry entry = new StopEntry();
                    entry.tripId = file.readShort();
                    entry.time = new TransitTime(file.readShort());
                    entry.routeId = file.readByte();
                    entries.add(entry);
                }
                
                return new StopItem(stopId, name, latitude, longitude, entries);
            }
            catch (EOFException ex) { }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public boolean onlyOnFinal()
        {
            return true;
        }

        @Override
        public void written(FileMergeSort.IFileItem item, RandomAccessFile file)
        {
            StopItem stop = (StopItem)item;
            try
            {
                // Stop ids are 1-based, so stop 1 goes in slot 0.
                _stopIdPointers[stop.getStopId() - 1] = (int)file.getFilePointer();
            }
            catch (ArrayIndexOutOfBoundsException ex)
            {
                System.err.println(_stopIdPointers.length);
                System.err.println(stop.getStopId());
                System.err.println(stop._name);
                
                throw ex;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Reserves 4 bytes per stop plus 4 for the header. For example, 500 stops leave 2004 bytes
         * before the first record.
         */
        @Override
        public void fileStarted(RandomAccessFile file)
        {
            try
            {
                _fileStart = file.getFilePointer();
                long newPosition = _fileStart + _stopIdPointers.length * 4 + 4;
                file.seek(newPosition); // skip reference section for now
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
    }
    
    class StopItem implements FileMergeSort.IFileItem
    {
        private short _stopId;
        private String _name;
        private List<StopEntry> _entries;
        private float _latitude;
        private float _longitude;
        private StopEntryComparator _stopEntryComparator = new StopEntryComparator();
        
        public StopItem(short id, String name, float lat, float lon, List<StopEntry> entries)
        {
            _stopId = id;
            _name = name;
            _latitude = lat;
            _longitude = lon;
            _entries = entries;
        }
        /**
         * Returns the other item's id minus this one's. For example, this id 3 against 5 gives 2.
         * Any other item type gives -1.
         */
        @Override
        public int compare(FileMergeSort.IFileItem item)
        {
            int i;
            if(item instanceof StopItem)
            {
                StopItem stop = (StopItem)item;
                i = stop._stopId - _stopId;
            }
            else
            {
                i = -1;
            }
            return i;
        }
        
        @Override
        public void writeToFile(RandomAccessFile file)
        {
            try
            {
                file.writeShort(_stopId);
                file.writeFloat(_latitude);
                file.writeFloat(_longitude);
                file.writeUTF(_name);
                file.writeShort(_entries.size());
                for(StopEntry entry : _entries)
                {
                    file.writeShort(entry.tripId);
                    file.writeShort(entry.time.toInteger());
                    file.writeByte(entry.routeId);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        /**
         * Always returns true. It joins the other record's entries into a new list sorted by route
         * and then time, and keeps this record's id, name and position.
         */
        @Override
        public boolean tryMerge(FileMergeSort.IFileItem item)
        {
            StopItem stop = (StopItem)item;
            List<StopEntry> mergedEntries = new ArrayList<StopEntry>(this._entries);
            mergedEntries.addAll(stop._entries);
            Collections.sort(mergedEntries, _stopEntryComparator);
            _entries = mergedEntries;
            return true;
        }
        public short getStopId()
        {
            return _stopId;
        }
        public String getName()
        {
            return _name;
        }
        public List<StopEntry> getEntries()
        {
            return _entries;
        }
        
    }
    
    class StopEntry
    {
        public short tripId;
        public TransitTime time;
        public byte routeId;
    }
    
    /**
     * Orders entries by route number, and by time within the same route. For example, route 2
     * against route 5 gives -3.
     */
    class StopEntryComparator implements Comparator<StopEntry>
    {

        @Override
        public int compare(StopEntry lhs, StopEntry rhs)
        {
            return (lhs.routeId == rhs.routeId) ? lhs.time.compare(rhs.time) : lhs.routeId - rhs.routeId;
        }
        
    }
}
