/*
 * List page for one group of LineStatus entries, shown through LineStatusAdapter. Made with a
 * category name, it takes that group's list from the model on each modelUpdated call; made with a
 * list, it keeps that list. The adapter is built in onActivityCreated when a list is already
 * there, or in modelUpdated once data arrives while the view exists. Tapping a row that has status
 * text opens ViewStatusInformationActivity.
 */
package com.fendara.mta;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.fendara.maps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint objects to fragment constructors with arguments, since the system re-creates fragments
 * through the empty one, which sets neither a category nor a list.
 */
@SuppressLint("ValidFragment")
public class TransitStatusFragment extends ListFragment implements TransitStatusModelUpdateListener {
  private String _category;
  private List<LineStatus> _statuses;

  // whether the view currently exists
  private boolean _created = false;

  @Override
  public void onDestroyView() {
    _created = false;
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    _created = true;
    super.onViewCreated(view, savedInstanceState);
  }

  public TransitStatusFragment() {
  };

  public TransitStatusFragment(String category) {
    _category = category;
  }

  /**
   * A null list becomes an empty one, so the adapter can always be built.
   */
  public TransitStatusFragment(List<LineStatus> statuses) {
    if (statuses != null) {
      _statuses = statuses;
    } else {
      _statuses = new ArrayList<LineStatus>();
    }
  }

  @Override
  public void modelUpdated(TransitStatusModel model) {
    if (_category == null) {
      return; // made from a list, it keeps that list
    }
    // Category names match without regard to case; an unknown name leaves _statuses as it was.
    if (_category.equalsIgnoreCase("subway")) {
      _statuses = model.getSubwayStatus();
    } else if (_category.equalsIgnoreCase("bus")) {
      _statuses = model.getBusStatus();
    } else if (_category.equalsIgnoreCase("rails")) {
      _statuses = model.getRailsStatus();
    } else if (_category.equalsIgnoreCase("bridgesandtunnels")) {
      _statuses = model.getBridgeAndTunnelStatus();
    }

    if (_created) {
      setListAdapter();
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    String status = _statuses.get(position).getText();
    if (status == null || status.length() == 0) {
      return;
    }
    Intent intent = new Intent(getActivity(), ViewStatusInformationActivity.class);
    intent.putExtra(Intent.EXTRA_TEXT, status);
    startActivity(intent);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (_statuses != null) {
      setListAdapter();
    }
  }

  private void setListAdapter() {
    // The list is copied into an array, so later changes to it show only when the adapter is built
    // again.
    setListAdapter(new LineStatusAdapter(getActivity(), _statuses.toArray(new LineStatus[_statuses.size()])));
    getListView().setVerticalFadingEdgeEnabled(false);
    getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
    getListView().setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
    getListView().setCacheColorHint(Color.TRANSPARENT);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }
}
