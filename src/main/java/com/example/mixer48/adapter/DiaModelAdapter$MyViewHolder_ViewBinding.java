/*
 * Binds three views of the model row into the holder: serial_num, item_main and model_name. Each
 * lookup fails if its view is missing or of another type. unbind nulls the stored target first and
 * then the three fields, so a repeated call finds target null and throws IllegalStateException.
 */
package com.example.mixer48.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.mixer48.R;

public final class DiaModelAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private DiaModelAdapter.MyViewHolder target;

    public DiaModelAdapter$MyViewHolder_ViewBinding(DiaModelAdapter.MyViewHolder target, View source) {
        this.target = target;
        target.mSerialNum = Utils.findRequiredViewAsType(source, R.id.serial_num, "field 'mSerialNum'", TextView.class);
        target.mMain = Utils.findRequiredViewAsType(source, R.id.item_main, "field 'mMain'", ConstraintLayout.class);
        target.mModelName = Utils.findRequiredViewAsType(source, R.id.model_name, "field 'mModelName'", TextView.class);
    }

    @Override
    public void unbind() {
        DiaModelAdapter.MyViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mSerialNum = null;
        target.mModelName = null;
        target.mMain = null;
    }
}
