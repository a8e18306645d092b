/*
 * Serves as a navigation key for a web page: it holds the resource, environment and link handler,
 * and on demand builds the page view wired to a fresh presenter, data source, navigator and
 * registration presenter. Equality and hashing use only resource and environment, so screens that
 * differ only in link handler count as the same key. It survives parcelling by writing its three
 * parts in a fixed order.
 */
package com.allenex.eventicious.ui.web;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;
import com.allenex.eventicious.ui.registration.common.SingleStepNavigator;
import com.allenex.eventicious.ui.web.resource.WebResource;

import java.util.Objects;

@Screen
public final class WebScreen implements Parcelable, ViewCreator {

    private final WebResource content;
    private final WebEnvironment environment;
    private final UrlHandler urlHandler;

    public WebScreen(final WebResource content, final WebEnvironment environment) {
        // Without an explicit handler, links go through the PDF handler.
        this(content, environment, UrlHandler.createPdfHandler());
    }

    public WebScreen(final WebResource content, final WebEnvironment environment, final UrlHandler urlHandler) {
        this.content = content;
        this.environment = environment;
        this.urlHandler = urlHandler;
    }

    /**
     * Reads in exactly the order writeToParcel writes: resource, environment, then handler.
     */
    private WebScreen(final Parcel source) {
        ClassLoader loader = WebResource.class.getClassLoader();
        this.content = source.readParcelable(loader);
        this.environment = (WebEnvironment) source.readSerializable();
        this.urlHandler = source.readParcelable(UrlHandler.class.getClassLoader());
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent component = App.getApp(context).getAppComponent();

        // Built from the event controller and the notification and session id DAOs; the page
        // presenter's requireRegistration runs its proceed step.
        final RegistrationContract.StartPresenter registrationPresenter = new RegistrationStatePresenter(
                        component.getEventsStorage().getEventController(),
                        component.getDatabase().getNotificationDao(),
                        component.getDatabase().getSessionIdDao(),
                        new SingleStepNavigator(context, 3)
        );

        final WebContract.DataSource source = new DataSourceImpl(context, content, environment);
        final WebContract.Navigator navigator = new WebNavigator(context);
        final WebPresenter presenter = new WebPresenter(source, navigator, registrationPresenter);

        // Each call builds a new presenter chain, so views made from the same screen share no
        // presenter state.
        final WebPageLayout view = new WebPageLayout(context);
        view.setPresenter(presenter);
        view.setResourceResolver(urlHandler);
        view.setEnvironment(environment);

        return view;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final WebScreen that = (WebScreen) o;

        return Objects.equals(environment, that.environment)
                && Objects.equals(content, that.content);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal screens always hash alike.
        return Objects.hash(content, environment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(content, flags);
        dest.writeSerializable(environment);
        // The handler is written with flags 0 and read back through the concrete class
        // writeParcelable records, which picks that subclass's CREATOR.
        dest.writeParcelable(urlHandler, 0);
    }

    public static final Parcelable.Creator<WebScreen> CREATOR = new Parcelable.Creator<WebScreen>() {
        @Override
        public WebScreen createFromParcel(final Parcel source) {
            return new WebScreen(source);
        }

        @Override
        public WebScreen[] newArray(final int size) {
            return new WebScreen[size];
        }
    };
}
