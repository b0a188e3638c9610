/*
 * Represents a shipment attached to an HOS header record, adding shipper, commodity, timing,
 * action and pickup/delivery warehouse details to the fields inherited from Header. Data arrives
 * as a Bundle of strings, an org.json object or a database Cursor, and leaves as ContentValues or
 * as a JSONObject with short keys from s0 to s31. Pickup and delivery are two ShipmentWarehouse
 * objects that each loader creates on demand and that are flattened into prefixed columns when
 * stored. The Bundle and JSON loaders log the first failing key and stop there instead of
 * throwing, so later fields keep their previous values.
 */
package modelClasses;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

import utils.Utils;

public class Shipment extends Header implements Serializable {

	public Shipment () {}

	/**
	 * Keys s19 to s27 on these fields match the keys ConvertToJSON writes by hand, so changing one
	 * means changing the other. s28 and s29 are used only by Gson, because ConvertToJSON does not
	 * write the warehouses.
	 */
	@SerializedName (value="s20")
	private long	startTimeStamp;
	
	@SerializedName (value="s21")
	private long	endTimeStamp;

	@SerializedName (value="s19")
	private long	originalTimeStamp;
	
	@SerializedName (value="s22")
	private String 	shipperName;

	@SerializedName (value="s23")
	private String 	shipmentNumber;

	@SerializedName (value="s24")
	private String 	commodity;

	@SerializedName (value="s28")
	private ShipmentWarehouse pickup;

	@SerializedName (value="s29")
	private ShipmentWarehouse delivery;
	
    @SerializedName (value="s25")
    private int action;
    
    @SerializedName (value="s27")
    private long lastModified;
    
    @SerializedName (value="s26")
    private String description;
	
	private int hosDriverId;
	
	/**
	 * Every Bundle value is read as a string. Numbers are parsed with Integer.valueOf,
	 * Long.valueOf or Double.valueOf, so a missing or non-numeric key throws into the catch.
	 * Because the setters run in order, fields before the failing key are updated and the rest
	 * keep their previous values. Unlike the JSON loader, this one requires LastModified.
	 */
	public void ConvertBundleToEntity (Bundle b) {
		try {

			// The header id is never taken from the input. It is set to 0 here, and only a Cursor
			// load fills it from hosHeaderId.
			setHosHeaderId(0);
			setMobileId(b.getString("MobileId"));
			setHosClientId(Integer.valueOf(b.getString("HOSClientId")));
			setTimestamp(Long.valueOf(b.getString("Timestamp")));
			setHosDriverId(Integer.valueOf(b.getString("HOSDriverId")));
			setHosCoDriverId(Integer.valueOf(b.getString("HOSCoDriverId")));
			setTractorNumber(b.getString("TractorNumber"));
			setTractorPlate(b.getString("TractorPlate"));
			setTrailerPlate(b.getString("TrailerPlate"));
			setTractorVin(b.getString("TractorVin"));
			setTrailerNumber(b.getString("TrailerNumber"));
			setCity(b.getString("City"));
			setState(b.getString("State"));
			setLatitude(b.getString("Latitude"));
			setLongitude(b.getString("Longitude"));
			setVehicleMiles(Double.valueOf(b.getString("VehicleMiles")));
			setType(Integer.valueOf(b.getString("Type")));
			setOriginalTimeStamp(Long.valueOf(b.getString("OriginalTimeStamp")));
			setStartTimeStamp(Long.valueOf(b.getString("StartTimeStamp")));
			setEndTimeStamp(Long.valueOf(b.getString("EndTimeStamp")));
			
			setShipperName((b.getString("ShipperName")));
			setShipmentNumber(b.getString("ShipmentNumber"));
			setCommodity(b.getString("Commodity"));
			
			setAction(Integer.valueOf(b.getString("Action")));
			setLastModified(Long.valueOf(b.getString("LastModified")));
			setDescription(b.getString("Description"));
			
			// An existing warehouse object is reused and overwritten field by field, so references
			// obtained earlier from getPickup or getDelivery see the new values.
			if (pickup == null) {
				pickup = new ShipmentWarehouse();
			}
			pickup.setTimestamp(Long.valueOf(b.getString("PickupTimestamp")));
			pickup.setBayAssignment(b.getString("PickupBay"));
			pickup.setRecommendedParking(b.getString("PickupParking"));
			pickup.setNotes(b.getString("PickupNotes"));
			
			if (delivery == null) {
				delivery = new ShipmentWarehouse();
			}
			delivery.setTimestamp(Long.valueOf(b.getString("DeliveryTimestamp")));
			delivery.setBayAssignment(b.getString("DeliveryBay"));
			delivery.setRecommendedParking(b.getString("DeliveryParking"));
			delivery.setNotes(b.getString("DeliveryNotes"));
		} catch  (Exception e) {
			Utils.CreateLogFile("Shipment.ConvertBundleToEntity: " + e.getMessage());
		}		
	}

