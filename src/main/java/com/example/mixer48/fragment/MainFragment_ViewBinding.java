/*
 * Looks up MainFragment's grid and its input and output RecyclerViews in the source view and
 * assigns them to the fragment's fields. Unbind nulls both this holder's target and those fields,
 * so the fragment no longer holds the views.
 */
package com.example.mixer48.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.mixer48.R;
import com.example.mixer48.ui.MyGridView;

public final class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or points to the wrong view type, so the
    // layout must contain all three views.
    target.mMyGrid = Utils.findRequiredViewAsType(source, R.id.my_grid, "field 'mMyGrid'", MyGridView.class);
    target.mInRecycler = Utils.findRequiredViewAsType(source, R.id.in_recycler, "field 'mInRecycler'", RecyclerView.class);
    target.mOutRecycler = Utils.findRequiredViewAsType(source, R.id.out_recycler, "field 'mOutRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMyGrid = null;
    target.mInRecycler = null;
    target.mOutRecycler = null;
  }
}
