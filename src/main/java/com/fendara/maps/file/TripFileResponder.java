/*
 * Turns GTFS trips and stop_times rows into one binary trips file, sorted by trip start time and
 * headed by a table of half-hour offsets for lookup. Rows from trips fill a map of route id and
 * headsign for each trip, and consecutive stop_times rows with the same trip id are grouped into a
 * TripItem. Each time the batch reaches the constructor's size, the items are sorted and flushed
 * to numbered run files trip_1, trip_2 and so on in the cache directory. dataFinished flushes the
 * rest and returns a DataFinisher, which merges the run files, writes the offset table and moves
 * the result to the output directory as trips.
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

public class TripFileResponder extends GTFSDataResponder
{
	private File _directory;
	private List<TripEntry> _entries;
	private List<TripItem> _items;
	/**
	 * Number of the next run file to write; initialize sets it to 1.
	 */
	private int _currentFileNumber;
	/**
	 * Stays -1 until the first stop_times row arrives.
	 */
	private short _currentTripId;
	private HashMap<Short, TripHeaderInfo> _headers;
	private File _outputDirectory;
	private int _initialFileSize;
	private static String[] _filesToMonitor;
	
	public TripFileResponder(int initialFileSize)
	{
		_initialFileSize = initialFileSize;
	}

	@Override
	public void initialize(File gtfsCacheDirectory, File outputDirectory) 
	{
		_directory = new File(gtfsCacheDirectory, "trips");
		_directory.mkdir();
		_entries = new ArrayList<TripEntry>();
		_items = new ArrayList<TripItem>();
		_currentFileNumber = 1;
		_currentTripId = -1;
		_outputDirectory = outputDirectory;
		_headers = new HashMap<Short, TripHeaderInfo>();
	}

	@Override
	public String[] filesToMonitor() 
	{
		if(_filesToMonitor == null) {_filesToMonitor = new String[] {"trips", "stop_times"};}
		
		return _filesToMonitor;
	}

	@Override
	public void dataRead(String filename, GTFSItem item, GTFSDataProcessor processor) 
	{
		if(filename.startsWith("trips"))
		{
			byte routeId = processor.getRouteId(item.getValue("route_id"));
			short tripId = processor.getTripId(item.getValue("trip_id"));
			String headsign = item.getValue("trip_headsign");
			
			_headers.put(tripId, new TripHeaderInfo(routeId, headsign));
		}
		else if(filename.startsWith("stop_times"))
		{
			short stopId = processor.getStopId(item.getValue("stop_id"));
			TransitTime time = TransitTime.getTimeFromString(item.getValue("arrival_time"));
			TripEntry newEntry = new TripEntry(time, stopId);
			short tripId = processor.getTripId(item.getValue("trip_id"));
			
			// Grouping relies on all stop_times rows of a trip being contiguous; a trip whose rows
			// are split becomes several TripItems with the same id.
			if(tripId == _currentTripId)
			{
				_entries.add(newEntry);
			}
			else 
			{
				// A change of trip id closes the current group into a TripItem, and a new list
				// starts with this row; the else branch covers the first row, when there is
				// nothing to close.
				if(_entries.size() > 0) 
				{
					// The trips rows must already have been read, since a trip with no header here
					// leaves info null.
					TripHeaderInfo info = _headers.get(_currentTripId);
					TripItem newItem = new TripItem(_entries, _currentTripId, info.routeId, info.headsign);
					_items.add(newItem);
					_entries = new ArrayList<TripEntry>();
					_currentTripId = tripId;
					_entries.add(newEntry);
				}
				else
				{
					_currentTripId = tripId;
					_entries.add(newEntry);				
				}
			}
			
			// Example: with 500 from the updater, the 500th finished trip sorts the batch by start
			// time and writes it as trip_1, and the next full batch becomes trip_2; each run file
			// is sorted on its own, ready for the merge.
			if(_items.size() >= _initialFileSize)
			{
				Collections.sort(_items, new TripItemComparator());
				File newFile = new File(_directory, "trip_" + _currentFileNumber);
				
				try
				{
					RandomAccessFile currentFile = new RandomAccessFile(newFile, "rw");
					
					for(TripItem cur : _items)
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
				
				// The batch is cleared and the number advanced even when the write threw, since
				// the exceptions are only printed.
				_items.clear();
				_currentFileNumber ++;
			}
		}	
	}

	@Override
	public Runnable dataFinished(GTFSDataProcessor processor) 
	{
		// The last group never sees a change of trip id, so it is closed here.
		if(_entries.size() > 0)
		{
			TripHeaderInfo info = _headers.get(_currentTripId);
			TripItem newItem = new TripItem(_entries, _currentTripId, info.routeId, info.headsign);
			_items.add(newItem);
		}
		
		// Writes whatever remains as the final run file; when nothing remains, an empty file is
		// created.
		Collections.sort(_items, new TripItemComparator());
		File newFile = new File(_directory, "trip_" + _currentFileNumber);
		
		try
		{
			RandomAccessFile currentFile = new RandomAccessFile(newFile, "rw");
			
			for(TripItem cur : _items)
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
		
		_currentFileNumber ++;
		
		// The merge happens only when the returned Runnable is run.
		return new DataFinisher(this);
	}
	
	/**
	 * One trip ready for sorting: its stops in row order, with the first stop's time as the start
	 * time and sort key. The constructor needs a nonempty list.
	 */
	class TripItem implements FileMergeSort.IFileItem
	{
		private List<TripEntry> _tripEntries;
		private short _tripId;
		private TransitTime _startTime;
		private byte _routeId;
		private String _headsign;
		
		public TripItem(List<TripEntry> entries, short id, byte routeId, String headsign)
		{
			_tripEntries = entries;
			_tripId = id;
			_startTime = entries.get(0).time;
			_routeId = routeId;
			_headsign = headsign;
		}
		
		@Override
		public boolean tryMerge(FileMergeSort.IFileItem item) 
		{
			// Never combines with another item.
			return false;
		}

		@Override
		public int compare(FileMergeSort.IFileItem item) 
		{
			// An item that is not a TripItem compares as 1, so this item sorts after it.
			int compare = 1;
			
			if(item instanceof TripItem)
			{
				TripItem trip = (TripItem)item;
				compare = _startTime.compare(trip._startTime);
			}
			
			return compare;
		}

		@Override
		public void writeToFile(RandomAccessFile file) 
		{
			
			try
            {
	            // Record layout, read back by getNextItem and by TripReader: short trip id, byte
	            // route id, UTF headsign, one byte of stop count, then a short time and a short
	            // stop id for each stop. The count is read back unsigned, so it spans 0 to 255.
	            if(_tripEntries.size() != 0)
	            {
		            file.writeShort(_tripId);
		            file.writeByte(_routeId);
		            file.writeUTF(_headsign);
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
		
		public List<TripEntry> getTripEntries() {return _tripEntries;}
		public short getTripId() {return _tripId;}
		public TransitTime getStartTime() {return _startTime;}
	}
	
	class TripEntry
	{
		TransitTime time;
		short stopId;
		
		public TripEntry(TransitTime time, short stopId)
		{
			this.time = time;
			this.stopId = stopId;
		}
	}
	
	/**
	 * Merges the sorted run files and builds the half-hour index. During the merge, fileStarted
	 * reserves space for the header and written records offsets; run then writes the offsets into
	 * that space.
	 */
	class DataFinisher implements Runnable, FileMergeSort.IFileItemWrittenResponder, FileMergeSort.IFileItemReader
	{
		private TripFileResponder _responder;
		private List<Integer> _startTripPointers;
		private TransitTime _interval;
		private TransitTime _nextStartTime;
		private boolean _reachedEndOfPointers;
		private long _fileStart;
		
		public DataFinisher(TripFileResponder responder)
		{
			_responder = responder;
			// The half-hour step between index slots.
			_interval = new TransitTime(0, 30);
		}

		@Override
		public void run() 
		{
			FileMergeSort sorter = new FileMergeSort();
			sorter.initialize(_responder._directory, "trip", this, this);
			File output = sorter.merge();
			// With no merged output there is nothing to index or move.
			if(output == null) {return;}
			
			try
            {
	            RandomAccessFile file = new RandomAccessFile(output, "rw");
	            file.seek(_fileStart);
	            // half hours after the last trip's start point at the end of the file
	            while(_startTripPointers.size() < 48) {_startTripPointers.add((int)file.length());}
	            
	            // Writes the offsets in half-hour order from _fileStart into the space fileStarted
	            // skipped; TripReader reads them back as 48 ints from the start of the file.
	            for(int i : _startTripPointers)
	            {
	            	file.writeInt(i);
	            }
	            
	            file.close();
	            
	            File finalOutput = new File(_responder._outputDirectory, "trips");
				
	            // Any existing trips file is deleted first so that the rename can take its place.
	            if(finalOutput.exists()) {finalOutput.delete();}
	            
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

		@Override
		public FileMergeSort.IFileItem getNextItem(RandomAccessFile file) 
		{
			FileMergeSort.IFileItem result = null;
			
			try
            {
				// Reads one record in the layout written by TripItem.writeToFile; an EOFException
				// at the end of the run file leaves result null, which marks the end.
				short id = file.readShort();
				byte routeId = file.readByte();
				String headsign = file.readUTF();
				int size = file.readUnsignedByte();
				List<TripEntry> entries = new ArrayList<TripEntry>();
				
				for(int i = 0; i < size; i++)
				{
					short time = file.readShort();
					short stopId = file.readShort();
					entries.add(new TripEntry(new TransitTime(time), stopId));
				}
				
				result = new TripItem(entries, id, routeId, headsign);
            }
			catch(EOFException e) { }
			catch (IOException e)
            {
	            e.printStackTrace();
            }

			return result;
		}

		@Override
		public boolean onlyOnFinal() 
		{
			return true;
		}

		@Override
		public void written(FileMergeSort.IFileItem item, RandomAccessFile file) 
		{
			TripItem trip = (TripItem)item;
		
			// Records the current position once for each half-hour mark that the trip's start
			// reaches. Example: with the next mark at 1:00, a trip starting at 2:10 records the
			// same position for 1:00, 1:30 and 2:00, so empty half hours share the offset of the
			// next trip.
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
				
				// When adding the step yields 0:00, the flag stops any further offsets from being
				// recorded.
				if(_nextStartTime.hour == 0 && _nextStartTime.minute == 0)
				{
					_reachedEndOfPointers = true;
				}
			}
		}

		@Override
		public void fileStarted(RandomAccessFile file) 
		{
			// Resets the index state so each started file gets its own table.
			_nextStartTime = new TransitTime(0, 0);
			_startTripPointers = new ArrayList<Integer>();
			_reachedEndOfPointers = false;
			
			try
            {
	            // _fileStart is where run later writes the offsets.
	            _fileStart = file.getFilePointer();
	            
	            // Leave room for the half-hour start pointers written after the merge
	            long initialTripPosition = _fileStart + (49 * 4);
	            
	            file.seek(initialTripPosition);  
            }
            catch (IOException e)
            {
	            e.printStackTrace();
            }
		}	
	}
	
	class TripHeaderInfo
	{
		public byte routeId;
		public String headsign;
		
		public TripHeaderInfo(byte routeId, String headsign)
		{
			this.routeId = routeId;
			this.headsign = headsign;
		}
	}
	
	class TripItemComparator implements Comparator<TripItem>
	{
		@Override
		public int compare(TripItem lhs, TripItem rhs) {
			return lhs.compare(rhs);
		}
	}
}
