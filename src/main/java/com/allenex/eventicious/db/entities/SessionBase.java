package com.allenex.eventicious.db.entities;

import java.util.List;

/**
 * The name the screens read a session's tags by. Kept apart from Session: an entity interface
 * with default methods is initialised together with its entity class, before that class's $TYPE
 * exists for Session.TABLE.
 */
public interface SessionBase extends Base {
    /**
     * The tags of the Session_Tag junction.
     */
    List<PageRecord> getQuestions();

    default List<PageRecord> getTags() {
        return getQuestions();
    }
}
