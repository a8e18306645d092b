/*
 * Prefetches an event's branding images through Picasso and builds the sized requests used for
 * them. loadBranding picks the background for the screen density and adds the partner logo and the
 * header logo, the latter as an icon or an image. It merges these through PicassoCompletables into
 * one Completable. The request builders are public and share one RequiredTransformation instance,
 * and clearCache empties the image cache taken from the app component.
 */
package com.allenex.eventicious.services.eventloader;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.api.model.event.EventSettingsKt;
import com.allenex.eventicious.services.image.ImageCache;
import com.allenex.eventicious.services.image.PicassoCompletables;
import com.allenex.eventicious.services.image.BitmapMemoryCache.RequiredTransformation;
import com.allenex.eventicious.ui.common.DisplayDensity;
import com.allenex.eventicious.utils.DeviceInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

import ooo.shpyu.R;

public final class FontResolver {

    /**
     * One Transformation instance is shared by every request built here.
     */
    private static final Transformation transformation = new RequiredTransformation();

    public static Completable loadBranding(Context context, EventSettings settings) {
        final List<Completable> loadables = new ArrayList<>(3);

        // No branding means nothing to load, so the Completable completes at once.
        if (settings.getBranding() == null) {
            return Completable.complete();
        }

        final String background = pickBackground(context, settings);
        if (background != null)
            loadables.add(PicassoCompletables.fromPicasso(backgroundRequest(context, background)));

        final EventSettings.Branding.MenuLogo partnerLogo = settings.getBranding().getPartnerLogo();
        if (partnerLogo != null && partnerLogo.getUrl() != null)
            loadables.add(PicassoCompletables.fromPicasso(partnerLogoRequest(context, partnerLogo.getUrl())));

        final EventSettings.Branding.MenuLogo headerLogo = settings.getBranding().getHeaderLogo();
        // A header logo whose type is neither ICON nor IMAGE adds no request, because the switch
        // has no default.
        if (headerLogo != null && headerLogo.getUrl() != null)
            switch (headerLogo.getType()) {
                case ICON:
                    loadables.add(PicassoCompletables.fromPicasso(iconRequest(context, headerLogo.getUrl())));
                    break;
                case IMAGE:
                    loadables.add(PicassoCompletables.fromPicasso(headerImageRequest(context, headerLogo.getUrl())));
                    break;
            }

        // merge runs all requests at once and fails if any of them fails; an empty list completes
        // immediately.
        return Completable.merge(loadables);
    }

    public static RequestCreator iconRequest(Context context, String url) {
        final int size = context
                .getResources()
                .getDimensionPixelOffset(R.dimen.menu_header_icon_size);

        return Picasso
                .get()
                .load(url)
                .resize(size, size)
                .transform(transformation);
    }

    public static RequestCreator headerImageRequest(Context context, String url) {
        final int width = context
                .getResources()
                .getDimensionPixelOffset(R.dimen.menu_header_image_width);

        // A height of 0 tells Picasso to keep the aspect ratio, so only the width is fixed.
        return Picasso
                .get()
                .load(url)
                .resize(width, 0)
                .transform(transformation);
    }

    public static RequestCreator backgroundRequest(Context context, String url) {
        // Backgrounds are scaled to the current window width, with the height following the
        // image's aspect ratio.
        final android.graphics.Point point = DeviceInfo.getWindowSize(context);

        return Picasso
                .get()
                .load(url)
                .resize(point.x, 0)
                .transform(transformation);
    }

    public static RequestCreator partnerLogoRequest(Context context, String url) {
        final int width = context.getResources()
                .getDimensionPixelOffset(R.dimen.menu_partner_logo_width);

        return Picasso
                .get()
                .load(url)
                .resize(width, 0)
                .transform(transformation);
    }

    public static void clearCache(Context context) {
        imageCache(context).clear();
    }

    /**
     * getSyncServices on the app component supplies the ImageCache that clearCache empties.
     */
    private static ImageCache imageCache(Context context) {
        return App.getApp(context)
                .getAppComponent()
                .getSyncServices();
    }

    /**
     * Returns the Android background URL for the display's density bucket, using mdpi for any
     * unlisted density. It falls back to the settings' general background URL when there is no
     * Android background or the chosen entry is null or empty. Example: on an xhdpi screen with
     * only mdpi set, getXhdpi is empty, so getBackgroundUrl is returned, not the mdpi image.
     */
    public static String pickBackground(Context context, EventSettings settings) {
        String background = null;

        final EventSettings.Branding.Background.Android androidBackground = EventSettingsKt.getAndroidBackground(settings);

        if (androidBackground != null)
            switch (DisplayDensity.resolveDensity(context)) {
                case MDPI:
                    background = androidBackground.getMdpi();
                    break;

                case HDPI:
                    background = androidBackground.getHdpi();
                    break;

                case XHDPI:
                    background = androidBackground.getXhdpi();
                    break;

                case XXHDPI:
                    background = androidBackground.getXxhdpi();
                    break;

                case XXXHDPI:
                    background = androidBackground.getXxxhdpi();
                    break;

                default:
                    background = androidBackground.getMdpi();
            }

        if (TextUtils.isEmpty(background))
            background = EventSettingsKt.getBackgroundUrl(settings);

        return background;
    }
}
