package com.allenex.eventicious.db.entities;

import java.util.Date;

public interface Survey {

    long getId();

    String getTitle();

    String getDescription();

    Status getStatus();

    Date getDate();

    enum Status {
        /**
         * Each status carries a fixed string code, with one distinct code per constant.
         */
        STARTED("1"),
        NOT_STARTED("2"),
        ENDED("3");

        private final String value;

        Status(final String value) {
            this.value = value;
        }
    }
}