	/**
	 * Follows the same field order as the Bundle loader but uses typed JSON getters. Every key
	 * except LastModified is required. A missing key throws JSONException, which is logged, and
	 * the remaining assignments are skipped, including pickup and delivery.
	 */
	public void ConvertJSONObjectToEntity (JSONObject pJsonObj) {

		try {

			setHosHeaderId(0);
			setMobileId(pJsonObj.getString("MobileId"));
			setHosClientId(pJsonObj.getInt("HOSClientId"));
			setTimestamp(pJsonObj.getLong("Timestamp"));
			setHosDriverId(pJsonObj.getInt("HOSDriverId"));
			setHosCoDriverId(pJsonObj.getInt("HOSCoDriverId"));
			setTractorNumber(pJsonObj.getString("TractorNumber"));
			setTractorPlate(pJsonObj.getString("TractorPlate"));
			setTrailerPlate(pJsonObj.getString("TrailerPlate"));
			setTractorVin(pJsonObj.getString("TractorVin"));
			setTrailerNumber(pJsonObj.getString("TrailerNumber"));
			setCity(pJsonObj.getString("City"));
			setState(pJsonObj.getString("State"));
			setLatitude(pJsonObj.getString("Latitude"));
			setLongitude(pJsonObj.getString("Longitude"));
			setVehicleMiles(pJsonObj.getDouble("VehicleMiles"));
			setType(pJsonObj.getInt("Type"));
			setOriginalTimeStamp(pJsonObj.getLong("OriginalTimeStamp"));
			setStartTimeStamp(pJsonObj.getLong("StartTimeStamp"));
			setEndTimeStamp(pJsonObj.getLong("EndTimeStamp"));
			
			setShipperName(pJsonObj.getString("ShipperName"));
			setShipmentNumber(pJsonObj.getString("ShipmentNumber"));
			setCommodity(pJsonObj.getString("Commodity"));

			setAction(pJsonObj.getInt("Action"));
			// LastModified is optional. For example, an object without the key sets lastModified
			// to 0, and a later ConvertToValues writes 0 to that column.
			if (pJsonObj.has("LastModified")) {
				setLastModified(pJsonObj.getLong("LastModified"));
			}  else {
				setLastModified(0);
			} 
			setDescription((pJsonObj.getString("Description")));
			
			if (pickup == null) {
				pickup = new ShipmentWarehouse();
			}
			pickup.setTimestamp(pJsonObj.getLong("PickupTimestamp"));
			pickup.setBayAssignment(pJsonObj.getString("PickupBay"));
			pickup.setRecommendedParking(pJsonObj.getString("PickupParking"));
			pickup.setNotes(pJsonObj.getString("PickupNotes"));
			
			if (delivery == null) {
				delivery = new ShipmentWarehouse();
			}
			delivery.setTimestamp(pJsonObj.getLong("DeliveryTimestamp"));
			delivery.setBayAssignment(pJsonObj.getString("DeliveryBay"));
			delivery.setRecommendedParking(pJsonObj.getString("DeliveryParking"));
			delivery.setNotes(pJsonObj.getString("DeliveryNotes"));
			
		} catch  (Exception e) {
			Utils.CreateLogFile("Shipment.ConvertJSONObjectToEntity: " + e.getMessage());
		}
	}

