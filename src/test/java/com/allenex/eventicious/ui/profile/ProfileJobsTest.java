/*
 * Drives the signed-in attendee's profile screens through AppRig, which hosts the app, its
 * activity and a backend whose sent PINs can be read back. Setup selects event 101, requests
 * attendee 5002's PIN status, then signs in with the PIN the backend last recorded, so every test
 * starts signed in. Each test opens a screen with rig.show, finds views by id and polls with
 * rig.waitFor or rig.settle until the asynchronous UI or data reaches the expected state. Results
 * are checked both on screen and in the event's record in the notification DAO. The row helper
 * finds editor rows by scrolling the RecyclerView one position at a time.
 */
package com.allenex.eventicious.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.allenex.eventicious.HexKt;
import com.allenex.eventicious.HmacKt;
import com.allenex.eventicious.testing.ShadowAndroidId;
import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.profile.card.CardScreen;
import com.allenex.eventicious.ui.profile.edit.EditProfileKey;
import com.allenex.eventicious.ui.profile.edit.PhoneInputView;
import com.allenex.eventicious.ui.profile.hide.ProfileHideScreen;
import com.allenex.eventicious.ui.profile.notifications.NotificationsSettingsScreen;
import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoScreen;
import com.allenex.eventicious.ui.registration.onboarding.OnboardingScreen;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import ooo.shpyu.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The signed-in attendee's own screens, run in the app against the replacement backend: attendee
 * info and onboarding, the profile card, editing, the photo, notification preferences and
 * hiding the profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidId.class)
public class ProfileJobsTest {
    /**
     * Ids known to the backend's data; both also feed the QR signature checked in the card test.
     */
    private static final long EVENT = 101;
    private static final long ATTENDEE = 5002;

    /**
     * Created fresh in start and stopped in stop, so no state carries over between tests.
     */
    private AppRig rig;

    @Before
    public void start() throws Exception {
        rig = new AppRig();
        rig.selectEvent(EVENT);
        // Signs in with the PIN the backend logs, through the app's own sign-in.
        rig.app().getApiClient().getProfile().getPinStatus(EVENT, String.valueOf(ATTENDEE)).blockingGet();
        // blockingGet makes sign-in finish before the test body runs; lastPin is read only after
        // the PIN-status request has completed.
        rig.app().getAuth().getAuthService().loginWithPin(EVENT, rig.backend.lastPin(EVENT, ATTENDEE)).blockingGet();
    }

    @After
    public void stop() {
        rig.stop();
    }

    @Test
    public void attendeeInfoLeadsThroughOnboardingToTheProfileEditor() {
        rig.show(new PersonalInfoScreen(0));
        final TextView title = rig.view(R.id.personal_info_title);
        // The title is filled in asynchronously, so it is polled instead of read once.
        rig.waitFor(() -> title.getText().toString().equals("Attendee info"));
        // the texts stand out from the light window
        assertTrue(AppRig.contrast(title) >= 3);

        rig.view(R.id.personal_info_continue).performClick();
        rig.waitFor(() -> rig.top() instanceof OnboardingScreen);
        final TextView onboarding = rig.view(R.id.welcome_onboarding_title);
        rig.waitFor(() -> onboarding.getText().toString().equals("Welcome"));
        assertTrue(AppRig.contrast(onboarding) >= 3);

        rig.view(R.id.welcome_onboarding_continue_button).performClick();
        // Continuing from onboarding must land on the profile editor key.
        rig.waitFor(() -> rig.top() instanceof EditProfileKey);
    }

