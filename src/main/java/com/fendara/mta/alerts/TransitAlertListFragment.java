/*
 * Lists the user's alerts and keeps the list in step with the AlertManager. The manager is either
 * passed in or fetched from the shared ResourceCache, whose load is waited on. The fragment
 * registers as a listener in onActivityCreated and unregisters in onDestroyView. On each change it
 * reschedules the next alarm and replaces the adapter with a fresh snapshot array.
 */
package com.fendara.mta.alerts;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fendara.androidcore.data.ResourceCache;
import com.fendara.androidcore.data.ResourceLink;
import com.fendara.maps.R;

/**
 * The lint warning is suppressed because of the constructor that takes a manager. When the system
 * recreates the fragment it uses the empty constructor, so the manager must be looked up lazily.
 */
@SuppressLint("ValidFragment")
public class TransitAlertListFragment extends ListFragment implements AlertManager.OnAlertManagerChangedListener
{
	private AlertManager _alertManager;

	@Override
	public void onAlertChanged()
	{
		// A change can arrive before onActivityCreated has set up the manager, so it is fetched
		// here as well.
		createAlertManagerIfNeeded();
		_alertManager.setNextAlert(getActivity());
		// TransitAlertAdapter holds a fixed array, so a new one is built from the current alerts
		// on each change.
		setListAdapter(new TransitAlertAdapter(getActivity(), _alertManager.getAlerts().toArray(new TransitAlert[_alertManager.getAlerts().size()]), _alertManager));
	}
	
	
	private void createAlertManagerIfNeeded()
	{
		if (_alertManager == null)
		{
			ResourceCache cache = ResourceCache.getResourceCache(getActivity().getApplicationContext());
			ResourceLink<AlertManager> managerLink = cache.getResource(0, AlertManagerLoader.class);
			
			// Blocks the calling thread until the manager has loaded. The return value is not
			// checked here.
			managerLink.waitOnLoaded();
			_alertManager = managerLink.getResource();
		}
	}
	
	public TransitAlertListFragment()
	{
	}

	public TransitAlertListFragment(AlertManager alertManager)
	{
		_alertManager = alertManager;
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		createAlertManagerIfNeeded();
		// This registration pairs with removeListener in onDestroyView, so a fragment with a
		// destroyed view stops receiving change callbacks.
		_alertManager.addListener(this);
		setListAdapter(new TransitAlertAdapter(getActivity(), _alertManager.getAlerts().toArray(new TransitAlert[_alertManager.getAlerts().size()]), _alertManager));
		
		getListView().setVerticalFadingEdgeEnabled(false);
		getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
		getListView().setBackgroundDrawable(getResources().getDrawable(R.drawable.background));				
		
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// Opaque highlight shown for the item checked in single-choice mode.
		getListView().setSelector(new ColorDrawable(0xFF33B5E5));
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(_alertManager != null)
        {
            _alertManager.removeListener(this);
        }
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Marks the tapped row as the single checked item, so the selector highlight stays on it.
        getListView().setItemChecked(position, true);
        super.onListItemClick(l, v, position, id);
    }
}
