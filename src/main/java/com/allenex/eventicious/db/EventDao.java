package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.ChatRoomData;
import com.allenex.eventicious.db.entities.ChatRoomMember;
import com.allenex.eventicious.db.entities.ChatUser;
import com.allenex.eventicious.db.entities.ChatUserEntity;
import com.allenex.eventicious.db.entities.ContentVersion;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.Survey;
import com.allenex.eventicious.db.entities.IndoorMapEntity;
import com.allenex.eventicious.db.entities.IndoorMapInfoEntity;
import com.allenex.eventicious.db.entities.IndoorMapPinEntity;
import com.allenex.eventicious.db.entities.IndoorPin;
import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.db.entities.Profile;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.db.entities.ProfileField;
import com.allenex.eventicious.db.entities.Question2;
import com.allenex.eventicious.db.entities.Answer;
import com.allenex.eventicious.db.entities.SessionEntity;
import com.allenex.eventicious.db.entities.Reminder;
import com.allenex.eventicious.db.entities.SurveyQuestion;
import com.allenex.eventicious.db.entities.Tag2;
import com.allenex.eventicious.db.entities.VenueEntity;
import com.allenex.eventicious.db.entities.VenueMapEntity;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

/**
 * Every operation returns an RxJava type: Completable for writes that report only completion or an
 * error, and Single, Maybe or Observable for reads.
 */
public interface EventDao {

    // Access to transactions and the scheduler the database work runs on.
    interface Transactional {

        /**
         * The work is passed as a Completable, so only completion or an error comes back from the
         * transaction. Any values it produces must be written elsewhere.
         */
        Completable runInTransaction(Completable run);

        Scheduler getScheduler();

        /**
         * Combines the given Completables into one, which likewise carries only completion or an
         * error.
         */
        Completable mergeCompletables(List<Completable> completables);
    }

    interface AdvertisementDao {

        Observable<List<Date>> findAdvertisementDates(long eventId);

        Observable<List<Advertisement>> findAdvertisements(long eventId);

        Completable saveAdvertisements(Collection<Advertisement> advertisements);

        Observable<List<Advertisement>> findAdvertisementsInEvent(long eventId, long userId);

        /**
         * The role is a plain String here, unlike the Attendee.Role enum that AttendeeRow.getRole
         * returns. The same holds for updateTracks, updateSpeakers and updateSessions.
         */
        Completable updateAdvertisements(Collection<Long> ids,
                                         long userId,
                                         String role);

    }

    interface EventInfoDao {

        /**
         * A Maybe can complete without a value, so every caller has to handle the empty case as
         * well as success and error. The same applies to each find method here that returns Maybe.
         */
        Maybe<EventInfo> findEvent(long eventId);

        /**
         * Despite the name, this is a Single, so it delivers at most one list and then ends.
         * Seeing later changes needs a new subscription.
         */
        Single<List<EventInfo>> watchEvents();

        Single<List<EventInfo>> findEventsByRange(long eventId, String query, String range);

        /**
         * These ids are Strings, while every other event id in this file is a long.
         */
        Single<List<EventInfo>> findEventsByIds(Set<String> ids);

        /**
         * Unlike saveEvents, this returns the resulting list instead of only signalling
         * completion.
         */
        Single<List<EventInfo>> replaceEvents(List<EventInfo> events);

        Completable saveEvents(List<EventInfo> events);

    }

    interface TrackDao {

        Observable<LocationEntity> findTrack(final long eventId, final long trackId);

        Observable<Integer> countTracks(final long eventId);

        Completable saveTracks(Collection<LocationEntity> tracks);

        Completable updateTracks(Collection<Long> ids,
                                 long userId,
                                 String role);
    }

    interface AttendeeDao {
        /**
         * Rows come as an Iterator, which can be walked only once. A subscriber that needs the
         * rows twice has to copy them on the first pass.
         */
        Observable<Iterator<AttendeeRow>> searchAttendees(long eventId, Collection<String> allowedRoles, String query);

