/*
 * Opens ViewStatusInformationActivity from the clicked view's context, passing the status text as
 * EXTRA_TEXT; empty text does nothing.
 */
package com.fendara.mta;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class TransitLineStatusClickListener implements View.OnClickListener {
  private String _status;

  public TransitLineStatusClickListener(String status) {
    this._status = status;
  }

  @Override
  public void onClick(View statusView) {
    if (_status.length() > 0) {
      Context context = statusView.getContext();
      Intent intent = new Intent(context, ViewStatusInformationActivity.class);
      intent.putExtra(Intent.EXTRA_TEXT, _status);
      context.startActivity(intent);
    }
  }
}
