/*
 * Holds the time, bay, parking advice and notes for one end of a shipment, used by Shipment for
 * both pickup and delivery. Gson reads and writes these fields under the names sw1 to sw4, so JSON
 * produced elsewhere must use those keys rather than the field names.
 */
package modelClasses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShipmentWarehouse implements Serializable {

	/**
	 * Leaves every string null and the timestamp at 0; Shipment fills them through the setters.
	 */
	public ShipmentWarehouse () {}
	
	public ShipmentWarehouse (long timestamp, String bayAssignment, String recommendedParking, String notes) {
		this.timestamp = timestamp;
		this.bayAssignment = bayAssignment;
		this.recommendedParking = recommendedParking;
		this.notes = notes;
	}
	
	@SerializedName (value="sw1")
	private long timestamp;
	
	@SerializedName (value="sw2")
	private String bayAssignment;

	@SerializedName (value="sw3")
	private String recommendedParking;
	
	@SerializedName (value="sw4")
	private String notes;

	public String getBayAssignment() {
		return bayAssignment;
	}

	public String getNotes() {
		return notes;
	}

	public String getRecommendedParking() {
		return recommendedParking;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setBayAssignment(String bayAssignment) {
		this.bayAssignment = bayAssignment;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setRecommendedParking(String recommendedParking) {
		this.recommendedParking = recommendedParking;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
}
