/*
 * Loads subway transfers from a binary file made of 6-byte records: a short from-stop, a short
 * to-stop and a short transfer time. Records are read until end of file, and each one becomes a
 * transfer link between two SubwayPathFinder nodes.
 */
package com.fendara.maps.file;

import com.fendara.maps.pathfinding.SubwayPathFinder;
import com.fendara.maps.pathfinding.SubwayPathNode;
import com.fendara.mta.alerts.TransitTime;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SubwayStopReader
{
    private RandomAccessFile _file;
    
    public SubwayStopReader(File file) throws FileNotFoundException
    {
        _file = new RandomAccessFile(file, "rw");
        
    }
    
    /**
     * Reads to the end of the file and then closes it, so it can be called only once per reader.
     */
    public void addTransfers(SubwayPathFinder finder)
    {
        for(Transfer transfer = getNextTransfer(); transfer != null; transfer = getNextTransfer())
        {
            SubwayPathNode node = finder.getNode(transfer.fromStop);
            node.addTransfer(finder.getNode(transfer.toStop), transfer.transferTime);
        }
        try
        {
            _file.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null at end of file, which also drops a partial record at the end. It returns null
     * after any other IOException too, which stops the loop.
     */
    private Transfer getNextTransfer()
    {
        try
        {
            short from = _file.readShort();
            short to = _file.readShort();
            TransitTime time = new TransitTime(_file.readShort());
            
            return new Transfer(from, to, time);
        }
        catch (EOFException ex) { }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    class Transfer
    {
        public short fromStop;
        public short toStop;
        public TransitTime transferTime;
        
        public Transfer(short from, short to, TransitTime time)
        {
            fromStop = from;
            toStop = to;
            transferTime = time;
        }
    }
}
