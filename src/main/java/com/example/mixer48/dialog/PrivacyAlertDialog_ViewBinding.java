/*
 * Binds the privacy dialog's clickable text and its cancel and OK buttons by id into the dialog.
 * Unbind clears them so the dialog stops referencing its views.
 */
package com.example.mixer48.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.mixer48.R;

public final class PrivacyAlertDialog_ViewBinding implements Unbinder {
  private PrivacyAlertDialog target;

  public PrivacyAlertDialog_ViewBinding(PrivacyAlertDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrivacyAlertDialog_ViewBinding(PrivacyAlertDialog target, View source) {
    this.target = target;

    target.mClickTv = Utils.findRequiredViewAsType(source, R.id.click_text, "field 'mClickTv'", TextView.class);
    // These two controls are looked up as Button, not TextView, so the layout must declare
    // Button-compatible views for these ids.
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'mCancel'", Button.class);
    target.mOk = Utils.findRequiredViewAsType(source, R.id.ok_button, "field 'mOk'", Button.class);
  }

  @Override
  public void unbind() {
    PrivacyAlertDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClickTv = null;
    target.mCancel = null;
    target.mOk = null;
  }
}
