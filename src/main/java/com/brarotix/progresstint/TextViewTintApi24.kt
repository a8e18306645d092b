/*
 * Tint strategy for API 24 and up that sets the TextView's compound drawable tint properties
 * directly, with no CompoundDrawableTintable check.
 */
package com.brarotix.progresstint

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.widget.TextView

class TextViewTintApi24 : TextViewTintImpl() {

    override fun setCompoundTintList(view: TextView, tint: ColorStateList?) {
        view.compoundDrawableTintList = tint
    }

    override fun setCompoundTintMode(view: TextView, tintMode: PorterDuff.Mode) {
        view.compoundDrawableTintMode = tintMode
    }

}
