package com.garmin.android.fleet.api;

import java.io.Serializable;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

/**
 * An abstract representation of information necessary to configure Garmin Truck
 * navigation software for a specific vehicle. This class provides definitions
 * for the following characteristics that can be expected to exist in all
 * vehicle types:
 * <p>
 * Name/identifier<br>
 * Vehicle Type<br>
 * Vehicle Length<br>
 * Vehicle Width<br>
 * Vehicle Height<br>
 * Vehicle Weight<br>
 * Audible audibleAdvisories <br>
 * Notify for No Truck Roads <br>
 * Notify for Truck Speed Limits
 * </p>
 *
 */
public abstract class VehicleProfile implements Serializable
{
	public static final long serialVersionUID = 0L;

	/**
	 * Constant for unknown maximum expected vehicle speed when setting arrival
	 * time max speed
	 */
	public static final float UNKNOWN_ARRIVAL_TIME_SPEED = 0;

	/**
	 * This constant represents the maximum value in meters/second allowed for the arrival time max speed
	 */
	public static final float ARRIVAL_TIME_SPEED_MAX_VALUE_MPS = 343.0f;

	/**
	 * Constant for default profile name
	 */
	protected static final String DEFAULT_PROFILE_NAME = "Default";

    /** Constant for initial string buffer size (1K) */
    protected static final int STRING_BUF_INITIAL_SIZE = 1024;

    /** Constant for hash code calculation */
    protected static final int HASH_CODE_INITIALIZE = 17;

    /** Constant for hash code calculation */
    protected static final int HASH_CODE_COMBINE = 37;

    /** Constant for conversion from meters to centimeters */
    protected static final float CM_TO_METERS = 100f;

    /** Float comparison leeway constant */
	protected static final float EPSILON = 0.1f;

	/** The maximum vehicle length in FAI feet */
	public static final int LENGTH_MAX_VALUE_FAI_FEET = 164;

	/** The maximum vehicle width in FAI feet */
	public static final int WIDTH_MAX_VALUE_FAI_FEET = 24;

	/** The maximum vehicle height in FAI feet */
	public static final int HEIGHT_MAX_VALUE_FAI_FEET = 25;

	/** The minimum inches value for an unspecified dimension */
	public static final int FAI_INCHES_MIN_VALUE = 0;

	/** The maximum inches value for an unspecified dimension */
	public static final int FAI_INCHES_MAX_VALUE = 12;

	/** The maximum length value in meters*/
	public static final float LENGTH_MAX_VALUE_METERS = 50.0f;

	/** The maximum width value in meters */
	public static final float WIDTH_MAX_VALUE_METERS = 7.5f;

	/** The maximum height value in meters */
	public static final float HEIGHT_MAX_VALUE_METERS = 7.9f;

	/** The maximum weight value in US tons */
	public static final float WEIGHT_MAX_VALUE_TONS = 1168.45f;

	/** The maximum weight value in metric tons */
	public static final float WEIGHT_MAX_VALUE_METRIC_TONS = 1060.00f;

	/** The maximum weight value in US pounds */
	public static final int WEIGHT_MAX_VALUE_POUNDS = 2000000;

	/** The maximum weight value in KG */
	public static final int WEIGHT_MAX_VALUE_KILOGRAMS = 1000000;

	/** The maximum length of a profile name allowed */
	public static final int PROFILE_NAME_MAX_LENGTH = 48;

	/** The name of the vehicle profile */
	protected String profileName;

	/**
     * The vehicle length (for the entire vehicle when towing a trailer or semi
     * truck that requires a driver and cab).
     */
	protected VehicleDimension length;

	/** The vehicle width. */
	protected VehicleDimension width;

	/** The height of the vehicle, including any items on the vehicle. */
	protected VehicleDimension height;

	/** The gross weight of the vehicle, including any towed trailers. */
	protected Weight grossWeight;

	/** The enabled audible advisories that should be present for the vehicle */
	protected BitSet audibleAdvisories;

	/** Flag to indicate whether no truck alerts should be enabled */
	protected boolean alertNoTrucksAllowed;

	/** Flag to indicate whether speed limit alerts should be enabled */
	protected boolean alertSpeedLimitChange;

