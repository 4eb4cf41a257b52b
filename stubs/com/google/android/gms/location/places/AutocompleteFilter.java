// Stand-in for the Places API's AutocompleteFilter (Play services not available here): the place
// list has no place types, so the type filter is only kept.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
    public static final int TYPE_FILTER_NONE = 0;

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static class Builder {
        private int typeFilter = TYPE_FILTER_NONE;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
