/*
 * Gathers the fixed numbers and text keys for working with a WiFi device: work modes, signed
 * result codes, numeric command IDs, disk, battery, card and download states, and the text keys of
 * device settings. All members are public static final values with no methods or state, so nothing
 * here needs to be created or called in any order. Values repeat across groups (3 is a result
 * code, a disk state and a battery state), so a number only has meaning next to the group it was
 * read from.
 */
package com.zallerix.kostina.DataCenter;

/**
 * Holds nothing but compile-time constants, so callers read fields straight from the class and
 * never need an instance.
 */
public class ZALLERIX_NVTGlobalHeader {
	
	/**
	 * The values 0, 1 and 2 match LuWorkMode_photo, LuWorkMode_video and LuWorkMode_playback
	 * below, so a mode stored under either set of names compares equal to the other.
	 */
	public static final int WIFI_APP_MODE_PHOTO = 0;
	public static final int WIFI_APP_MODE_MOVIE = 1;
	public static final int WIFI_APP_MODE_PLAYBACK = 2;
	
	/**
	 * Ends with a query separator, so a key=value pair appended directly to this text becomes the
	 * next parameter of the existing query with no extra character.
	 */
	public static final String WIFIAPP_BASIC_ADDRESS = "http://192.168.1.254/?custom=1&";


	/**
	 * Success is zero and the failure codes below it are negative, running without a gap from
	 * -0x01 (-1) to -0x16 (-22) and then jumping to -0x19 (-25). For example,
	 * WIFIAPP_RET_BATTERY_LOW is -0x0A, which is -10.
	 */
	public static final int WIFIAPP_RET_OK = 0x00;
	public static final int WIFIAPP_RET_NOFILE = -0x01;
	public static final int WIFIAPP_RET_EXIF_ERR = -0x02;
	public static final int WIFIAPP_RET_NOBUF = -0x03;
	public static final int WIFIAPP_RET_FILE_LOCKED = -0x04;
	public static final int WIFIAPP_RET_FILE_ERROR = -0x05;
	public static final int WIFIAPP_RET_DELETE_FAILED = -0x06;
	public static final int WIFIAPP_RET_MOVIE_FULL = -0x07;
	public static final int WIFIAPP_RET_MOVIE_WR_ERROR = -0x08;
	public static final int WIFIAPP_RET_MOVIE_SLOW = -0x09;
	public static final int WIFIAPP_RET_BATTERY_LOW = -0x0A;
	public static final int WIFIAPP_RET_STORAGE_FULL = -0x0B;
	public static final int WIFIAPP_RET_FOLDER_FULL = -0x0C;
	public static final int WIFIAPP_RET_FAIL = -0x0D;
	public static final int WIFIAPP_RET_FW_WRITE_CHK_ERR = -0x0E;
	public static final int WIFIAPP_RET_FW_READ2_ERR = -0x0F;
	public static final int WIFIAPP_RET_FW_WRITE_ERR = -0x10;
	public static final int WIFIAPP_RET_FW_READ_CHK_ERR = -0x11;
	public static final int WIFIAPP_RET_FW_READ_ERR = -0x12;
	public static final int WIFIAPP_RET_FW_INVALID_STG = -0x13;
	public static final int WIFIAPP_RET_FW_OFFSET = -0x14;
	public static final int WIFIAPP_RET_PAR_ERR = -0x15;
	public static final int WIFIAPP_RET_STATE_ERR = -0x16;
	public static final int WIFIAPP_RET_BATTERY_INFO = -0x19;
	
	/**
	 * These are -0x24 (-36) and -0x25 (-37), declared ahead of the -0x1A block even though they
	 * are larger in magnitude. Declaration order here does not follow numeric order.
	 */
	public static final int WIFIAPP_RET_CARD_ERROR = -0x24;
	public static final int WIFIAPP_RET_CARD_CUSTOM_SIZE_WRONG = -0x25;
	