	/** The type of vehicle that the profile represents */
	protected VehicleTypes vehicleType;

	/** The maximum speed in meters/second at which the vehicle will be expected to travel */
	protected float maxSpeed;

	/**
	 * Constructor
	 */
	public VehicleProfile()
	{
		this.profileName = DEFAULT_PROFILE_NAME;
		this.vehicleType = VehicleTypes.TRACTOR;
		this.length = new VehicleDimension.FeetAndInches(0, 0);
		this.width = new VehicleDimension.FeetAndInches(0, 0);
		this.height = new VehicleDimension.FeetAndInches(0, 0);
		this.grossWeight = new Weight.Pounds(0);
		this.maxSpeed = UNKNOWN_ARRIVAL_TIME_SPEED;
		this.audibleAdvisories = new BitSet();
		this.audibleAdvisories.clear();
		this.alertNoTrucksAllowed = true;
		this.alertSpeedLimitChange = true;
	}

	/**
	 * Constructor
	 *
	 * @param profileName The name of the profile
	 * @param length      The length of the vehicle
	 * @param width       The width of the vehicle
	 * @param height      The height of the vehicle
	 * @param weight      The weight of the vehicle
	 */
	public VehicleProfile(String profileName, VehicleDimension length, VehicleDimension width, VehicleDimension height, Weight weight)
	{
		this.profileName = profileName;
		this.vehicleType = VehicleTypes.TRACTOR;
		this.length = length;
		this.width = width;
		this.height = height;
		this.grossWeight = weight;
		this.maxSpeed = UNKNOWN_ARRIVAL_TIME_SPEED;
		this.audibleAdvisories = new BitSet();
		this.audibleAdvisories.clear();
		this.alertNoTrucksAllowed = true;
		this.alertSpeedLimitChange = true;
	}

    /**
     * Convert a value in centimeters into a dimension, either in meters or in
     * feet and inches.
     *
     * @param value    The value in centimeters
     * @param isMetric Whether the resulting dimension should be in meters
     * @return The converted dimension
     */
    protected static VehicleDimension fromCentimeters(int value, boolean isMetric)
    {
        VehicleDimension dimension = null;

        if (!isMetric)
        {
            // 39.37 inches per meter
            int totalInches = (int) Math.round(((double) value * 39.37) / CM_TO_METERS);
            dimension = new VehicleDimension.FeetAndInches(totalInches / FAI_INCHES_MAX_VALUE, totalInches % FAI_INCHES_MAX_VALUE);
        }
        else
        {
            dimension = new VehicleDimension.Meters(((float) value) / CM_TO_METERS);
        }

        return dimension;
    }

    /**
	 * Add an audible advisory to the enabled list of audible audibleAdvisories
	 * for this profile (may be overridden by extending classes).
	 *
	 * @param audibleAdvisory The ordinal value of the {@link TruckAudibleAdvisories}
     *                        that is to be added.
	 */
	void addAudibleAdvisory(int audibleAdvisory)
	{
		if((audibleAdvisory >= 0) &&
				(audibleAdvisory < TruckAudibleAdvisories.values().length))
		{
			addAudibleAdvisory(TruckAudibleAdvisories.values()[audibleAdvisory]);
		}
	}

	/**
	 * Add an audible advisory to the enabled list of audible audibleAdvisories
	 * for this profile (may be overridden by extending classes).
	 *
	 * @param audibleAdvisory The {@link TruckAudibleAdvisories} that is to be added.
	 */
	public void addAudibleAdvisory(TruckAudibleAdvisories audibleAdvisory)
	{
		this.audibleAdvisories.set(audibleAdvisory.ordinal());
	}

	/**
	 * Append the audibleAdvisories string to the passed string builder
	 * (intended to allow extending classes to use it to build their own
	 * overridden toString() methods).
	 *
	 * @param profileString The string builder containing the string to which
	 *                      the audible audibleAdvisories string should be
	 *                      appended.
	 */
	protected void appendAudibleAdvisoriesString(StringBuilder profileString)
	{
	    boolean isFirst = true;

		for(TruckAudibleAdvisories audibleAdvisory : getAudibleAdvisories())
		{
		    if (isFirst)
		    {
    			profileString.append(audibleAdvisory.name());
    			isFirst = false;
		    }
		    else
		    {
		        profileString.append('|').append(audibleAdvisory.name());
		    }
		}
	}

