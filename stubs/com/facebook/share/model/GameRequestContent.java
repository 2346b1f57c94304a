// Stand-in for the Facebook SDK's game request content (com.facebook.share.model.GameRequestContent).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the title, message, recipients and filters; the SDK's content also takes data, an
 * action type, an object id and suggestions.
 */
public final class GameRequestContent {
    public enum Filters {
        APP_USERS,
        APP_NON_USERS,
        EVERYBODY
    }

    private final String title;
    private final String message;
    private final List<String> recipients;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.recipients = builder.recipients;
        this.filters = builder.filters;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public Filters getFilters() {
        return filters;
    }

    public static final class Builder {
        private String title;
        private String message;
        private List<String> recipients;
        private Filters filters;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients == null ? null : new ArrayList<String>(recipients);
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
