/*
 * Drives every attachment row in a list. For each item it keeps a behavior relay of view states
 * keyed by item id, so rebinding a recycled row replays that item's current state. A tap on a link
 * goes straight to the actions. A tap on a file opens it if it is already stored, or else starts
 * one download per item on a shared thread pool, with progress, error and completion fed into the
 * relay on the main thread. Running downloads are tracked by id under the presenter's lock, and
 * dispose cancels them and forgets all states.
 */
package com.allenex.eventicious.ui.session.attachments;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.ui.session.attachments.AttachmentAdapter.AttachmentItem;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executors;

import ooo.shpyu.R;

final class AttachmentPresenter implements AttachmentContract.AttachmentsPresenter {

    /**
     * One cached pool is shared by all presenters, so downloads run in parallel off the main
     * thread and idle threads are reused.
     */
    private static final Scheduler DOWNLOAD_SCHEDULER =
        Schedulers.from(Executors.newCachedThreadPool());

    private final LongSparseArray<Disposable> downloads = new LongSparseArray<>();
    /**
     * One relay per item id is created on first bind and kept until dispose, so progress survives
     * the row being recycled or rebound.
     */
    private final LongSparseArray<Relay<AttachmentContract.AttachmentItemView.ViewState>> relays =
        new LongSparseArray<>();

    private final AttachmentContract.AttachmentSource source;
    private final AttachmentContract.Actions actions;

    // only the most recently started download opens the file when it completes
    private long activeId = 0;

    AttachmentPresenter(final AttachmentContract.AttachmentSource source,
                        final AttachmentContract.Actions actions) {
        this.source = source;
        this.actions = actions;
    }

    @Override
    public void bind(final AttachmentContract.AttachmentItemView view,
                     final AttachmentItem item) {
        view.setTitle(item.title);

        // The extension label is taken from the URL, and only for items with a MIME type, which
        // are the downloadable files.
        if (!TextUtils.isEmpty(item.mimeType)) {
            view.setExtension(extensionOf(item.url));
        } else {
            view.setExtension(null);
        }

        Relay<AttachmentContract.AttachmentItemView.ViewState> relay = relays.get(item.id);

        if (relay == null) {
            // The relay starts with the item's resting state: link, already downloaded, or ready
            // to download.
            relay = BehaviorRelay.createDefault(stateFor(item));
            relays.put(item.id, relay);
        }

        view.setStates(relay);
    }

    @Override
    public void onClick(final AttachmentItem item) {
        // A null or empty MIME type means a link opened in the web screen; anything else is
        // downloaded as a file.
        if (!TextUtils.isEmpty(item.mimeType)) {
            // A second tap while this item's download is still running is ignored, so no duplicate
            // download starts.
            synchronized (this) {
                final Disposable prevdownload = downloads.get(item.id);
                if (prevdownload != null && !prevdownload.isDisposed()) {
                    return;
                }
            }

            final File file = source.getFile(item);

            if (file != null && file.exists()) {
                actions.openFile(item, file);
                return;
            }

            // Results arrive on the main thread because they feed view states. doFinally removes
            // the running entry after completion, error or cancellation alike.
            final Disposable download = source.download(item)
                .subscribeOn(DOWNLOAD_SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> removeDownload(item))
                .subscribe(p -> updateProgress(item, p), e -> showError(item, e), () -> onDownloadComplete(item));

            // Example: start A, then B. When A completes, its row turns to the opened state, but
            // only B's completion opens a viewer.
            synchronized (this) {
                downloads.put(item.id, download);
                activeId = item.id;
            }
        } else {
            actions.openLink(item);
        }
    }

    private void removeDownload(final AttachmentItem item) {
        synchronized (this) {
            downloads.remove(item.id);
        }
    }

    private void updateProgress(final AttachmentItem item, final Float progress) {
        final Relay<AttachmentContract.AttachmentItemView.ViewState> relay = relays.get(item.id);
        if (relay != null) {
            // Progress up to 0.1 shows a spinning bar, and above that the bar fills: 0.05 is
            // indeterminate, while 0.35 draws a bar about a third full.
            if (progress > 0.1) {
                relay.accept(progressState(progress));
            } else {
                relay.accept(indeterminateState());
            }
        }
    }

