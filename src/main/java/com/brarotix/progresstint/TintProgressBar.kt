/*
 * ProgressBar that keeps per-layer tint lists and modes in a helper from
 * ProgressTintHelper.FACTORY, so that ProgressBarTintable calls take effect on any API level.
 * Setters forward to the helper, getters read back from it, and progress changes reach it after
 * the base class has applied them. When the factory yields no helper, setters do nothing, list
 * getters return null and mode getters return DEFAULT_TINT_MODE.
 */
package com.brarotix.progresstint

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.support.v7.widget.TintContextWrapper
import android.util.AttributeSet
import android.widget.ProgressBar
import com.brarotix.tint.api.ProgressBarTintable

/**
 * Silences lint's restricted-API check, which the TintContextWrapper.wrap call triggers.
 */
@SuppressLint("RestrictedApi")
class TintProgressBar : ProgressBar, ProgressBarTintable {

    /**
     * Kotlin runs this initializer only after the ProgressBar constructor returns, so an override
     * such as setProgress called from inside that constructor sees null here, and the ?. calls
     * skip the helper.
     */
    private val tintHelper = ProgressTintHelper.FACTORY.create(this)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.progressBarStyle)

    /**
     * The context is wrapped before it reaches the super constructor, and attributes are loaded
     * only once tintHelper exists.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(TintContextWrapper.wrap(context), attrs, defStyleAttr) {
        tintHelper?.loadFromAttributes(attrs, defStyleAttr)
    }

    override fun setSupportIndeterminateTintList(colors: ColorStateList?) {
        tintHelper?.setIndeterminateTintList(colors)
    }

    fun getSupportIndeterminateTintList() = tintHelper?.getIndeterminateTintList()

    override fun setSupportIndeterminateTintMode(tintMode: PorterDuff.Mode) {
        tintHelper?.setIndeterminateTintMode(tintMode)
    }

    fun getSupportIndeterminateTintMode() = tintHelper?.getIndeterminateTintMode() ?: ProgressTintHelper.FACTORY.DEFAULT_TINT_MODE

    override fun setSupportProgressTintList(colors: ColorStateList?) {
        tintHelper?.setProgressTintList(colors)
    }

    fun getSupportProgressTintList() = tintHelper?.getProgressTintList()

    override fun setSupportProgressTintMode(tintMode: PorterDuff.Mode) {
        tintHelper?.setProgressTintMode(tintMode)
    }

    fun getSupportProgressTintMode() = tintHelper?.getProgressTintMode() ?: ProgressTintHelper.FACTORY.DEFAULT_TINT_MODE

    override fun setSupportProgressBackgroundTintList(colors: ColorStateList?) {
        tintHelper?.setProgressBackgroundTintList(colors)
    }

    fun getSupportProgressBackgroundTintList() = tintHelper?.getProgressBackgroundTintList()

    override fun setSupportProgressBackgroundTintMode(tintMode: PorterDuff.Mode) {
        tintHelper?.setProgressBackgroundTintMode(tintMode)
    }

    fun getSupportProgressBackgroundTintMode() = tintHelper?.getProgressBackgroundTintMode() ?: ProgressTintHelper.FACTORY.DEFAULT_TINT_MODE

    override fun setSupportSecondaryProgressTintList(colors: ColorStateList?) {
        tintHelper?.setSecondaryProgressTintList(colors)
    }

    fun getSupportSecondaryProgressTintList() = tintHelper?.getSecondaryProgressTintList()

    override fun setSupportSecondaryProgressTintMode(tintMode: PorterDuff.Mode) {
        tintHelper?.setSecondaryProgressTintMode(tintMode)
    }

    fun getSupportSecondaryProgressTintMode() = tintHelper?.getSecondaryProgressTintMode() ?: ProgressTintHelper.FACTORY.DEFAULT_TINT_MODE

    /**
     * super runs first, so the helper learns of a value the bar has already applied.
     */
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        tintHelper?.onProgressChanged(progress)
    }

    override fun setSecondaryProgress(secondaryProgress: Int) {
        super.setSecondaryProgress(secondaryProgress)
        tintHelper?.onSecondaryProgressChanged(secondaryProgress)
    }

}
