/*
 * Loads and saves the AlertManager through the ResourceWriter framework, using a private app file
 * named Alerts. Reading joins the file's lines, finds each brace-delimited TOD or Interval record
 * with a regex, and pulls the time, start, end, days and lines fields out of it. Writing puts each
 * alert's writeToString text on its own line. getLink must run first, since it stores the Context
 * that loading and saving use.
 */
package com.fendara.mta.alerts;

import android.content.Context;

import com.fendara.androidcore.data.ResourceLink;
import com.fendara.androidcore.data.ResourceLoader;
import com.fendara.androidcore.data.ResourceWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlertManagerLoader extends ResourceWriter<AlertManager> {

	/**
	 * Reluctant match up to the first closing brace; group 1 is the whole record and group 2 its
	 * type. Only letters, digits, commas, square brackets, '=', ':' and whitespace may appear
	 * inside, so a record containing any other character is not found.
	 */
	private static Pattern AlertsPattern = Pattern.compile("(\\{(TOD|Interval)[a-zA-Z0-9,\\[\\]=:\\s]*?\\})");
	/**
	 * The hour takes one or two digits and the minute exactly two; no range check is made here.
	 */
	private static Pattern TimePattern = Pattern.compile("Time=(\\d{1,2}):(\\d{2})");
	private static Pattern StartPattern = Pattern.compile("Start=(\\d{1,2}):(\\d{2})");
	private static Pattern EndPattern = Pattern.compile("End=(\\d{1,2}):(\\d{2})");
	private static Pattern DaysPattern = Pattern.compile("Days=(\\d{1,3})");
	/**
	 * Group 1 is the comma-separated list inside the brackets, which LinePattern then splits; for
	 * example, Lines=[A,6,N] gives A, 6 and N.
	 */
	private static Pattern LinesPattern = Pattern.compile("Lines=\\[(([A-Z0-9]+,?)+)\\]"); 
	private static Pattern LinePattern = Pattern.compile("([A-Z0-9]+)");
	
	private Context _context;
	
	@Override
	public ResourceLink<AlertManager> getLink(int id, Context context)
	{
		_context = context;
		return new ResourceLink<AlertManager>(AlertManagerLoader.this, new AlertManagerKey());
	}
	
	@Override
	public AlertManager loadResource(
			ResourceLoader<AlertManager>.ResourceKey<AlertManager> key, boolean refresh) {
		
		// Null when the file does not exist yet, which leads to a new, empty manager.
		InputStream inputStream = openStream("Alerts", _context);
		
		AlertManager manager;
		
		if (inputStream != null)
		{
			List<TransitAlert> alerts = readAlerts(inputStream);
			manager = new AlertManager(alerts);
			
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			System.out.println("Loaded Manager");
		}
		else
		{
			System.out.println("Created new Manager");
			manager = new AlertManager(new ArrayList<TransitAlert>());
		}
		
		return manager;
	}

	@Override
	public void saveResource(AlertManager resource) {
		
		OutputStream outStream = openOutputStream("Alerts", _context);
		
		if (outStream != null)
		{
			writeAlerts(resource.getAlerts(), outStream);
			
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static InputStream openStream(String filename, Context context)
	{
		FileInputStream stream = null;
		
		try
		{
			stream = context.openFileInput(filename);
		}
		catch (FileNotFoundException e)
		{
		}
		
		return stream;
	}
	
	private static List<TransitAlert> readAlerts(InputStream inputStream)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder fileBuilder = new StringBuilder();
		String line;
		
		try
		{
			while((line = reader.readLine()) != null)
			{
				// readLine drops line breaks, so records are matched across the joined text.
				fileBuilder.append(line);
			}
			
			
			String fullFile = fileBuilder.toString();
			
			System.out.println("Full File\n" + fullFile);
			
			Matcher m = AlertsPattern.matcher(fullFile);
			List<TransitAlert> alerts = new ArrayList<TransitAlert>();
			
			while (m.find())
			{
				alerts.add(readAlert(m.group(1),m.group(2)));
			}
			
			return alerts;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	private static TransitAlert readAlert(String alertString, String type)
	{
		TransitAlert alert = new TransitAlert();
		
		// An unrecognised type leaves the alert with its default type.
		if (type.equalsIgnoreCase("TOD"))
		{
			alert.setAlertType(TransitAlertType.TIMEOFDAY);
		}
		else if (type.equalsIgnoreCase("Interval"))
		{
			alert.setAlertType(TransitAlertType.INTERVAL);
		}
		
		
		
		Matcher timeMatch = TimePattern.matcher(alertString);
		Matcher startMatch = StartPattern.matcher(alertString);
		Matcher endMatch = EndPattern.matcher(alertString);
		Matcher linesMatch = LinesPattern.matcher(alertString);
		
		// Each field is optional, and a missing one leaves that property at its TransitAlert
		// default. For {TOD Time=7:30 Days=62 Lines=[A,C]}, the alert gets type TIMEOFDAY, time
		// 7:30, day bits 62 and lines A and C.
		if (timeMatch.find())
		{
			alert.setTime(convertToTime(timeMatch.group(1), timeMatch.group(2)));
		}
			
		if (startMatch.find())
		{
			alert.setStartTime(convertToTime(startMatch.group(1), startMatch.group(2)));	
		}
			
		if (endMatch.find())
		{
			alert.setEndTime(convertToTime(endMatch.group(1), endMatch.group(2)));
		}
		
		Matcher daysMatch = DaysPattern.matcher(alertString);
		if (daysMatch.find())
		{
			// The cast keeps only the low 8 bits, so 200 becomes -56 and values of 256 or more
			// wrap around.
			alert.getDays().fromByte((byte)Integer.parseInt(daysMatch.group(1)));
		}
			
		if (linesMatch.find())
		{
			List<String> lines = new ArrayList<String>();
			Matcher matchLine = LinePattern.matcher(linesMatch.group(1));
			
			while (matchLine.find())
			{
				lines.add(matchLine.group(1));
			}
			alert.setLines(lines);
		}
		
		return alert;
	}
	
	private static TransitAlert readIntervalAlert(String alertString)
	{
		
		
		return null;
	}
	
	private static TransitAlert readTimeOfDayAlert(String alertString)
	{
		
		
		return null;
	}
	
	private static TransitTime convertToTime(String hour, String minute)
	{
		int hr = Integer.parseInt(hour);
		int min = Integer.parseInt(minute);
		
		return new TransitTime(hr, min);
	}
	
	// 
	// Write Methods
	//
	
	private static OutputStream openOutputStream(String filename, Context context)
	{
		FileOutputStream stream = null;
		
		try
		{
			// MODE_PRIVATE replaces any existing file, so each save rewrites all alerts; if the
			// file cannot be opened, null is returned and nothing is saved.
			stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			
		}
		catch (FileNotFoundException e)
		{
		}
		
		return stream;
	}
	
	private static void writeAlerts(List<TransitAlert> alerts, OutputStream outStream)
	{
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream));
		
		System.out.println("Writing Manager");
		try
		{
			for (TransitAlert alert : alerts)
			{
				System.out.println(alert.writeToString());
				// For the alerts to load again, writeToString must produce text that AlertsPattern
				// and the field patterns match.
				writer.write(alert.writeToString());
				writer.newLine();
			}
			
			// Flushes without closing; saveResource closes the underlying stream.
			writer.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();	
		}
	}
	
	/**
	 * Resource Key for the Alert Manager.
	 */
	public class AlertManagerKey extends ResourceLoader<AlertManager>.ResourceKey<AlertManager>
	{
		String filename = "Alerts";
	}

}
