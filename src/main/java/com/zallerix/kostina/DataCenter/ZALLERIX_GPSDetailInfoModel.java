/*
 * Holds one parsed GPS sample: signed decimal degrees in the google fields, bd09-converted degrees
 * in coordinateLat/Lng, speed in knots, km/h and mph, and axis values.
 * ZALLERIX_GPSInfoModel.addCoordString fills it.
 */
package com.zallerix.kostina.DataCenter;

public class ZALLERIX_GPSDetailInfoModel {
	double coordinateLat;
	double coordinateLng;
	double googleCoordinateLat;
	double googleCoordinateLng;
	double speed_kmh;
	double speed_mph;
	char nsState;
	char weState;
	
	double speed;
	double altitude;
	double angle;
	//加速度of x, y and z
	double xValue;
	double yValue;
	double zValue;
	String datetime;

	public double getGoogleCoordinateLat() {
		return googleCoordinateLat;
	}

	public double getGoogleCoordinateLng() {
		return googleCoordinateLng;
	}
}