    @Test
    public void theCardShowsTheProfileAndASignedBadge() throws Exception {
        rig.show(new CardScreen());
        final TextView name = rig.view(R.id.profile_card_name);
        rig.waitFor(() -> name.getText().toString().equals("Boris Ivanov"));
        final android.widget.ImageView code = rig.view(R.id.profile_card_code);
        // The code bitmap is set asynchronously; until then the drawable is not a BitmapDrawable.
        rig.waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        // the code fills the room left on the card
        rig.settle(() -> code.getHeight() > 0);

        final Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // getPixels fills the ARGB int array row by row with a stride equal to the width, which is
        // the layout RGBLuminanceSource expects.
        final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white so that QRCodeReader can decode the
        // rendered code back to its text.
        final String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The HMAC input joins the two ids with no separator: 5002 + "" + 101 gives "5002101". The
        // result is hex-encoded and cut to its first 20 hex characters.
        final String signature = HexKt.toHex(HmacKt.hmacSha1(ATTENDEE + "" + EVENT, "QR_SIGNING_KEY")).substring(0, 20);
        // Expected payload: a version tag, the name, the attendee id and the truncated signature,
        // joined by commas.
        assertEquals("v2,Boris Ivanov," + ATTENDEE + "," + signature, text);
    }

    @Test
    public void aSavedEditShowsOnTheCard() {
        rig.show(new CardScreen());
        final TextView company = rig.view(R.id.profile_card_company);
        rig.waitFor(() -> company.getText().toString().equals("Contoso Travel"));
        rig.show(new EditProfileKey(1));

        // row finds the TextView currently showing the company and overwrites its text.
        row("Contoso Travel").setText("Northwind Traders");
        // The sample phone's area code is not a valid one: the user corrects it.
        phone().setText("2015550123");
        ((Toolbar) rig.view(R.id.edit_profile_toolbar)).getMenu().performIdentifierAction(R.id.menu_apply, 0);

        rig.waitFor(() -> rig.top() instanceof CardScreen);
        final TextView shown = rig.view(R.id.profile_card_company);
        rig.waitFor(() -> shown.getText().toString().equals("Northwind Traders"));
        // The phone is stored with its country code: "2015550123" entered under +1 is saved as
        // "+12015550123".
        assertEquals("+12015550123", rig.app().getDatabase().getNotificationDao().watchById(EVENT).blockingGet().getPhone());

        // The saved phone shows beside its code (not a second time in the field); left untouched
        // it is no change, so leaving asks nothing.
        rig.show(new EditProfileKey(1));
        // The field shows only the national number, formatted with dashes.
        assertEquals("201-555-0123", phone().getText().toString());
        // If leaving asked for confirmation, the card would not come back on top and the wait
        // would fail.
        rig.activity.onBackPressed();
        rig.waitFor(() -> rig.top() instanceof CardScreen);
    }

    @Test
    public void aPhotoFromTheGalleryIsCroppedAndUploaded() throws Exception {
        // A device with a gallery app and storage access.
        final android.app.Application app = RuntimeEnvironment.getApplication();
        // Granted up front so that the app can read the picture without a permission prompt.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        final ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        // Makes the pick intent resolve to an activity; the intent must match the one the app
        // starts.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        // Lets a lookup of the picture's ".jpeg" extension yield image/jpeg.
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpeg", "image/jpeg");
        final File picture = File.createTempFile("portrait", ".jpeg");
        writeJpeg(picture);

        rig.show(new EditProfileKey(1));
        final RecyclerView fields = rig.view(R.id.edit_profile_fields);
        rig.waitFor(() -> fields.findViewById(R.id.profile_photo_foreground) != null);
        fields.findViewById(R.id.profile_photo_foreground).performClick();

        final ShadowActivity activity = Shadows.shadowOf(rig.activity);
        // Consumes the next for-result intent, so the later call returns the crop request instead.
        final ShadowActivity.IntentForResult picking = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picking.intent.getAction());
        // Delivers the gallery's answer as a file Uri pointing at the temporary JPEG.
        activity.receiveResult(picking.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The cropper writes the picture where the app asked it to.
        final ShadowActivity.IntentForResult[] cropping = new ShadowActivity.IntentForResult[1];
        rig.waitFor(() -> (cropping[0] = activity.getNextStartedActivityForResult()) != null);
        // The file is written before the crop result is delivered, so the app finds a valid JPEG
        // when it reads it.
        writeJpeg(new File(app.getFilesDir(), "photos/cropped_photo.jpeg"));
        activity.receiveResult(cropping[0].intent, Activity.RESULT_OK, new Intent());

        // The upload counts as done once the stored image URL points under files/avatars/.
        rig.waitFor(() -> {
            final String url = rig.app().getDatabase().getNotificationDao().watchById(EVENT).blockingGet().getImageUrl();
            return url != null && url.contains("files/avatars/");
        });
    }

