/*
 * Shows a profile photo field as a PhotoEditorView inside the edit list, driven by one shared
 * PhotoEditor. createView builds the view and wires it to the editor's presenter. bindView
 * attaches the editor to the view and seeds it with the field's text as the photo path. It then
 * subscribes to photo changes, writing each new path into the field and pushing the field into the
 * shared relay. unbindView detaches the editor and disposes that subscription, so every bind must
 * be paired with an unbind.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import android.view.View;
import android.view.ViewGroup;

import com.brarotix.adapter.AdapterItem;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.ui.common.adapter.Disposables;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;
import com.allenex.eventicious.ui.profile.photo.PhotoEditor;
import com.allenex.eventicious.ui.profile.photo.PhotoEditorView;

import io.reactivex.functions.Consumer;

final class PhotoItemDelegate extends FieldAdapter {
    @Override
    public Class<PhotoItem> getItemClass() {
        return PhotoItem.class;
    }

    private final Relay<ProfileField> itemRelay;
    private final PhotoEditor editor;

    @Override
    protected void bindView(View view, AdapterItem item) {
        bindPhotoView((PhotoEditorView) view, (PhotoItem) item);
    }

    @Override
    protected void unbindView(View view, AdapterItem item) {
        unbindPhotoView((PhotoEditorView) view, (PhotoItem) item);
    }

    @Override
    protected View createView(ViewGroup parent) {
        return createPhotoView(parent);
    }

    PhotoItemDelegate(Relay<ProfileField> itemRelay, PhotoEditor editor) {
        this.itemRelay = itemRelay;
        this.editor = editor;
    }

    protected PhotoEditorView createPhotoView(ViewGroup parent) {
        PhotoEditorView view = new PhotoEditorView(parent.getContext());
        view.setPresenter(editor.getPresenter());
        view.setFocusableInTouchMode(true);
        view.setClickable(true);
        return view;
    }

    protected void bindPhotoView(PhotoEditorView view, PhotoItem item) {
        editor.attach(view);
        editor.setPhotoPath(item.field.getText());

        // The subscription is stored in the item so that clear() on unbind disposes it; without
        // that, a recycled view would keep pushing into the relay.
        item.add(editor.observePhotoChanges()
                .doOnNext((Consumer<String>) item.field::updateText)
                .map(s -> selectField(item, s))
                .subscribe(itemRelay)
        );
    }

    /**
     * The emitted path is ignored, so every photo change maps to the same field instance.
     */
    private static ProfileField selectField(PhotoItem item, String s) {
        return item.field;
    }

    protected void unbindPhotoView(PhotoEditorView view, PhotoItem item) {
        // Order on unbind: base unbind first, then the editor is detached, then the item's
        // subscriptions are disposed.
        super.unbindView(view, item);
        editor.detach();
        item.clear();
    }

    /**
     * Holds the field plus, through Disposables, the subscriptions made while the item is bound.
     */
    final static class PhotoItem extends Disposables {
        private final ProfileField field;

        public PhotoItem(ProfileField field) {
            this.field = field;
        }
    }
}