        /**
         * Same arguments as searchAttendees, with last added.
         */
        Observable<Iterator<AttendeeRow>> searchAttendeesPaged(long eventId, Collection<String> allowedRoles, String query, long last);

        Observable<Iterator<AttendeeRow>> searchByName(long eventId, Collection<String> allowedRoles, String query);

        Observable<Iterator<AttendeeRow>> browseAttendees(long eventId, String query);

        Observable<Iterator<AttendeeRow>> browseByRole(long eventId, String role);

        Observable<Iterator<AttendeeRow>> browseByCompany(long eventId, String company);

        Observable<Iterator<AttendeeRow>> browseByTitle(long eventId, String title);

        Observable<String> findNames(long eventId);

        Observable<String> findEmails(long eventId);

        Maybe<Attendee> findAttendee(long userId);

        Observable<Attendee> findAttendeeInEvent(final long eventId, final long userId);

        Maybe<Attendee> findAttendeeByUser(final long eventId, final long userId);

        Maybe<Attendee> findAttendeeByCode(final long eventId, final String code);

        Single<Long> countByRole(final long eventId, final String role);

        Single<Boolean> verifyAttendee(final Attendee attendee, final String code);

        Completable saveAttendees(List<Attendee> attendees);

        Completable saveCodes(List<String> codes);

        // Projection of an attendee used by the list and search queries.
        interface AttendeeRow {

            long getId();

            long getEventId();

            String getFirstName();

            String getLastName();

            String getEmail();

            String getCompany();

            String getTitle();

            Attendee.Role getRole();

            boolean isCheckedIn();

            boolean isVip();
        }
    }

    interface SurveyDao {
        Observable<List<Survey>> findSurveys(final long eventId, final long userId);

        /**
         * RxJava 2 does not allow a Single to emit null, so an implementation cannot signal "never
         * submitted" with a null Date.
         */
        Single<Date> getLastSubmitted(final long eventId);

        Single<Integer> countResponses(final long eventId, final long surveyId);

        /**
         * Answer ids are a Set, so duplicate ids are already collapsed before they reach the DAO.
         */
        Completable saveAnswers(final long surveyId, final Set<Long> answerIds);

        Completable saveSurvey(final Survey survey, final List<SurveyQuestion> questions);
    }

    interface QuestionDao {

        Maybe<Question2> findQuestion(final long eventId, final long questionId);

        /**
         * attendeeId is the only boxed id in this interface, so it is the one id argument that can
         * be passed as null; every other id here is a primitive long and cannot be.
         */
        Maybe<Answer> findAnswer(final long eventId, final long questionId, final long answerId, final String key, final String attendeeKey, final Long attendeeId);

        Completable saveQuestion(final Question2 question);

        Completable updateQuestionText(final Question2 question, final String text);

        Completable updateQuestionDate(final Question2 question, final String text, final Date date);

        Completable updateAnswer(final Answer question, final String text);

        /**
         * A Single, like the other watch methods that return Single. It yields one result, not a
         * stream of updates.
         */
        Single<Question2> watchQuestion(final Question2 question);

        Single<List<Answer>> watchAnswersByEvent(final long eventId);

        Single<List<Answer>> watchAllAnswers(final long eventId);

        Observable<Integer> countAnswersFor(final long eventId, final long questionId);

        Single<Integer> countAnswers(final long eventId, final long surveyId, final long userId, final String key);

        Maybe<Answer> findAnswerByKey(final String key);

        Maybe<Question2> findQuestionByKey(final String key);

        Observable<List<Question2>> findQuestionsInEvent(final long eventId, final long userId);

        Single<List<Question2>> watchQuestions(final long eventId);

        Single<List<Question2>> watchQuestionsByEvent(final long eventId);

        Completable deleteQuestions(final long eventId);

        Completable deleteAnswers(final long eventId);

        Completable deleteAnswersFor(final long eventId, final long questionId);

        Completable deleteQuestion(final String key);

        Completable deleteAnswerByKey(final String key);

        Single<Answer> watchAnswer(final Answer answer);

        Completable deleteAnswer(final Answer answer);

        Completable updateAnswerText(final Answer answer, final String text);
    }

