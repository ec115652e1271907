/*
 * Binds the model selection dialog's list and three TextView controls from the layout into the
 * dialog's fields, and nulls them again in unbind. The transfer_bt id feeds the field named
 * mSelBt.
 */
package com.example.mixer48.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.mixer48.R;

public final class ModelSelDialog_ViewBinding implements Unbinder {
  private ModelSelDialog target;

  public ModelSelDialog_ViewBinding(ModelSelDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public ModelSelDialog_ViewBinding(ModelSelDialog target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.dia_model_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mSelBt = Utils.findRequiredViewAsType(source, R.id.transfer_bt, "field 'mSelBt'", TextView.class);
    target.mSaveBt = Utils.findRequiredViewAsType(source, R.id.save_bt, "field 'mSaveBt'", TextView.class);
    target.mCancelBt = Utils.findRequiredViewAsType(source, R.id.cancel_bt, "field 'mCancelBt'", TextView.class);
  }

  @Override
  public void unbind() {
    ModelSelDialog target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing the fields means this binding no longer keeps the
    // dialog reachable.
    this.target = null;

    target.mRecyclerView = null;
    target.mSelBt = null;
    target.mSaveBt = null;
    target.mCancelBt = null;
  }
}
