/*
 * Immutable row model for one question. It holds the entity together with the author's avatar and
 * name, the current user's like, the like count and the flags the row displays. The two nested
 * subclasses add no state; their distinct classes let each adapter delegate claim its own rows.
 */
package com.allenex.eventicious.ui.session.questions;

import com.allenex.eventicious.db.entities.Answer;
import com.allenex.eventicious.db.entities.Question2;
import com.brarotix.adapter.AdapterItem;

import java.util.Objects;

class QuestionItem implements AdapterItem {

    final Question2 question;
    final String avatarUrl;
    final String username;
    /**
     * A non-null value marks the question as liked; the view selects the like control when it is
     * set.
     */
    final Answer like;
    final int likeCount;
    final boolean deletable;
    final boolean anonymous;

    QuestionItem(Question2 question, String avatarUrl, String username, Answer like, int likeCount, boolean deletable, boolean anonymous) {
        this.question = question;
        this.avatarUrl = avatarUrl;
        this.username = username;
        this.like = like;
        this.likeCount = likeCount;
        this.deletable = deletable;
        this.anonymous = anonymous;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Matching on getClass makes an incoming item and an outgoing item unequal even when all
        // their fields match.
        if (o == null || getClass() != o.getClass()) return false;
        QuestionItem that = (QuestionItem) o;
        // The anonymous flag takes no part in equality or the hash, so two items that differ only
        // in it are equal.
        return Objects.equals(likeCount, that.likeCount)
                && Objects.equals(question, that.question)
                && Objects.equals(like, that.like)
                && Objects.equals(avatarUrl, that.avatarUrl)
                && Objects.equals(username, that.username)
                && Objects.equals(deletable, that.deletable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(question, like, likeCount, avatarUrl, username, deletable);
    }

    static final class IncomingQuestionItem extends QuestionItem {

        IncomingQuestionItem(Question2 question, String avatarUrl, String username, Answer like, int likeCount, boolean deletable, boolean anonymous) {
            super(question, avatarUrl, username, like, likeCount, deletable, anonymous);
        }
    }

    static final class OutgoingQuestionItem extends QuestionItem {

        OutgoingQuestionItem(Question2 question, String avatarUrl, String username, Answer like, int likeCount, boolean deletable, boolean anonymous) {
            super(question, avatarUrl, username, like, likeCount, deletable, anonymous);
        }
    }

}
