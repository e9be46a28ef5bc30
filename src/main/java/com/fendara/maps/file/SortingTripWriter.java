/*
 * Builds a binary trip file from the GTFS trips, stops and stop_times tables. Trip and stop text
 * ids are first mapped to short numbers. Consecutive stop_times rows that share a trip_id are
 * grouped into a TripItem, and the items are written in sorted chunks of _initialFileSize into the
 * "trips" directory. FileMergeSort then merges those chunks through getNextItem, fileStarted and
 * written. While the final file is written, those callbacks record a file offset at each half-hour
 * of the day, and createTripFile then writes 48 such ints at the start of the file.
 */
package com.fendara.maps.file;

import com.fendara.mta.alerts.TransitTime;
import com.fendara.mta.schedule.GTFSItem;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SortingTripWriter implements FileMergeSort.IFileItemWrittenResponder, FileMergeSort.IFileItemReader
{
    /**
     * Parent GTFS directory: the source text files are read from here, and the chunk files go in
     * its "trips" subdirectory.
     */
    private File _gtfsDataDirectory;
    private int _initialFileSize;
    /**
     * Width of one index slot; 48 of these half-hour steps cover a day.
     */
    private TransitTime _interval;
    /**
     * Set once the running slot time has come back round to 0:00, so later trips add no further
     * offsets.
     */
    private boolean _reachedEndOfPointers;
    private long _fileStart;
    private List<Integer> _startTripPointers;
    /**
     * Start time of the next index slot that has not yet been given an offset.
     */
    private TransitTime _nextStartTime;
    
    public SortingTripWriter(File gtfsDataDirectory, int initialFileSize)
    {
        _initialFileSize = initialFileSize;
        _gtfsDataDirectory = gtfsDataDirectory;
        // Every index slot is 0 hours 30 minutes wide.
        _interval = new TransitTime(0, 30);
    }
    
    /**
     * Returns the merged trip file with its offset index filled in, or null if merging produced
     * nothing or any IOException occurred.
     */
    public File createTripFile()
    {
        try 
        {
            File directory = createInitialFiles();
            FileMergeSort sorter = new FileMergeSort();
            sorter.initialize(directory, "trip", this, this);
            File tripFile = sorter.merge();
            if(tripFile == null) {return null;}
            // A new RandomAccessFile starts at position 0, so the writeInt calls below overwrite
            // the first 192 of the 196 bytes that fileStarted reserved.
            RandomAccessFile tripOutput = new RandomAccessFile(tripFile, "rw");
            // half hours after the last trip's start point at the end of the file
            while(_startTripPointers.size() < 48) {_startTripPointers.add((int)tripOutput.length());}
            for(int pointer : _startTripPointers)
            {
                tripOutput.writeInt(pointer);
            }
            tripOutput.close();
            return tripFile;
        }
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public void cleanupFiles()
    {
        File tripDirectory = new File(_gtfsDataDirectory, "trips");
        
        clearDirectory(tripDirectory);
    }
    
    @Override
    public boolean onlyOnFinal() 
    {
        return true;
    }
    
    /**
     * Fills every index slot whose start time is not later than this trip's start time with the
     * current file position. For example, if the first trip starts at 0:45, the slots for 0:00 and
     * 0:30 both get the same offset, and the next slot becomes 1:00.
     */
    @Override
    public void written(FileMergeSort.IFileItem item, RandomAccessFile file)
    {
        TripItem trip = (TripItem)item;
        
        while(trip.getStartTime().compare(_nextStartTime) >= 0 && !_reachedEndOfPointers)
        {
            try
            {
                _startTripPointers.add((int)file.getFilePointer());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            _nextStartTime = _nextStartTime.add(_interval);
            
            // A day has 48 slots, so the check for 0:00 stops recording once the running time
            // wraps around.
            if(_nextStartTime.hour == 0 && _nextStartTime.minute == 0)
                _reachedEndOfPointers = true;
        }
    }

    /**
     * Resets the index state for each file that is started, so only the offsets from the last file
     * written survive. It then moves the write position 196 bytes past the start to leave room for
     * the index.
     */
    @Override
    public void fileStarted(RandomAccessFile file)
    {
        _nextStartTime = new TransitTime(0, 0);
        _startTripPointers = new ArrayList<Integer>();
        _reachedEndOfPointers = false;
        try
        {
            _fileStart = file.getFilePointer();
            // skip the reference section for now
            long initialTripPosition = _fileStart + 196L;
            file.seek(initialTripPosition);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads back one record in the format written by TripItem.writeToFile: a short trip id, an
     * unsigned byte entry count, then a short time and a short stop id for each entry. It returns
     * null at end of file, and also on any other IOException, which ends the read.
     */
    @Override
    public FileMergeSort.IFileItem getNextItem(RandomAccessFile file)
    {
        try
        {
            short id = file.readShort();
            int size = file.readUnsignedByte();
            
            List<TripEntry> entries = new ArrayList<TripEntry>();
            for(int i = 0; i < size; i++)
            {
                short time = file.readShort();
                short stopId = file.readShort();
                
                entries.add(new TripEntry(new TransitTime(time), stopId));
            }
            return new TripItem(entries, id);
        }
        catch (EOFException e) { }
        catch (IOException e) { e.printStackTrace(); }
        return null;
    }
    
    /**
     * Assumes that all stop_times rows of a trip are adjacent. Each change of trip_id closes the
     * run of rows collected so far into a TripItem. The chunk files are named trip_1, trip_2 and
     * so on.
     */
    private File createInitialFiles() throws IOException
    {
        File tripFile = new File(_gtfsDataDirectory, "trips.txt");
        HashMap<String, Short> tripIds = getTripIds(tripFile);
        File stopFile = new File(_gtfsDataDirectory, "stops.txt");
        HashMap<String, Short> stopIds = getStopIds(stopFile);
        
        File stopTimesFile = new File(_gtfsDataDirectory, "stop_times.txt");
        GTFSReader stopTimeReader = new GTFSReader(stopTimesFile);
        
        List<TripEntry> entries = new ArrayList<TripEntry>();
        List<TripItem> items = new ArrayList<TripItem>();
        String currentTripId = "";
        
        File directory = setUpDirectory();
        int currentFileNumber = 1;
        
        for(GTFSItem stopTime = stopTimeReader.getNextGTFSItem(); stopTime != null; stopTime = stopTimeReader.getNextGTFSItem())
        {
            // A stop_id that getStopIds did not map returns null here, and unboxing it throws
            // NullPointerException.
            short stopId = stopIds.get(stopTime.getValue("stop_id"));
            TransitTime time = TransitTime.getTimeFromString(stopTime.getValue("arrival_time"));
            TripEntry newEntry = new TripEntry(time, stopId);
            
            String tripIdText = stopTime.getValue("trip_id");
            if(tripIdText.equals(currentTripId))
            {
                entries.add(newEntry);
            }
            else if(entries.size() > 0)
            {
                short currentTrip = tripIds.get(currentTripId);
                TripItem newItem = new TripItem(entries, currentTrip);
                items.add(newItem);
                
                entries = new ArrayList<TripEntry>();
                currentTripId = tripIdText;
                entries.add(newEntry);
            }
            else
            {
                currentTripId = tripIdText;
                entries.add(newEntry);
            }
            
            // The size is checked after every row, so each full chunk holds exactly
            // _initialFileSize trips, sorted by start time.
            if(items.size() >= _initialFileSize)
            {
                Collections.sort(items, new TripItemComparator());
                File newFile = new File(directory, "trip_" + currentFileNumber);
                RandomAccessFile currentFile = new RandomAccessFile(newFile, "rw");
                for(TripItem item : items)
                {
                    item.writeToFile(currentFile);
                }
                currentFile.close();
                items.clear();
                currentFileNumber++;
            }
        }
        // The last trip is still open once the loop ends, so it is added here.
        if(entries.size() > 0)
        {
            short currentTrip = tripIds.get(currentTripId);
            TripItem newItem = new TripItem(entries, currentTrip);
            items.add(newItem);
        }
        Collections.sort(items, new TripItemComparator());
        // A final chunk is always written, even when no items are left and the file ends up empty.
        File newFile = new File(directory, "trip_" + currentFileNumber);
        RandomAccessFile currentFile = new RandomAccessFile(newFile, "rw");
        for(TripItem item : items)
        {
            item.writeToFile(currentFile);
        }
        currentFile.close();
        currentFileNumber++;
        
        return directory;
    }
    
    /**
     * Numbers the trips from 1 in the order of the rows in trips.txt, as short values.
     */
    private HashMap<String, Short> getTripIds(File tripFile) throws IOException
    {
        GTFSReader reader = new GTFSReader(tripFile);
        HashMap<String, Short> tripIds = new HashMap<String, Short>();
        short nextTripId = 1;
        
        for(GTFSItem trip = reader.getNextGTFSItem(); trip != null; trip = reader.getNextGTFSItem())
        {
            tripIds.put(trip.getValue("trip_id"), nextTripId);
            
            nextTripId++;
        }
        
        return tripIds;
    }
    
    /**
     * Rows whose location_type is not "0" get a new number. A "0" row reuses its parent_station's
     * number, but only if that parent was read earlier; otherwise it gets no entry at all. For
     * example, parent "101" gets 1, and its child "101N" listed after it also maps to 1.
     */
    private HashMap<String, Short> getStopIds(File stopFile) throws IOException
    {
        GTFSReader reader = new GTFSReader(stopFile);
        HashMap<String, Short> stopIds = new HashMap<String, Short>();
        short nextStopId = 1;
        
        for(GTFSItem stop = reader.getNextGTFSItem(); stop != null; stop = reader.getNextGTFSItem())
        {
            String stopId = stop.getValue("stop_id");
            if(stop.getValue("location_type").equals("0"))
            {
                String parent = stop.getValue("parent_station");
                if(stopIds.containsKey(parent))
                {
                    short id = stopIds.get(parent);
                    stopIds.put(stopId, id);
                }
            }
            else
            {
                stopIds.put(stopId, nextStopId);
                nextStopId++;
            }
        }
        
        return stopIds;
    }
    
    /**
     * Returns the "trips" directory, creating it or deleting the files it already holds.
     */
    private File setUpDirectory()
    {
        final File tripDirectory = new File(_gtfsDataDirectory, "trips");
        if(tripDirectory.exists())
        {
            clearDirectory(tripDirectory);
        }
        else
        {
            tripDirectory.mkdir();
        }
        
        return tripDirectory;
    }
    
    /**
     * Deletes only the entries directly inside the directory; it does not descend into
     * subdirectories.
     */
    private static void clearDirectory(File directory)
    {
        File[] files = directory.listFiles();
        for(int i = 0; i < files.length; i++)
        {
            files[i].delete();
        }
    }
    
    /**
     * One trip as a sortable merge item. Its sort key is the time of its first entry, so the list
     * it is given must not be empty.
     */
    class TripItem implements FileMergeSort.IFileItem
    {
        private List<TripEntry> _tripEntries;
        private short _tripId;
        private TransitTime _startTime;
        
        public TripItem(List<TripEntry> entries, short id)
        {
            _tripEntries = entries;
            _tripId = id;
            _startTime = entries.get(0).time;
        }

        @Override
        public int compare(FileMergeSort.IFileItem item)
        {
            // Items of another type compare as greater (1).
            int compare;
            if(item instanceof TripItem)
            {
                TripItem trip = (TripItem)item;
                compare = _startTime.compare(trip._startTime);
            }
            else
                compare = 1;
            
            return compare;
        }

        @Override
        public void writeToFile(RandomAccessFile file)
        {
            try
            {
                if(_tripEntries.size() != 0)
                {
                    file.writeShort(_tripId);
                    
                    // The count is stored in one byte and read back as an unsigned value from 0 to
                    // 255.
                    file.writeByte(_tripEntries.size());
                    for(TripEntry entry : _tripEntries)
                    {
                        file.writeShort(entry.time.toInteger());
                        file.writeShort(entry.stopId);
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public boolean tryMerge(FileMergeSort.IFileItem item)
        {
            // trips are never merged
            return false;
        }
        public List<TripEntry> getTripEntries() { return _tripEntries; }
        public short getTripId() { return _tripId; }
        public TransitTime getStartTime() { return _startTime; }
        
    }
    
    class TripEntry
    {
        TransitTime time;
        short stopId;
        
        public TripEntry(TransitTime entryTime, short entryStopId)
        {
            time = entryTime;
            stopId = entryStopId;
        }
    }
    
    /**
     * Lets Collections.sort order the in-memory chunks by the same start-time rule that
     * TripItem.compare uses.
     */
    class TripItemComparator implements Comparator<TripItem>
    {

        @Override
        public int compare(TripItem lhs, TripItem rhs)
        {
            return lhs.compare(rhs);
        }
        
    }
}
