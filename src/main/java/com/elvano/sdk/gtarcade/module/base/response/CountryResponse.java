/*
 * Wraps the country part of the init reply. InitCountry reads its fields once from an org.json
 * object with opt getters, so missing keys give an empty string, false or 0 instead of exceptions.
 */
package com.elvano.sdk.gtarcade.module.base.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The country part of the init reply.
 */
public class CountryResponse {

    public static class InitCountry {
        private final String country;
        private final boolean eu;
        private final long service_time;
        private final List<String> euCountries = new ArrayList<String>();

        public InitCountry(JSONObject data) {
            country = data.optString("country");
            // Only an is_eu value of 1 counts as EU; an absent key or any other value gives false.
            eu = data.optInt("is_eu") == 1;
            service_time = data.optLong("service_time");
            JSONArray list = data.optJSONArray("eu_countries");
            // The null check in the loop condition means an absent eu_countries array leaves the
            // list empty.
            for (int i = 0; list != null && i < list.length(); i++) {
                euCountries.add(list.optString(i));
            }
        }

        public String getCountry() {
            return country;
        }

        public boolean isEu() {
            return eu;
        }

        /** Server time in seconds. */
        public long getService_time() {
            return service_time;
        }

        public List<String> getEuCountries() {
            return euCountries;
        }
    }
}
