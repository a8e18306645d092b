/*
 * Base tint strategy used below API 24, which forwards to the view only when it implements
 * CompoundDrawableTintable and otherwise drops the call.
 */
package com.brarotix.progresstint

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.widget.TextView
import com.brarotix.tint.api.CompoundDrawableTintable

open class TextViewTintImpl {

    open fun setCompoundTintList(view: TextView, tint: ColorStateList?) {
        // TextViewTintApi24 overrides both methods and never reaches this check.
        if (view is CompoundDrawableTintable) {
            view.setSupportCompoundDrawableTintList(tint)
        }
    }

    open fun setCompoundTintMode(view: TextView, tintMode: PorterDuff.Mode) {
        if (view is CompoundDrawableTintable) {
            view.setSupportCompoundDrawableTintMode(tintMode)
        }
    }

}
