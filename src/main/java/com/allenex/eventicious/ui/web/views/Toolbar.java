package com.allenex.eventicious.ui.web.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.widget.ToolbarHost;

import ooo.shpyu.R;

/**
 * A custom toolbar for the web screens.
 */
public final class Toolbar extends ConstraintLayout {

	/**
	 * The start and end buttons are each a container plus an image and a text child; the image and
	 * text setters keep only one child visible at a time.
	 */
	private final ViewGroup startButton;
	private final ImageView startButtonImage;
	private final TextView startButtonText;

	private final ViewGroup endButton;
	private final ImageView endButtonImage;
	private final TextView endButtonText;

	private final TextView titleView;

	private ToolbarHost.ToolbarIconListener presenter;

	public Toolbar(final Context context) {
		this(context, null);
	}

	public Toolbar(final Context context, final AttributeSet attrs) {
		// Falls back to the theme's toolbarStyle attribute when no style is given.
		this(context, attrs, R.attr.toolbarStyle);
	}

	public Toolbar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The layout is inflated into this view, so the child lookups below resolve against it.
		inflate(context, R.layout.v_web_toolbar, this);

		startButton = findViewById(R.id.web_toolbar_button_start);
		startButtonImage = findViewById(R.id.web_toolbar_button_start_image);
		startButtonText = findViewById(R.id.web_toolbar_button_start_text);

		endButton = findViewById(R.id.web_toolbar_button_end);
		endButtonImage = findViewById(R.id.web_toolbar_button_end_image);
		endButtonText = findViewById(R.id.web_toolbar_button_end_text);

		titleView = findViewById(R.id.web_toolbar_title);
	}

	public void setPresenter(final ToolbarHost.ToolbarIconListener presenter) {
		this.presenter = presenter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The layout editor preview has no presenter, so start/stop are skipped there. At runtime
		// setPresenter must be called before the view is attached.
		if (!isInEditMode()) {
			presenter.start();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!isInEditMode()) {
			presenter.stop();
		}
	}

	/**
	 * Sets enabled status for the start button of the toolbar.
	 */
	public void setStartButtonEnabled(final boolean enabled) {
		// A ViewGroup's enabled state does not propagate to its children, so the image and text
		// are updated too for their state-dependent colors.
		startButton.setEnabled(enabled);
		startButtonImage.setEnabled(enabled);
		startButtonText.setEnabled(enabled);
	}

	/**
	 * Performs a click for the start button.
	 */
	public void performStartClick() {
		startButton.performClick();
	}

	/**
	 * Sets visibility for the start button of the toolbar.
	 */
	public void setStartButtonVisible(final boolean visible) {
		startButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets an image for the start button of the toolbar.
	 */
	public void setStartButtonImage(@DrawableRes final int imageResId) {
		// Image and text are exclusive: showing the image hides the text.
		startButtonText.setVisibility(View.GONE);

		setButtonImage(startButtonImage, imageResId);
	}

	/**
	 * Sets a text for the start button of the toolbar.
	 */
	public void setStartButtonText(@NonNull final CharSequence text) {
		// Text and image are exclusive: showing the text hides the image.
		startButtonImage.setVisibility(View.GONE);

		startButtonText.setVisibility(View.VISIBLE);
		startButtonText.setText(text);
	}

	/**
	 * Sets a click listener for the start button of the toolbar.
	 */
	public void setStartButtonClickListener(final OnClickListener listener) {
		startButton.setOnClickListener(listener);
	}

	/**
	 * Sets enabled status for the end button of the toolbar.
	 */
	public void setEndButtonEnabled(final boolean enabled) {
		endButton.setEnabled(enabled);
		endButtonImage.setEnabled(enabled);
		endButtonText.setEnabled(enabled);
	}

	/**
	 * Sets visibility for the end button of the toolbar.
	 */
	public void setEndButtonVisible(final boolean visible) {
		endButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets an image for the end button of the toolbar.
	 */
	public void setEndButtonImage(@DrawableRes final int imageResId) {
		endButtonText.setVisibility(View.GONE);

		setButtonImage(endButtonImage, imageResId);
	}

	/**
	 * Sets a text for the end button of the toolbar.
	 */
	public void setEndButtonText(@NonNull final CharSequence text) {
		endButtonImage.setVisibility(View.GONE);

		endButtonText.setVisibility(View.VISIBLE);
		endButtonText.setText(text);
	}

	/**
	 * Sets a click listener for the end button of the toolbar.
	 */
	public void setEndButtonClickListener(final OnClickListener listener) {
		endButton.setOnClickListener(listener);
	}

	/**
	 * Sets a title for the toolbar.
	 */
	public void setTitle(final String title) {
		titleView.setText(title);
	}

	private void setButtonImage(final ImageView imageView, @DrawableRes final int imageResId) {
		imageView.setVisibility(View.VISIBLE);
		final Drawable drawable = ContextCompat.getDrawable(getContext(), imageResId);
		if (drawable != null) {
			// mutate() gives this drawable its own state, so the tint below does not change other
			// users of the same resource.
			final Drawable newDrawable = drawable.mutate();
			// The presenter receives the untinted drawable before it is wrapped. It must already
			// be set when an image is assigned.
			presenter.onIconChanged(newDrawable);
			final Drawable tintedDrawable = DrawableCompat.wrap(newDrawable);
			DrawableCompat.setTintList(tintedDrawable, AppCompatResources.getColorStateList(getContext(), R.color.text_color_primary));
			imageView.setImageDrawable(tintedDrawable);
		}
	}
}
