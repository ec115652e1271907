/*
 * Looks up the connect dialog's device list, action labels, two connection-mode labels and
 * pull-to-refresh layout by id and stores them in the dialog's fields. Unbind clears those fields
 * again. The binding holds the dialog only from construction until the first unbind.
 */
package com.example.mixer48.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.mixer48.R;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

public final class ConnectDialog_ViewBinding implements Unbinder {
  private ConnectDialog target;

  /**
   * Searches from the dialog window's decor view, so the dialog's layout must already be set into
   * its window when this runs.
   */
  public ConnectDialog_ViewBinding(ConnectDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConnectDialog_ViewBinding(ConnectDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given type, and the quoted
    // field name appears in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.device_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mConnectBt = Utils.findRequiredViewAsType(source, R.id.connect_bt, "field 'mConnectBt'", TextView.class);
    target.mCancelBt = Utils.findRequiredViewAsType(source, R.id.cancel_bt, "field 'mCancelBt'", TextView.class);
    target.mWifiConnect = Utils.findRequiredViewAsType(source, R.id.wifi_connect, "field 'mWifiConnect'", TextView.class);
    target.mLocalAreaConnect = Utils.findRequiredViewAsType(source, R.id.local_area, "field 'mLocalAreaConnect'", TextView.class);
    target.mPullRefresh = Utils.findRequiredViewAsType(source, R.id.ble_pull_refresh, "field 'mPullRefresh'", QMUIPullRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ConnectDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind fail on the null check above.
    this.target = null;

    target.mRecyclerView = null;
    target.mConnectBt = null;
    target.mCancelBt = null;
    target.mWifiConnect = null;
    target.mLocalAreaConnect = null;
    target.mPullRefresh = null;
  }
}
