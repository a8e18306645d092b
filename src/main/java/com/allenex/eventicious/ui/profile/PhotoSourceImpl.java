/*
 * Supplies the photo screen's data. The title stream emits the stored photoUrl string once, and
 * the photo stream emits photoKey after the download step for that key finishes.
 */
package com.allenex.eventicious.ui.profile;

import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.services.eventloader.ImageDownloadSource;
import com.allenex.eventicious.services.image.CachingDownloader;
import com.allenex.eventicious.ui.profile.PhotoContract.PhotoSource;

import io.reactivex.Observable;

final class PhotoSourceImpl
        implements PhotoSource
{
    private final CachingDownloader repository;

    private final AssetLoader photoService;

    private final String photoUrl;

    private final String photoKey;

    PhotoSourceImpl(final CachingDownloader repository,
                    final AssetLoader photoService,
                    final String photoUrl,
                    final String photoKey)
    {
        this.repository = repository;
        this.photoService = photoService;
        this.photoUrl = photoUrl;
        this.photoKey = photoKey;
    }

    @Override
    public Observable<String> getPhotoUrl()
    {
        return Observable.just(photoUrl);
    }

    @Override
    public Observable<String> downloadPhoto()
    {
        // andThen emits photoKey only once the download completes. If it fails, the error passes
        // through with no key, and the presenter reports it through onLoadError.
        return ImageDownloadSource.create(photoKey, repository, photoService)
                .andThen(Observable.just(photoKey));
    }
}
