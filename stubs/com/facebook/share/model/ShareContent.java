// Stand-in for the Facebook SDK's share content base (com.facebook.share.model.ShareContent): the
// people tagged in a share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only tagged people here; the SDK's base also holds content URL, place, page, ref, hashtag.
 */
public abstract class ShareContent<P extends ShareContent, E extends ShareContent.Builder<P, E>> {
    private final List<String> peopleIds;

    protected ShareContent(Builder<P, E> builder) {
        this.peopleIds = builder.peopleIds;
    }

    public List<String> getPeopleIds() {
        return peopleIds;
    }

    public abstract static class Builder<P extends ShareContent, E extends Builder<P, E>> {
        private List<String> peopleIds;

        @SuppressWarnings("unchecked")
        public E setPeopleIds(List<String> peopleIds) {
            this.peopleIds = peopleIds == null ? null : Collections.unmodifiableList(new ArrayList<String>(peopleIds));
            return (E) this;
        }

        public abstract P build();
    }
}
