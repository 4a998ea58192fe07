/*
 * Tracks the installed firmware (name, version, device) against the latest firmware a server
 * reports, and sets fwState to latest, not downloaded or downloaded. The installed side is loaded
 * from and saved to ZALLERIX_DefaultSettings as a three-key JSON object. updateLatestInfo fills
 * the latest side and the target paths, and checkUpdateState compares versions and looks for the
 * package on disk. It copies the package in from a temporary directory when it is only there.
 * Until updateLatestInfo has set latestVer, updateCurrentFirmware saves the new installed version
 * but skips the state check.
 */
package com.zallerix.kostina.DataCenter;

import android.content.Context;

import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ZALLERIX_FWInfoModel {
	public static final int LuFWState_islatest = 0; //当前是最新的
	public static final int LuFWState_not_download = 1; //有新的固件升级，但是还没下载下来
	public static final int LuFWState_did_download = 2;//下载到本地了
	
	public String TAG = this.getClass().getName();
	public String curDeviceName = "";
	public String curFwName = "";
	public String curVer = "";
	public String latestVer = "";
	public String latestVerContent = "";
	public String downloadUrl = "";// OTA 更新包 存放路径
	public String fwFileDir = "";// 固件 OTA 更新包 下载目录
	public String fwFilepath = "";
	public String fwFileTmpPath = "";
	public int fwState = LuFWState_islatest;
	public String latestFWSize = "";//固件大小
	public String uploadPath;
	
	private Context mContext;
	
	/**
	 * Loads the saved installed version first, then clears the latest-version fields, so a new
	 * object reports "latest" until a server answer arrives.
	 */
	public ZALLERIX_FWInfoModel(Context context) {
		mContext = context;
		loadLocalInfo(context);
		latestVer = "";
		latestVerContent = "";
		latestFWSize = "0 MB";
	}
	
	public void updateLatestInfo(Context context,JSONObject fwinfo) throws JSONException{
		// A null object, or a subclass of JSONObject, only sets the content to this text key and
		// leaves fwState and every path unchanged.
		if(null == fwinfo || !fwinfo.getClass().equals(JSONObject.class)){
			latestVerContent = "firmware_latest_ver";
		}else{
			fwFileDir = ZALLERIX_FileManager.FIRMWARE_FILE_PATH +curDeviceName+"/";
			File ff = new File(fwFileDir);
			if(!ff.exists()){
				ff.mkdirs();
			}
			
			String filename = "";
			if(fwinfo.has("url")){
				downloadUrl = fwinfo.getString("url");
				filename = ZALLERIX_FileManager.lastPathComponent(downloadUrl);
				fwFilepath = fwFileDir+filename;
				fwFileTmpPath = ZALLERIX_FileManager.THUMB_FILE_PATH+filename;
			}
			if(fwinfo.has("versionNumber")){
				latestVer = fwinfo.getString("versionNumber");
			}
			if(fwinfo.has("updates")){
				latestVerContent = fwinfo.getString("updates");
			}
			// The size string may use a decimal comma: "12,5" becomes 12.5, is scaled by 1024 to
			// 12800 and then handed to the formatter.
			if(fwinfo.has("firmWareSize")){
				String firmwaresize = fwinfo.getString("firmWareSize");
				if(firmwaresize.contains(",")){
					firmwaresize = firmwaresize.replace(",", ".");
				}
				double wz = Double.parseDouble(firmwaresize);
				latestFWSize = ZALLERIX_Utils.stringFromBytes((long)(wz*1024));
			}
			
			checkUpdateState();
			if(curDeviceName != null){
				// Recomputed after checkUpdateState, which may already have copied the package
				// from the temporary path, so the existence check below can find it.
				boolean hasNewFw = (latestVer!=null && latestVer.length()>0 && !curVer.equals(latestVer));
				ZALLERIX_LogUtil.d(TAG, "固件有更新吗？"+hasNewFw);
				if(hasNewFw){
					//有更新，检测是否已经下载了本地
					fwState = LuFWState_not_download;
					
					File lf = new File(fwFilepath);
					if(lf.exists()){
						fwState = LuFWState_did_download;
					}
				}else{
					//没更新
					fwState = LuFWState_islatest;
				}
			}
		}
	}
	
	public void checkUpdateState(){
		// Any difference between the two version strings counts as an update, so a lower version
		// reported by the server also counts.
		boolean hasNewFw = (latestVer!=null && latestVer.length()>0 && !curVer.equals(latestVer));
		ZALLERIX_LogUtil.d(TAG, "FW 固件有更新吗？"+hasNewFw);
		if(hasNewFw){
			//有更新，检测是否已经下载了本地
			fwState = LuFWState_not_download;
			
			File lf = new File(fwFilepath);
			//本地不存在时从临时目录复制
			File tmpf = new File(fwFileTmpPath);
			// fwFilepath and fwFileTmpPath are set by updateLatestInfo only when the server object
			// has a "url"; the copy runs only if the real file is missing.
			if(!lf.exists() && tmpf.exists()){
				ZALLERIX_FileManager.copyFile(tmpf, lf);
			}
			if(lf.exists()){
				fwState = LuFWState_did_download;
			}
		}else{
			//没更新
			fwState = LuFWState_islatest;
		}
	}
	
	//获取设备当前的固件信息，格式为 名称_版本
	public void updateCurrentFirmware(String fwinfo,String deviceType){
		// "name_1.2" gives curFwName "name" and curVer "1.2"; any further segments are dropped,
		// and with no underscore curVer keeps its old value.
		String[] infos = fwinfo.split("_");
		if(infos.length>0){
			curFwName = infos[0];
		}
		if(infos.length>1){
			curVer = infos[1];
		}
		curDeviceName = deviceType;
		
		this.updateLocalInfo(mContext);
		
		// latestVer is empty until updateLatestInfo has run, so the state is checked only once
		// server data exists.
		if(latestVer.length()>0){
			checkUpdateState();
		}
	}
	
	/**
	 * Marks the downloaded version as installed and saves it; fwState is left as it is until
	 * checkUpdateState next runs.
	 */
	public void didUpdateLatestFirmware(Context context){
		curVer = latestVer;
		updateLocalInfo(context);
	}
	
	String module;
	/**
	 * If a key is missing, getString throws and the fields read before it keep their new values
	 * while the rest keep their old ones.
	 */
	public void loadLocalInfo(Context context){
		JSONObject infoObj;
		try {
			infoObj = ZALLERIX_DefaultSettings.loadFirmwareInfo(context,module);
			if(infoObj!=null){
				curVer = infoObj.getString("curVer");
				curFwName = infoObj.getString("fwName");
				curDeviceName = infoObj.getString("deviceName");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	public void updateLocalInfo(Context context){
		JSONObject localinfo = new JSONObject();
		try {
			localinfo.put("curVer", curVer);
			localinfo.put("fwName", curFwName);
			localinfo.put("deviceName", curDeviceName);
			ZALLERIX_DefaultSettings.updateFirmwareInfo(context,module,localinfo);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
}
