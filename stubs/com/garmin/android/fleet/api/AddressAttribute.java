// Stand-in for the fleet navigation API's address attribute helper
// (com.garmin.android.fleet.api.AddressAttribute): reads and writes a Place's android.location.Address
// and an Intersection's street names, kept in the place's attributes under the keys below.
package com.garmin.android.fleet.api;

import android.location.Address;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Keeps a Place's Address and its intersection street names in the place's attribute bundle; a
 * null place or bundle gives null, an empty list or no change.
 */
public final class AddressAttribute {
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_INTERSECTION_STREETS = "intersection_streets";

    private AddressAttribute() {
    }

    public static boolean hasAddress(Place place) {
        return getAddress(place) != null;
    }

    public static Address getAddress(Place place) {
        if (place == null || place.getAttributes() == null) {
            return null;
        }
        Bundle attributes = place.getAttributes();
        attributes.setClassLoader(Address.class.getClassLoader());
        return attributes.getParcelable(KEY_ADDRESS);
    }

    public static void setAddress(Place place, Address address) {
        if (place == null || place.getAttributes() == null) {
            return;
        }
        if (address == null) {
            place.getAttributes().remove(KEY_ADDRESS);
        } else {
            place.getAttributes().putParcelable(KEY_ADDRESS, address);
        }
    }

    public static ArrayList<String> getIntersectionStreets(Place place) {
        ArrayList<String> streets = null;
        if (place != null && place.getAttributes() != null) {
            streets = place.getAttributes().getStringArrayList(KEY_INTERSECTION_STREETS);
        }
        return (streets != null) ? streets : new ArrayList<String>();
    }
}
