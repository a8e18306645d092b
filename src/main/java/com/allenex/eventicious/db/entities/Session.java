/*
 * Maps the Session table for requery: text, local and UTC start and end times, images, style and
 * settings, plus links to speakers, attachments, questions and locations. Rows are keyed by the
 * string from getKey, list and set columns are stored through converters, and isFavorite exists
 * only in memory.
 */
package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.db.converters.AdvancedSettingsConverter;
import com.allenex.eventicious.db.converters.LongListConverter;

import io.requery.Convert;
import io.requery.Entity;
import io.requery.JunctionTable;
import io.requery.Key;
import io.requery.ManyToMany;
import io.requery.OneToMany;
import io.requery.Table;
import io.requery.Transient;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;

@Entity
@Table(name = "Session")
public interface Session extends SessionBase {

    /**
     * Shortcut to the generated type, so queries can name the table through the interface.
     */
    io.requery.meta.Type<SessionEntity> TABLE = SessionEntity.$TYPE;

    long getId();

    String getTitle();

    String getDescription();

    String getLocation();

    Style getStyle();

    /**
     * The whole EnumSet is stored in one column through AdvancedSettingsConverter.
     */
    @Convert(AdvancedSettingsConverter.class)
    EnumSet<AdvancedSetting> getAdvancedSettings();

    @Convert(LongListConverter.class)
    List<Long> getSpeakerIds();

    /**
     * mappedBy ties this list to the session property of SessionSpeaker, which holds the link.
     */
    @OneToMany(mappedBy = "session")
    List<SessionSpeaker> getSpeakers();

    @OneToMany(mappedBy = "session")
    List<SessionAttachmentBase> getTracks();

    boolean isPremoderated();

    @ManyToMany
    @JunctionTable(name = "Session_Tag")
    List<PageRecord> getQuestions();

    /**
     * Links through SessionEntity_LocationEntity rows, the concrete subclass of the junction type
     * given here.
     */
    @Override
    @ManyToMany
    @JunctionTable(type = AbstractSessionEntity_LocationEntity.class)
    List<LocationEntity> getSurveys();

    /**
     * The row key made by the converters from event, locale and server id.
     */
    @Key
    String getKey();

    long getEventId();

    String getLocale();

    Date getStartDate();

    Date getStartDateUtc();

    Date getEndDate();

    Date getEndDateUtc();

    String getImage();

    String getIcon();

    String getThumbnail();

    @Convert(LongListConverter.class)
    List<Long> getGroupIds();

    /**
     * Cleared by ClearColumnMigration on upgrades from before version 13.
     */
    String getColumnToClear();

    /**
     * Set by the session queries from the device's favorites; not stored.
     */
    @Transient
    boolean isFavorite();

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