	/**
	 * This block runs from -0x1A (-26) to -0x22 (-34) in steps of one, directly after
	 * WIFIAPP_RET_BATTERY_INFO at -25.
	 */
	public static final int WIFIAPP_RET_NO_CARD = -0x1A;
	public static final int WIFIAPP_RET_SHARE2_WECHAT = -0x1B;
	public static final int WIFIAPP_RET_SHARE2_QQSPACE = -0x1C;
	public static final int WIFIAPP_RET_UPDATE_INFO = -0x1D;
	public static final int WIFIAPP_RET_SHARE_START = -0x1E;
	public static final int WIFIAPP_RET_SHARE_BEGIN_RECORD = -0x1F;
	public static final int WIFIAPP_RET_SHARE_END = -0x20;
	public static final int WIFIAPP_RET_SHARE_END_WITH_RECORD = -0x21;
	public static final int WIFIAPP_RET_RELOAD_SHARE_LIST = -0x22;

	
	
	/**
	 * These sit far from the other negatives, at -0x66 (-102) through -0x69 (-105), so they cannot
	 * clash with the failure codes above.
	 */
	public static final int WIFIAPP_RET_CARD_INSERT = -0x66;
	public static final int WIFIAPP_RET_CARD_REMOVE = -0x67;
	public static final int WIFIAPP_RET_MOVIE_LOCK_FILE = -0x68;
	public static final int WIFIAPP_RET_MOVIE_UNLOCK_FILE = -0x69;
	
	/**
	 * These codes are positive: 3, 99, 100 and 101, then 1 to 7. A test for a value below zero
	 * does not catch any of them. WIFIAPP_RET_DISCONNECT (3) also shares its value with
	 * FS_NOT_INIT and BATTERY_EMPTY.
	 */
	public static final int WIFIAPP_RET_DISCONNECT = 0x03;
	public static final int WIFIAPP_RET_UPDATE_WINDOWN = 0x63;
	public static final int WIFIAPP_RET_RECONNECT_VIDEO = 0x64;
	public static final int WIFIAPP_RET_RECONNECT_VIDEO_1000 = 0x65;
	public static final int WIFIAPP_RET_RECORD_STARTED = 0x01;
	public static final int WIFIAPP_RET_RECORD_STOPPED = 0x02;
	public static final int WIFIAPP_RET_MIC_ON = 0x04;
	public static final int WIFIAPP_RET_MIC_OFF = 0x05;
	public static final int WIFIAPP_RET_POWER_OFF = 0x06;
	public static final int WIFIAPP_RET_REMOVE_BY_USER = 0x07;

	
	/* WiFi command list */
	public static final int WIFIAPP_CMD_RECORD = 2001;
	/**
	 * Command IDs are grouped by their thousands digit. This group runs from 2001 to 2017 without
	 * a gap, and the next value used is 2019.
	 */
	public static final int WIFIAPP_CMD_MOVIE_REC_SIZE = 2002;
	public static final int WIFIAPP_CMD_CYCLIC_REC = 2003;
	public static final int WIFIAPP_CMD_MOVIE_HDR = 2004;
	public static final int WIFIAPP_CMD_EXPOSURE = 2005;
	public static final int WIFIAPP_CMD_MOTION_DET = 2006;
	public static final int WIFIAPP_CMD_MOVIE_AUDIO = 2007;
	public static final int WIFIAPP_CMD_DATEIMPRINT = 2008;
	public static final int WIFIAPP_CMD_MAX_RECORD_TIME = 2009;
	public static final int WIFIAPP_CMD_MOVIE_LIVEVIEW_SIZE = 2010;
	public static final int WIFIAPP_CMD_MOVIE_GSENSOR_SENS = 2011;
	public static final int WIFIAPP_CMD_SET_AUTO_RECORDING = 2012;
	public static final int WIFIAPP_CMD_MOVIE_REC_BITRATE = 2013;
	public static final int WIFIAPP_CMD_MOVIE_LIVEVIEW_BITRATE = 2014;
	public static final int WIFIAPP_CMD_MOVIE_LIVEVIEW_START = 2015;
	public static final int WIFIAPP_CMD_MOVIE_RECORDING_TIME = 2016;
	public static final int WIFIAPP_CMD_MOVIE_REC_TRIGGER_RAWENC = 2017;
	
