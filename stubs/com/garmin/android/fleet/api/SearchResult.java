// Stand-in for the fleet navigation API's search result (com.garmin.android.fleet.api.SearchResult):
// a Place returned by a navigation search (Intersection is one); same attributes and parcel form.
package com.garmin.android.fleet.api;

import android.os.Parcel;

public class SearchResult extends Place {

    public SearchResult() {
        super();
    }

    protected SearchResult(Parcel source) {
        super(source);
    }
}
