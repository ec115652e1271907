/*
 * Connects PrivacyActivity's web view field to the view with its id under a source view, searching
 * the window's decor view when no source is given, and clears the field on unbind.
 */
package com.example.mixer48.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.mixer48.R;

public final class PrivacyActivity_ViewBinding implements Unbinder {
  private PrivacyActivity target;

  public PrivacyActivity_ViewBinding(PrivacyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrivacyActivity_ViewBinding(PrivacyActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webBody, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    PrivacyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the field makes a second unbind fail with the exception above.
    this.target = null;

    target.mWebView = null;
  }
}
