/*
 * Loads one LanguageJson per supported locale off the main thread and passes the finished list to
 * the attached view. attach runs the load on the io scheduler, then shows the result or logs the
 * failure on the main thread. detach disposes that load, so it must come after attach, because
 * loading is null until then. A missing or unreadable asset fails the whole list; that language is
 * not simply skipped.
 */
package com.allenex.eventicious.ui.lang;

import android.content.Context;

import com.google.gson.Gson;

import com.allenex.eventicious.config.SupportedLocales;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.services.locale.LanguageInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the app's supported languages. Each language describes itself (name, country, select
 * button title, tag) in its bundled texts, the asset under its language code.
 */
final class LanguagePresenter implements LanguageContract.LanguagePresenter {

    private final AssetLoader assetLoader;

    private Disposable loading;

    LanguagePresenter(final Context context) {
        this.assetLoader = new AssetLoader(context);
    }

    @Override
    public void attach(final LanguageContract.LanguageView view) {
        loading = Single.fromCallable(this::loadLanguages)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showLanguages, e -> Logger2.error("Languages", "Unable to load languages", e));
    }

    @Override
    public void detach() {
        loading.dispose();
    }

    private List<LanguageJson> loadLanguages() throws IOException {
        final List<LanguageJson> languages = new ArrayList<>();

        for (final String tag : SupportedLocales.LOCALES) {
            // Each locale tag goes through LanguageInfo to get its asset name. try-with-resources
            // closes the reader even when parsing throws, and an IOException ends the loop.
            try (Reader in = new InputStreamReader(assetLoader.open(new LanguageInfo(tag).getCode()))) {
                languages.add(new Gson().fromJson(in, LanguageJson.class));
            }
        }

        return languages;
    }
}
