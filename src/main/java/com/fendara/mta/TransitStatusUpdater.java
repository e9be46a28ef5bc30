/*
 * Downloads the transit service status feed on a background thread and parses it as XML with a
 * TransitHandler, which writes into the TransitStatusModel passed to execute. The same model
 * object is then handed to an optional listener on the UI thread. canRun can be checked first to
 * see whether a connected network exists.
 */
package com.fendara.mta;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class TransitStatusUpdater extends AsyncTask<TransitStatusModel, Void, TransitStatusModel>
{
	public static final String STATUS_URL = "http://www.mta.info/status/serviceStatus.txt";
	private TransitStatusModelUpdateListener _listener;
	private Object _lock;
	
	public TransitStatusUpdater()
	{
		_lock = new Object();
	}
	
	public TransitStatusUpdater(TransitStatusModelUpdateListener listener)
	{
		_lock = new Object();
		_listener = listener;
	}
	
	public boolean canRun(Context context)
	{
		// Returns false when there is no active network or it is not connected, so the caller can
		// skip the download.
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			
			return false;
		}
		
		return true;
	}
	
	// Runs off the main UI thread: downloads the status feed and parses it
	// into the given model, which is then returned.
    @Override
    protected TransitStatusModel doInBackground(TransitStatusModel... params) {
    	synchronized(_lock)
    	{
	        // The try-with-resources closes the stream after parsing, and also on any failure.
	        try (InputStream stream = downloadURL(STATUS_URL)) {
	            
	            SAXParserFactory spf = SAXParserFactory.newInstance();
	            spf.setNamespaceAware(true);
	    		SAXParser sp = spf.newSAXParser();
	    		TransitHandler saxHandler = new TransitHandler();
	    		// params[0] must be present, because the handler writes its results into it.
	    		saxHandler.setStatusModel(params[0]);
	    		sp.parse(stream, saxHandler);
	    		
	    		
	    		
	        } catch (Exception e) {
	        	
	        	// Download and parse errors are only printed; the model is still returned with
	        	// whatever the handler had written to it.
	        	e.printStackTrace();
	        }
    	}
        
        return params[0];
    }

    // onPostExecute notifies the listener of the updated model.
    @Override
    protected void onPostExecute(TransitStatusModel model) {
    	
    	// Runs on the UI thread; with the no-argument constructor there is no listener, and the
    	// result is dropped.
    	if (_listener != null)
    	{
    		_listener.modelUpdated(model);
    	}
    }
    
   
    // Given a URL, establishes an HttpUrlConnection and returns
    // the web page content as an InputStream.
    private InputStream downloadURL(String myurl) throws IOException {
        
        	URL url = new URL(myurl);
        	
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Reading gives up after 10 s without data and connecting after 15 s, each failing
            // with an IOException that doInBackground catches.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            
            return conn.getInputStream();
    }
}
