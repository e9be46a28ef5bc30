/*
 * Loads an index of stops from a binary file into a map keyed by stop id; initialize must run
 * before getStop or getStopIterator, since _stops stays null until then. The file starts with a
 * short count and that many int offsets. Each non-zero offset points to a short id, two floats and
 * a modified-UTF-8 name. Each stop keeps the position just after its name, where its schedule
 * starts.
 */
package com.fendara.maps;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;

public class SubwayStops {
    private HashMap<Short, SubwayStop> _stops;
    
    public void initialize(File stopFile) throws IOException {
        try (RandomAccessFile openedFile = new RandomAccessFile(stopFile, "r")) {
            short numberOfStops = openedFile.readShort();
            _stops = new HashMap(numberOfStops);
            long[] filePointers = new long[numberOfStops];
            for(int i = 0; i < numberOfStops; ++i)
                filePointers[i] = openedFile.readInt();
            for(long pointer : filePointers) {
                // A zero offset marks an empty slot and produces no stop.
                if(pointer != 0) {
                    openedFile.seek(pointer);
                    short stopId = openedFile.readShort();
                    float latitude = openedFile.readFloat();
                    float longitude = openedFile.readFloat();
                    String name = openedFile.readUTF();
                    // After readUTF the file pointer sits on this stop's schedule count, which
                    // SubwayStop reads later.
                    int filePointer = (int) openedFile.getFilePointer();
                    SubwayStop stop = new SubwayStop(stopId, name, latitude, longitude, filePointer, stopFile);
                    // If two records share an id, the later one replaces the earlier.
                    _stops.put(stopId, stop);
                }
            }
        }
        
    }
    
    public SubwayStop getStop(short id) {
        // Returns null for an id the file did not contain.
        return _stops.get(id);
    }
    
    public Iterator<SubwayStop> getStopIterator() {
        return _stops.values().iterator();
    }
    
}
