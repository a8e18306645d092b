/*
 * Binds attachment rows in a delegated list adapter. The constructor wires a presenter to a source
 * and to actions: the source stores files under the app's files directory and downloads through
 * the translations API, and the actions open links or files. Row creation, binding and clicks all
 * go through that presenter, which keeps per-item state across rebinds. release must be called
 * when the list is torn down so the presenter drops its states and cancels running downloads.
 */
package com.allenex.eventicious.ui.session.attachments;

import android.content.Context;
import android.view.ViewGroup;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.TranslationsApi;
import com.allenex.eventicious.services.app.AppApi;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;
import com.brarotix.adapter.listener.OnItemClickListener;
import com.brarotix.adapter.AdapterDelegate;

import java.util.Objects;

public final class AttachmentAdapter
    extends AdapterDelegate<TypedViewHolder<AttachmentItemViewImpl>, AttachmentAdapter.AttachmentItem>
    implements OnItemClickListener<AttachmentAdapter.AttachmentItem> {

    private final AttachmentContract.AttachmentsPresenter presenter;

    public AttachmentAdapter(final Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();
        final TranslationsApi translationsApi = appComponent.getApiClient().getTranslationsApi();
        final AppApi.AppStateProvider appState = appComponent.getAppServices();
        final AttachmentSourceImpl source = new AttachmentSourceImpl(
            context.getFilesDir(), translationsApi, appState
        );
        final AttachmentActionsImpl actions = new AttachmentActionsImpl(context);
        this.presenter = new AttachmentPresenter(source, actions);
    }

    @Override
    public TypedViewHolder<AttachmentItemViewImpl> createHolder(final ViewGroup parent) {
        return new TypedViewHolder<>(new AttachmentItemViewImpl(parent.getContext()));
    }

    @Override
    public void bindItem(final TypedViewHolder<AttachmentItemViewImpl> holder,
                           final AttachmentItem item) {
        presenter.bind(holder.getView(), item);
    }

    @Override
    public void onItemClick(final AttachmentItem item) {
        presenter.onClick(item);
    }

    public void release() {
        presenter.dispose();
    }

    public static final class AttachmentItem
        implements DiffItem {

        /**
         * The fields are package-private so the presenter, source and actions read them directly.
         * id keys the download and display state, and a null or empty mimeType makes the item a
         * link.
         */
        final long id;
        final String title;
        final String url;
        final String mimeType;

        public AttachmentItem(final long id, final String title,
                              final String url, final String mimeType) {
            this.id = id;
            this.title = title;
            this.url = url;
            this.mimeType = mimeType;
        }

        @Override
        public boolean areItemsSame(final DiffItem item) {
            // The cast assumes the differ only compares this item with other AttachmentItems; any
            // other DiffItem type throws ClassCastException.
            return sameIdentity((AttachmentItem) item);
        }

        @Override
        public boolean areContentsSame(final DiffItem item) {
            return sameContent((AttachmentItem) item);
        }

        /**
         * Identity is the id alone. An item whose title or URL changes is still treated as the
         * same row, and only its contents are rebound.
         */
        public boolean sameIdentity(final AttachmentItem item) {
            return Objects.equals(this.id, item.id);
        }

        public boolean sameContent(final AttachmentItem item) {
            return Objects.equals(this.title, item.title)
                && Objects.equals(this.url, item.url)
                && Objects.equals(this.mimeType, item.mimeType);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final AttachmentItem item = (AttachmentItem) o;
            return sameIdentity(item) && sameContent(item);
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, which keeps the two consistent.
            return Objects.hash(id, title, url, mimeType);
        }
    }
}
