/*
 * Holds one tint list and one tint mode, each with a flag telling whether it was set, and compares
 * instances by value.
 */
package com.brarotix.progresstint

import android.content.res.ColorStateList
import android.graphics.PorterDuff

class TintInfo(
        private var tintList: ColorStateList? = null,
        private var tintMode: PorterDuff.Mode? = null,
        private var hasTintMode: Boolean = false,
        private var hasTintList: Boolean = false
) {
    fun getTintList() = tintList
    fun setTintList(value: ColorStateList?) {
        tintList = value
    }

    fun setTintMode(value: PorterDuff.Mode?) {
        tintMode = value
    }

    fun getTintMode() = tintMode
    fun setHasTintMode(value: Boolean) {
        hasTintMode = value
    }

    fun hasTintMode() = hasTintMode
    fun setHasTintList(value: Boolean) {
        hasTintList = value
    }

    fun hasTintList() = hasTintList

    /**
     * Equal only when all four fields match, so a mode left unset differs from a null mode set on
     * purpose, because the flags differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other is TintInfo) {
            return tintList == other.tintList
                    && tintMode == other.tintMode
                    && hasTintMode == other.hasTintMode
                    && hasTintList == other.hasTintList
        } else {
            return false
        }
    }

    /**
     * Combines the four fields with the usual multiply-by-31 scheme, counting a null field as 0
     * and each flag as 1 or 0; all defaults give 0, and only hasTintList set gives 1.
     */
    override fun hashCode(): Int {
        var i = tintList?.hashCode() ?: 0
        i = i * 31 + (tintMode?.hashCode() ?: 0)
        i *= 31
        i += if (hasTintMode) 1 else 0
        return i * 31 + if (hasTintList) 1 else 0
    }

    override fun toString() =
            "TintInfo(tintList=$tintList, tintMode=$tintMode, hasTintMode=$hasTintMode, hasTintList=$hasTintList)"
}