	/**
	 * The superclass reads the header columns first, then the shipment columns come from the same
	 * cursor row. Column names here must match ConvertToValues exactly, including comodity. Unlike
	 * the other loaders, nothing here is caught, so exceptions from the cursor reach the caller.
	 */
	@Override
	public void ConvertToEntity(Cursor pC) {
		super.ConvertToEntity(pC);
		setHosHeaderId(pC.getInt(pC.getColumnIndex("hosHeaderId")));
		setOriginalTimeStamp(pC.getLong(pC.getColumnIndex("originalTimestamp")));
		setStartTimeStamp(pC.getLong(pC.getColumnIndex("startTimeStamp")));
		setEndTimeStamp(pC.getLong(pC.getColumnIndex("endTimeStamp")));
		setShipperName(pC.getString(pC.getColumnIndex("shipperName")));
		setShipmentNumber(pC.getString(pC.getColumnIndex("shipmentNumber")));
		setCommodity(pC.getString(pC.getColumnIndex("comodity")));
		setAction(pC.getInt(pC.getColumnIndex("action")));
		setLastModified(pC.getLong(pC.getColumnIndex("lastModified")));
		
		// ConvertToValues always writes the warehouse columns, so a loaded shipment always has
		// non-null pickup and delivery objects. When no warehouse was stored, they hold 0 and
		// empty strings.
		if (pickup == null) {
			pickup = new ShipmentWarehouse();
		}
		pickup.setTimestamp(pC.getLong(pC.getColumnIndex("pickupTimestamp")));
		pickup.setBayAssignment(pC.getString(pC.getColumnIndex("pickupBayAssignment")));
		pickup.setRecommendedParking(pC.getString(pC.getColumnIndex("pickupRecommendedParking")));
		pickup.setNotes(pC.getString(pC.getColumnIndex("pickupNotes")));
		
		if (delivery == null) {
			delivery = new ShipmentWarehouse();
		}
		delivery.setTimestamp(pC.getLong(pC.getColumnIndex("deliveryTimestamp")));
		delivery.setBayAssignment(pC.getString(pC.getColumnIndex("deliveryBayAssignment")));
		delivery.setRecommendedParking(pC.getString(pC.getColumnIndex("deliveryRecommendedParking")));
		delivery.setNotes(pC.getString(pC.getColumnIndex("deliveryNotes")));
		
		setDescription(pC.getString(pC.getColumnIndex("description")));
	}

	/**
	 * Returns only the header map from Header; the shipment columns come from ConvertToValues.
	 * ConvertToEntity reads both sets from one row, so storing a full shipment takes both maps.
	 */
	@Override
	public ContentValues ConvertToHeaderValues () {

		return super.ConvertToHeaderValues();
	}

	/**
	 * Builds the short-key object by hand. s0 to s18 carry the inherited header fields, s19 to s27
	 * the shipment fields, and s30 and s31 the second trailer; pickup and delivery are not
	 * written. Any exception is logged and null is returned, so callers must check for null.
	 */
	@Override
	public JSONObject ConvertToJSON () {

		try {

			JSONObject obj = new JSONObject();
			obj.put("s0", getHosHeaderId());
			obj.put("s1", getMobileId());
			obj.put("s2", getHosClientId());
			obj.put("s3", getTimestamp());
			obj.put("s4", getHosDriverId());
			obj.put("s5", getHosCoDriverId());
			obj.put("s6", getTractorNumber());
			obj.put("s7", getTrailerNumber());
			obj.put("s8", getTractorVin());
			obj.put("s9", getTractorPlate());
			obj.put("s10", getTrailerPlate());
			obj.put("s11", getCity());
			obj.put("s12", getState());
			obj.put("s13", getLatitude());
			obj.put("s14", getLongitude());
			obj.put("s15", getVehicleMiles());
			obj.put("s16", getType());
			obj.put("s17", getVisualVehicleMiles());
			obj.put("s18", getOffsetVehicleMiles());
			obj.put("s19", getOriginalTimeStamp());
			obj.put("s20", getStartTimeStamp());
			obj.put("s21", getEndTimeStamp());
			
			obj.put("s22", getShipperName());
			obj.put("s23", getShipmentNumber());
			obj.put("s24", getCommodity());
			obj.put("s25", getAction());
			obj.put("s26", getDescription());
			obj.put("s27", getLastModified());
			
			obj.put("s30", getTrailer2Number());
			obj.put("s31", getTrailer2Plate());

			return obj;

		} catch  (Exception e) {
			Utils.CreateLogFile("Shipment.ConvertToJSON: " + e.getMessage());
		}

		return null;
	}

