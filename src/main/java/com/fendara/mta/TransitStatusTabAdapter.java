/*
 * Supplies four status pages (subway, rails, bus, bridges and tunnels) to a ViewPager and passes
 * model refreshes on to the pages it has created. Until modelUpdated has been called once, getItem
 * builds each page from a category name; afterwards it builds it from the model's list for that
 * category. Page titles come from string resources.
 */
package com.fendara.mta;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fendara.maps.R;

import java.util.ArrayList;
import java.util.List;

public class TransitStatusTabAdapter extends FragmentPagerAdapter implements TransitStatusModelUpdateListener{

	/**
	 * Page positions; getCount and both switch statements rely on these being 0 to 3.
	 */
	private static final int SUBWAY = 0;
	private static final int RAILS = 1;
	private static final int BUS = 2;
	private static final int BT = 3;
	
	private final ViewPager _pager;
	private TransitStatusModel _model;
	private final FragmentActivity _activity;
	/**
	 * Set on the first model update and never reset, so every page built after that uses model
	 * data.
	 */
	private boolean _updated;
	private List<TransitStatusFragment> _fragments;
	
	public TransitStatusTabAdapter(FragmentActivity activity, ViewPager pager, TransitStatusModel model)
	{
		super(activity.getSupportFragmentManager());
		_activity = activity;
		_pager = pager;
		_model = model;
		_fragments = new ArrayList<TransitStatusFragment>();
	}
	
	@Override
	public void modelUpdated(TransitStatusModel model) {
		// Only fragments that getItem has already built are told; the flag set afterwards affects
		// pages created from then on.
		for (TransitStatusFragment f : _fragments)
			f.modelUpdated(model);
		
		_updated = true;
	}

	@Override
	public Fragment getItem(int position) {
		TransitStatusFragment  fragment;
		
		System.out.println("getItem " + position);
		
		System.out.println(position);
		
		switch (position)
		{
		case SUBWAY: 
			if (_updated)
				fragment = new TransitStatusFragment(_model.getSubwayStatus());
			else
				fragment = new TransitStatusFragment("subway");
			break;
		case RAILS: 
			if (_updated)
				fragment = new TransitStatusFragment(_model.getRailsStatus());
			else
				fragment = new TransitStatusFragment("rails");
			break;
		case BUS: 
			if (_updated)
				fragment = new TransitStatusFragment(_model.getBusStatus());
			else
				fragment = new TransitStatusFragment("bus");
			break;
		case BT: 
			if (_updated)
				fragment = new TransitStatusFragment(_model.getBridgeAndTunnelStatus());
			else
				fragment = new TransitStatusFragment("bridgesandtunnels");
			break;
		// Positions beyond 3 get an empty fragment that is not tracked for updates.
		default:
			fragment = new TransitStatusFragment();
			return fragment;
		}
		
		// Track this fragment so it receives model updates.
		if (!_fragments.contains(fragment))
			_fragments.add(fragment);
		
		return fragment;
				
	}

	@Override
	public int getCount() {
		return 4;
	}
	
	@Override
	public CharSequence getPageTitle(int i)
	{
		String title = null;
		System.out.println("getPageTitle " + i);
		switch (i)
		{
		case SUBWAY: 
			title = _activity.getString(R.string.subway_tab);
			break;
		case RAILS: 
			title = _activity.getString(R.string.rails_tab);
			break;
		case BUS: 
			title = _activity.getString(R.string.bus_tab);
			break;
		case BT: 
			title = _activity.getString(R.string.bt_tab);
			break;
		}
		
		// Null for any position outside 0 to 3.
		return title;	
	}

}