    /**
	 * Check if two enums of the same type are equal. Equality is also true if
	 * both enums are null.
	 *
	 * @param enum1 the first enum to compare
	 * @param enum2 the second enum to compare
	 * @return whether both enums are equal or both are null
	 */
	protected <T extends Enum<T>> boolean enumsOrNullEqual(Enum<T> enum1, Enum<T> enum2)
	{
	    boolean areEqual = false;

	    if (enum1 == null)
	    {
	        if (enum2 == null || enum2.ordinal() == 0)
	        {
	            areEqual = true;
	        }
	    }
	    else if (enum2 == null)
	    {
	        if (enum1.ordinal() == 0)
	        {
	            areEqual = true;
	        }
	    }
	    else if (enum1.equals(enum2))
	    {
	        areEqual = true;
	    }

	    return areEqual;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object)
	{
		boolean isEqual = true;

		// if this is the same object then return equal
		if(this == object)
		{
			isEqual = true;
		}
		else
		{
		    if (object != null)
		    {
                VehicleProfile that;

				try
				{
					// try to cast to this type of object
					that = (VehicleProfile) object;

					if (((this.vehicleType != that.vehicleType))
					    || (this.alertNoTrucksAllowed != that.alertNoTrucksAllowed)
					    || (this.alertSpeedLimitChange != that.alertSpeedLimitChange)
					    || (Math.abs(this.maxSpeed - that.maxSpeed) >= EPSILON)
					    || ((this.profileName == null) ? (that.profileName != null)
                  : (!this.profileName.equals(that.profileName)))
					    || ((this.length == null) ? (that.length != null)
                  : (!this.length.equals(that.length)))
					    || ((this.width == null) ? (that.width != null)
                  : (!this.width.equals(that.width)))
					    || ((this.height == null) ? (that.height != null)
                  : (!this.height.equals(that.height)))
					    || ((this.grossWeight == null) ? (that.grossWeight != null)
                  : (!this.grossWeight.equals(that.grossWeight)))
					    || (((this.audibleAdvisories == null) && (that.audibleAdvisories != null))
                  || ((this.audibleAdvisories != null) && (that.audibleAdvisories == null))))
					{
						isEqual = false;
					}
					else if ((this.audibleAdvisories != null) && (that.audibleAdvisories != null))
					{
					    if (this.isAllAudibleAdvisoriesSet())
					    {
					        // 'All' is set for this instance - the other must have 'All' set to be equal
					        if (!that.isAllAudibleAdvisoriesSet())
					        {
					            isEqual = false;
					        }
					    }
					    else if (!this.audibleAdvisories.equals(that.audibleAdvisories))
						{
							isEqual = false;
						}
					}
				}
				catch(ClassCastException ccE)
				{
					isEqual = false;
				}
		    }
			else
			{
			    isEqual = false;
			}
		}

		return isEqual;
	}

	/**
	 * Get all of the audible audibleAdvisories that are for this profile
	 *
	 * @return The set of enabled {@link TruckAudibleAdvisories}
	 */
	public Set<TruckAudibleAdvisories> getAudibleAdvisories()
	{
		Set<TruckAudibleAdvisories> audibleAdvisorySet = new HashSet<TruckAudibleAdvisories>();

		for(TruckAudibleAdvisories advise : TruckAudibleAdvisories.values())
		{
			if(this.audibleAdvisories.get(advise.ordinal()))
			{
				audibleAdvisorySet.add(advise);
			}
		}

		return audibleAdvisorySet;
	}

	/**
	 * Get bit mask for the audible advisories for this profile
	 *
	 * @return bit mask for the audible advisories
	 */
	int getAudibleAdvisoriesBitmask()
	{
	    int result = 0;

	    for (int i = 0; (i < this.audibleAdvisories.length()) && (i < 32); i++)
	    {
	        result += this.audibleAdvisories.get(i) ? (1 << i) : 0;
	    }

	    return result;
	}

