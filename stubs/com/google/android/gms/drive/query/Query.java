/*
 * Stand-in for Google Play services (not served by any registry here): only what QckTag calls.
 */
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final List<Filters> filters;

    private Query(List<Filters> filters) {
        this.filters = filters;
    }

    /**
     * True when the title meets every filter.
     */
    public boolean matches(String title) {
        for (Filters filter : filters) {
            if (!SearchableField.TITLE.equals(filter.field) || !filter.value.equals(title)) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private final List<Filters> filters = new ArrayList<>();

        public Builder addFilter(Filters filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
