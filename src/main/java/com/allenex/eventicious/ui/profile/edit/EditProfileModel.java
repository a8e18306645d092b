/*
 * Backs the profile editing screen with data: it picks the phone country to preselect, loads the
 * profile stored for the current event and turns it into sections of editable fields, then
 * validates edits and sends them to the server. The form state is handed to the field factory and
 * read again when saving and when checking whether the phone changed. observeProfileSections must
 * succeed before saveProfile can proceed, because it feeds the loaded profile into the relay that
 * saving waits on. Field rules and the saved phone are rebuilt on each section build.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.text.InputFilter;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.api.model.user.Profile;
import com.allenex.eventicious.converters.ProfileMapperKt;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent.AuthService;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts.CurrentEventStore;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.services.event.EventContracts.EventState;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.ui.country.CountryCode;
import com.allenex.eventicious.ui.profile.edit.fields.BooleanField;
import com.allenex.eventicious.ui.profile.edit.fields.FieldFactory;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileEditor;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;
import com.allenex.eventicious.ui.profile.notifications.NotificationSettingsData;

import io.reactivex.CompletableSource;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ooo.shpyu.R;

final class EditProfileModel implements EditProfileContract.Model {

    private final ProfileService profileApi;
    private final EventDao.NotificationDao profileStorage;
    private final EventController profileSyncer;
    private final CurrentEventStore profileCache;
    private final AuthService authService;
    private final Analytics accountService;
    private final CountryCode countryService;
    private final Scheduler scheduler;

    /**
     * Maps a field key to the actions that keep related fields consistent; refilled on every
     * buildSections call and read by getFieldRules.
     */
    private final Map<String, List<Action>> fieldRules = new HashMap<>();
    /**
     * Holds the last profile loaded by observeProfileSections and replays it to each new
     * subscriber, which is how saveProfile gets the profile it validates against.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<ProfileEntity> profileRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();
    private final int mode;

    /**
     * Phone from the last loaded profile; isPhoneChanged compares the form's phone with it, and it
     * stays null until sections have been built.
     */
    private String savedPhone;
    /**
     * Replaced wholesale through setFormState; a FieldFactory created afterwards gets the new
     * instance.
     */
    private ProfileEditor formState = new ProfileEditor();

    EditProfileModel(ProfileService profileApi,
                     EventDao.NotificationDao profileStorage,
                     Scheduler scheduler,
                     EventController profileSyncer,
                     CurrentEventStore profileCache,
                     AuthService authService,
                     Analytics accountService,
                     CountryCode countryService,
                     int mode) {
        this.profileApi = profileApi;
        this.profileStorage = profileStorage;
        this.profileSyncer = profileSyncer;
        this.profileCache = profileCache;
        this.scheduler = scheduler;
        this.authService = authService;
        this.accountService = accountService;
        this.countryService = countryService;
        this.mode = mode;
    }

    @Override
    public Single<ProfileEditEvent> observePhoneCountry() {
        // Tries three sources in order and stops at the first that yields a value. First comes the
        // code held by the country-code service, marked unverified; Maybe.fromCallable treats a
        // null code as empty, which lets the fallbacks run. Next comes the region parsed from the
        // phone of the first stored profile for the current event, marked verified. Last comes the
        // welcome text read from the event state, marked verified. If all are empty, a fixed
        // verified default is used, so the Single succeeds unless a source errors.
        return io.reactivex.Maybe.fromCallable((Callable<String>) countryService::getCode)
                .map(EditProfileModel::unverifiedPhone)
                .switchIfEmpty(profileSyncer.observe()
                        .map(EventState::getId)
                        .flatMapObservable(profileStorage::findNotification)
                        .firstElement().filter((io.reactivex.functions.Predicate<ProfileEntity>) EditProfileModel::hasPhone)
                        .map(ProfileEntity::getPhone).flatMap(EditProfileModel::formatPhone))
                .switchIfEmpty(profileSyncer.observeState().to(EventComponents.PrimaryComponentSource.create())
                        .map(ProfileHandler::getWelcomeText).map(EditProfileModel::verifiedPhone))
                .toSingle(new ProfileEditEvent("RU", true));
    }

    private static ProfileEditEvent unverifiedPhone(String countryCode) {
        return new ProfileEditEvent(countryCode, false);
    }

    private static boolean hasPhone(ProfileEntity e) {
        return e.getPhone() != null;
    }

    /**
     * Parsing with a null default region accepts only numbers in international form with a leading
     * plus; anything else throws and becomes empty, as does a number with no resolvable region, so
     * observePhoneCountry moves on to its next source.
     */
    private static io.reactivex.MaybeSource formatPhone(String phone) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            final String code = util.getRegionCodeForNumber(util.parse(phone, null));
            return code != null
                    ? io.reactivex.Maybe.just(new ProfileEditEvent(code, true))
                    : io.reactivex.Maybe.empty();
        } catch (NumberParseException ignored) {
            return io.reactivex.Maybe.empty();
        }
    }

    private static ProfileEditEvent verifiedPhone(String c) {
        return new ProfileEditEvent(c, true);
    }

    @Override
    public void setSelectedPhone(ProfileEditEvent code) {
        // A null event passes null on to the country-code service; otherwise the event's string
        // form is stored.
        countryService.setCode(code != null ? code.toString() : null);
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public Single<List<ProfileSection>> observeProfileSections() {
        // If there is no current event or no stored profile for it, the Maybe is empty and
        // toSingle fails with NoSuchElementException.
        return profileSyncer.observe()
                .map(EventState::getId)
                .flatMap(profileStorage::watchById)
                .toSingle()
                .doOnSuccess(profileRelay)
                .map(this::buildSections);
    }

    @Override
    public List<Action> getFieldRules(ProfileField field) {
        final String key = field.getKey();
        // Keys without rules get an immutable empty list, and so does every key before the first
        // section build.
        if (fieldRules.containsKey(key)) {
            return fieldRules.get(key);
        }
        return Collections.emptyList();
    }

    @Override
    public ProfileEditor getFormState() {
        return formState;
    }

    @Override
    public void setFormState(ProfileEditor formState) {
        this.formState = formState;
    }

    private List<ProfileSection> buildSections(ProfileEntity profile) {
        // Recorded here so isPhoneChanged compares against the phone of the profile these sections
        // show.
        savedPhone = profile.getPhone();
        final List<ProfileSection> sections = new LinkedList<>();

        // Cleared first so that a rebuild does not leave rules pointing at field objects from the
        // previous build.
        fieldRules.clear();

        FieldFactory fieldFactory = new FieldFactory(formState);

        // Personal section
        final List<ProfileField> personalFields = new ArrayList<>(7);
        personalFields.add(
                fieldFactory.createTextField("imageUrl", profile.getImageUrl()));

        personalFields.add(
                fieldFactory.createSimpleField(
                        "firstName",
                        R.string.profile_first_name,
                        R.string.profile_first_name_add,
                        profile.getFirstName(),
                        new int[]{4})
        );

        personalFields.add(
                fieldFactory.createSimpleField(
                        "lastName",
                        R.string.profile_last_name,
                        R.string.profile_last_name_add,
                        profile.getLastName(),
                        new int[]{4})
        );

        final ProfileField phoneField = fieldFactory.createPhoneField("phone", profile.getPhone());
        final BooleanField phoneVisibility = fieldFactory.createBooleanField(
                "showPhone",
                R.string.profile_phone_visibility,
                profile.getShowPhone());
        final ProfileField emailField = fieldFactory.createSimpleField(
                "email",
                R.string.profile_email,
                R.string.profile_email_add,
                profile.getEmail());
        final BooleanField emailVisibility = fieldFactory.createBooleanField(
                "showEmail",
                R.string.profile_email_visibility,
                profile.getShowEmail());

        // The phone and email keys each carry an EmptyStateUpdater over the phone and email fields
        // together, plus a FlagUpdateAction that ties each contact field to its visibility switch.
        final List<Action> phoneRules = new ArrayList<>(2);
        final List<Action> emailRules = new ArrayList<>(2);
        phoneRules.add(new EmptyStateUpdater(phoneField, Arrays.asList(phoneField, emailField)));
        phoneRules.add(new FlagUpdateAction(phoneField, phoneVisibility));
        emailRules.add(new EmptyStateUpdater(phoneField, Arrays.asList(phoneField, emailField)));
        emailRules.add(new FlagUpdateAction(emailField, emailVisibility));

        fieldRules.put(phoneField.getKey(), phoneRules);
        fieldRules.put(emailField.getKey(), emailRules);

        personalFields.add(phoneField);
        personalFields.add(phoneVisibility);
        personalFields.add(emailField);
        personalFields.add(emailVisibility);

        sections.add(new ProfileSection(
                R.drawable.icon_personal_info_24, R.string.profile_section_personal, personalFields));

        // Job section
        final List<ProfileField> jobFields = new ArrayList<>(2);
        jobFields.add(fieldFactory.createSimpleField(
                "company",
                R.string.profile_company,
                R.string.profile_company_add,
                profile.getCompany()));

        jobFields.add(fieldFactory.createSimpleField(
                "position",
                R.string.profile_position,
                R.string.profile_position_add,
                profile.getPosition()));

        sections.add(new ProfileSection(R.drawable.icon_work_24, R.string.profile_section_job, jobFields));

        // Interests section
        final InputFilter[] limitInputFilter = new InputFilter[] { new InputFilter.LengthFilter(200) };

        final List<ProfileField> interestFields = new ArrayList<>(3);
        interestFields.add(fieldFactory.createLimitedField(
                "interests",
                R.string.profile_interests_hint,
                R.string.profile_interests,
                R.string.common_add,
                profile.getInterests(),
                limitInputFilter,
                new int[]{4}));

        interestFields.add(fieldFactory.createLimitedField(
                "skills",
                R.string.profile_skills_hint,
                R.string.profile_skills,
                R.string.common_add,
                profile.getSkills(),
                limitInputFilter,
                new int[]{4}));

        interestFields.add(fieldFactory.createFilteredField(
                "description",
                R.string.profile_about,
                R.string.common_add,
                profile.getDescription(),
                limitInputFilter,
                new int[]{4, 8}));

        sections.add(new ProfileSection(
                R.drawable.icon_interests_24, R.string.profile_section_interests, interestFields));

        // Social section
        final List<ProfileField> socialFields = new ArrayList<>(4);
        socialFields.add(fieldFactory.createFlaggedField(
                "vk",
                R.string.profile_vk,
                R.string.common_add,
                R.drawable.icon_vk_24,
                profile.getVk(),
                new int[]{4}));

        socialFields.add(fieldFactory.createFlaggedField(
                "facebook",
                R.string.profile_facebook,
                R.string.common_add,
                R.drawable.icon_facebook_24,
                profile.getFacebook(),
                new int[]{4}));

        socialFields.add(fieldFactory.createFlaggedField(
                "linkedIn",
                R.string.profile_linkedin,
                R.string.common_add,
                R.drawable.icon_linkedin_24,
                profile.getLinkedIn(),
                new int[]{4}));

        socialFields.add(fieldFactory.createFlaggedField(
                "twitter",
                R.string.profile_twitter,
                R.string.common_add,
                R.drawable.icon_twitter_24,
                profile.getTwitter(),
                new int[]{4}));

        sections.add(new ProfileSection(
                R.drawable.icon_social_24, R.string.profile_section_social, socialFields));

        // Additional section.
        if (mode == 1) {
            final List<ProfileField> settingsFields = new ArrayList<>(2);
            settingsFields.add(fieldFactory.createSectionField(
                    R.string.profile_notifications_settings, ButtonAction.EDIT.name));
            settingsFields.add(fieldFactory.createSectionField(
                    R.string.profile_hide_profile, ButtonAction.HIDE.name));
            settingsFields.add(fieldFactory.createSectionField(
                    R.string.profile_logout, ButtonAction.LOGOUT.name));

            sections.add(new ProfileSection(
                    R.drawable.icon_settings_24, R.string.profile_section_additional, settingsFields));
        }

        // Runs every rule once so the fields start in a consistent state; HashMap iteration order
        // is unspecified, so the phone and email rules must not depend on which key runs first.
        for (String key : fieldRules.keySet()) {
            for (Action fieldRule : fieldRules.get(key)) {
                fieldRule.run();
            }
        }

        return sections;
    }

    @Override
    public io.reactivex.Completable saveProfile() {
        // Waits for the profile loaded by observeProfileSections, validates the form against it,
        // and fails with InvalidFieldException on the first bad field. The editing flag then picks
        // the path: true passes the filter and the chain completes with no server call, while
        // false falls into switchIfEmpty, which sends the form for the current event id. With no
        // current event, or an id of -1, the chain also completes without saving.
        return profileRelay
                .take(1L)
                .flatMapCompletable(this::validateFields)
                .andThen(io.reactivex.Single.just(formState.isEditing()))
                .filter((io.reactivex.functions.Predicate<Boolean>) EditProfileModel::isSaveConfirmed)
                .switchIfEmpty(profileSyncer.observe().map(EventState::getId)
                        .filter((io.reactivex.functions.Predicate<Long>) EditProfileModel::isIdValid)
                        .flatMapCompletable(this::saveProfileById)
                        .toMaybe())
                .flatMapCompletable(EditProfileModel::emptyCompletable);
    }

    private static boolean isSaveConfirmed(Boolean shouldSaveToServer) {
        return shouldSaveToServer;
    }

    private static boolean isIdValid(Long id) {
        return id != -1L;
    }

    /**
     * Sends profile data to the server. Then persists data and cache event id.
     */
    private CompletableSource saveProfileById(final Long eventId) {
        // The order matters: the profile is stored only after the server accepts it, and the event
        // is activated only after storing succeeds. The server's reply, not the local form, is
        // what gets persisted.
        return profileApi.updateProfile(formState.getFields())
                .map(p -> toEntity(eventId, p))
                .flatMapCompletable(this::persistEntity)
                .doOnComplete(() -> cacheProfileId(eventId));
    }

    private static ProfileEntity toEntity(Long eventId, Profile profile) {
        return ProfileMapperKt.toProfileEntity(profile, eventId);
    }

    private CompletableSource persistEntity(ProfileEntity profile) {
        return profileStorage.saveNotification(profile).subscribeOn(scheduler);
    }

    private void cacheProfileId(Long eventId) {
        // Activation runs on its own subscription with an empty error consumer, so a failure there
        // neither fails the save nor reaches RxJava's global error handler.
        profileCache.activate(eventId).subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    private static CompletableSource emptyCompletable(Boolean ignored) {
        return io.reactivex.Completable.complete();
    }

    @Override
    public io.reactivex.Completable refreshAuthorization() {
        // With no current event the Maybe is empty, and the Completable completes without calling
        // the auth service.
        return profileSyncer.observe()
                .map(EventState::getId)
                .flatMapCompletable(this::requestAuthorization);
    }

    private CompletableSource requestAuthorization(Long eventId) {
        return authService.logout3(eventId, true);
    }

    @Override
    public Single<NotificationSettingsData> observeProfileHeader() {
        // Uses the same lookup as observeProfileSections but neither feeds the relay nor rebuilds
        // rules; it fails the same way when no profile is found.
        return profileSyncer.observe()
                .map(EventState::getId)
                .flatMap(profileStorage::watchById)
                .toSingle()
                .map(EditProfileModel::toHeader);
    }

    private static NotificationSettingsData toHeader(ProfileEntity profile) {
        return new NotificationSettingsData(profile.getPhone(), profile.getEmail());
    }

    @Override
    public boolean isPhoneChanged() {
        // An editing form always counts as unchanged.
        if (formState.isEditing()) {
            return false;
        }
        // Any form that is not exactly one "phone" entry counts as a change; for example, fields
        // {phone, email} give true without any value being compared.
        if (!formState.getFields().has("phone")) {
            return true;
        }
        if (formState.getFields().size() != 1) {
            return true;
        }
        // With only the phone present, it is a change unless it equals savedPhone; while
        // savedPhone is null, any phone counts as changed.
        return !formState.getFields().get("phone").getAsString().equals(savedPhone);
    }

    @Override
    public Analytics getAnalytics() {
        return accountService;
    }

    /**
     * Validates user input.
     *
     * @return Completable that gets completed in case of valid user input, terminates with
     * error otherwise
     */
    private io.reactivex.Completable validateFields(final ProfileEntity profile) {
        // Checks run in a fixed order (name, contact, phone, email), and only the first failure is
        // reported, with its message resource.
        final ProfileValidator validator = new ProfileValidator(profile, formState);
        if (!validator.isNameValid()) {
            return io.reactivex.Completable.error(new InvalidFieldException(R.string.profile_error_empty_name));
        }

        if (!validator.isContactValid()) {
            return io.reactivex.Completable.error(new InvalidFieldException(R.string.profile_error_empty_contact));
        }

        if (!validator.isPhoneValid()) {
            return io.reactivex.Completable.error(new InvalidFieldException(R.string.profile_error_invalid_phone));
        }

        if (!validator.isEmailValid()) {
            return io.reactivex.Completable.error(new InvalidFieldException(R.string.profile_error_invalid_email));
        }

        return io.reactivex.Completable.complete();
    }

    enum ButtonAction {
        EDIT("btnEditNotifications"),
        HIDE("btnHide"),
        LOGOUT("btnLogout");

        private final String name;

        ButtonAction(String name) {
            this.name = name;
        }

        /**
         * Linear search over the three constants; an unknown or null name returns null.
         */
        public static ButtonAction fromName(String name) {
            for (ButtonAction action : values()) {
                if (action.name.equals(name)) {
                    return action;
                }
            }
            return null;
        }
    }

}