    private void showError(final AttachmentItem item, final Throwable error) {
        final Relay<AttachmentContract.AttachmentItemView.ViewState> relay = relays.get(item.id);
        if (relay != null) {
            // The error state shows a reload icon. Because doFinally has already removed the
            // entry, the next tap starts a new download unless a file is on disk.
            relay.accept(errorState());
        }
    }

    private void onDownloadComplete(final AttachmentItem item) {
        final Relay<AttachmentContract.AttachmentItemView.ViewState> relay = relays.get(item.id);
        if (relay != null) {
            relay.accept(openedState());
        }

        final File file = source.getFile(item);

        // Auto-opening also needs the source to report the app in the foreground. Otherwise the
        // row only shows the opened state, and the next tap opens the stored file.
        if (file != null && file.exists() && source.isDownloadAvailable() && item.id == activeId) {
            actions.openFile(item, file);
        }
    }

    @Override
    public void dispose() {
        // Relays are cleared first so callbacks arriving before cancellation takes effect find no
        // relay. The downloads are then cancelled under the lock.
        relays.clear();
        synchronized (this) {
            for (int i = downloads.size() - 1; i >= 0; --i) {
                downloads.valueAt(i).dispose();
            }
            downloads.clear();
        }
    }

    private AttachmentContract.AttachmentItemView.ViewState stateFor(final AttachmentItem item) {
        if (TextUtils.isEmpty(item.mimeType)) {
            return linkState();
        } else {
            final File file = source.getFile(item);
            return file != null && file.exists()
                ? openedState()
                : downloadState();
        }
    }

    // upper-cased text after the last dot, if it is short and not at either end
    private static String extensionOf(final String value) {
        final String filename = value != null ? value : "";
        final int indexOfDot = filename.lastIndexOf('.');

        // For "report.pdf" the last dot is at 6 and the length is 10. It passes 6 > 0, 6 > -1 and
        // 6 < 9, giving "PDF". ".hidden" fails the first test, "file." fails the last, and a dot
        // followed by ten or more characters fails the second.
        final boolean attributeExists =
            indexOfDot > 0
                && indexOfDot > filename.length() - 1 - 10
                && indexOfDot < filename.length() - 1;

        return attributeExists
            ? filename.substring(indexOfDot + 1).toUpperCase(Locale.US) : null;
    }

    /**
     * Each factory returns a fresh state, and unset fields keep their defaults. Icon states
     * therefore hide the progress bar, and progress states hide the icon.
     */
    private static AttachmentContract.AttachmentItemView.ViewState linkState() {
        final AttachmentContract.AttachmentItemView.ViewState state =
            new AttachmentContract.AttachmentItemView.ViewState();
        state.icon = R.drawable.icon_link_24;
        state.iconColor = R.color.lightish_blue;
        return state;
    }

    private static AttachmentContract.AttachmentItemView.ViewState downloadState() {
        final AttachmentContract.AttachmentItemView.ViewState state =
            new AttachmentContract.AttachmentItemView.ViewState();
        state.icon = R.drawable.icon_download_24;
        state.iconColor = R.color.lightish_blue;
        return state;
    }

    private static AttachmentContract.AttachmentItemView.ViewState indeterminateState() {
        final AttachmentContract.AttachmentItemView.ViewState state =
            new AttachmentContract.AttachmentItemView.ViewState();
        state.progressVisible = true;
        state.indeterminate = true;
        return state;
    }

    private static AttachmentContract.AttachmentItemView.ViewState progressState(final float progress) {
        final AttachmentContract.AttachmentItemView.ViewState state =
            new AttachmentContract.AttachmentItemView.ViewState();
        state.progress = progress;
        state.progressVisible = true;
        return state;
    }

    private static AttachmentContract.AttachmentItemView.ViewState errorState() {
        final AttachmentContract.AttachmentItemView.ViewState state =
            new AttachmentContract.AttachmentItemView.ViewState();
        state.icon = R.drawable.icon_reload_24;
        state.iconColor = R.color.orange_red;
        return state;
    }

    private static AttachmentContract.AttachmentItemView.ViewState openedState() {
        final AttachmentContract.AttachmentItemView.ViewState state =
            new AttachmentContract.AttachmentItemView.ViewState();
        state.icon = R.drawable.icon_chevron_16;
        state.iconColor = R.color.blue_grey;
        return state;
    }
}
