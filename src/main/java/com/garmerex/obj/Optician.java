/*
 * A plain public record for one optician, as shown in OpticianAdapter rows.
 */
package com.garmerex.obj;

public class Optician{
	
	public String name;
	public double distance;
	public String number;
	public boolean isVisioOffice;
	public String rawJson;
	
}
