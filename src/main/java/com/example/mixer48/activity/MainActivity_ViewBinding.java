/*
 * Connects MainActivity's tab layout and five text views to the views with matching ids under a
 * source view, and later drops those references. The one-argument constructor searches the
 * window's decor view, and unbind can run only once per binding.
 */
package com.example.mixer48.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.mixer48.R;
import com.google.android.material.tabs.TabLayout;

public final class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted field
    // name goes into the message, so the layout must hold all six ids.
    target.mTabLay = Utils.findRequiredViewAsType(source, R.id.main_tab, "field 'mTabLay'", TabLayout.class);
    target.mTransferTb = Utils.findRequiredViewAsType(source, R.id.main_transfer, "field 'mTransferTb'", TextView.class);
    target.mSaveTb = Utils.findRequiredViewAsType(source, R.id.main_save, "field 'mSaveTb'", TextView.class);
    target.mImportTb = Utils.findRequiredViewAsType(source, R.id.main_import, "field 'mImportTb'", TextView.class);
    target.mExportTb = Utils.findRequiredViewAsType(source, R.id.main_export, "field 'mExportTb'", TextView.class);
    target.mConnectBt = Utils.findRequiredViewAsType(source, R.id.connect_bt, "field 'mConnectBt'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLay = null;
    target.mTransferTb = null;
    target.mSaveTb = null;
    target.mImportTb = null;
    target.mExportTb = null;
    target.mConnectBt = null;
  }
}