	public static final int WIFIAPP_CMD_GET_PLAY_ADDRESS = 2019;
	
	/**
	 * These IDs are declared out of numeric order. WIFIAPP_CMD_CAPTURESIZE_LOCAL (1006) comes
	 * before 1003, 1004 and 1005, so the full set is 1001 through 1006.
	 */
	public static final int WIFIAPP_CMD_CAPTURE = 1001;
	public static final int WIFIAPP_CMD_CAPTURESIZE = 1002;
	public static final int WIFIAPP_CMD_CAPTURESIZE_LOCAL = 1006;
	public static final int WIFIAPP_CMD_FREE_PIC_NUM = 1003;
	public static final int WIFIAPP_CMD_CAPTURE_WITH_RECORD = 1004;
	public static final int WIFIAPP_CMD_CAPTURE_WITHOUT_RECORD = 1005;
	
	/**
	 * A small group of four IDs, 4001 to 4004.
	 */
	public static final int WIFIAPP_CMD_THUMB = 4001;
	public static final int WIFIAPP_CMD_SCREEN = 4002;
	public static final int WIFIAPP_CMD_DELETE_ONE = 4003;
	public static final int WIFIAPP_CMD_DELETE_ALL = 4004;

	/**
	 * These IDs run from 3001 to 3021 without a gap. After that the values used are 3024 and 3028
	 * to 3031, with no constant in between.
	 */
	public static final int WIFIAPP_CMD_MODECHANGE = 3001;
	public static final int WIFIAPP_CMD_QUERY = 3002;
	public static final int WIFIAPP_CMD_SET_SSID = 3003;
	public static final int WIFIAPP_CMD_SET_PASSPHRASE = 3004;
	public static final int WIFIAPP_CMD_SET_DATE = 3005;
	public static final int WIFIAPP_CMD_SET_TIME = 3006;
	public static final int WIFIAPP_CMD_POWEROFF = 3007;
	public static final int WIFIAPP_CMD_LANGUAGE = 3008;
	public static final int WIFIAPP_CMD_TVFORMAT = 3009;
	public static final int WIFIAPP_CMD_FORMAT = 3010;
	public static final int WIFIAPP_CMD_SYSRESET = 3011;
	public static final int WIFIAPP_CMD_VERSION = 3012;
	public static final int WIFIAPP_CMD_FWUPDATE = 3013;
	public static final int WIFIAPP_CMD_QUERY_CUR_STATUS = 3014;
	public static final int WIFIAPP_CMD_FILELIST = 3015;
	public static final int WIFIAPP_CMD_HEARTBEAT = 3016;
	public static final int WIFIAPP_CMD_DISK_FREE_SPACE = 3017;
	public static final int WIFIAPP_CMD_RECONNECT_WIFI = 3018;
	public static final int WIFIAPP_CMD_GET_BATTERY = 3019;
	
	public static final int WIFIAPP_CMD_NOTIFY_STATUS = 3020;
	public static final int WIFIAPP_CMD_SAVE_MENUINFO = 3021;
	
	public static final int WIFIAPP_CMD_DISK_STATE = 3024;
	
	public static final int WIFIAPP_CMD_PIP_VIEW = 3028;
	public static final int WIFIAPP_CMD_GET_SSID_PASSPHRASE = 3029;
	public static final int WIFIAPP_CMD_RES_CAPACITY = 3030;

	public static final int WIFIAPP_CMD_BASIC_PARAM = 3031;
		
