package com.allenex.eventicious.db.entities;

import java.util.EnumSet;
import java.util.List;

public interface Session extends Base {

    String getId();

    String getTitle();

    String getDescription();

    String getLocation();

    Style getStyle();

    EnumSet<AdvancedSetting> getAdvancedSettings();

    List<Long> getSpeakerIds();

    /**
     * The speaker ids and the speaker list are exposed separately, as different types.
     */
    List<SessionSpeaker> getSpeakers();

    List<SessionAttachmentBase> getTracks();

    boolean isPremoderated();

    List<PageRecord> getQuestions();

    @Override
    List<LocationEntity> getSurveys();

    /**
     * Only membership matters here, and an EnumSet holds each setting at most once.
     */
    enum AdvancedSetting {
        RATING,
        SURVEY,
        QUESTIONS,
        PREMODERATION
    }

    enum Style {
        REPORT,
        EVENT,
        FILLER,
        ADVERTISEMENT
    }
}
