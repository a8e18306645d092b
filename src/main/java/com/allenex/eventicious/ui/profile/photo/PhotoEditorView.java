/*
 * Custom layout showing the profile photo with an add or change label. It forwards taps on the
 * foreground area to the presenter and shows what the presenter asks for: the photo, a bottom
 * sheet of sources or a message dialog. It keeps at most one sheet open and dismisses that sheet
 * when the view leaves the window.
 */
package com.allenex.eventicious.ui.profile.photo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.ui.common.widget.BottomSheetDialog;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ooo.shpyu.R;

public final class PhotoEditorView extends ConstraintLayout implements PhotoEditor.PhotoEditorView {
    private final ImageView photoView;
    private final TextView photoButton;

    private PhotoEditor.PhotoEditorPresenter presenter;
    /**
     * Last bottom sheet shown; each new sheet replaces it, and detaching dismisses it.
     */
    private Dialog dialog;

    public PhotoEditorView(Context context) {
        this(context, null);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Width matches the parent and height wraps the content, given as the raw values -1 and
        // -2.
        setLayoutParams(new ConstraintLayout.LayoutParams(-1, -2));
        inflate(context, R.layout.v_profile_photo, this);

        photoView = findViewById(R.id.profile_photo_image);
        photoButton = findViewById(R.id.profile_photo_button);
        findViewById(R.id.profile_photo_foreground).setOnClickListener(this::onForegroundClick);
    }

    private void onForegroundClick(View v) {
        onPhotoClicked();
    }

    public void setPresenter(PhotoEditor.PhotoEditorPresenter presenter) {
        this.presenter = presenter;
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override public void setPhoto(Uri path) {
        final Picasso picasso = Picasso.get();

        // Cancelling any pending load stops an older request from overwriting the new photo.
        picasso.cancelRequest(photoView);

        RequestCreator placeholder;

        if (path != null) {
            placeholder = picasso.load(path);
        } else {
            placeholder = picasso.load(R.drawable.avatar);
        }

        // The image now displayed, or the default avatar when none is, serves as placeholder so
        // the old photo stays visible while the new one loads; a failed load falls back to the
        // avatar.
        Drawable currentImage = photoView.getDrawable();

        if (currentImage == null) {
            currentImage = ContextCompat.getDrawable(getContext(), R.drawable.avatar);
        }

        placeholder.fit().centerCrop().noFade().placeholder(currentImage).error(R.drawable.avatar)
                .into((android.widget.ImageView) photoView);

        // The label reads change photo when a path is given and add photo when it is null.
        photoButton.setText(path != null ? R.string.profile_change_photo :
                R.string.profile_add_photo);
    }

    @Override public void showPhotoSourceDialog(BottomSheetDialog.Builder builder) {
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = builder.show(getContext());
    }

    @Override public void showMessage(@StringRes int message) {
        new AlertDialog.Builder(getContext()).setMessage(message)
                .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener()).show();
    }

    public void onPhotoClicked() {
        // A tap starts the whole photo flow through the presenter, so setPresenter must be called
        // before the first click.
        presenter.dispose();
    }
}