    private static void writeJpeg(final File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 bitmap compressed at quality 90 is enough to make a decodable JPEG;
            // try-with-resources closes the stream.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void notificationPreferencesAreSavedOnTheServer() {
        rig.show(new EditProfileKey(1));
        // The notifications row is located by its label text.
        row(rig.activity.getString(R.string.profile_notifications_settings)).performClick();
        rig.waitFor(() -> rig.top() instanceof NotificationsSettingsScreen);
        final CompoundButton sms = rig.view(R.id.notifications_sms_switcher);
        // The SMS switch is labelled with the profile's phone and starts checked.
        rig.waitFor(() -> sms.getText().toString().equals("+15550100102") && sms.isChecked());
        assertFalse(rig.activity.findViewById(R.id.notifications_email_switcher).isShown());

        sms.setChecked(false);
        // Applying sends the choice and returns to the editor.
        rig.view(R.id.notifications_settings_apply).performClick();
        rig.waitFor(() -> rig.top() instanceof EditProfileKey);

        // A new screen instance reads the preference back instead of reusing the state of the
        // earlier view.
        rig.show(new NotificationsSettingsScreen(null, "+15550100102"));
        final CompoundButton saved = rig.view(R.id.notifications_sms_switcher);
        rig.waitFor(() -> saved.getText().toString().equals("+15550100102"));
        assertFalse(saved.isChecked());
    }

    @Test
    public void hidingTheProfileSignsOutAndRestartsRegistration() {
        rig.show(new EditProfileKey(1));
        row(rig.activity.getString(R.string.profile_hide_profile)).performClick();
        rig.waitFor(() -> rig.top() instanceof ProfileHideScreen);

        rig.view(R.id.hide_profile_hide).performClick();

        rig.waitFor(() -> rig.top() instanceof RegistrationScreen);
        // Hiding must both drop the event's signed-in user and remove the locally stored record.
        assertFalse(rig.app().getAuth().getCurrentUserStore().hasCurrentUser(EVENT));
        assertNull(rig.app().getDatabase().getNotificationDao().watchById(EVENT).blockingGet());
    }

    private TextView phone() {
        // A null text selects the phone row.
        return row(null);
    }

    /**
     * The profile editor's row that shows the text (the phone's with none), scrolled to.
     */
    private TextView row(final String text) {
        // Scans positions in order and returns the first match. The adapter must have items first,
        // and each scroll waits out pending layout, because RecyclerView only has children for
        // laid-out positions. With text, the match is the view that shows it. With null, it is the
        // EditText of the first PhoneInputView among the current children. If every position is
        // scanned without a match, an AssertionError names the text.
        final RecyclerView fields = rig.view(R.id.edit_profile_fields);
        rig.waitFor(() -> fields.getAdapter().getItemCount() > 0);
        for (int i = 0; i < fields.getAdapter().getItemCount(); i++) {
            fields.scrollToPosition(i);
            rig.waitFor(() -> !fields.isLayoutRequested());
            final android.view.View found = text == null ? null : AppRig.withText(fields, text);
            if (found != null) {
                return (TextView) found;
            }
            for (int j = 0; j < fields.getChildCount(); j++) {
                // The text == null check keeps a text search from returning the phone field.
                if (text == null && fields.getChildAt(j) instanceof PhoneInputView) {
                    return ((PhoneInputView) fields.getChildAt(j)).getEditText();
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
