/*
 * Contract for reading and recording, as Rx types, whether acceptance has been given.
 */
package com.allenex.eventicious.services.consent;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface AcceptanceRepository {

    Single<Boolean> observeAccepted();

    Completable accept();
}