	/**
     * Get the gross weight of the vehicle, including any towed trailers.
     *
     * @return The gross weight of the vehicle, including any towed trailers.
	 */
	public Weight getGrossWeight()
	{
		return this.grossWeight;
	}

    /**
     * Get the height of the vehicle, including any items on the vehicle.
     *
     * @return The height of the vehicle, including any items on the vehicle.
     */
	public VehicleDimension getHeight()
	{
		return this.height;
	}

    /**
     * Get the length of the vehicle.  When towing a trailer or using a semi
     * truck (which requires a driver and cab), the vehicle length represents
     * the length of the entire vehicle (truck(s) and trailer(s)).
     *
     * @return The length of the vehicle.  When towing a trailer or using a semi
     * truck (which requires a driver and cab), the vehicle length represents
     * the length of the entire vehicle (truck(s) and trailer(s)).
     */
	public VehicleDimension getLength()
	{
		return this.length;
	}

    /**
     * Get the max speed at which the vehicle will be expected to travel so
     * Garmin Truck navigation software can display an accurate arrival time.
     *
     * @return The max speed (in meters/second) at which the vehicle will be
     *         expected to travel so Garmin Truck navigation software can
     *         display an accurate arrival time.
     */
	public float getMaxArrivalTimeSpeed()
	{
		return this.maxSpeed;
	}

	/**
	 * Get the name for this profile
	 *
	 * @return The name of this profile
	 */
	public String getName()
	{
		return this.profileName;
	}

	/**
	 * The type of vehicle represented by this profile.
	 *
	 * @return The type of vehicle represented by this profile.
	 */
	public VehicleTypes getVehicleType()
	{
		return this.vehicleType;
	}

	/**
	 * Get the vehicle type's ordinal value.
	 *
	 * @return the value of the vehicle type enum's ordinal().  If the vehicle
	 *         type is null, zero is returned.
	 */
	int getVehicleTypeOrdinal()
	{
		return (this.vehicleType == null) ? 0 : this.vehicleType.ordinal();
	}

	/**
	 * Get the vehicle width.
	 *
	 * @return The vehicle width.
	 */
	public VehicleDimension getWidth()
	{
		return this.width;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		int hashCode = HASH_CODE_INITIALIZE;

		hashCode *= HASH_CODE_COMBINE;
		hashCode = hashCode + (null == this.profileName ? 0 : this.profileName.hashCode());

		hashCode *= HASH_CODE_COMBINE;
		hashCode = hashCode + (this.vehicleType == null ? 0 : this.vehicleType.ordinal());

		hashCode *= HASH_CODE_COMBINE;
		hashCode = hashCode + (this.length == null ? 0 : this.length.hashCode());

		hashCode *= HASH_CODE_COMBINE;
		hashCode = hashCode + (this.width == null ? 0 : this.width.hashCode());

		hashCode *= HASH_CODE_COMBINE;
		hashCode = hashCode + (this.height == null ? 0 : this.height.hashCode());

		hashCode *= HASH_CODE_COMBINE;
		hashCode = hashCode + (this.grossWeight == null ? 0 : this.grossWeight.hashCode());

		if((this.audibleAdvisories != null) && (!this.audibleAdvisories.isEmpty()))
		{
			hashCode *= HASH_CODE_COMBINE;
			if (this.isAllAudibleAdvisoriesSet())
			{
				hashCode += 1;
			}
			else
			{
				hashCode = hashCode + audibleAdvisories.hashCode();
			}
		}
		else
		{
			hashCode *= HASH_CODE_COMBINE;
			hashCode = hashCode + 0;
		}

		hashCode *= HASH_CODE_COMBINE;
		hashCode += (((this.alertNoTrucksAllowed) ? 0 : 1));

		hashCode *= HASH_CODE_COMBINE;
		hashCode += (((this.alertSpeedLimitChange) ? 0 : 1));

		// maxSpeed is compared with a tolerance in equals(), so it cannot
		// contribute to the hash code without breaking consistency
		hashCode *= HASH_CODE_COMBINE;
		hashCode += 0;

		return hashCode;
	}

	/**
	 * @return the alertNoTrucksAllowed
	 */
	public boolean isAlertNoTrucksAllowed()
	{
		return this.alertNoTrucksAllowed;
	}

