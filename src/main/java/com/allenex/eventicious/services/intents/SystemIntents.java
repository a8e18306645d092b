/*
 * Static helpers that build implicit Android intents for web pages, phone calls, SMS, email,
 * contacts, local files and maps, and start them from a given context. Several launchers pair with
 * a can check that resolves the same intent against the package manager, so callers can hide
 * actions no app handles. openUri, addContact and showMap catch ActivityNotFoundException, while
 * dial, sendSms, sendEmail and openLink let it propagate.
 */
package com.allenex.eventicious.services.intents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.utils.UriUtils;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.attendees.details.info.ContactInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * System Intents: Helpers for launching Activities.
 */
public final class SystemIntents {

    /**
     * Open any URL that corresponds to a Web Page.
     */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        openUri(context, Uri.parse(url));
    }

    public static void openUri(Context context, Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI is normalized by UriUtils before launch. A missing handler is logged and
        // swallowed rather than thrown.
        intent.setData(UriUtils.normalize(uri));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Logger.error("SystemServices", "Unable to open Web Browser", exception, new Object[0]);
        }
    }

    /**
     * Open the dialer for a phone number.
     */
    public static void dial(Context context, String number) {
        // There is no catch here, so startActivity throws ActivityNotFoundException when nothing
        // handles tel URIs; canDial can rule that out first.
        context.startActivity(dialIntent(number));
    }

    public static boolean canDial(Context context, String number) {
        // Resolves the same intent that dial launches, so the check and the launch match.
        return dialIntent(number).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Open the messaging app with pre-populated phone number.
     */
    public static void sendSms(Context context, String number) {
        context.startActivity(smsIntent(number));
    }

    public static boolean canSendSms(Context context, String number) {
        return smsIntent(number).resolveActivity(context.getPackageManager()) != null;
    }

    public static void sendEmail(Context context, String address, String subject,
                                 File... attachments) {
        // ACTION_SEND_MULTIPLE is used even without attachments. The single address is wrapped in
        // an array because EXTRA_EMAIL takes a String array.
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (attachments != null && attachments.length > 0) {
            final ArrayList<Uri> attachmentsUris = new ArrayList<>(attachments.length);
            for (File attachment : attachments) {
                // Each file becomes a content URI through FileProvider with this authority.
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths.
                final Uri uri = FileProvider.getUriForFile(context, "ooo.shpyu", attachment);
                attachmentsUris.add(uri);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentsUris);
            // Lets the receiving app read the attached content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    public static void openLink(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Check whether an app can handle a mailto link for the specified address.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean canEmail(Context context, String address) {
        return mailIntent(address).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Get a URL that can be displayed in a browser to view a web page version of a file at a URL.
     */
    public static String docsViewerUrl(String fileUrl) {
        // Appends the file URL, as given, as the viewer's url parameter.
        return "https://docs.google.com/gview?embedded=true&url=" + fileUrl;
    }

    /**
     * Open the Contacts application with the specified data.
     */
    public static void addContact(Context context, ContactInfo contact) {
        // The name is always set. Phone, email, company and job title are added only when
        // non-empty, and a missing contacts app is logged rather than thrown.
        final Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME,
                AttendeeNames.joinName(contact.getFirstName(), contact.getLastName()));

        if (!TextUtils.isEmpty(contact.getPhone())) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhone());
        }

        if (!TextUtils.isEmpty(contact.getEmail())) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getEmail());
        }

        if (!TextUtils.isEmpty(contact.getCompany())) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getCompany());
        }

        if (!TextUtils.isEmpty(contact.getJobTitle())) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getJobTitle());
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Logger.error("SystemServices", "Unable to create Contact", exception, new Object[0]);
        }
    }

    private static Intent dialIntent(String number) {
        // The number is concatenated unescaped into a tel URI; the sms and mailto helpers below
        // follow the same pattern.
        final Uri numberUri = Uri.parse("tel:" + number);
        return new Intent(Intent.ACTION_DIAL, numberUri);
    }

    private static Intent smsIntent(String number) {
        final Uri numberUri = Uri.parse("sms:" + number);
        return new Intent(Intent.ACTION_VIEW, numberUri);
    }

    private static Intent mailIntent(String address) {
        final Uri numberUri = Uri.parse("mailto:" + address);
        return new Intent(Intent.ACTION_VIEW, numberUri);
    }

    public static boolean openFile(Context context, File file, String mimetype) {

        // Uses the same authority as sendEmail, so both must match the registered FileProvider.
        final Uri uri = FileProvider.getUriForFile(context, "ooo.shpyu", file);

        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setDataAndType(uri, mimetype)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // MATCH_DEFAULT_ONLY limits the list to activities that accept CATEGORY_DEFAULT, which
        // startActivity needs for an implicit intent.
        final List<ResolveInfo> resInfoList = context
                .getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (!resInfoList.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfoList) {
                final String packageName = resolveInfo.activityInfo.packageName;
                // Each matching package is granted read access explicitly, in addition to the
                // intent flag.
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            context.startActivity(intent);
            return true;
        }

        // Returns false without starting anything when no app can view the type.
        return false;
    }

    public static void showMap(Context context, LatLng latLng, String title) {
        final String uriPattern = "geo:0,0?q=%s,%s(%s)";
        // The title fills the parentheses as the pin label. The coordinates print through Double's
        // default formatting, for example 52.5,13.4.
        final String uriText = String.format(Locale.getDefault(), uriPattern, latLng.latitude, latLng.longitude, title);

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriText));
        // Pinned to that package, so startActivity throws ActivityNotFoundException when it is
        // missing. The web fallback query carries only latitude and longitude, not the title.
        intent.setPackage("com.google.android.apps.maps");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // Fallback for browser if Google Maps is not installed
            openUri(context, new Uri.Builder()
                    .scheme("https")
                    .encodedAuthority("www.google.com")
                    .encodedPath("maps/search/")
                    .appendQueryParameter("api", "1")
                    .appendQueryParameter("query",
                            String.format(Locale.getDefault(), "%s,%s", latLng.latitude, latLng.longitude))
                    .build());
        }
    }
}
