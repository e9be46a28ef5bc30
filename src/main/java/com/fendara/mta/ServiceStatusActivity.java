package com.fendara.mta;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.fendara.androidcore.view.ViewPagerTabBar;
import com.fendara.maps.R;

public class ServiceStatusActivity extends FragmentActivity {
  private ViewPager _pager;
  private TransitStatusModel _model;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // the tabs' fragments are made again by the adapter: saved ones, which would come back without their statuses, are not restored
    super.onCreate(null);
    setContentView(R.layout.status);

    _model = new TransitStatusModel();
    _pager = (ViewPager) findViewById(R.id.pager);

    TransitStatusTabAdapter adapter = new TransitStatusTabAdapter(this, _pager, _model);
    TransitStatusUpdater updater = new TransitStatusUpdater(adapter);
    updater.execute(_model);

    _pager.setAdapter(adapter);

    ViewPagerTabBar bar = (ViewPagerTabBar) findViewById(R.id.tabs);
    // The tab bar is bound after the pager has its adapter.
    bar.setViewPager(_pager);
  }
}
