/*
 * Holds a camera battery state as capacity, external power, charging and a level from 0 to 5,
 * built from a key/value reply or rebuilt from a level. Charging gives 5; otherwise lower capacity
 * gives a higher level, e.g. capacity 40 falls in the band up to 50 and gives 2.
 */
package com.zallerix.kostina.DataCenter;

import java.util.Map;

public class ZALLERIX_RTSPBatteryModel {
    private int batteryImgStr;
    public int status;
    public boolean power;
    public boolean charge;
    public int capacity;
    
    public ZALLERIX_RTSPBatteryModel(Map<String, String> result) {
    	if (null == result) {
    		return;
    	}
    	
    	// The map must hold capacity, ac and charge as integer strings; any non-zero ac or charge
    	// means true.
    	capacity = Integer.valueOf(result.get("capacity"));
    	power = Integer.valueOf(result.get("ac")) != 0;
    	charge = Integer.valueOf(result.get("charge")) != 0;
		if (isCharging()) {
			status = 5;
		}else {
			if (capacity <= 10) {
		    	status = 4;
			}else if (capacity <= 30) {
		    	status = 3;
			}else if (capacity <= 50) {
				status = 2;
			}else if (capacity <= 75) {
		    	status = 1;
			}else {
		    	status = 0;
			}
		}
	}
    
    /**
     * Level 5 means charging on power, levels 0 to 4 take the top capacity of their band, and any
     * other value leaves capacity at 0.
     */
    public ZALLERIX_RTSPBatteryModel(int _status) {
    	status = _status;
    	charge = status == 5;
    	power = status == 5;
    	if (status == 4) {
    		capacity = 10;
    	}else if (status == 3) {
    		capacity = 30;
    	}else if (status == 2) {
    		capacity = 50;
		}else if (status == 1) {
    		capacity = 75;
		}else if (status == 0) {
    		capacity = 100;
		}
    }
    
    public boolean isCharging() {
    	return charge;
    }	
}