    interface NotificationDao {
        Single<List<ProfileEntity>> watchAll();

        Observable<ProfileEntity> findNotification(final long id);

        Maybe<ProfileEntity> watchById(final long id);

        Maybe<ProfileEntity> findFirstById(final long id);

        Completable saveNotification(final ProfileEntity profile);

        Completable setStatus(final long id, final String isRead);

        Observable<Long> countById(final long id);

        Completable deleteNotification(final long id);

        Observable<List<ProfileEntity>> findAll();
    }

    interface SpeakerDao {

        Observable<List<Tag2>> findSpeakers(long eventId);

        Observable<Tag2> findSpeaker(final long eventId, final long speakerId);

        Observable<List<Tag2>> findSpeakerSummaries(final long eventId);

        Completable saveSpeakers(Collection<Tag2> entities);

        Completable updateSpeakers(Collection<Long> ids,
                                   long userId,
                                   String role);

        Maybe<ContentVersion> findSpeakerByKey(final long eventId, final String key);

        Completable deleteSpeakers(final long eventId, final Collection<Long> speakers);

        Completable deleteSpeakersByEvent(final long eventId);
    }

    interface VenueDao {

        Completable saveVenue(VenueEntity venue);

        Completable saveVenueMaps(List<VenueMapEntity> maps);

        /**
         * Maps and their pins are saved by a single Completable, so both lists go in together.
         */
        Completable saveIndoorMaps(List<IndoorMapEntity> maps, List<IndoorPin> pins);

        Maybe<ContentVersion> findContentVersion(long eventId, String key);

        Observable<VenueEntity> findVenue(long eventId);

        Observable<VenueMapEntity> findVenueMap(long eventId, long mapId);

        Observable<IndoorMapPinEntity> findPin(long eventId, long mapId, long pinId);

        Observable<MapRow> findIndoorMap(long eventId, long mapId, String key);

        Completable clearVenue(long eventId);

        Completable deleteVenueData(long eventId, String key);

        Completable saveIndoorMapInfos(List<IndoorMapInfoEntity> infos);

        Observable<List<IndoorMapPinEntity>> findPins(long eventId, long mapId);

        Observable<MapRow> findIndoorMapFallback(long eventId, long mapId, String key);

        Completable deleteVenueMaps(long eventId, String key);

        Completable savePins(List<IndoorMapPinEntity> pins);

        Observable<List<VenueMapEntity>> findVenueMaps(long eventId);

        Completable deleteIndoorMaps(long eventId, String key);

        Observable<List<MapRow>> findIndoorMaps(long eventId);

        Completable deleteIndoorPins(long eventId, String key);

        /**
         * Projection of an indoor map. Readers get only these columns, including its width and
         * height.
         */
        interface MapRow {
            long getId();

            long getEventId();

            String getTitle();

            String getImageUrl();

            int getWidth();

            int getHeight();
        }
    }

    interface FavoriteDao {
        Completable clearFavorites(long eventId, long userId, Favorite.EntityType type);

        Completable addFavorite(long eventId, long userId, Favorite.EntityType type, String entityId, String value, Date date);

        Completable setFavorite(long eventId, long userId, Favorite.EntityType type, String entityId, boolean isFavorite);

        Completable deleteFavorite(String entityId);

        Observable<Boolean> isFavorite(long eventId, long userId, Favorite.EntityType type, String entityId);

        Single<List<Favorite>> findFavorites(long eventId, String key);

        Single<List<Favorite>> findChangedFavorites(long eventId, String key);
    }

    /**
     * Extends Transactional, so chat writes can be grouped with runInTransaction. Only ChatDao and
     * ProfileDao expose this.
     */
    interface ChatDao extends Transactional {
        Completable replaceMessage(ChatMessage oldMessage, ChatMessage newMessage);

        Completable saveRoom(ChatRoom room);

        Completable saveRoomData(ChatRoomData room, long userId);

        Completable saveRoomWithMembers(ChatRoomData room, List<ChatRoomMember> members);

        Completable updateRoom(String roomId, long eventId, long userId);

