package com.brarotix.progresstint

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.support.v7.widget.TintContextWrapper
import android.util.AttributeSet
import android.widget.ProgressBar
import com.brarotix.tint.api.ProgressBarTintable

@SuppressLint("RestrictedApi")
class TintProgressBar : ProgressBar, ProgressBarTintable {

    /**
     * Any override reached from the ProgressBar constructor runs before this is assigned, so every
     * use goes through a safe call.
     */
    private val tintHelper = ProgressTintHelper.FACTORY.create(this)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.progressBarStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(TintContextWrapper.wrap(context), attrs, defStyleAttr) {
        // Runs after tintHelper is initialized, so the attributes reach the helper.
        tintHelper?.loadFromAttributes(attrs, defStyleAttr)
    }

    override fun setSupportIndeterminateTintList(colors: ColorStateList?) {
        tintHelper?.indeterminateTintList = colors
    }

    /**
     * Null when there is no helper.
     */
    fun getSupportIndeterminateTintList() = tintHelper?.indeterminateTintList

    override fun setSupportIndeterminateTintMode(tintMode: PorterDuff.Mode) {
        tintHelper?.indeterminateTintMode = tintMode
    }

    /**
     * Falls back to the factory default mode when there is no helper, so it never returns null.
     */
    fun getSupportIndeterminateTintMode() = tintHelper?.indeterminateTintMode ?: ProgressTintHelper.FACTORY.defaultTintMode

    override fun setSupportProgressTintList(colors: ColorStateList?) {
        tintHelper?.progressTintList = colors
    }

    fun getSupportProgressTintList() = tintHelper?.progressTintList

    override fun setSupportProgressTintMode(tintMode: PorterDuff.Mode) {
        tintHelper?.progressTintMode = tintMode
    }

    fun getSupportProgressTintMode() = tintHelper?.progressTintMode ?: ProgressTintHelper.FACTORY.defaultTintMode

    override fun setSupportProgressBackgroundTintList(colors: ColorStateList?) {
        tintHelper?.progressBackgroundTintList = colors
    }

    fun getSupportProgressBackgroundTintList() = tintHelper?.progressBackgroundTintList

    override fun setSupportProgressBackgroundTintMode(tintMode: PorterDuff.Mode) {
        tintHelper?.progressBackgroundTintMode = tintMode
    }

    fun getSupportProgressBackgroundTintMode() = tintHelper?.progressBackgroundTintMode ?: ProgressTintHelper.FACTORY.defaultTintMode

    override fun setSupportSecondaryProgressTintList(colors: ColorStateList?) {
        tintHelper?.secondaryProgressTintList = colors
    }

    fun getSupportSecondaryProgressTintList() = tintHelper?.secondaryProgressTintList

    override fun setSupportSecondaryProgressTintMode(tintMode: PorterDuff.Mode) {
        tintHelper?.secondaryProgressTintMode = tintMode
    }

    fun getSupportSecondaryProgressTintMode() = tintHelper?.secondaryProgressTintMode ?: ProgressTintHelper.FACTORY.defaultTintMode

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // The helper is told after super has stored the new value.
        tintHelper?.onProgressChanged(progress)
    }

    override fun setSecondaryProgress(secondaryProgress: Int) {
        super.setSecondaryProgress(secondaryProgress)
        tintHelper?.onSecondaryProgressChanged(progress)
    }

}
