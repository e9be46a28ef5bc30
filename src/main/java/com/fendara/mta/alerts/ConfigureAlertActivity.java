/*
 * Shows the screen for editing one transit alert. It fills the window with a frame, blocks until
 * the alert manager resource is loaded, and picks the alert at the intent's "ALERTINDEX" extra or
 * makes a new one. It then adds an editing fragment for that alert into the frame. When the user
 * finishes, the fragment calls back onFinishAlert, which commits through the same manager link if
 * asked and then closes the activity.
 */
package com.fendara.mta.alerts;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.fendara.androidcore.data.ResourceCache;
import com.fendara.androidcore.data.ResourceLink;
import com.fendara.maps.R;

import java.util.List;

public class ConfigureAlertActivity extends FragmentActivity {
	
	/**
	 * Container for the editing fragment, created in code instead of inflated from a layout.
	 */
	private FrameLayout _frame;
	private ConfigureAlertFragment _alertFragment;
	
	/**
	 * Link into the shared resource cache; it is set in onCreate and read again in onFinishAlert.
	 */
	private ResourceLink<AlertManager> _managerLink;

	/**
	 * Called by the fragment on OK (commit true) or cancel (commit false); both paths end the
	 * activity.
	 */
	public void onFinishAlert(TransitAlert alert, boolean commit) {
		
		if (commit) {
			// Waits again so the commit never runs against a manager that is still loading.
			_managerLink.waitOnLoaded();
			AlertManager manager = _managerLink.getResource();
		
			manager.commitChanges(alert);
		}
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the fragment is made again below from the intent: saved fragments, which would come back without their alert, are not restored
		super.onCreate(null);
		
		_frame = new FrameLayout(this);
        // The transaction below finds the container by this id, so it must be set before the
        // fragment is added.
        _frame.setId(R.id.configure_alert_viewgroup);
        setContentView(_frame);
        
        ResourceCache cache = ResourceCache.getResourceCache(getApplicationContext());
		_managerLink = cache.getResource(0, AlertManagerLoader.class);
		
		// Blocks until the manager is ready, because its alert list is read a few lines below.
		_managerLink.waitOnLoaded();
		AlertManager alertManager = _managerLink.getResource();
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        
        List<TransitAlert> alerts = alertManager.getAlerts();
        // Defaults to -1 when the extra is absent, which falls through to a new alert.
        int alertIndex = getIntent().getIntExtra("ALERTINDEX", -1);
        
        TransitAlert alert;
        // With 3 loaded alerts, index 2 edits the third alert, while index 3 or -1 creates a new
        // one.
        if (alerts.size() > 0 && alertIndex >= 0 && alertIndex < alerts.size()) {
        	alert = alerts.get(alertIndex);
        	System.out.println("Used loaded alert");
        } else {
        	System.out.println("Created new alert");
        	alert = new TransitAlert();
        }
        
        _alertFragment = new ConfigureAlertFragment(R.layout.configure_alert, alert);
        fragmentTransaction.add(R.id.configure_alert_viewgroup, _alertFragment);
        fragmentTransaction.commit();
	}
}