	/**
	 * The 8100-range IDs are listed out of order. Sorted, they run from 8101 to 8118, then 8124
	 * and 9000. Each value appears once, so no two command names share an ID.
	 */
	public static final int WIFIAPP_CMD_GET_NSEC_FILE = 8101;
	public static final int WIFIAPP_CMD_MOVIE_SPLIT_TIME = 8104;
	public static final int WIFIAPP_CMD_MOVIE_SIMPLE_STATE = 8105;
	public static final int WIFIAPP_CMD_DISK_TOTAL_SPACE = 8106;
	
	public static final int WIFIAPP_CMD_ENTER_MOTION_WAIT_STATE = 8102;
	public static final int WIFIAPP_CMD_LOCK_FILE = 8109;
	
	public static final int WIFIAPP_CMD_MOTION_TIME = 8107;
	public static final int WIFIAPP_CMD_MOTION_DET_LEVEL = 8108;
	
	public static final int WIFIAPP_CMD_HIDE_SSID = 8111;
	public static final int WIFIAPP_CMD_CHECK_CONNECT = 8112;
	public static final int WIFIAPP_CMD_SEND_HEARTBEAT = 8113;
	public static final int WIFIAPP_CMD_FREQUENCY = 8114;
	
	public static final int WIFIAPP_CMD_APP_IDENTIFICATION = 8116;
	public static final int WIFIAPP_CMD_OVERWRITE = 8110;
	public static final int WIFIAPP_CMD_PARKING_MOTION = 8115;
	
	public static final int WIFIAPP_CMD_SHARE_PATH = 8118;
	public static final int WIFIAPP_CMD_MOVIESIZE_LOCAL = 8103;
	public static final int WIFIAPP_CMD_GET_UPLOAD_DIR = 9000;
	public static final int WIFIAPP_CMD_SOS_RECORD = 8124;

	/**
	 * Same numbers as the WIFI_APP_MODE_* values at the top of the class: photo 0, video 1,
	 * playback 2.
	 */
	public static final int LuWorkMode_photo     = 0;
	public static final int LuWorkMode_video     = 1;
	public static final int LuWorkMode_playback  = 2;
	
	/**
	 * Disk states take the values 0 to 5 in declaration order, with FS_DISK_ERROR at zero.
	 */
	public static final int FS_DISK_ERROR = 0;
	public static final int FS_UNKNOWN_FORMAT = 1;
	public static final int FS_UNFORMATTED = 2;
	public static final int FS_NOT_INIT = 3;			
	public static final int FS_INIT_OK = 4;			
	public static final int FS_NUM_FULL = 5;
	
	/**
	 * BATTERY_STATUS_TOTAL_NUM is 6, one more than the highest state, BATTERY_CHARGE (5). It
	 * equals the count of states 0 to 5, so it fits as an array length or loop bound covering
	 * every battery state.
	 */
	public static final int BATTERY_FULL = 0;
	public static final int BATTERY_MED = 1;
	public static final int BATTERY_LOW = 2;
	public static final int BATTERY_EMPTY = 3;
	public static final int BATTERY_EXHAUSTED = 4;
	public static final int BATTERY_CHARGE = 5;
	public static final int BATTERY_STATUS_TOTAL_NUM = 6;
	
	/**
	 * Card states run from 0 to 2, with zero meaning removed.
	 */
	public static final int CARD_REMOVED = 0;
	public static final int CARD_INSERTED = 1;
	public static final int CARD_LOCKED = 2;	
	
	/**
	 * Download states run from 0 to 4. Failure is 1, which lies below the in-progress and waiting
	 * states, so these values are labels rather than a ranking.
	 */
	public static final int LuDownloadState_none               = 0;            // initial, do not download
	public static final int LuDownloadState_failed		     = 1;
	public static final int LuDownloadState_downloading	     = 2;
	public static final int LuDownloadState_wait               = 3;            // wait for downloading          
	public static final int LuDownloadState_succeed	     	 = 4;
	
