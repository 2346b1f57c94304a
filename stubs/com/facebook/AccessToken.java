// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): the token of a signed-in
// user with the permissions granted and the graph domain ("gaming" for a gaming login).
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final String graphDomain;

    public AccessToken(String token, String userId, Collection<String> permissions, String graphDomain) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<String>(permissions));
        this.graphDomain = graphDomain;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getGraphDomain() {
        return graphDomain;
    }
}
