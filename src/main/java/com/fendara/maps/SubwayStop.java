/*
 * Holds one stop's id, name and coordinates plus a byte offset into the stops file, so that its
 * schedule is read from disk only when asked for. getScheduleEntries opens the file, seeks to that
 * offset, reads a short record count and then that many records.
 */
package com.fendara.maps;

import com.fendara.mta.alerts.TransitTime;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class SubwayStop {
    
    private short _id;
    private String _name;
    private float _latitude;
    private float _longitude;
    /**
     * Byte offset in _stopsFile where this stop's short schedule count begins, followed by the
     * records it counts.
     */
    private int _filePointer;
    private File _stopsFile;
    
    public SubwayStop(short id, String name, float latitude, float longitude, int filePointer, File stopsFile) {
        _id = id;
        _name = name;
        _latitude = latitude;
        _longitude = longitude;
        _filePointer = filePointer;
        _stopsFile = stopsFile;
    }
    
    public short getId() {
        return _id;
    }
    
    public String getName() {
        return _name;
    }
    
    public float getLongitude() {
        return _longitude;
    }
    
    public float getLatitude() {
        return _latitude;
    }
    
    public List<StopTimeEntry> getScheduleEntries() throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(_stopsFile, "r")) {
            file.seek(_filePointer);
            int count = file.readShort();
            List<StopTimeEntry> list = new ArrayList(count);
            for(int i = 0; i < count; ++i) {
                // Each record is a short trip id, a short time and a byte route id, or 5 bytes,
                // all read big-endian by RandomAccessFile.
                short tripId = file.readShort();
                TransitTime time = new TransitTime(file.readShort());
                byte routeId = file.readByte();
                list.add(new StopTimeEntry(tripId, time, routeId));
            }
            return list;
        }
    }

}