        Completable setInvitationStatus(String roomId, ChatRoom.InvitationStatus status);

        Completable updateRoomDetails(String roomId, Date startDate, Date endDate, boolean enabled, List<String> userIds);

        Completable saveUsers(List<ChatUserEntity> users);

        Maybe<ChatMessage> findMessage(String roomId, long timestamp);

        Observable<List<String>> findRoomIds();

        Observable<ChatRoom> watchRoom(long eventId, long userId);

        Single<List<ChatRoom>> findRooms(long eventId);

        /**
         * Unlike the other chat updates, this emits a ChatMessage rather than only completing.
         */
        Single<ChatMessage> updateMessageStatus(ChatMessage message, ChatMessage.Status status);

        Single<ChatRoomRow> findRoomRow(String roomId);

        Single<ChatRoomRow> findRoomRowForUser(String roomId, long eventId, long userId, String userKey);

        Completable deleteRoom(String roomId);

        Completable deleteRooms(List<String> roomIds);

        Maybe<ChatRoom> findRoom(long eventId, long userId);

        Observable<List<ChatRoom>> watchRooms(long eventId);

        Maybe<ChatRoom> findRoomById(String roomId);

        Observable<Integer> watchCount(long eventId);

        Observable<List<Attendee>> findRoomAttendees(String roomId);

        Single<List<ChatMessage>> findMessages(long eventId);

        Completable clearMessages(String roomId);

        Observable<List<ChatUser>> watchRoomUsers(String roomId);

        Observable<ChatMessage> watchLastMessage(String roomId);

        Observable<List<ChatMessage>> watchMessages(String roomId);

        Completable markAsRead(String roomId);

        /**
         * Projection of a room row: the room, a user and a message.
         */
        interface ChatRoomRow {
            ChatRoom getRoom();

            ChatUser getUser();

            ChatMessage getMessage();
        }
    }

    interface IdDao {
        Completable saveId(long id);

        Single<List<Long>> findIds();
    }

    /**
     * Extends Transactional, like ChatDao, so several field and profile writes can be combined
     * into one runInTransaction call.
     */
    interface ProfileDao extends Transactional {
        Completable updateField(long userId, String key, String value);

        Completable saveField(ProfileField field);

        Completable saveContentVersion(ContentVersion version);

        Completable saveProfile(Profile profile);

        Maybe<ContentVersion> findContentVersion(long eventId, String key);

        Single<List<ProfileField>> findFields(long userId);

        Completable deleteField(long userId, String key);

        Observable<Profile> watchProfile(long userId);

        Maybe<Profile> findProfile(long userId);

        Maybe<ProfileField> findField(long userId, String key);

        Maybe<ProfileField> findFieldByValue(long userId, String value);
    }

    interface SessionDao {
        Completable deleteSessions(Collection<Long> ids);

        Completable updateSessions(Collection<Long> ids, long userId, String role);

        Completable saveReminders(List<Reminder> reminders);

        Observable<Long> countSessions(long eventId);

        Observable<Session> watchSession(long eventId, long sessionId);

        Observable<List<Session>> findSessions(long eventId, String locale);

        Observable<List<Session>> findSessionsByTrack(long eventId, String locale, long trackId);

        Observable<List<Session>> findSessionsByIds(long eventId, String locale, List<Long> ids);

        Observable<List<SessionRow>> findSessionRows(String key);

        Completable saveSessions(Collection<Session> sessions);

        Maybe<Session> findSession(long eventId, long sessionId);

        Observable<List<Date>> findSessionDates(long eventId);

        Observable<List<Session>> findSessionsByKey(long eventId, String key);

        /**
         * Takes SessionEntity values and emits Session values.
         */
        Single<List<Session>> resolveSessions(List<SessionEntity> entities);

        Completable deleteSessionsByEvent(long eventId);

        Completable deleteSessionsByKey(long eventId, String key);

        /**
         * Projection of a session. Readers get only the id, event, title and start and end dates.
         */
        interface SessionRow {
            long getId();

            long getEventId();

            String getTitle();

            Date getStartDate();

            Date getEndDate();
        }
    }
}