	/**
	 * Covers only the shipment's own columns plus hosHeaderId; the other header fields come from
	 * ConvertToHeaderValues.
	 */
	public ContentValues ConvertToValues () {

		ContentValues values = new ContentValues();

		values.put("hosHeaderId", this.getHosHeaderId());
		values.put("originalTimestamp", this.getOriginalTimeStamp());
		values.put("startTimeStamp", this.getStartTimeStamp());
		values.put("endTimeStamp", this.getEndTimeStamp());
		values.put("shipperName", this.getShipperName());
		values.put("shipmentNumber", this.getShipmentNumber());
		values.put("comodity", this.getCommodity());
		values.put("action", this.getAction());
		values.put("lastModified", this.getLastModified());
		
		// A null warehouse is written as 0 and empty strings so that every pickup and delivery
		// column gets a value. Reading such a row back produces a ShipmentWarehouse holding those
		// values rather than null.
		if (this.pickup != null) {
			values.put("pickupTimestamp", this.pickup.getTimestamp());
			values.put("pickupBayAssignment", this.pickup.getBayAssignment());
			values.put("pickupRecommendedParking", this.pickup.getRecommendedParking());
			values.put("pickupNotes", this.pickup.getNotes());
		} else {
			values.put("pickupTimestamp", 0);
			values.put("pickupBayAssignment", "");
			values.put("pickupRecommendedParking", "");
			values.put("pickupNotes", "");
		}
		
		if (this.delivery != null) {
			values.put("deliveryTimestamp", this.delivery.getTimestamp());
			values.put("deliveryBayAssignment", this.delivery.getBayAssignment());
			values.put("deliveryRecommendedParking", this.delivery.getRecommendedParking());
			values.put("deliveryNotes", this.delivery.getNotes());
		} else {
			values.put("deliveryTimestamp", 0);
			values.put("deliveryBayAssignment", "");
			values.put("deliveryRecommendedParking", "");
			values.put("deliveryNotes", "");
		}
		
		values.put("description", this.getDescription());

		return values;
	}

	public int getAction() {
		return action;
	}

	public final String getCommodity() {
		return commodity;
	}

	public ShipmentWarehouse getDelivery() {
		return delivery;
	}

	public String getDescription() {
		return description;
	}

	public final long getEndTimeStamp() {
		return endTimeStamp;
	}

	public long getLastModified() {
		return lastModified;
	}

	public final long getOriginalTimeStamp() {
		return originalTimeStamp;
	}

	public ShipmentWarehouse getPickup() {
		return pickup;
	}

	public final String getShipmentNumber() {
		return shipmentNumber;
	}

	public final String getShipperName() {
		return shipperName;
	}

	public final long getStartTimeStamp() {
		return startTimeStamp;
	}

	
	public void setAction(int action) {
		this.action = action;
	}

	public final void setCommodity(String commodity) {
		this.commodity = commodity;
	}
	
	public void setDelivery(ShipmentWarehouse delivery) {
		this.delivery = delivery;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public final void setEndTimeStamp(long endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}
	
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
	public final void setOriginalTimeStamp(long originalTimeStamp) {
		this.originalTimeStamp = originalTimeStamp;
	}
	
	public void setPickup(ShipmentWarehouse pickup) {
		this.pickup = pickup;
	}
	
	public final void setShipmentNumber(String shipmentNumber) {
		this.shipmentNumber = shipmentNumber;
	}
	
	public final void setShipperName(String shipperName) {
		this.shipperName = shipperName;
	}

	public final void setStartTimeStamp(long startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}

		
}
