package com.garmin.android.fleet.api;

import java.io.Serializable;

/**
 * This class represents a weight in various units (US Pounds, US Tons, Metric
 * Tons, Kilograms).
 *
 */
public abstract class Weight
{
	/** Constant for hundredths value */
	private static final float PRECISION_FACTOR = 100.0f;

	/**
	 * A class representing a weight specified in US pounds
	 *
	 * @see Weight
	 */
	public static final class Pounds extends Weight implements Serializable
	{
        public static final long serialVersionUID = 0;

        /** The weight (pounds)*/
    	private int value;

    	public Pounds(int value)
    	{
    		this.value = value;
    	}

    	/* (non-Javadoc)
    	 * @see com.garmin.android.fleet.api.Weight#equals(java.lang.Object)
    	 */
    	@Override
    	public boolean equals(Object obj)
    	{
    		boolean isEqual = true;

    		// if this is the same object then return equal
    		if(this == obj)
    		{
    			isEqual = true;
    		}
    		else
    		{
    		    if (obj != null)
    		    {
                    Pounds that;

                    try
                    {
                        // try to cast to this type of object
                        that = (Pounds)obj;

                        if(this.value != that.value)
                        {
                            isEqual = false;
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
    	 * Get the weight (expressed in pounds)
    	 * @return The weight (expressed in pounds)
    	 */
    	public int getValue()
    	{
    		return this.value;
    	}

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            int hashCode = 17 * 37;

            hashCode = hashCode + this.value;

            return hashCode;
        }

    	/* (non-Javadoc)
    	 * @see java.lang.Object#toString()
    	 */
    	@Override
    	public String toString()
    	{
    		return String.format("%d pounds", this.value);
    	}

    	/* (non-Javadoc)
    	 * @see com.garmin.android.fleet.api.Weight#validate()
    	 */
    	@Override
    	public void validate() throws InvalidProfileException
    	{
    		if(getValue() <= 0 || getValue() > VehicleProfile.WEIGHT_MAX_VALUE_POUNDS)
    		{
    			throw new InvalidProfileException(String.format("Invalid weight of %d pounds. Must be > 0 and <= %d.", getValue(), VehicleProfile.WEIGHT_MAX_VALUE_POUNDS));
    		}
    	}

	}

	/**
	 * A class representing a weight specified in US tons
	 *
	 * @see Weight
	 */
	public static final class Tons extends Weight implements Serializable
	{
        public static final long serialVersionUID = 0;

    	/** The weight (tons) */
    	private float value;

    	public Tons(float value)
    	{
    		// save the weight rounded to the nearest hundredth
    		this.value = Math.round(value * PRECISION_FACTOR) / PRECISION_FACTOR;
    	}

    	@Override
    	public boolean equals(Object obj)
    	{
    		boolean isEqual = true;

    		// if this is the same object then return equal
    		if(this == obj)
    		{
    			isEqual = true;
    		}
    		else
    		{
    		    if (obj != null)
    		    {
                    Tons that;

                    try
                    {
                        // try to cast to this type of object
                        that = (Tons) obj;

                        // check for same rounded to nearest hundredth
                        if(Math.round(this.value * PRECISION_FACTOR) != Math.round(that.value * PRECISION_FACTOR))
                        {
                            isEqual = false;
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
    	 * Get the weight (expressed in tons)
    	 * @return The weight (expressed in tons)
    	 */
    	public float getValue()
    	{
    		return this.value;
    	}

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            int hashCode = 17 * 37;

            hashCode = hashCode + Math.round(this.value * PRECISION_FACTOR);

            return hashCode;
        }

    	@Override
    	public String toString()
    	{
    		return String.format("%.2f tons", this.value);
    	}

    	@Override
    	public void validate() throws InvalidProfileException
    	{
    		if(getValue() <= 0.0f || getValue() > VehicleProfile.WEIGHT_MAX_VALUE_TONS)
    		{
    			throw new InvalidProfileException(String.format("Invalid weight of %.2f tons. Must be > 0.0 and <= %.2f", getValue(), VehicleProfile.WEIGHT_MAX_VALUE_TONS));
    		}
    	}

	}

	/**
	 * A class representing a weight specified in metric tons
	 *
	 * @see Weight
	 */
	public static final class MetricTons extends Weight implements Serializable
	{
        public static final long serialVersionUID = 0;

        /** The weight (metric tons) */
    	private float value;

    	public MetricTons(float value)
    	{
    		// save the weight rounded to the nearest hundredth
    		this.value = Math.round(value * PRECISION_FACTOR) / PRECISION_FACTOR;
    	}

    	/* (non-Javadoc)
    	 * @see com.garmin.android.fleet.api.Weight#equals(java.lang.Object)
    	 */
    	@Override
    	public boolean equals(Object obj)
    	{
    		boolean isEqual = true;

    		// if this is the same object then return equal
    		if(this == obj)
    		{
    			isEqual = true;
    		}
    		else
    		{
    		    if (obj != null)
    		    {
                    MetricTons that;

                    try
                    {
                        // try to cast to this type of object
                        that = (MetricTons) obj;

                        // check for same rounded to nearest hundredth
                        if(Math.round(this.value * PRECISION_FACTOR) != Math.round(that.value * PRECISION_FACTOR))
                        {
                            isEqual = false;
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
    	 * Get the weight (expressed in metric tons)
    	 * @return The weight (expressed in metric tons)
    	 */
    	public float getValue()
    	{
    		return this.value;
    	}

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            int hashCode = 17 * 37;

            hashCode = hashCode + Math.round(this.value * PRECISION_FACTOR);

            return hashCode;
        }

    	/* (non-Javadoc)
    	 * @see java.lang.Object#toString()
    	 */
    	@Override
    	public String toString()
    	{
    		return String.format("%.2f metric tons", this.value);
    	}

    	/* (non-Javadoc)
    	 * @see com.garmin.android.fleet.api.Weight#validate()
    	 */
    	@Override
    	public void validate() throws InvalidProfileException
    	{
    		if(getValue() <= 0.0f || getValue() > VehicleProfile.WEIGHT_MAX_VALUE_METRIC_TONS)
    		{
    			throw new InvalidProfileException(String.format("Invalid weight of %.2f metric tons. Must be > 0.0 and <= %.2f.", getValue(), VehicleProfile.WEIGHT_MAX_VALUE_METRIC_TONS));
    		}
    	}

	}

	/**
	 * A class representing a weight specified in kilograms
	 *
	 * @see Weight
	 */
	public static final class Kilograms extends Weight implements Serializable
	{
        public static final long serialVersionUID = 0;

        /** The weight (kilograms) */
        private int value;

        public Kilograms(int value)
        {
            this.value = value;
        }

        /* (non-Javadoc)
         * @see com.garmin.android.fleet.api.Weight#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj)
        {
            boolean isEqual = true;

            // if this is the same object then return equal
            if(this == obj)
            {
                isEqual = true;
            }
            else
            {
                if (obj != null)
                {
                    Kilograms that;

                    try
                    {
                        // try to cast to this type of object
                        that = (Kilograms)obj;

                        if(this.value != that.value)
                        {
                            isEqual = false;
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
         * Get the weight (expressed in kilograms)
         * @return The weight (expressed in kilograms)
         */
        public int getValue()
        {
            return this.value;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            int hashCode = 17 * 37;

            hashCode = hashCode + this.value;

            return hashCode;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return String.format("%d kilograms", this.value);
        }

        /* (non-Javadoc)
         * @see com.garmin.android.fleet.api.Weight#validate()
         */
        @Override
        public void validate() throws InvalidProfileException
        {
            if(getValue() <= 0 || getValue() > VehicleProfile.WEIGHT_MAX_VALUE_KILOGRAMS)
            {
                throw new InvalidProfileException(String.format("Invalid weight of %d kilograms. Must be > 0 and <= %d.", getValue(), VehicleProfile.WEIGHT_MAX_VALUE_KILOGRAMS));
            }
        }
    }

	/**
	 * Validate the weight value.
	 *
	 * @throws InvalidProfileException if the weight is out of range
	 */
	public abstract void validate() throws InvalidProfileException;
}
