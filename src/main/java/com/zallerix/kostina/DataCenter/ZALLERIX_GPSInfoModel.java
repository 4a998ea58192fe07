/*
 * Builds a GPS track for a video file. gpsModelWithFilePath finds or creates a text track next to
 * the video via GPSAnalysis, then feeds each line to addCoordString. That method turns one
 * comma-separated sample into a ZALLERIX_GPSDetailInfoModel: degree-minute values become signed
 * decimal degrees, which are then shifted to gcj02 and bd09 and paired with speeds in km/h and
 * mph. baiduJson and googleJson list the points as lng/lat text and keep the first result they
 * build.
 */
package com.zallerix.kostina.DataCenter;

import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.rensabex.gps.GPSAnalysis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ZALLERIX_GPSInfoModel {

	public String TAG = this.getClass().getName();
	public static final double g_current_distance_unit = 1000.0;//距离单位，米
	public static final double g_meter_per_km = g_current_distance_unit; 
	
	private static final double semiMajorAxis = 6378245.0;
    private static final double eccentricitySquared = 0.00669342162296594323;
    private static final double piValue = 3.14159265358979324;
    public static final double g_meter_per_miles = 1609.344;
    private static final double bd09Factor = 52.35987755982988;
    
    /**
     * Cached on first use of each JSON method; points added to coordList afterwards do not appear
     * in a string already built.
     */
    private String mBaiduJson = null;
    private String mGoogleJson = null;
    private String mOpenstreetJson = null;
    
	private int mCurCoordIndex = 0;
	public List<ZALLERIX_GPSDetailInfoModel> coordList = new ArrayList<ZALLERIX_GPSDetailInfoModel>();
	
	public ZALLERIX_GPSInfoModel() {}
	
	//格式: A/V+时间,纬度,N/S,经度,E/W,速度,角度,x,y,z,...
	public void addCoordString(String coordstring) {
		// Lines must start with A or V and have at least 10 comma fields; any other line is
		// dropped without notice. A non-numeric field throws NumberFormatException to the caller,
		// an empty N/S or E/W field StringIndexOutOfBoundsException.
		if(null == coordstring || coordstring.length() == 0) return;
		String type = coordstring.substring(0, 1);
		if(!type.equals("A") && !type.equals("V")) return;
		String[] strings = coordstring.split(",");
		if(strings.length < 10) return;
		
		ZALLERIX_GPSDetailInfoModel info = new ZALLERIX_GPSDetailInfoModel();
		// The first field carries the A/V flag followed by the time, so dropping one character
		// leaves the time text.
		info.datetime = strings[0].substring(1);
		
		String latitide = strings[1];//3109.182484
		String isNorth = strings[2];//N
		info.nsState = isNorth.charAt(0);
		String longitude = strings[3];//12119.057187
		String isEast = strings[4];//E
		info.weState = isEast.charAt(0);
		// Speed is read in knots; the km/h and mph values are derived from it at the end.
		info.speed = Double.valueOf(strings[5]);
		info.angle = Double.valueOf(strings[6]);
		info.xValue = Double.valueOf(strings[7]);
		info.yValue = Double.valueOf(strings[8]);
		info.zValue = Double.valueOf(strings[9]);
		
		double latitudevalue = Double.valueOf(latitide);//3109.182484
		double longitudevalue = Double.valueOf(longitude);//12119.057187
		// The fields are degrees and minutes packed as dddmm.mmmm. For 3109.182484, dividing by
		// 100 gives 31.09182484: the whole part is 31 degrees and (31.09182484 - 31) * 100 =
		// 9.182484 minutes.
		double coorValue1 = latitudevalue / 100;
		double coorValue2 = longitudevalue / 100;//度+分/60
		String double_value1 = Double.valueOf(coorValue1).toString();//31.09182484 121.19057187
		String double_value2 = Double.valueOf(coorValue2).toString();
		int index = 0;
		double coordinateLat1 = 0.0;//维度 31.0
		double coordinateLat2 = 0.0;//min
		double coordinateLng1 = 0.0;//经度 121.0
		double coordinateLng2 = 0.0;//min 19.057187
		// The whole degrees come from the text before the decimal point of the divided value, so
		// 121.19057187 gives 121.
		if((index=double_value1.indexOf("."))>0){
			//31.
			coordinateLat1 = Integer.valueOf(double_value1.substring(0, index)).intValue();
		}
		coordinateLat2 = (coorValue1-coordinateLat1)*100;
		if((index=double_value2.indexOf("."))>0){
			//31.
			coordinateLng1 = Integer.valueOf(double_value2.substring(0, index)).intValue();
		}
		coordinateLng2 = (coorValue2-coordinateLng1)*100; 
		
		// Minutes over 60 join the degrees: 31 + 9.182484 / 60 = 31.1530414, and 121 + 19.057187 /
		// 60 = 121.3176198.
		double coordinateLat3 = (coordinateLat1+coordinateLat2/60.0);
		double coordinateLng3 = (coordinateLng1+coordinateLng2/60.0);//121.317619491
		
		// The sign comes only from the hemisphere letter: the magnitude is taken first, then
		// exactly "S" or "W" makes it negative.
		coordinateLat3 = Math.abs(coordinateLat3);
		coordinateLng3 = Math.abs(coordinateLng3);
		
		info.googleCoordinateLng = coordinateLng3;
		info.googleCoordinateLat = coordinateLat3;
		if(isNorth.equals("S"))
			info.googleCoordinateLat = -coordinateLat3;
		if(isEast.equals("W"))
			info.googleCoordinateLng = -coordinateLng3;
		
		// 计算 坐标
		double[] gcjLat = {0};
		double[] gcjLon = {0};
		double[] bdLat = {0};
		double[] bdLon = {0};
		// One-element arrays act as output parameters; the gcj02 result is the input for the bd09
		// step.
		convert_wgs84_to_gcj02(info.googleCoordinateLat, info.googleCoordinateLng,gcjLat,gcjLon);
		convert_gcj02_to_bd09(gcjLat[0], gcjLon[0],bdLat,bdLon);
		info.coordinateLat = bdLat[0];
		info.coordinateLng = bdLon[0];
		//speed
		info.speed_kmh = kmhFromKnot(info.speed);
		info.speed_mph = mphFromKnot(info.speed);
		coordList.add(info);
	}
	
	public static ZALLERIX_GPSInfoModel gpsModelWithFilePath(String filepath) {
		String filename = ZALLERIX_FileManager.lastPathComponent(filepath);
		// The track file is named after the video path's last component plus ".txt" inside
		// GPS_FILE_PATH.
		String gpsinfo_filepath = ZALLERIX_FileManager.GPS_FILE_PATH+"/"+filename +".txt";
		File file = new File(gpsinfo_filepath);
		
		// An empty track file is deleted and rebuilt. Only mp4, mov and ts names (all lower or all
		// upper case) are passed to GPSAnalysis; any other file gets no track.
		if(!file.exists() || file.length() == 0){
			ZALLERIX_FileManager.deleteFile(gpsinfo_filepath);
			if(filepath.endsWith(".mp4") || filepath.endsWith(".MP4")){
				GPSAnalysis gpsAnalysis = new GPSAnalysis();
				gpsAnalysis.StartVideoAnalysis(filepath.getBytes(), gpsinfo_filepath.getBytes(), GPSAnalysis.g_lu_gps_video_type_mp4);	
			}else if(filepath.endsWith(".mov") || filepath.endsWith(".MOV")){
				GPSAnalysis gpsAnalysis = new GPSAnalysis();
				gpsAnalysis.StartVideoAnalysis(filepath.getBytes(), gpsinfo_filepath.getBytes(), GPSAnalysis.g_lu_gps_video_type_mov);
			}else if(filepath.endsWith(".ts") || filepath.endsWith(".TS")){
				GPSAnalysis gpsAnalysis = new GPSAnalysis();
				gpsAnalysis.StartVideoAnalysis(filepath.getBytes(), gpsinfo_filepath.getBytes(), GPSAnalysis.g_lu_gps_video_type_ts);
			}
		}
		
		// Checked again after extraction, because File.exists and File.length read the file system
		// on each call.
		if(file.exists() && file.length() != 0){
			//开始解析
			ZALLERIX_GPSInfoModel gpsInfoModel = new ZALLERIX_GPSInfoModel();
		    BufferedReader br = null;
		    try {
		    	br = new BufferedReader(new FileReader(file));
		        String line = br.readLine();
		        while (line != null) {
		        	ZALLERIX_LogUtil.d("ZALLERIX_GPSInfoModel", "GPS info: "+line);
		        	try {
				        gpsInfoModel.addCoordString(line);
		        	} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
		        		// a line with an empty or non-numeric field (a void fix) is skipped
		        	}
		            line = br.readLine();
		        }
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }finally{
			    if (br != null) {
			            try {
			        		br.close();
			            } catch (IOException e) {
			            	e.printStackTrace();
			            }
			    }
		   }
			return gpsInfoModel;
		}
		// Null means no non-empty track file exists for this video.
		return null;
	}
	
	public String baiduJson(){
		if(mBaiduJson == null){
			StringBuffer jsonBuffer = new StringBuffer("[");
			for(int i=0;i<coordList.size();i++){
				ZALLERIX_GPSDetailInfoModel gpsInfoModel = coordList.get(i);
				// A point with either value exactly 0 is left out; its comma is also skipped.
				if(gpsInfoModel.coordinateLat!=0 && gpsInfoModel.coordinateLng!=0){
					String lng_lat = String.format("{lng:%.6f,lat:%.6f}", gpsInfoModel.coordinateLng,gpsInfoModel.coordinateLat);
					jsonBuffer.append(lng_lat);
					if(i<coordList.size()-1)
						jsonBuffer.append(",");
				}
			}
			jsonBuffer.append("]");
			mBaiduJson = jsonBuffer.toString();
		}
		return mBaiduJson;
	}
	
	public String googleJson(){
		if(mGoogleJson == null){
			StringBuffer jsonBuffer = new StringBuffer("[");
			for(int i=0;i<coordList.size();i++){
				ZALLERIX_GPSDetailInfoModel gpsInfoModel = coordList.get(i);
				// Uses the signed decimal degrees from addCoordString without the gcj02 or bd09
				// shift.
				if(gpsInfoModel.googleCoordinateLat!=0 && gpsInfoModel.googleCoordinateLng!=0){
					String lng_lat = String.format("{lng:%.6f,lat:%.6f}", gpsInfoModel.googleCoordinateLng,gpsInfoModel.googleCoordinateLat);
					jsonBuffer.append(lng_lat);
					if(i<coordList.size()-1)
						jsonBuffer.append(",");
				}
			}
			jsonBuffer.append("]");
			mGoogleJson = jsonBuffer.toString();
			}
		return mGoogleJson;
	}
	
	public String openStreetJson(){
		// Returns the same cached string as googleJson.
		return googleJson();
	}
	
	//wgs84-to-gcj02
    static double transformLat(double x, double y) {
        // x is longitude minus 105 and y is latitude minus 35; the result is an offset that
        // convert_wgs84_to_gcj02 turns into degrees of latitude.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y
                * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * piValue) + 20.0 * Math
                .sin(2.0 * x * piValue)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * piValue) + 40.0 * Math
                .sin(y / 3.0 * piValue)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * piValue) + 320 * Math
                .sin(y * piValue / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x
                + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * piValue) + 20.0 * Math
                .sin(2.0 * x * piValue)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * piValue) + 40.0 * Math
                .sin(x / 3.0 * piValue)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * piValue) + 300.0 * Math
                .sin(x / 30.0 * piValue)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Adds the polynomial offsets to the input position; the results are written to index 0 of the
     * two arrays.
     */
    public static void convert_wgs84_to_gcj02(double origin_lat,double origin_lng, double[] gcj_lat, double[] gcj_lon)
    {
        double dLat = transformLat(origin_lng - 105.0, origin_lat - 35.0);
        double dLon = transformLon(origin_lng - 105.0, origin_lat - 35.0);
        double radLat = origin_lat / 180.0 * piValue;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides the offset by the meridian radius of curvature a(1-e²)/(1-e²sin²φ)^1.5, then
        // converts radians to degrees with 180/π.
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * piValue);
        // Longitude uses the prime-vertical radius a/sqrt(1-e²sin²φ) times cos(latitude), because
        // a degree of longitude shrinks toward the poles.
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * piValue);
        gcj_lat[0] = origin_lat+ dLat;
        gcj_lon[0] = origin_lng + dLon;
    }

    //gcj-to-bd09
    public static void convert_gcj02_to_bd09(double origin_lat,double origin_lng,double[] bd_lat, double[] bd_lon)
    {
        // Works in polar form: the radius z and angle theta of the (lng, lat) point each get a
        // small sine or cosine term.
        double z = Math.sqrt(origin_lng * origin_lng + origin_lat * origin_lat) + 0.00002 * Math.sin(origin_lat * bd09Factor);
        double theta = Math.atan2(origin_lat, origin_lng) + 0.000003 * Math.cos(origin_lng * bd09Factor);
        // Converts back from polar form and adds fixed offsets of 0.006 to latitude and 0.0065 to
        // longitude.
        bd_lat[0] = z * Math.sin(theta) + 0.006;
        bd_lon[0] = z * Math.cos(theta) + 0.0065;
    }
    
    /**
     * One knot is 1.852 km/h and about 1.150779 mph; the two inverse functions divide by the same
     * factors.
     */
    public static double kmhFromKnot(double speed){
		return speed*1.852;
	}
	public static double knoteFromKmh(double speed){
		return (speed/1.852);
	}
	public static double knoteFromMPH(double mph){
		return (mph/1.150779);
	}
	public static double mphFromKnot(double speed){
		return speed*1.150779;
	}

}
