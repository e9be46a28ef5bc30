/*
 * Lets the user edit one transit alert through a working copy from getCopyForEditing; the original
 * is only updated when OK is pressed. The layout's root is a TabHost with a time-of-day tab and an
 * interval tab. Switching tabs changes the alert's type and time, and the other tab's time is kept
 * for switching back. The time, lines and days dialogs call back into this fragment through
 * listener interfaces, and _currentTimeBeingSent records which time label a time dialog belongs
 * to. OK and cancel report to a hosting ConfigureAlertActivity.
 */
package com.fendara.mta.alerts;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fendara.androidcore.TypefaceHelper;
import com.fendara.maps.R;

import java.util.List;

@SuppressLint("ValidFragment")
public class ConfigureAlertFragment extends Fragment 
	implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, ChooseLinesFragment.ILinesChosenListener,
	TabHost.OnTabChangeListener, CompoundButton.OnCheckedChangeListener, DaysOfTheWeekPickerFragment.IDaysOfWeekChosenListener {
	
	private static final String INTERVALTAB = "intervalTab";
	private static final String TIMEOFDAYTAB = "timeOfDayTab";
	private static final String LAYOUTNAME = "layout";
	/**
	 * Written in onSaveInstanceState and read back in onCreateView when a saved state holds it.
	 */
	private int _layoutId;
	
	private TextView _time, _startTime, _endTime;
	/**
	 * One of _time, _startTime or _endTime, set when a time dialog opens so onTimeSet knows which
	 * alert field to write.
	 */
	private TextView _currentTimeBeingSent;
	private Button _linesButton;
	private TextView _daysOfTheWeek;
	/**
	 * Time held for whichever tab is not showing, so switching back restores what the user had
	 * there.
	 */
	private TransitTime _intervalTime;
	private TransitTime _timeOfDayTime;
	private CheckBox _allDayCheckBox;
	private LinearLayout _startEndTimeSection;
	
	/**
	 * Working copy that every control edits; _originalAlert is changed only through
	 * syncAfterEditing in onOK.
	 */
	private TransitAlert _alert;
	private TransitAlert _originalAlert;
	
	private String _timePicking;
	
	/**
	 * Static, so the font asset is loaded once and shared by every instance.
	 */
	private static Typeface typeface;
	
	@SuppressLint("ValidFragment")
	public ConfigureAlertFragment() {}
	
	public ConfigureAlertFragment(TransitAlert alert) {
		this(0, alert);
	}
	
	public ConfigureAlertFragment(int layoutId, TransitAlert alert) {
		_layoutId = layoutId;
		_originalAlert = alert;
		// Copying here keeps the caller's alert untouched until OK.
		_alert = _originalAlert.getCopyForEditing();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(LAYOUTNAME)) {
				_layoutId = savedInstanceState.getInt(LAYOUTNAME);
			}
		}
		
        // Inflated with no parent because the root itself is cast to a TabHost further down.
        View newView = inflater.inflate(_layoutId, null);
        
        if (typeface == null)
        	typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        
        TypefaceHelper.setTypeface(newView, typeface);
        
        _daysOfTheWeek = (TextView)newView.findViewById(R.id.days_of_the_week_text);
        _daysOfTheWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDaysOfTheWeekPickerDialog(v);
			}
		});
        setDaysOfTheWeek();
        
        _time = (TextView)newView.findViewById(R.id.timetext);
        _time.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		showTimeOrDatePickerDialog(v);
        	}
        });
        
        _startTime = (TextView)newView.findViewById(R.id.start_text);
        _startTime.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		showTimeOrDatePickerDialog(v);
        	}
        });
        setTime(_alert.getStartTime(), false, _startTime);
        
        _endTime = (TextView)newView.findViewById(R.id.end_text);
        _endTime.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		showTimeOrDatePickerDialog(v);
        	}
        });
        setTime(_alert.getEndTime(), false, _endTime);
        
        _allDayCheckBox = (CheckBox)newView.findViewById(R.id.interval_all_day);
        // The listener and _startEndTimeSection are set before setChecked, so checking the box
        // here can already hide the start/end section.
        _allDayCheckBox.setOnCheckedChangeListener(this);
        
        _startEndTimeSection = (LinearLayout)newView.findViewById(R.id.start_end_time_section);
        
        // The box starts checked only for the exact span from 0:00 to 24:00.
        _allDayCheckBox.setChecked(_alert.getEndTime().compare(new TransitTime(24, 0)) == 0 &&
        		_alert.getStartTime().compare(new TransitTime(0, 0)) == 0);
        
        Button okButton = (Button)newView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		onOK(v);
        	}
        });
        
        Button cancelButton = (Button)newView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		onCancel(v);
        	}
        });
        
        _linesButton = (Button)newView.findViewById(R.id.linesButton);
        _linesButton.setText(generateLinesButtonText(_alert.getLines()));
        _linesButton.setOnClickListener(new View.OnClickListener() {
        
        	public void onClick(View v) {
        		linesButtonPressed(v);
        	}
        });
        
        // The main time reads as a duration ("Every ...") for interval alerts and as a clock time
        // otherwise.
        setTime(_alert.getTime(), _alert.getAlertType() == TransitAlertType.INTERVAL, _time);
        
        // Seeds the tab that is not active with a default: 3:00 for time of day or 10 minutes for
        // an interval.
        if (_alert.getAlertType() == TransitAlertType.INTERVAL) {
        	_timeOfDayTime = new TransitTime(3, 00);
        	_intervalTime = _alert.getTime();
        } else {
        	_timeOfDayTime = _alert.getTime();
        	_intervalTime = new TransitTime(0, 10);
        }
        
        TabHost host = (TabHost)newView;
        // A TabHost taken from a layout needs setup() before any tab is added.
        host.setup();
        
        
        ColorStateList list = null;
        try {
	        XmlResourceParser parser = getResources().getXml(R.drawable.rect_button_text_colo);
	        // If the color list cannot be built, list stays null and both tab buttons skip
	        // setTextColor.
	        list = ColorStateList.createFromXml(getResources(), parser);
        } catch (Exception ex) {
        	// the tab buttons keep their default text color
        }
        
        Button timeOfDay = new Button(getActivity());
        timeOfDay.setText("Time of Day");
        timeOfDay.setTextSize(24);
        timeOfDay.setBackgroundResource(R.drawable.rect_button);
        if (list != null) timeOfDay.setTextColor(list);
        TabHost.TabSpec timeOfDayTab = host.newTabSpec(TIMEOFDAYTAB);
        timeOfDayTab.setIndicator(timeOfDay);
        timeOfDayTab.setContent(R.id.timeOfDayAlert);
        host.addTab(timeOfDayTab);
        
        Button interval = new Button(getActivity());
        interval.setText("Interval");
        interval.setTextSize(24);
        interval.setBackgroundResource(R.drawable.rect_button);
        if (list != null) interval.setTextColor(list);
        TabHost.TabSpec intervalTab = host.newTabSpec(INTERVALTAB);
        intervalTab.setIndicator(interval);
        intervalTab.setContent(R.id.intervalAlert);
        host.addTab(intervalTab);
        
        // Attached after both tabs are added, so adding tabs does not fire onTabChanged; the
        // selection below matches the alert's type, and the type guards make that call a no-op.
        host.setOnTabChangedListener(this);
        
        // Any type other than TIMEOFDAY opens on the interval tab.
        if (_alert.getAlertType() == TransitAlertType.TIMEOFDAY) {
        	host.setCurrentTabByTag(TIMEOFDAYTAB);
        	System.out.println(TIMEOFDAYTAB);
        }
        else {
        	host.setCurrentTabByTag(INTERVALTAB);
        	System.out.println(INTERVALTAB);
        }
		return newView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(LAYOUTNAME, _layoutId);
	}
	
    /**
     * Seeds the dialog with the hour and minute of the field behind the tapped label. The dialog
     * always asks for a time, and for an interval main time it is forced to 24-hour so hours read
     * as a duration.
     */
    public void showTimeOrDatePickerDialog(View v) {
        
        Time time = new Time();
        
        if (v == _time) {
        	time.hour = _alert.getTime().hour;
        	time.minute = _alert.getTime().minute;
        } else if (v == _endTime) {
        	time.hour = _alert.getEndTime().hour;
        	time.minute = _alert.getEndTime().minute;
        } else if (v == _startTime) {
        	time.hour = _alert.getStartTime().hour;
        	time.minute = _alert.getStartTime().minute;
        }
        _currentTimeBeingSent = (TextView)v;
        
        
        DialogFragment newFragment;
        if (_currentTimeBeingSent == _time)
        	newFragment = new TimeOrDatePickerFragment(this, true, time, _alert.getAlertType() == TransitAlertType.INTERVAL);
        else 
        	newFragment = new TimeOrDatePickerFragment(this, true, time, false);
        newFragment.show(getFragmentManager(), "timePicker");
        
        System.out.println("ShowDialog");
    }
	
	/**
	 * Receives the picker's result, because this fragment is the listener handed to
	 * TimePickerDialog. For example, 14:30 on the end label sets the end time and shows "2:30 PM".
	 */
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		
		TransitTime newTime = new TransitTime(hourOfDay, minute);
		boolean interval = false;
		if (_currentTimeBeingSent == _time) {
			// Only the main time can be an interval; start and end always display as clock times.
			interval = _alert.getAlertType() == TransitAlertType.INTERVAL;
			_alert.setTime(newTime);
		} else if (_currentTimeBeingSent == _endTime) {
			_alert.setEndTime(newTime);
		} else if (_currentTimeBeingSent == _startTime) {
			_alert.setStartTime(newTime);
		}
		
		setTime(newTime, interval, _currentTimeBeingSent);
    }
	
	/**
	 * Required by the date listener interface; showTimeOrDatePickerDialog always opens a time
	 * dialog.
	 */
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if (isChecked) {
			_startEndTimeSection.setVisibility(View.GONE);
		} else {
			// 24:00 exists only to mark "all day", so unchecking turns it into 23:59, the last
			// minute a picker can choose.
			if (_alert.getEndTime().compare(new TransitTime(24, 0)) == 0) {
				_alert.setEndTime(new TransitTime(23, 59));
				setTime(_alert.getEndTime(), false, _endTime);
			}
			
			setTime(_alert.getStartTime(), false, _startTime);
			_startEndTimeSection.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Formats hours and minutes for display. Interval 0:15 gives "Every :15" and 1:05 gives "Every
	 * 1:05"; clock 0:07 gives "12:07 AM", 12:30 gives "12:30 PM", 18:05 gives "6:05 PM" and 9:00
	 * gives "9:00 AM".
	 */
	private void setTime(TransitTime time, boolean interval, TextView timeText) {
		
		if (interval) {
			if (time.hour == 0) {
				timeText.setText(String.format("Every :%1$02d", time.minute));
			} else {
				timeText.setText(String.format("Every %1$d:%2$02d", time.hour, time.minute));
			}
		} else {
			if (time.hour == 0) 
	    		timeText.setText(String.format("12:%1$02d AM", time.minute));
	    	else if (time.hour == 12) 
	    		timeText.setText(String.format("%1$d:%2$02d PM", 12, time.minute));
			else if (time.hour > 12) 
	    		timeText.setText(String.format("%1$d:%2$02d PM", time.hour - 12, time.minute));
			else 
	    		timeText.setText(String.format("%1$d:%2$02d AM", time.hour, time.minute));
		}
	}
	
	@Override
	public void onTabChanged(String tabId) {   
		// Moving from time of day at 8:00 to the interval tab stores 8:00 in _timeOfDayTime and
		// loads the held interval, such as 0:10. Reselecting the current type changes nothing.
		if (tabId.equals(INTERVALTAB) && _alert.getAlertType() != TransitAlertType.INTERVAL) {
			_alert.setAlertType(TransitAlertType.INTERVAL);
			_timeOfDayTime = _alert.getTime();
			_alert.setTime(_intervalTime);
			setTime(_intervalTime, true, _time);
		} else if (tabId.equals(TIMEOFDAYTAB) && _alert.getAlertType() != TransitAlertType.TIMEOFDAY) {
			_alert.setAlertType(TransitAlertType.TIMEOFDAY);
			_intervalTime = _alert.getTime();
			_alert.setTime(_timeOfDayTime);
			setTime(_timeOfDayTime, false, _time);
		}
		
		System.out.println(tabId);
	}
	
	public void linesButtonPressed(View view) {
	    // Create an instance of the dialog fragment and show it
		ChooseLinesFragment newFragment = new ChooseLinesFragment(this, _alert.getLines());
	    newFragment.show(getFragmentManager(), "linesPicker");
	}
	
	public void onLinesChosen(List<String> lines) {
		// The chosen list replaces the alert's lines, and the button label is rebuilt from it.
		_alert.setLines(lines);
		
		_linesButton.setText(generateLinesButtonText(lines));
	}
	
	public void showDaysOfTheWeekPickerDialog(View view) {
		// Results come back through onDaysChosen, which relabels the days text.
		DaysOfTheWeekPickerFragment newFragment =  new DaysOfTheWeekPickerFragment(this, _alert.getDays());
		newFragment.show(getFragmentManager(), "daysPicker");
	}
	
	public void onDaysChosen(DaysOfTheWeek days) {
		_alert.setDays(days);
		
		setDaysOfTheWeek();
	}
	
	public void onOK(View v) {
		
		// While the box is checked, the hidden start and end pickers are ignored and the alert is
		// saved as 0:00 to 24:00.
		if (_allDayCheckBox.isChecked()) {
			_alert.setStartTime(new TransitTime(0, 0));
			_alert.setEndTime(new TransitTime(24, 0));
		}
		
		// Copies the edits into the original, which is the object handed to the activity for
		// committing.
		_originalAlert.syncAfterEditing(_alert);
		
		// Under any other host the original is still synced, but nothing is committed and the
		// screen stays open.
		if (this.getActivity() instanceof ConfigureAlertActivity) {
			((ConfigureAlertActivity)this.getActivity()).onFinishAlert(_originalAlert, true);
		}
	}
	
	public void onCancel(View v) {
				
		// The working copy is dropped; the activity gets the unchanged original with commit false.
		if (this.getActivity() instanceof ConfigureAlertActivity) {
			((ConfigureAlertActivity)this.getActivity()).onFinishAlert(_originalAlert, false);
		}
	}
	
	/**
	 * Joins the lines with ", " only between items, by counting against the list size:
	 * ["A","C","E"] gives "A, C, E". An empty list gives a prompt instead.
	 */
	private static String generateLinesButtonText(List<String> lines) {
		String linesText = "";
	    if (lines.size() == 0) {
	    	linesText = "Click to choose...";
	    } else {
		    int i = 0;
	    	for(String line : lines) {
	        	linesText += line;
	        	i++;
	        	if (i < lines.size())
	        		linesText += ", ";
	        }
	    }
	    
	    return linesText;
	}
	
	/**
	 * Lists active days from Sunday to Saturday, each followed by a space; Monday and Friday give
	 * "M F ". If no day is active, a prompt is shown.
	 */
	private void setDaysOfTheWeek() {
		DaysOfTheWeek days = _alert.getDays();
		
		StringBuilder builder = new StringBuilder();
		
		if (days.isThisDayActive(DaysOfTheWeek.Day.SUNDAY)) builder.append("Su ");
		if (days.isThisDayActive(DaysOfTheWeek.Day.MONDAY)) builder.append("M ");
		if (days.isThisDayActive(DaysOfTheWeek.Day.TUESDAY)) builder.append("Tu ");
		if (days.isThisDayActive(DaysOfTheWeek.Day.WEDNESDAY)) builder.append("W ");
		if (days.isThisDayActive(DaysOfTheWeek.Day.THURSDAY)) builder.append("Th ");
		if (days.isThisDayActive(DaysOfTheWeek.Day.FRIDAY)) builder.append("F ");
		if (days.isThisDayActive(DaysOfTheWeek.Day.SATURDAY)) builder.append("Sa ");
		
		if (builder.length() == 0) builder.append("Choose days...");
		
		_daysOfTheWeek.setText(builder.toString());
	}
}
