package com.fendara.maps.file;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fendara.maps.MapData;

public class TransitDataUpdateService extends IntentService
{
    public TransitDataUpdateService()
    {
        super("Transit Data Update Service");
    }

    /**
     * Runs on the IntentService worker thread. It reschedules only after updateData returns, so
     * the next alarm is worked out from the time the update finished.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        Toast toast = Toast.makeText(this, "Starting Update", Toast.LENGTH_LONG);
        toast.show();
        PreferenceManager.getDefaultSharedPreferences(this);
        MapData.getInstance().updateData(this);
        TransitDataUpdateReceiver tdur = new TransitDataUpdateReceiver();
        tdur.setNextUpdate(this);
    }

}
