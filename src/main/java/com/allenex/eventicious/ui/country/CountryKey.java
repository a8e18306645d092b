/*
 * Flow navigation key for the country picker: it stores a parent key and a source number, survives
 * parceling, and builds the screen's view. createView fetches the CountryCode that
 * CountryCodeService bound for the parent screen, then assembles model, router and presenter
 * around a new CountryView. Because getParentKey returns the stored parent, Flow treats the picker
 * as a child of that screen, which is how the service bound for the parent is reachable from here.
 */
package com.allenex.eventicious.ui.country;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.util.Preconditions;
import com.allenex.eventicious.ui.common.ViewCreator;

import flow.Flow;
import flow.TreeKey;

public final class CountryKey extends flow.ClassKey implements Parcelable, ViewCreator, TreeKey
{
    public static final Creator<CountryKey> CREATOR = new Creator<CountryKey>()
    {
        @Override
        public CountryKey createFromParcel(final Parcel source)
        {
            // Fields are read in the order writeToParcel writes them: the parent parcelable first,
            // then the source int.
            final Parcelable data = source.readParcelable(getClass().getClassLoader());
            final int source_k = source.readInt();
            return new CountryKey(data, source_k);
        }

        @Override
        public CountryKey[] newArray(final int size)
        {
            return new CountryKey[size];
        }
    };

    private final Parcelable data;
    private final int source;

    public CountryKey(final Parcelable data, final int source)
    {
        this.data = data;
        this.source = source;
    }

    @Override
    public View createView(Context context)
    {
        // The key string must match CountryCodeService's COUNTRY_CODE_KEY, which is TAG plus the
        // ":country-code" suffix.
        final CountryCode countryCode = Flow.getService("country-code-service:country-code", context);
        // The lookup yields null when the parent is neither an EditProfileKey nor a
        // ConfirmationScreen, since CountryCodeService binds nothing for other keys.
        Preconditions.checkNotNull("CountryCodeModel is not bound to EditProfileKey. Please fix `CountryCodeUiService`", countryCode);

        // The model writes the chosen code into this shared CountryCode, so the parent screen sees
        // the selection after the picker closes.
        final CountryContract.Model model = new CountryModel(countryCode, source);
        final CountryContract.Navigation router = new CountryRouter(context);
        final CountryContract.Presenter presenter = new CountryPresenter(model, router);

        final CountryView view = new CountryView(context);
        view.setPresenter(presenter);

        return view;
    }

    @Override
    public Object getParentKey()
    {
        return data;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeParcelable(data, flags);
        dest.writeInt(source);
    }
}