	/**
	 * Setting keys are plain strings, and Java string equality is exact. Two keys match only if
	 * case, underscores and spaces are all identical.
	 */
	public static final String g_rtsp_identify_screen_saver = "SCREEN_SAVER";
	public static final String g_rtsp_identify_auto_poweroff = "AUTO_POWER_OFF";
	public static final String g_rtsp_identify_automatic_display_off = "BL_AUTO_OFF";
	public static final String g_rtsp_identify_language = "LANGUAGE";
	public static final String g_rtsp_identify_exposure = "EV";
	public static final String g_rtsp_identify_motion_detect = "MOVIE_MOTION_DET";
	public static final String g_rtsp_identify_gsensor = "GSENSOR";
	public static final String g_rtsp_identify_tvmode = "TV_MODE";
	public static final String g_rtsp_identify_frequency = "FREQUENCY";
	
	public static final String g_rtsp_identify_movie_size = "MOVIE_SIZE";
	public static final String g_rtsp_identify_photo_size = "PHOTO_SIZE";
	public static final String g_rtsp_identify_movie_dateimprint = "MOVIE_DATEIMPRINT";
	public static final String g_rtsp_identify_record_audio = "MOVIE_AUDIO";
	public static final String g_rtsp_identify_movie_cycle_rec = "MOVIE_CYCLIC_REC";
	/**
	 * Unlike most keys, this one has mixed case and a space, so an upper-case underscored form
	 * such as "PARKING_RECORD" would not equal it.
	 */
	public static final String g_rtsp_identify_timelapse = "Parking Record";
	
	public static final String g_rtsp_identify_speedmeter_clock = "SPEEDMETER_CLOCK";
	public static final String g_rtsp_identify_movie_wdr = "MOVIE_WDR";
	public static final String g_rtsp_identify_timezone = "TIME_ZONE";

	/**
	 * The value is "RADAR" even though the field name differs, so it is the value text that must
	 * match.
	 */
	public static final String g_rtsp_identify_sub_unit = "RADAR";
	
	/**
	 * The EDOG_ keys below all share one prefix, and this value is spelled exactly as written.
	 */
	public static final String g_rtsp_identify_edog_moblie = "EDOG_MOBLIE";
	public static final String g_rtsp_identify_edog_redline = "EDOG_REDLINE";
	public static final String g_rtsp_identify_edog_busline = "EDOG_BUSLINE";
	public static final String g_rtsp_identify_edog_kcc = "EDOG_KCC";
	public static final String g_rtsp_identify_edog_osl = "EDOG_OSL";
	public static final String g_rtsp_identify_edog_voice = "EDOG_VOICE";
	public static final String g_rtsp_identify_edog_speed_limit = "EDOG_SPEED_LIMIT";
	public static final String g_rtsp_identify_edog_radar_mode = "EDOG_RADAR_MODE";
	public static final String g_rtsp_identify_edog_max_speed = "EDOG_MAX_SPEED";		
	public static final String g_rtsp_identify_edog_reset = "EDOG_RESET";		
	
	public static final String g_rtsp_identify_edog_dummy_camera = "EDOG_DUMMY_CAM";		
	public static final String g_rtsp_identify_edog_auto_turbo = "EDOG_AUTO_TURBO";		
	public static final String g_rtsp_identify_edog_int_ctrl = "EDOG_INT_CTRL";		

	/**
	 * These two keys also use mixed case with spaces, like the parking record key above.
	 */
	public static final String g_rtsp_identify_motion_time = "Motion Time";
	public static final String g_rtsp_identify_motion_level = "Motion Level";
	
	public static final String g_rtsp_identify_adas = "ADAS";
	
	/**
	 * The value "SPEED_STAMP_LIMIT" differs from the field name, so any code matching on text must
	 * use this value.
	 */
	public static final String g_rtsp_identify_display_speed = "SPEED_STAMP_LIMIT";	

}
