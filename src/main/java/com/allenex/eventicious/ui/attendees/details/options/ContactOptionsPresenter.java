/*
 * Presenter for a contact's options menu that runs the chosen option's action and reports failures
 * to the options view. ADD runs the contact saver, and BLOCK leaves the chat session on the io
 * scheduler. Both results come back on the main thread, and every subscription goes into one
 * CompositeDisposable that is cleared on detach.
 */
package com.allenex.eventicious.ui.attendees.details.options;

import com.allenex.eventicious.services.chats.ChatConnectionException;
import com.allenex.eventicious.services.chats.ChatServices;
import com.allenex.eventicious.ui.attendees.details.ContactContract;
import com.allenex.eventicious.ui.common.options.OptionsBasePresenter;
import com.allenex.eventicious.ui.common.options.OptionsContract;
import com.allenex.eventicious.ui.common.options.OptionsItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import ooo.shpyu.R;

public class ContactOptionsPresenter extends OptionsBasePresenter {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ContactContract.Saver saver;
    private final ChatServices.SessionActions sessionActions;

    public ContactOptionsPresenter(OptionsContract.ItemsSource itemsSource,
                                   ContactContract.Saver saver,
                                   ChatServices.SessionActions sessionActions) {
        super(itemsSource);

        this.saver = saver;
        this.sessionActions = sessionActions;
    }

    @Override
    public void detach() {
        super.detach();

        // clear() disposes the running actions but keeps the container usable, so a later attach
        // can add to it again; a result that arrives after detach is therefore dropped.
        disposables.clear();
    }

    @Override
    public void selectItem(OptionsItem option) {
        // Options are matched by id, not by identity, so any OptionsItem with id 0 or 1 triggers
        // ADD or BLOCK.
        final int id = option.getId();

        if (id == ContactOption.ADD.getId()) {
            // No subscribeOn is applied here, so save() runs on whatever scheduler the saver's
            // Completable already uses.
            disposables.add(saver.save()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Functions.EMPTY_ACTION, e ->
                            showError(e)
                    ));
        } else if (id == ContactOption.BLOCK.getId()) {
            disposables.add(sessionActions.leave()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Functions.EMPTY_ACTION, e ->
                            showError(e)
                    ));
        }
    }

    /**
     * A ChatConnectionException shows the network error and any other failure shows the API error;
     * nothing is shown when no view is attached.
     */
    private void showError(Throwable e) {
        final OptionsContract.View view = getView();

        if (view != null) {
            if (e instanceof ChatConnectionException) {
                view.showError(R.string.error_network);
            } else {
                view.showError(R.string.error_api);
            }
        }
    }
}
