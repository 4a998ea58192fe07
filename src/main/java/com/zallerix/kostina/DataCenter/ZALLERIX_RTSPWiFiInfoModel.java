/*
 * Holds a device's Wi-Fi settings, filled from one of two parameter maps that use different key
 * names, or from an SSID alone.
 */
package com.zallerix.kostina.DataCenter;

import java.util.Map;

public class ZALLERIX_RTSPWiFiInfoModel {
    public String ssid;
    public String password;
    public boolean opened;

    public int wifichannel;
    public int links;
    public int secretmode;

    public void initWithHisiInfo(Map<String, String> paramDict) {
        if (paramDict != null) {
            // Requires all six keys: a missing key throws a NullPointerException, and a
            // non-numeric secretmode, wifichannel or links value throws a NumberFormatException.
            opened = paramDict.get("enablewifi").equals("1");
            ssid = paramDict.get("wifissid");
            password = paramDict.get("wifikey");

            secretmode = Integer.valueOf(paramDict.get("secretmode"));
            wifichannel = Integer.valueOf(paramDict.get("wifichannel"));
            links = Integer.valueOf(paramDict.get("links"));
        }
    }

    public void initWithNVTInfo(Map<String, String> paramDict) {
        if (paramDict != null) {
            // This map has no on flag, so Wi-Fi is taken as on; channel, links and mode keep their
            // previous values.
            opened = true;
            ssid = paramDict.get("SSID");
            password = paramDict.get("PASSPHRASE");
        }
    }

    public void initWithSSID(String str) {
        opened = true;
        ssid = str;
    }
}
