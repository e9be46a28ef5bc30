/*
 * Stores one record's fields as string values keyed by tag; reading a tag that was never set
 * returns an empty string.
 */
package com.fendara.mta.schedule;

import java.util.HashMap;

public class GTFSItem {

	private HashMap<String, String> _values;
	
	public GTFSItem(){
		_values = new HashMap<String, String>();
	}
	
	public String getValue(String tag){
		String s = _values.get(tag);
		if(s == null)
			s = "";
		return s;
	}
	
	public void setValue(String tag, String val){
		// Setting a tag that already exists replaces its previous value.
		_values.put(tag, val);
		
	}
}