	/**
	 * @return the alertSpeedLimitChange
	 */
	public boolean isAlertSpeedLimitChange()
	{
		return this.alertSpeedLimitChange;
	}

	/**
	 * Check if all audible audibleAdvisories are set
	 * @return true if all audible audibleAdvisories are set
	 */
	public boolean isAllAudibleAdvisoriesSet()
	{
	    boolean isAllSet = false;

	    if (audibleAdvisories.get(TruckAudibleAdvisories.AUDIBLE_ADVISORIES_ALL.ordinal()))
	    {
	        isAllSet = true;
	    }
	    else
	    {
	        isAllSet = true;

	        for (TruckAudibleAdvisories advisory : TruckAudibleAdvisories.values())
	        {
	            if ((advisory != TruckAudibleAdvisories.AUDIBLE_ADVISORIES_ALL)
	                && !audibleAdvisories.get(advisory.ordinal()))
	            {
	                isAllSet = false;
	                break;
	            }
	        }
	    }

	    return isAllSet;
	}

	/**
     * Remove an audible advisory from the enabled list of audible audibleAdvisories
     * for this profile (may be overridden by extending classes).
     *
     * @param audibleAdvisory The {@link TruckAudibleAdvisories} that is to be
     *                        removed.
	 */
	public void removeAudibleAdvisory(TruckAudibleAdvisories audibleAdvisory)
	{
		this.audibleAdvisories.set(audibleAdvisory.ordinal(), false);
	}

	/**
	 * Set the alertNoTrucksAllowed flag to indicate whether no truck alerts should be enabled
	 *
	 * @param alertNoTrucksAllowed the alert no trucks allowed value to set
	 */
	public void setAlertNoTrucksAllowed(boolean alertNoTrucksAllowed)
	{
		this.alertNoTrucksAllowed = alertNoTrucksAllowed;
	}

	/**
	 * Set the alertSpeedLimitChange flag to indicate whether speed limit alerts should be enabled
	 *
	 * @param alertSpeedLimitChange the speed limit alert change value to set
	 */
	public void setAlertSpeedLimitChange(boolean alertSpeedLimitChange)
	{
		this.alertSpeedLimitChange = alertSpeedLimitChange;
	}

    /**
	 * Set the gross weight of the vehicle, including any towed trailers.
	 *
	 * @param grossWeight The gross weight of the vehicle, including any towed trailers.
	 */
	public void setGrossWeight(Weight grossWeight)
	{
		this.grossWeight = grossWeight;
	}

    /**
     * Set the height of the vehicle, including any items on the vehicle.
     *
     * @param height The height, in centimeters, of the vehicle,
     *               including any items on the vehicle.
     * @param isMetric Whether the height should be stored in meters
     */
	void setHeight(int height, boolean isMetric)
	{
		setHeight(fromCentimeters(height, isMetric));
	}

	/**
     * Set the height of the vehicle, including any items on the vehicle.
     *
     * @param height The height of the vehicle, including any items on the vehicle.
     */
	public void setHeight(VehicleDimension height)
	{
		this.height = height;
	}

    /**
     * Set the length of the vehicle.  When towing a trailer or using a semi
     * truck (which requires a driver and cab), the vehicle length represents
     * the length of the entire vehicle (truck(s) and trailer(s)).
     *
     * @param length The length, in centimeters, of the vehicle.  When towing a trailer or using a semi
     * truck (which requires a driver and cab), the vehicle length represents
     * the length of the entire vehicle (truck(s) and trailer(s)).
     * @param isMetric Whether the length should be stored in meters
     */
	void setLength(int length, boolean isMetric)
	{
		setLength(fromCentimeters(length, isMetric));
	}

	/**
	 * Set the length of the vehicle.  When towing a trailer or using a semi
	 * truck (which requires a driver and cab), the vehicle length represents
	 * the length of the entire vehicle (truck(s) and trailer(s)).
	 *
	 * @param length The length of the vehicle.  When towing a trailer or using a semi
	 * truck (which requires a driver and cab), the vehicle length represents
	 * the length of the entire vehicle (truck(s) and trailer(s)).
	 */
	public void setLength(VehicleDimension length)
	{
		this.length = length;
	}

