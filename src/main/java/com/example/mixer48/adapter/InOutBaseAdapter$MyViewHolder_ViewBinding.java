/*
 * Binds the six views of one InOutBaseAdapter channel-strip holder to its fields and clears them
 * again. The constructor fills the target's fields from source with ButterKnife's Utils lookups.
 * unbind nulls the same fields and drops the holder reference. unbind may run only once: a second
 * call finds target null and throws IllegalStateException.
 */
package com.example.mixer48.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.mixer48.R;
import com.jaygoo.widget.VerticalRangeSeekBar;

public final class InOutBaseAdapter$MyViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound. It becomes null after unbind, which is how a repeated unbind is
     * detected.
     */
    private InOutBaseAdapter.MyViewHolder target;

    /**
     * Looks up the channel strip's views in source; findRequiredViewAsType throws if one is missing
     * or of another type.
     */
    public InOutBaseAdapter$MyViewHolder_ViewBinding(InOutBaseAdapter.MyViewHolder target, View source) {
        this.target = target;
        target.mNum = Utils.findRequiredViewAsType(source, R.id.in_num_str, "field 'mNum'", TextView.class);
        target.mLink = Utils.findRequiredViewAsType(source, R.id.in_link, "field 'mLink'", TextView.class);
        target.mMute = Utils.findRequiredViewAsType(source, R.id.in_mute, "field 'mMute'", TextView.class);
        target.mInSeek = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mInSeek'", VerticalRangeSeekBar.class);
        target.mInNum = Utils.findRequiredViewAsType(source, R.id.tv_in_num, "field 'mInNum'", TextView.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.in_one_ima, "field 'mImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Read into a local so the field can be cleared before the holder's own view fields are
        // nulled.
        InOutBaseAdapter.MyViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mNum = null;
        target.mLink = null;
        target.mMute = null;
        target.mInSeek = null;
        target.mInNum = null;
        target.mImage = null;
    }
}
