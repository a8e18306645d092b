/*
 * Shows a full-screen zoomable photo with a toolbar title and a loading and error overlay, as the
 * view side of the photo contract. Its appearance in the pager drives the presenter: it attaches
 * when it appears and detaches when it starts disappearing. Image decode success or failure goes
 * back to the presenter, which hides the overlay or shows an error. The presenter must be set
 * before the page appears or an image event arrives.
 */
package com.allenex.eventicious.ui.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.decoder.ImageDecoder;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.services.image.UriImageDecoder;
import com.allenex.eventicious.services.image.UriRegionDecoder;
import com.allenex.eventicious.ui.common.transition.Transition.ViewLifecycle;
import com.allenex.eventicious.ui.common.utils.Dimens;
import com.allenex.eventicious.ui.common.view.LoadingView;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.profile.PhotoContract.PhotoPresenterContract;
import com.allenex.eventicious.ui.profile.PhotoContract.PhotoViewContract;

import ooo.shpyu.R;

public final class PhotoView
        extends FrameLayout
        implements ScreenNameProvider, PhotoViewContract, ViewLifecycle
{
    private final Toolbar toolbar;

    private final SubsamplingScaleImageView imageView;

    private final LoadingView loadingView;

    private PhotoPresenterContract presenter;

    public PhotoView(final Context context)
    {
        this(context, null);
    }

    public PhotoView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PhotoView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        // Wrapping the context in the photo theme makes the inflated layout and its children use
        // that theme.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Photo), attrs, defStyle);

        inflate(getContext(), R.layout.v_photo, this);

        imageView = (SubsamplingScaleImageView) findViewById(R.id.photo_image_view);
        imageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
        // A double tap zooms to scale 2 and moves the tapped point to the centre of the view.
        imageView.setDoubleTapZoomScale(2);

        // 8 dp converted to pixels once, then used as the left and right image padding.
        final int padding = Dimens.dpToPx(8f);
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener()
        {
            @Override
            public void onImageLoaded()
            {
                super.onImageLoaded();

                // The overlay is hidden only here, once the image has decoded, not when the
                // download finished.
                presenter.onPhotoLoaded();
            }

            @Override
            public void onImageLoadError(final Exception e)
            {
                super.onImageLoadError(e);

                presenter.onLoadError(e);
            }
        });

        toolbar = (Toolbar) findViewById(R.id.photo_toolbar);
        toolbar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Top and bottom padding both equal the toolbar's bottom, so the image clears the
            // toolbar and stays vertically centred. A toolbar bottom of 168 px gives 168 px top
            // and bottom, plus 8 dp on each side.
            imageView.setPaddingRelative(padding, bottom, padding, bottom);
        });

        loadingView = (LoadingView) findViewById(R.id.photo_loading_view);
        loadingView.setOnClickListener(this::onLoadingClick);
    }

    private void onLoadingClick(final View view)
    {
        // Tapping the overlay starts the download again, which is how the user retries after
        // showError.
        presenter.loadPhoto();
    }

    public void setPresenter(final PhotoPresenterContract presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onViewAppeared()
    {
        // Attach runs each time the page appears, and the presenter skips the download if one
        // already succeeded.
        presenter.attach(this);
    }

    @Override
    public void onViewDisappearing()
    {
        presenter.detach();
    }

    @Override
    public void setTitle(final String title)
    {
        toolbar.setTitle(title);
    }

    @Override
    public void setPhoto(final String photoPath)
    {
        // The decoder factories are set before setImage because the image view uses them when it
        // starts loading. The bitmap decoder captures this path.
        imageView.setRegionDecoderFactory(UriRegionDecoder::new);
        imageView.setBitmapDecoderFactory(() -> createDecoder(photoPath));
        imageView.setImage(ImageSource.uri(photoPath));
    }

    private static ImageDecoder createDecoder(final String photoPath)
    {
        return new UriImageDecoder(photoPath);
    }

    @Override
    public void showLoading()
    {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
    }

    @Override
    public void hideLoading()
    {
        loadingView.setVisibility(View.INVISIBLE);
        loadingView.stopLoading();
    }

    @Override
    public void showError()
    {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError();
    }

    @Override
    public void hideError()
    {
        loadingView.setVisibility(View.INVISIBLE);
        loadingView.hideError();
    }

    @Override
    public String getScreenName()
    {
        // PagerView records this name with analytics each time this page appears.
        return "Attendee: Large photo";
    }
}
