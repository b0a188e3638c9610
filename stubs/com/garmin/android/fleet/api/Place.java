// Stand-in for the fleet navigation API's place (com.garmin.android.fleet.api.Place): a location
// result whose data travels as attributes (a Bundle) - among them its android.location.Address,
// read and written through AddressAttribute. Parcelable, as places are passed in intents.
package com.garmin.android.fleet.api;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Place implements Parcelable {

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    protected Bundle attributes;

    public Place() {
        attributes = new Bundle();
    }

    protected Place(Parcel source) {
        readFromParcel(source);
    }

    /**
     * The place's optional attributes (address, intersection streets ...).
     */
    public Bundle getAttributes() {
        return attributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel source) {
        Bundle bundle = source.readBundle(Place.class.getClassLoader());
        attributes = (bundle != null) ? bundle : new Bundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(attributes);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + new ArrayList<String>(attributes.keySet());
    }
}
