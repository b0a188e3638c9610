/*
 * Names a state and its code together with the polygons outlining it, where each polygon is a list
 * of Location points.
 */
package modelClasses;

import java.util.ArrayList;
import java.util.List;

public class StateGeocode {

	/**
	 * Starts as an empty list, which the two-string constructor keeps. The three-argument
	 * constructor and the setter store the given list as is, including null.
	 */
	private List<List<Location>> polygons = new ArrayList<>();
	private String state;
	private String stateCode;

	public StateGeocode() {}
	
	public StateGeocode(String state, String stateCode) {
		this.state = state;
		this.stateCode = stateCode;
	}

	public StateGeocode(List<List<Location>> polygons, String state, String stateCode) {
		this.polygons = polygons;
		this.state = state;
		this.stateCode = stateCode;
	}

	public List<List<Location>> getPolygons() {
		return polygons;
	}

	public String getState() {
		return state;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setPolygons(List<List<Location>> polygons) {
		this.polygons = polygons;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

}
