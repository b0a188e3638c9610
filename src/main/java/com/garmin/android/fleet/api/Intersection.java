package com.garmin.android.fleet.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Provides details relating to an intersection.
 */
public final class Intersection extends SearchResult {

    public static final Parcelable.Creator<Intersection> CREATOR = new Parcelable.Creator<Intersection>() {
        @Override
        public Intersection createFromParcel(Parcel source) {
            return new Intersection(source);
        }

        @Override
        public Intersection[] newArray(int size) {
            return new Intersection[size];
        }
    };

    /**
     * Creates an intersection.
     * <p>
     * The getAttributes() method can be used to access optional attributes such as sub-admin area
     * (typically a county or borough) or the street prefix, suffix, distance to the cross street,
     * etc.
     */
    public Intersection() {
        super();
    }

    /**
     * Create a FromParcel Intersection.
     *
     * @param source Parcelable storage place to extract data from.
     */
    protected Intersection(Parcel source) {
        super(source);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return (super.describeContents());
    }

    /**
     * Retrieves the city name.
     *
     */
    public String getCity() {
        return AddressAttribute.getAddress(this).getLocality();
    }

    /**
     * Retrieves the postal code.
     *
     */
    public String getPostalCode() {
        return AddressAttribute.getAddress(this).getPostalCode();
    }

    /**
     * Retrieves the state or region.
     *
     */
    public String getState() {
        return AddressAttribute.getAddress(this).getAdminArea();
    }

    /**
     * Retrieves the primary street name.
     *
     */
    public String getStreet1() {
        ArrayList<String> streets = getStreets();
        if (streets.size() > 0)
            return (streets.get(0));
        return null;
    }

    /**
     * Retrieves the secondary street name, if present.
     *
     */
    public String getStreet2() {
        ArrayList<String> streets = getStreets();
        if (streets.size() > 1)
            return (streets.get(1));
        return null;
    }

    /**
     * Retrieves the tertiary street name, if present.
     *
     */
    public String getStreet3() {
        ArrayList<String> streets = getStreets();
        if (streets.size() > 2)
            return (streets.get(2));
        return null;
    }

    /**
     * Retrieves the quaternary street name, if present.
     *
     */
    public String getStreet4() {
        ArrayList<String> streets = getStreets();
        if (streets.size() > 3)
            return (streets.get(3));
        return null;
    }

    /**
     * Retrieves the fifth street name, if present.
     *
     */
    public String getStreet5() {
        ArrayList<String> streets = getStreets();
        if (streets.size() > 4)
            return (streets.get(4));
        return null;
    }

    /**
     * Retrieves the list of all street names that define the intersection.
     * <p>
     * The getAttributes() method can be used to access optional attributes such as sub-admin area
     * (typically a county or borough) or the street prefix, suffix, distance to the cross street,
     * etc.
     */
    public ArrayList<String> getStreets() {
        return AddressAttribute.getIntersectionStreets(this);
    }

    /**
     * Reads the data for this intersection from a parcelable storage.
     * @param source
     *            Parcelable storage location from which to read the data.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
    }

    /**
     * Returns a text description of this intersection, including its city, state, postal code
     * and streets.
     */
    @Override
    public String toString() {
        String reply = super.toString();

        reply += "\nIntersection: " + getCity() + ", " + getState() + ", " + getPostalCode();

        for (String street : getStreets()) {
            reply += "\n" + street;
        }

        return (reply);
    }

    /**
     * Writes the data for this intersection to a parcelable storage.
     * @param source
     *            Parcelable storage location in which to begin writing the data.
     * @param flags
     *            Control flags for data writing.
     */
    @Override
    public void writeToParcel(Parcel source, int flags) {
        super.writeToParcel(source, flags);
    }

}
