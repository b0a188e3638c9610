// Stand-in for the fleet navigation API's vehicle dimension (com.garmin.android.fleet.api.VehicleDimension):
// a length, width or height of a VehicleProfile, in feet and inches or in meters (meters kept to the
// nearest hundredth, like Weight), checked against the limits VehicleProfile declares for each
// ValidationType (must be > 0 and <= the maximum; inches 0-11).
package com.garmin.android.fleet.api;

import java.io.Serializable;
import java.util.Locale;

public abstract class VehicleDimension implements Serializable
{
	private static final long serialVersionUID = 0L;

	/** Constant for hundredths value */
	private static final float PRECISION_FACTOR = 100.0f;

	/**
	 * What a dimension measures, which selects its limits.
	 */
	public enum ValidationType
	{
		LENGTH,
		WIDTH,
		HEIGHT
	}

	/**
	 * A dimension in feet and inches
	 */
	public static final class FeetAndInches extends VehicleDimension
	{
		private static final long serialVersionUID = 0L;

		private final int feet;
		private final int inches;

		public FeetAndInches(int feet, int inches)
		{
			this.feet = feet;
			this.inches = inches;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (!(obj instanceof FeetAndInches))
			{
				return false;
			}
			FeetAndInches that = (FeetAndInches) obj;
			return this.feet == that.feet && this.inches == that.inches;
		}

		@Override
		public int hashCode()
		{
			return 17 * 37 + this.feet * VehicleProfile.FAI_INCHES_MAX_VALUE + this.inches;
		}

		@Override
		public String toString()
		{
			return String.format("%d' %d\"", this.feet, this.inches);
		}

		@Override
		public void validate(ValidationType type) throws InvalidProfileException
		{
			int maxFeet;
			switch (type)
			{
				case WIDTH:
					maxFeet = VehicleProfile.WIDTH_MAX_VALUE_FAI_FEET;
					break;
				case HEIGHT:
					maxFeet = VehicleProfile.HEIGHT_MAX_VALUE_FAI_FEET;
					break;
				case LENGTH:
				default:
					maxFeet = VehicleProfile.LENGTH_MAX_VALUE_FAI_FEET;
					break;
			}

			int totalInches = this.feet * VehicleProfile.FAI_INCHES_MAX_VALUE + this.inches;
			if (this.feet < 0 || this.inches < VehicleProfile.FAI_INCHES_MIN_VALUE
					|| this.inches >= VehicleProfile.FAI_INCHES_MAX_VALUE
					|| totalInches <= 0 || totalInches > maxFeet * VehicleProfile.FAI_INCHES_MAX_VALUE)
			{
				throw new InvalidProfileException(String.format("Invalid %s of %s. Must be > 0 and <= %d' 0\".",
						type.name().toLowerCase(Locale.US), toString(), maxFeet));
			}
		}
	}

	/**
	 * A dimension in meters
	 */
	public static final class Meters extends VehicleDimension
	{
		private static final long serialVersionUID = 0L;

		private final float value;

		public Meters(float value)
		{
			// save the value rounded to the nearest hundredth
			this.value = Math.round(value * PRECISION_FACTOR) / PRECISION_FACTOR;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (!(obj instanceof Meters))
			{
				return false;
			}
			Meters that = (Meters) obj;
			return Math.round(this.value * PRECISION_FACTOR) == Math.round(that.value * PRECISION_FACTOR);
		}

		@Override
		public int hashCode()
		{
			return 17 * 37 + Math.round(this.value * PRECISION_FACTOR);
		}

		@Override
		public String toString()
		{
			return String.format("%.2f meters", this.value);
		}

		@Override
		public void validate(ValidationType type) throws InvalidProfileException
		{
			float max;
			switch (type)
			{
				case WIDTH:
					max = VehicleProfile.WIDTH_MAX_VALUE_METERS;
					break;
				case HEIGHT:
					max = VehicleProfile.HEIGHT_MAX_VALUE_METERS;
					break;
				case LENGTH:
				default:
					max = VehicleProfile.LENGTH_MAX_VALUE_METERS;
					break;
			}

			if (this.value <= 0.0f || this.value > max)
			{
				throw new InvalidProfileException(String.format("Invalid %s of %.2f meters. Must be > 0.0 and <= %.2f.",
						type.name().toLowerCase(Locale.US), this.value, max));
			}
		}
	}

	/**
	 * Check that the dimension is within the limits for what it measures.
	 *
	 * @param type What the dimension measures
	 * @throws InvalidProfileException if the dimension is out of range
	 */
	public abstract void validate(ValidationType type) throws InvalidProfileException;
}
