/*
 * Holds the camera's model, type and firmware version, read from a key/value reply (softversion
 * becomes firmwareVersion) or given directly; sensor, system, chip and hardware are not set here.
 */
package com.zallerix.kostina.DataCenter;

import java.util.Map;

public class ZALLERIX_RTSPDeviceInfoModel {
	public String model;
	public String sensor;
	public String system;
	public String type;
	public String chip;
	public String hardware;
	public String firmwareVersion;
    
    public ZALLERIX_RTSPDeviceInfoModel(Map<String, String> result) {
    	if (null == result) {
    		return;
    	}
    	
    	model = result.get("model");
    	type = result.get("type");
		firmwareVersion = result.get("softversion");
		
	}
    
    public ZALLERIX_RTSPDeviceInfoModel(String firmwareVersion) {		
		this.firmwareVersion = firmwareVersion;
	}
}
