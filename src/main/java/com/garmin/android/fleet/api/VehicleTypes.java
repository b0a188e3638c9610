package com.garmin.android.fleet.api;

/**
 * An enumeration containing types of vehicles that this software is designed to operate on.
 */
public enum VehicleTypes
{
	TRACTOR,
	STRAIGHT_TRUCK,
	BUS
}
