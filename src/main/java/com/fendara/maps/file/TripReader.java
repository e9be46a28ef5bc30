/*
 * Looks up trips by the half hour of a given time in the trips file written by TripFileResponder.
 * The file is opened on first use, and its first 48 ints are read as byte offsets, one per half
 * hour, with the file length added as a 49th. getEntries reads the bytes between one offset and
 * the next and parses each record into a TripFileEntry keyed by trip id.
 */
package com.fendara.maps.file;

import com.fendara.mta.alerts.TransitTime;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TripReader
{
	private RandomAccessFile _file;
	private File _filename;
	private long _length;
	private Long[] _pointers;
	
	public void initialize(File file)
	{
		_filename = file;
	}
	
	public HashMap<Short, TripFileEntry> getEntries(TransitTime time)
	{
		return getEntries(time, null);
	}
	
	/**
	 * When a map is passed, entries are added to it, and a later record with the same trip id
	 * replaces the earlier one.
	 */
	public HashMap<Short, TripFileEntry> getEntries(TransitTime time, HashMap<Short, TripFileEntry> entries)
	{
		try
        {
	        ensureFileOpened();
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
		
		long start = getStartPointer(time);
		long end = getEndPointer(time);
		
		byte[] data = new byte[(int)(end - start)];
		
		if(entries == null) {entries = new HashMap<Short, TripFileEntry>();}
		
		try
        {
			_file.seek(start);
			_file.read(data);
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
	        
			TripFileEntry entry;
			
			while((entry = getNextItem(stream)) != null)
			{
				entries.put(entry.getTripId(), entry);
			}
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
		
		return entries;
	}
	
	private TripFileEntry getNextItem(DataInputStream file) 
	{
		TripFileEntry result = null;
		
		try
        {
			short id = file.readShort();
			byte routeId = file.readByte();
			String headsign = file.readUTF();
			int size = file.readUnsignedByte();
			List<TripFileStop> entries = new ArrayList<TripFileStop>();
			
			for(int i = 0; i < size; i++)
			{
				short time = file.readShort();
				short stopId = file.readShort();
				entries.add(new TripFileStop(new TransitTime(time), stopId));
			}
			
			result = new TripFileEntry(entries, id, routeId, headsign);
        }
		catch(EOFException e) { }
		catch (IOException e)
        {
	        e.printStackTrace();
        }

		return result;
	}
	
	private long getStartPointer(TransitTime startTime)
	{
		// Example: 7:45 gives index 7*2+1 = 15, so reading runs from offset 15 to offset 16. Index
		// 48 or more, as for hour 24, falls back to slot 0 for the start and slot 1 for the end.
		int index = startTime.hour * 2 + (startTime.minute / 30);
		return (index < _pointers.length - 1) ? _pointers[index] : _pointers[0]; 
	}
	
	private long getEndPointer(TransitTime startTime)
	{
		int index = startTime.hour * 2 + (startTime.minute / 30) + 1;
		return (index < _pointers.length) ? _pointers[index] : _pointers[1]; 
	}
	
	private void ensureFileOpened() throws IOException
	{
		if(_file == null) 
		{
			_file = new RandomAccessFile(_filename, "r");
			_length = _file.length();
			readStartPointers();
		}
	}
	
	private void readStartPointers() throws IOException
	{
		_pointers = new Long[49];
		for(int i = 0; i < 48; i++)
		{
			int pointer = _file.readInt();
			_pointers[i] = (long)pointer;
		}
		// This extra slot lets the last half hour end at the end of the file.
		_pointers[48] = _length;
	}
}