    /**
     * Set the max speed at which the vehicle will be expected to travel so a
     * Garmin device running Garmin Truck navigation software can display an accurate arrival
     * time.  This method should be invoked (with "UNKNOWN_ARRIVAL_TIME_SPEED
     * value) when the speed is not known.
     *
     * @param maxArrivalTimeSpeed The max speed, in meters/second, at which the
     * vehicle will be expected to travel so Garmin Truck navigation software
     * can display an accurate arrival time.
     */
	public void setMaxArrivalTimeSpeed(float maxArrivalTimeSpeed)
	{
		this.maxSpeed = maxArrivalTimeSpeed;
	}

	/**
	 * Set the name for this profile
	 *
	 * @param name The name of this profile
	 */
	public void setName(String name)
	{
		this.profileName = name;
	}

	/**
	 * Set the vehicle type from the {@link VehicleTypes} enum's ordinal value.
	 *
	 * @param vehicleTypeOrdinal The ordinal value of the vehicle type enum.
	 */
	void setVehicleType(int vehicleTypeOrdinal)
	{
		VehicleTypes vehType = VehicleTypes.TRACTOR;

		if((vehicleTypeOrdinal >= 0) &&
		   (vehicleTypeOrdinal < VehicleTypes.values().length))
		{
			vehType = VehicleTypes.values()[vehicleTypeOrdinal];
		}

		setVehicleType(vehType);
	}

	/**
	 * Set the type of vehicle that this profile represents.
	 *
	 * @param vehicleType The type of vehicle that this profile represents.
	 */
	public void setVehicleType(VehicleTypes vehicleType)
	{
		this.vehicleType = vehicleType;
	}

    /**
     * Set the vehicle width.
     *
     * @param width The width, in centimeters, of the vehicle.
     * @param isMetric Whether the width should be stored in meters
     */
	void setWidth(int width, boolean isMetric)
	{
		setWidth(fromCentimeters(width, isMetric));
	}

    /**
     * Set the vehicle width.
     *
     * @param width The width of the vehicle.
     */
	public void setWidth(VehicleDimension width)
	{
		this.width = width;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	abstract public String toString();

	/**
	 * Validate the fields in the vehicle profile (may be extended by
	 * descendants to validate other fields).
	 *
	 * @throws InvalidProfileException
	 */
	public void validate() throws InvalidProfileException
	{
		if(getName() == null)
		{
			throw new InvalidProfileException("profile name must not be null");
		}

		if(getName().length() <= 0 || getName().length() > PROFILE_NAME_MAX_LENGTH)
		{
			throw new InvalidProfileException(String.format("Invalid profile name length of %d. Must be > 0 and <= %d.", getName().length(), PROFILE_NAME_MAX_LENGTH));
		}

		if(getVehicleType() == null)
		{
			throw new InvalidProfileException("vehicle type must not be null");
		}

		validateDimensions();

		validateWeights();

		if(this.maxSpeed < 0 || this.maxSpeed > ARRIVAL_TIME_SPEED_MAX_VALUE_MPS)
		{
			throw new InvalidProfileException(String.format("Max Speed must be between 0 and %.2f", ARRIVAL_TIME_SPEED_MAX_VALUE_MPS));
		}
	}

	/**
	 * Validate the length, width and height of the profile
	 *
	 * @throws InvalidProfileException
	 */
	protected void validateDimensions() throws InvalidProfileException
	{
		// Validate height, width and length must not be null
		if(getLength() == null || getWidth() == null || getHeight() == null)
		{
			throw new InvalidProfileException("length, width and height must not be null");
		}

	    getLength().validate(VehicleDimension.ValidationType.LENGTH);
	    getWidth().validate(VehicleDimension.ValidationType.WIDTH);
	    getHeight().validate(VehicleDimension.ValidationType.HEIGHT);
	}

	/**
	 * Validate weights
	 *
	 * @throws InvalidProfileException
	 */
	protected void validateWeights() throws InvalidProfileException
	{
		if(getGrossWeight() == null)
		{
			throw new InvalidProfileException("gross weight must not be null");
		}

		getGrossWeight().validate();
	}
}
