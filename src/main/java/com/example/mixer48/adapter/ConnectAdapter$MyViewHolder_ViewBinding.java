/*
 * Binds the holder's mQMUIItem to the item_group_list view, and the lookup fails if that view is
 * missing or of another type. unbind clears both the stored target and the field.
 */
package com.example.mixer48.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.mixer48.R;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

public final class ConnectAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private ConnectAdapter.MyViewHolder target;

    public ConnectAdapter$MyViewHolder_ViewBinding(ConnectAdapter.MyViewHolder target, View source) {
        this.target = target;
        target.mQMUIItem = Utils.findRequiredViewAsType(source, R.id.item_group_list, "field 'mQMUIItem'",
                QMUICommonListItemView.class);
    }

    @Override
    public void unbind() {
        ConnectAdapter.MyViewHolder target = this.target;
        // target is nulled on the first unbind, so a second call lands here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mQMUIItem = null;
    }
}
