/*
 * Holds a latitude, longitude, label and address as public mutable fields, and is serializable
 * with a fixed version id.
 */
package rcs.filetrans;

import java.io.Serializable;

public class GeoLocation implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public double latitude;
	public double longitude;
	public String label;	
	public String address;
	
	public GeoLocation(double latitude, double longitude, String label,String address){
		this.latitude = latitude;
		this.longitude = longitude;
		this.label = label;
		
		this.address=address;
	}
}
