/*
 * Connects EnterFragment's mEQView field to the EQSurfaceView with id sbq_view inside the given
 * root view, and clears that field again on unbind.
 */
package com.example.mixer48.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.mixer48.R;
import com.example.mixer48.oscilloscope.EQSurfaceView;

public final class EnterFragment_ViewBinding implements Unbinder {
  private EnterFragment target;

  public EnterFragment_ViewBinding(EnterFragment target, View source) {
    this.target = target;

    target.mEQView = Utils.findRequiredViewAsType(source, R.id.sbq_view, "field 'mEQView'", EQSurfaceView.class);
  }

  @Override
  public void unbind() {
    EnterFragment target = this.target;
    // A second unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEQView = null;
  }
}
