/*
 * Shows and edits the settings of a connected recording device over the shared
 * ZALLERIX_RTSPDataCenter. onCreate builds the views, then a background thread runs
 * loadDeviceInfo: it puts the device into setting mode, stops recording if it was running, and
 * fetches parameters, SD card data and device data. Back on the UI thread, reloadData turns the
 * result into a list of ZALLERIX_SettingItem rows. The adapter calls back into createHolder and
 * updateHolder to draw each row. Row taps and switch buttons open dialogs or toggle values through
 * setValueIndex on worker threads. Leaving goes through willReturnBack, which restarts recording
 * if it was stopped and leaves setting mode, unless a disconnect broadcast has already cancelled
 * the screen.
 */
package com.zallerix.kostina.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zallerix.kostina.Adapter.ZALLERIX_GeneralItemViewHolder;
import com.zallerix.kostina.Adapter.ZALLERIX_SettingAdapter;
import com.zallerix.kostina.Adapter.ZALLERIX_SettingExpandViewHolder;
import com.zallerix.kostina.Adapter.ZALLERIX_SettingItem;
import com.zallerix.kostina.DataCenter.ZALLERIX_NVTGlobalHeader;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPParamModel;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;
import com.zallerix.kostina.View.ZALLERIX_ActionBar;
import com.zallerix.kostina.View.ZALLERIX_AlertDialog;
import com.zallerix.kostina.View.ZALLERIX_ScreenUtil;
import com.zallerix.kostina.View.ZALLERIX_SheetPopupDialog;
import com.zallerix.kostina.View.ZALLERIX_TextAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the adapter's callback, building and filling row holders by list position, and as the
 * click listener of the four tab buttons. Nearly every branch here keys on mDeviceType, so
 * supporting another device type means adding a branch to reloadData, setValueIndex and
 * loadDeviceInfo, and to the result dialog in resetAction.
 */
public class ZALLERIX_DeviceSettingActivity extends ZALLERIX_BasicActivity implements ZALLERIX_SettingAdapter.ZALLERIX_SettingAdapterCallback, View.OnClickListener {
    /**
     * Read once, when the activity is built, from the data center's deviceType, and never changed
     * afterwards. A value that matches none of the four known types makes reloadData produce an
     * empty list and makes setValueIndex return false without sending anything.
     */
    private int mDeviceType = ZALLERIX_RTSPDataCenter.shareInstance().deviceType;
    /**
     * Created in setupSubviews, so it stays null until then. reloadData hands rows to it, so
     * reloadData must not run before setupSubviews has built the adapter.
     */
    private ZALLERIX_SettingAdapter mListAdapter = null;
    private ListView mListView = null;
    /**
     * Every device call on this screen goes through this instance. Its basicParamDict,
     * devinfoModel and sdinfoModel fields are the source of the values that reloadData and
     * updateHolder show.
     */
    private ZALLERIX_RTSPDataCenter mDataCenter = ZALLERIX_RTSPDataCenter.shareInstance();

    /**
     * Set to true by loadDeviceInfo only when it found recording running and stopped it.
     * willReturnBack then calls startRecord(true) before leaving. It is set back to false after a
     * reset of a device that reboots, and on the disconnect broadcast, so no restart is attempted
     * on a device that is gone.
     */
    private boolean bRestarRecord = false;
    /**
     * The rows now on screen. reloadData rebuilds it in place. createHolder, updateHolder and
     * itemClickedAction all index it by the adapter position, so the order reloadData adds rows in
     * is the order they appear.
     */
    private List<ZALLERIX_SettingItem> mDataList = new ArrayList<>();
    /**
     * Filled by initTitleMap. It gives titles to rows that have no parameter model, and
     * itemClickedAction prefers it over the model's name for the chooser title.
     */
    private Map<String, String> mTitleMap = new HashMap<>();

    /**
     * The tab buttons behave as a segmented control. The tab actions keep exactly one of them
     * selected.
     */
    private Button btn_segment_video;
    private Button btn_segment_gps;
    private Button btn_segment_radar;
    private Button btn_segment_system;
    /**
     * Possible values of settingType. For device types that build their list per tab, only video
     * and system produce rows; radar and gps leave the list empty, and their buttons are hidden in
     * setupSubviews.
     */
    private final int ZALLERIX_SettingType_video = 1;
    private final int ZALLERIX_SettingType_radar = 2;
    private final int ZALLERIX_SettingType_gps = 3;
    private final int ZALLERIX_SettingType_system = 4;
    /**
     * Holds one of the ZALLERIX_SettingType_* values. reloadData uses it only for device types 3 and
     * 4; types 1 and 2 show the same list whatever tab is selected.
     */
    int settingType = 1;

    /**
     * Shared by every section-divider row, so this id does not tell one divider from another. It
     * is not in mTitleMap.
     */
    private final String g_general_section_cell = "g_general_section_cell";
    /**
     * The ids taken from ZALLERIX_NVTGlobalHeader are the identifiers that paramModelForIdenfity
     * is asked for. The quoted literal ids below are matched by updateHolder and
     * itemClickedAction, which handle those rows by id in their fallback branches.
     */
    private static final String g_sub_unit_cell = ZALLERIX_NVTGlobalHeader.g_rtsp_identify_sub_unit;
    private static final String g_gsensor_cell = ZALLERIX_NVTGlobalHeader.g_rtsp_identify_gsensor;
    /**
     * Id of the last row in each list, which carries the reset and format buttons. createHolder
     * builds a ZALLERIX_SettingExpandViewHolder for it.
     */
    private static final String g_setting_expand_cell = "g_setting_expand_cell";
    private static final String g_cycle_record_cell = ZALLERIX_NVTGlobalHeader.g_rtsp_identify_movie_cycle_rec;
    private static final String g_motion_cell = ZALLERIX_NVTGlobalHeader.g_rtsp_identify_motion_detect;
    private static final String g_audio_cell = ZALLERIX_NVTGlobalHeader.g_rtsp_identify_record_audio;
    private static final String g_wdr_cell = ZALLERIX_NVTGlobalHeader.g_rtsp_identify_movie_wdr;
    private static final String g_device_version_cell = "g_device_version_cell";
    private static final String g_app_version_cell = "g_app_version_cell";
    private static final String g_total_space_cell = "g_total_space_cell";
    private static final String g_free_space_cell = "g_free_space_cell";
    private static final String g_sync_time_cell = "g_sync_time_cell";
    private static final String g_car_number_content_cell = "g_car_number_content_cell";
    /**
     * Text of the car number row. Only loadDeviceInfo for the yizhi type fills it from the device,
     * and a successful edit in itemClickedAction updates it. For other types it stays empty.
     */
    String carNumber = "";

    /**
     * Registered in onCreate. Whichever of willReturnBack or onDestroy runs first unregisters it
     * and sets it to null, so the other skips the call. A second unregisterReceiver on the same
     * receiver would throw IllegalArgumentException.
     */
    LuGlobalIntentReceiver mGlobalReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The layout must be set before setupSubviews looks up views, and
        // setupSubviews must create the adapter before the load thread's reloadData hands rows to
        // it.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_zallerix_device_setting);
        applayCustomActionBar(getString(R.string.zallerix_live_setting));
        ((ZALLERIX_ActionBar) mActionBar).showRightImageBtn(false);

        translucentStatusBar();
        setupSubviews();

        // The loading dialog covers the screen until loadDeviceInfo returns and the list is
        // rebuilt. setupSubviews has already drawn a first list from whatever basicParamDict held
        // before this load.
        this.mDialog.showLoading(m_context, 0, null, null);
        // loadDeviceInfo makes a chain of device calls whose results are returned directly, so it
        // runs on a worker thread. Only the list rebuild and dialog close go back to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDeviceInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // reloadData passes the list to the adapter, which feeds the ListView, so
                        // it must run on the UI thread. It therefore sits inside runOnUiThread,
                        // not in the worker.
                        reloadData();
                        mDialog.close();
                    }
                });
            }
        }).start();


        // Registration happens after the load thread has started. A disconnect broadcast sent
        // before this point is not seen by this screen.
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This literal must match both the action the sender broadcasts and the case label in
        // LuGlobalIntentReceiver.onReceive. If either one changes alone, disconnects go unnoticed.
        intentFilter.addAction("g_disconnect_broadcast_intent");
        // The overload that takes flags is used only from API 26, registering the receiver as not
        // exported so only this app can deliver the disconnect. Older levels register without
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.m_context.registerReceiver(mGlobalReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.m_context.registerReceiver(mGlobalReceiver, intentFilter);
        }
    }

    @Override
    public void setupSubviews() {
        View ll_root = findViewById(R.id.ll_root);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_root.getLayoutParams();
        int iTopHeight = ZALLERIX_ScreenUtil.getNavigationHeight(m_context, 0);
        layoutParams.setMargins(0, iTopHeight, 0, 0);
        ll_root.setLayoutParams(layoutParams);

        btn_segment_video = (Button) findViewById(R.id.btn_segment_video);
        btn_segment_gps = (Button) findViewById(R.id.btn_segment_gps);
        btn_segment_radar = (Button) findViewById(R.id.btn_segment_radar);
        btn_segment_system = (Button) findViewById(R.id.btn_segment_system);

        btn_segment_video.setOnClickListener(this);
        btn_segment_gps.setOnClickListener(this);
        btn_segment_radar.setOnClickListener(this);
        btn_segment_system.setOnClickListener(this);

        // GPS and radar tabs are hidden, so users can only reach video and system. onClick still
        // dispatches the hidden ids.
        btn_segment_gps.setVisibility(View.GONE);
        btn_segment_radar.setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.listview);
        mListAdapter = new ZALLERIX_SettingAdapter(m_context);
        // The adapter asks this activity, through the callback interface, to create and fill a
        // holder for each position.
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps are routed by position into mDataList. Switch rows also react to their
                // own button, which createHolder wires separately.
                itemClickedAction(position);
            }
        });

        // Titles must be in the map before the first rows are drawn. videoBtnAction triggers that
        // first draw through setSettingType and reloadData.
        initTitleMap();
        videoBtnAction();
    }

    @Override
    public void willReturnBack() {
        if (mGlobalReceiver != null) {
            this.m_context.unregisterReceiver(mGlobalReceiver);
            mGlobalReceiver = null;
        }
        if (this.isCanceled) {
            super.willReturnBack();
            return;
        }

        // Recording was stopped on entry, so it is restarted, and then setting mode is left, in
        // that order, on a worker thread behind the loading dialog. doBackAction runs only after
        // both calls return.
        if (bRestarRecord) {
            this.mDialog.showLoading(m_context, 0, null, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mDataCenter.startRecord(true);
                    mDataCenter.enterSettingMode(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            doBackAction();
                        }
                    });
                }
            }).start();
        } else {
            // With no recording to restart, only setting mode is left. No loading dialog is shown
            // on this path.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mDataCenter.enterSettingMode(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doBackAction();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        if (mGlobalReceiver != null) {
            this.m_context.unregisterReceiver(mGlobalReceiver);
            mGlobalReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Always reached through runOnUiThread after the device calls finish. It clears
     * ignoreHeartBeat on the data center before the base class performs the actual back
     * navigation.
     */
    void doBackAction() {
        mDataCenter.ignoreHeartBeat = false;
        super.willReturnBack();
    }

    // Titles for the fixed cells that have no parameter model
    public void initTitleMap() {
        mTitleMap.put(g_cycle_record_cell, getString(R.string.zallerix_setting_title_cycle_record));
        mTitleMap.put(g_motion_cell, getString(R.string.zallerix_setting_title_motion_detect));
        mTitleMap.put(g_audio_cell, getString(R.string.zallerix_setting_title_record_audio));
        mTitleMap.put(g_wdr_cell, getString(R.string.zallerix_setting_title_wdr));
        mTitleMap.put(g_gsensor_cell, getString(R.string.zallerix_setting_title_gsensor));
        mTitleMap.put(g_device_version_cell, getString(R.string.zallerix_setting_title_version));
        mTitleMap.put(g_app_version_cell, getString(R.string.zallerix_setting_title_app_version));
        mTitleMap.put(g_total_space_cell, getString(R.string.zallerix_setting_title_sd_total_size));
        mTitleMap.put(g_free_space_cell, getString(R.string.zallerix_setting_title_sd_free_size));
        mTitleMap.put(g_sub_unit_cell, getString(R.string.zallerix_setting_title_sub_unit));
        mTitleMap.put(g_sync_time_cell, getString(R.string.zallerix_setting_sync_time));
        mTitleMap.put(g_car_number_content_cell, getString(R.string.zallerix_setting_title_car_number_str));
    }

    /**
     * Rebuilds mDataList for the current device type and, for the last two types, the current tab.
     * For nvt and mstar the rows and their card shapes are fixed. nvt differs from mstar only by a
     * leading sub-unit switch, which becomes the top of the first card. For guoke_mstar and yizhi,
     * a device parameter gets a row only when basicParamDict holds its key, so each card's size
     * varies and its shapes are computed.
     */
    private void reloadData() {
        // Every call of reloadData in this class runs on the UI thread: from setSettingType, or
        // inside runOnUiThread. The lock keeps one rebuild from clearing the list while another is
        // adding to it.
        synchronized (mDataList) {
            mDataList.clear();

            if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_nvt) {
                // Divider rows use the two-argument constructor and get no card type. Each divider
                // starts a new card of top-to-bottom rows.
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_split_section, g_general_section_cell));

                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch, g_sub_unit_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_cycle_record_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_gsensor_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch, g_audio_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch, g_wdr_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom));

                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_split_section, g_general_section_cell));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_device_version_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_app_version_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom));

                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_split_section, g_general_section_cell));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_total_space_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_free_space_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom));
                // The reset and format row comes last and is not part of any card.
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_setting_expand, g_setting_expand_cell));

            } else if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_mstar) {
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_split_section, g_general_section_cell));

                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_cycle_record_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_gsensor_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch, g_audio_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch, g_wdr_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom));

                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_split_section, g_general_section_cell));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_device_version_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_app_version_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom));

                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_split_section, g_general_section_cell));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_total_space_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_free_space_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom));
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_setting_expand, g_setting_expand_cell));

            } else if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar) {
                if (settingType == ZALLERIX_SettingType_video) {
                    List<ZALLERIX_SettingItem> kostinItems = new ArrayList<>();

                    // Which rows appear depends on the parameters the device reported. A key
                    // missing from basicParamDict means no row at all, not an empty one.
                    if (mDataCenter.basicParamDict.containsKey("VideoRes")) {
                        ZALLERIX_RTSPParamModel resModel = mDataCenter.basicParamDict.get("VideoRes");
                        // A model flagged isSwitch gets a switch row that toggles from its own
                        // button. Otherwise it is a general row whose tap opens a chooser of
                        // values.
                        int cellType = resModel.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "VideoRes", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("LoopingVideo")) {
                        ZALLERIX_RTSPParamModel loopingModel = mDataCenter.basicParamDict.get("LoopingVideo");
                        int cellType = loopingModel.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "LoopingVideo", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("SoundRecord")) {
                        ZALLERIX_RTSPParamModel resModel = mDataCenter.basicParamDict.get("SoundRecord");
                        int cellType = resModel.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "SoundRecord", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("GSensor")) {
                        ZALLERIX_RTSPParamModel resModel = mDataCenter.basicParamDict.get("GSensor");
                        int cellType = resModel.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "GSensor", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    // Card shape: single, top, bottom or middle of the group
                    for (int i = 0; i < kostinItems.size(); i++) {
                        // A group of one row matches both the first-row and the last-row tests, so
                        // it gets the all shape, not top. For example, if only VideoRes and
                        // GSensor exist, the size is 2: index 0 becomes top and index 1 becomes
                        // bottom. With no rows at all, the loop does nothing.
                        if (i == 0 && i == kostinItems.size() - 1) {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_all;
                        } else if (i == 0) {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top;
                        } else if (i == kostinItems.size() - 1) {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom;
                        } else {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none;
                        }
                    }
                    // Unlike nvt and mstar, this card is added with no divider row in front of it.
                    mDataList.addAll(kostinItems);

                } else if (settingType == ZALLERIX_SettingType_system) {
                    // The sync-time row is appended after whatever parameters exist, so this group
                    // is never empty. For example, with only VoiceSwitch and Timelapse present
                    // there are three rows: top, none, and bottom for sync time. With none
                    // present, sync time alone gets the all shape.
                    List<ZALLERIX_SettingItem> kostinItems = new ArrayList<>();

                    if (mDataCenter.basicParamDict.containsKey("VoiceSwitch")) {
                        ZALLERIX_RTSPParamModel model = mDataCenter.basicParamDict.get("VoiceSwitch");
                        int cellType = model.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "VoiceSwitch", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("PowerOnGSensor")) {
                        ZALLERIX_RTSPParamModel model = mDataCenter.basicParamDict.get("PowerOnGSensor");
                        int cellType = model.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "PowerOnGSensor", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("Timelapse")) {
                        ZALLERIX_RTSPParamModel model = mDataCenter.basicParamDict.get("Timelapse");
                        int cellType = model.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "Timelapse", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("TimelapseTime")) {
                        ZALLERIX_RTSPParamModel model = mDataCenter.basicParamDict.get("TimelapseTime");
                        int cellType = model.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "TimelapseTime", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    kostinItems.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_sync_time_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));

                    for (int i = 0; i < kostinItems.size(); i++) {
                        if (i == 0 && i == kostinItems.size() - 1) {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_all;
                        } else if (i == 0) {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top;
                        } else if (i == kostinItems.size() - 1) {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom;
                        } else {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none;
                        }
                    }
                    mDataList.addAll(kostinItems);

                    // On these device types the version card and the reset and format row appear
                    // only on the system tab. The video tab has no way to reset or format.
                    mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_split_section, g_general_section_cell));
                    mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_device_version_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top));
                    mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_app_version_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom));

                    mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_setting_expand, g_setting_expand_cell));
                }
            } else if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi) {
                if (settingType == ZALLERIX_SettingType_video) {
                    List<ZALLERIX_SettingItem> kostinItems = new ArrayList<>();

                    // The yizhi type names its parameters differently from guoke_mstar.
                    // setValueIndex sends these by paramName, not cmd, for this type.
                    if (mDataCenter.basicParamDict.containsKey("rec_resolution")) {
                        ZALLERIX_RTSPParamModel resModel = mDataCenter.basicParamDict.get("rec_resolution");
                        int cellType = resModel.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "rec_resolution", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("rec_split_duration")) {
                        ZALLERIX_RTSPParamModel loopingModel = mDataCenter.basicParamDict.get("rec_split_duration");
                        int cellType = loopingModel.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "rec_split_duration", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("wdr")) {
                        ZALLERIX_RTSPParamModel resModel = mDataCenter.basicParamDict.get("wdr");
                        int cellType = resModel.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "wdr", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("mic")) {
                        ZALLERIX_RTSPParamModel resModel = mDataCenter.basicParamDict.get("mic");
                        int cellType = resModel.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "mic", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("gsr_sensitivity")) {
                        ZALLERIX_RTSPParamModel resModel = mDataCenter.basicParamDict.get("gsr_sensitivity");
                        int cellType = resModel.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "gsr_sensitivity", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("back_mirror")) {
                        ZALLERIX_RTSPParamModel resModel = mDataCenter.basicParamDict.get("back_mirror");
                        int cellType = resModel.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "back_mirror", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    for (int i = 0; i < kostinItems.size(); i++) {
                        if (i == 0 && i == kostinItems.size() - 1) {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_all;
                        } else if (i == 0) {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top;
                        } else if (i == kostinItems.size() - 1) {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom;
                        } else {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none;
                        }
                    }
                    mDataList.addAll(kostinItems);

                } else if (settingType == ZALLERIX_SettingType_system) {
                    List<ZALLERIX_SettingItem> kostinItems = new ArrayList<>();

                    if (mDataCenter.basicParamDict.containsKey("osd")) {
                        ZALLERIX_RTSPParamModel model = mDataCenter.basicParamDict.get("osd");
                        int cellType = model.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "osd", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("speaker")) {
                        ZALLERIX_RTSPParamModel model = mDataCenter.basicParamDict.get("speaker");
                        int cellType = model.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "speaker", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("boot_sound")) {
                        ZALLERIX_RTSPParamModel model = mDataCenter.basicParamDict.get("boot_sound");
                        int cellType = model.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "boot_sound", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("key_tone")) {
                        ZALLERIX_RTSPParamModel model = mDataCenter.basicParamDict.get("key_tone");
                        int cellType = model.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "key_tone", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    if (mDataCenter.basicParamDict.containsKey("screen_standby")) {
                        ZALLERIX_RTSPParamModel model = mDataCenter.basicParamDict.get("screen_standby");
                        int cellType = model.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "screen_standby", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                    }

                    // The switch row comes first, followed by the car number text row only while
                    // the model reports on. Toggling this switch makes the click handler call
                    // reloadData, which adds or removes the text row.
                    if (mDataCenter.basicParamDict.containsKey("carNumEnable")) {
                        ZALLERIX_RTSPParamModel model = mDataCenter.basicParamDict.get("carNumEnable");
                        int cellType = model.isSwitch ? ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch : ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general;
                        kostinItems.add(new ZALLERIX_SettingItem(cellType, "carNumEnable", ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                        // The car number text cell is only shown while the feature is on
                        if (model != null && (model.isOn())){
                            kostinItems.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_car_number_content_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));
                        }
                    }

                    kostinItems.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_sync_time_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none));

                    // Same shape rule as the other groups. With carNumEnable on, the car number
                    // text row counts as a middle row.
                    for (int i = 0; i < kostinItems.size(); i++) {
                        if (i == 0 && i == kostinItems.size() - 1) {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_all;
                        } else if (i == 0) {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top;
                        } else if (i == kostinItems.size() - 1) {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom;
                        } else {
                            kostinItems.get(i).cardType = ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none;
                        }
                    }
                    mDataList.addAll(kostinItems);

                    mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_split_section, g_general_section_cell));
                    mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_device_version_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top));
                    mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general, g_app_version_cell, ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom));

                    mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_setting_expand, g_setting_expand_cell));
                }
            }

            // Called even when the list ended up empty, so the adapter always receives the current
            // list.
            mListAdapter.setDataList(mDataList);
        }
    }

    @Override
    public Object createHolder(int position, View view) {
        ZALLERIX_SettingItem item = mDataList.get(position);

        // plain cell
        if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general) {
            return new ZALLERIX_GeneralItemViewHolder(m_context, view, item.cardType);
        }

        // switch cell
        else if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch) {
            ZALLERIX_GeneralItemViewHolder generalHolder = new ZALLERIX_GeneralItemViewHolder(m_context, view, item.cardType);
            generalHolder.btn_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cmd = (String)v.getTag();
                    // The tag is the row's cell id, which doubles as the identifier that
                    // paramModelForIdenfity looks up. Without a model there is nothing to toggle.
                    ZALLERIX_RTSPParamModel model = mDataCenter.paramModelForIdenfity(cmd);
                    if (model == null) {
                        return;
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A switch has two positions: index 0 becomes 1, and any other index
                            // becomes 0. For example, curIndex 1 sends valueForIndex(0).
                            // setValueIndex stores the new index only when the device accepts it,
                            // and no failure message is shown on this path.
                            int index = model.curIndex == 0 ? 1 : 0;
                            setValueIndex(index, model);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rebuilds the list instead of only redrawing, because a
                                    // toggle can change which rows exist, as carNumEnable does.
                                    reloadData();
                                }
                            });
                        }
                    }).start();
                }
            });
            return generalHolder;
        }

        // reset / format cell at the end of the device settings
        else if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_setting_expand) {
            // The row has two separate buttons, and each opens its own confirmation dialog before
            // any device call.
            ZALLERIX_SettingExpandViewHolder expandHolder = new ZALLERIX_SettingExpandViewHolder(m_context, view);
            expandHolder.btn_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetAction();
                }
            });
            expandHolder.btn_format.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    formatAction();
                }
            });
            return expandHolder;
        }

        return null;
    }

    @Override
    public void updateHolder(int position, Object holderObject) {
        if (holderObject == null) {
            return;
        }
        ZALLERIX_SettingItem item = mDataList.get(position);
        if (item == null) {
            return;
        }

        // plain cell
        if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general) {
            ZALLERIX_GeneralItemViewHolder holder = (ZALLERIX_GeneralItemViewHolder) holderObject;
            holder.setSwitchMode(false);
            holder.setCardType(m_context, item.cardType);

            ZALLERIX_RTSPParamModel model = mDataCenter.paramModelForIdenfity(item.cellid);
            if (model != null) {
                holder.tv_title.setText(model.nameDescrib);
                holder.tv_detail.setText(model.getCurDescrib());
            } else {
                holder.tv_title.setText(mTitleMap.get(item.cellid));
                // The detail text is cleared first. Rows with no value of their own, such as sync
                // time, show nothing, and rows whose source model is still null stay blank.
                holder.tv_detail.setText("");

                // firmware version
                if (item.cellid.equals(g_device_version_cell)) {
                    // devinfoModel stays null until getDeviceInfo has filled it. Until then the
                    // version row shows no value.
                    if (mDataCenter.devinfoModel != null) {
                        holder.tv_detail.setText(mDataCenter.devinfoModel.firmwareVersion);
                    }
                }
                // app version
                else if (item.cellid.equals(g_app_version_cell)) {
                    holder.tv_detail.setText(ZALLERIX_Utils.getAppVersion(m_context));
                }
                // free space
                else if (item.cellid.equals(g_free_space_cell)) {
                    // freeCapacity and totalCapacity are shown as the text the data center holds.
                    // No unit conversion is done here.
                    if (mDataCenter.sdinfoModel != null) {
                        holder.tv_detail.setText(mDataCenter.sdinfoModel.freeCapacity);
                    }
                }
                // total space
                else if (item.cellid.equals(g_total_space_cell)) {
                    if (mDataCenter.sdinfoModel != null) {
                        holder.tv_detail.setText(mDataCenter.sdinfoModel.totalCapacity);
                    }
                }
                else if (item.cellid.equals(g_car_number_content_cell)) {
                    holder.tv_detail.setText(carNumber);
                }
            }
        }

        // switch cell
        else if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch) {
            ZALLERIX_GeneralItemViewHolder holder = (ZALLERIX_GeneralItemViewHolder) holderObject;
            // The tag carries the cell id to the click listener that createHolder attached to this
            // button.
            holder.btn_switch.setTag(item.cellid);
            holder.setSwitchMode(true);
            holder.setCardType(m_context, item.cardType);

            ZALLERIX_RTSPParamModel model = mDataCenter.paramModelForIdenfity(item.cellid);
            if (model != null) {
                holder.tv_title.setText(model.nameDescrib);
                // The switch position follows the model's current value, read each time the row is
                // redrawn.
                holder.setOn(model.isOn());
            } else {
                // With no model, the switch state is left as it is and only the title is set.
                holder.tv_title.setText(mTitleMap.get(item.cellid));
            }
        }
    }

    public void itemClickedAction(int position) {
        // Only general rows react to a row tap. Switch rows act through their button, and divider
        // and reset rows do nothing here. Sync time and car number are handled by id; any other
        // general row opens a chooser for its parameter model.
        ZALLERIX_SettingItem item = mDataList.get(position);
        if (item == null) {
            return;
        }

        // Plain cells open a chooser for the parameter value
        if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general) {
            // The time sync runs on a worker thread. The success message is shown once the call
            // returns, and no result is checked here.
            if (item.cellid.equals(g_sync_time_cell)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mDataCenter.syncSystemTime();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(m_context, R.string.zallerix_sync_time_succeed);
                            }
                        });
                    }
                }).start();
            }
            else if (item.cellid.equals(g_car_number_content_cell)) {
                // The text dialog opens with the current car number. key is the text the user
                // entered, sent as the value with "carNumStr" as the identifier, in the same
                // value-then-identifier order setValueIndex uses.
                new ZALLERIX_TextAlertDialog(m_context, carNumber, getString(R.string.zallerix_setting_title_car_number_str), new ZALLERIX_TextAlertDialog.ZALLERIX_AlertDialogInterface() {
                    @Override
                    public void didSelectValue(String key) {
                        mDialog.showLoading(m_context, 0, null, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int iRet = mDataCenter.setValue(key, "carNumStr");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDialog.close();
                                        // Only a zero return counts as success. Then the stored
                                        // car number changes and the list redraws to show it;
                                        // otherwise the old text stays.
                                        if (iRet == 0) {
                                            carNumber = key;
                                            mListAdapter.notifyDataSetChanged();
                                            showMessage(m_context, R.string.zallerix_operation_succeed);
                                        } else {
                                            showMessage(m_context, R.string.zallerix_operation_failed);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
            else {
                ZALLERIX_RTSPParamModel model = mDataCenter.paramModelForIdenfity(item.cellid);
                if (model == null) {
                    return;
                }

                // Rows whose id is a device parameter name (types 3 and 4) have no fixed title, so
                // the chooser takes the parameter's name, as the row shows it.
                String title = mTitleMap.containsKey(item.cellid) ? mTitleMap.get(item.cellid) : model.nameDescrib;
                // The chooser lists paramLocalDescribArr and marks the current description. The
                // chosen position is passed to setValueIndex unchanged, so list order must match
                // the model's value order.
                new ZALLERIX_SheetPopupDialog(m_context, title, model.paramLocalDescribArr,
                        model.getCurDescrib(), new ZALLERIX_SheetPopupDialog.ZALLERIX_SheetPopupDialogInterface() {
                    @Override
                    public void didSelectValue(int index) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean bRet = setValueIndex(index, model);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The list redraws in both cases. After a failure curIndex
                                        // is unchanged, so the row shows the old value again.
                                        mListAdapter.notifyDataSetChanged();
                                        if (!bRet) {
                                            showMessage(m_context, R.string.zallerix_operation_failed);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        }
    }

    private void resetAction() {
        // A confirmation dialog comes first, and index 0 cancels. On a zero return, nvt reloads
        // its parameters and stays on this screen. mstar, guoke_mstar and yizhi are disconnected
        // and the user is sent back through willReturnBack after acknowledging a notice. A
        // non-zero return only shows the failure message.
        new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_setting_title_reset), getString(R.string.zallerix_will_reset_device),
                new ZALLERIX_AlertDialog.ZALLERIX_AlertDialogInterface() {
                    @Override
                    public void didSelectValue(int index) {
                        if (index == 0) {
                            return;
                        }

                        mDialog.showLoading(m_context, 0, null, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final int iRet = mDataCenter.resetDevice();
                                if (iRet == 0) {
                                    try {
                                        // Waits 2000 ms after a successful reset before the next
                                        // device call.
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_nvt) {
                                        // nvt keeps the connection, so its parameters are fetched
                                        // again and the redraw shows the reset values.
                                        mDataCenter.getDeviceBasicParams();
                                    } else {
                                        // the device reboots after a reset
                                        bRestarRecord = false;
                                        // bRestarRecord is cleared first, so willReturnBack does
                                        // not try startRecord on the disconnected device.
                                        mDataCenter.disConnectDevice();
                                    }
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDialog.close();
                                        if (iRet == 0) {
                                            if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_nvt) {
                                                mListAdapter.notifyDataSetChanged();
                                                showMessage(m_context, getString(R.string.zallerix_reset_device_without_reboot));
                                            } else if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_mstar || mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar || mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi) {
                                                new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip), getString(R.string.zallerix_reset_device_with_reboot), new ZALLERIX_AlertDialog.ZALLERIX_AlertDialogInterface() {
                                                    @Override
                                                    public void didSelectValue(int index) {
                                                        // Whatever button closes the notice, the screen
                                                        // leaves through willReturnBack.
                                                        willReturnBack();
                                                    }
                                                }, 0);
                                            }
                                        } else {
                                            showMessage(m_context, R.string.zallerix_operation_failed);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
    }

    private void formatAction() {
        // Same confirm-then-work pattern as resetAction: index 0 cancels, the format runs on a
        // worker thread behind the loading dialog, and a zero return counts as success.
        new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_setting_title_format), getString(R.string.zallerix_will_format_device),
                new ZALLERIX_AlertDialog.ZALLERIX_AlertDialogInterface() {
                    @Override
                    public void didSelectValue(int index) {
                        if (index == 0) {
                            return;
                        }

                        mDialog.showLoading(m_context, 0, null, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final int iRet = mDataCenter.formatSDCard();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDialog.close();
                                        if (iRet == 0) {
                                            // Redraws rows from whatever the data center holds
                                            // now. Nothing is re-fetched here.
                                            mListAdapter.notifyDataSetChanged();
                                            showMessage(m_context, getString(R.string.zallerix_format_sd_succeed));
                                        } else {
                                            showMessage(m_context, getString(R.string.zallerix_operation_failed));
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
    }

    /**
     * Always called from a worker thread. The chosen index becomes a device value through
     * valueForIndex. nvt, mstar and guoke_mstar send it with model.cmd as the identifier; yizhi
     * sends it with model.paramName. Success means a zero return, and only then does curIndex
     * change, so the redraw reflects what the device accepted. An unknown device type sends
     * nothing and returns false.
     */
    private boolean setValueIndex(int index, ZALLERIX_RTSPParamModel model) {
        boolean bRet = false;
        int iRet;
        if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_nvt) {
            iRet = mDataCenter.setValue(model.valueForIndex(index), model.cmd);
            bRet = (iRet == 0);
        }
        else if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_mstar) {
            iRet = mDataCenter.setValue(model.valueForIndex(index), model.cmd);
            bRet = (iRet == 0);
        }
        else if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar) {
            iRet = mDataCenter.setValue(model.valueForIndex(index), model.cmd);
            bRet = (iRet == 0);
        } else if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi) {
            iRet = mDataCenter.setValue(model.valueForIndex(index), model.paramName);
            bRet = (iRet == 0);
        }

        if (bRet) {
            model.curIndex = index;
        }
        return bRet;
    }

    public void loadDeviceInfo() {
        // Setting mode is entered and heartbeats ignored before any other call. If recording is
        // running (state greater than zero), it is stopped and remembered in bRestarRecord for
        // willReturnBack. Parameters, SD data and device data are then fetched in that order for
        // every known type. ignoreHeartBeat is cleared again at the end, whatever type ran.
        mDataCenter.enterSettingMode(true);
        mDataCenter.ignoreHeartBeat = true;

        if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_nvt) {
            if (mDataCenter.getRecordState() > 0) {
                bRestarRecord = true;
                mDataCenter.startRecord(false);
            }
            mDataCenter.getDeviceBasicParams();
            mDataCenter.loadSDInfo();
            mDataCenter.getDeviceInfo();

        } else if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_mstar) {
            if (mDataCenter.getRecordState() > 0) {
                bRestarRecord = true;
                mDataCenter.startRecord(false);
            }
            mDataCenter.getDeviceBasicParams();
            mDataCenter.loadSDInfo();
            mDataCenter.getDeviceInfo();

        } else if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar) {
            if (mDataCenter.getRecordState() > 0) {
                bRestarRecord = true;
                mDataCenter.startRecord(false);
            }
            mDataCenter.getDeviceBasicParams();
            mDataCenter.loadSDInfo();
            mDataCenter.getDeviceInfo();
        } else if (mDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi) {
            if (mDataCenter.getRecordState() > 0) {
                bRestarRecord = true;
                mDataCenter.startRecord(false);
            }
            mDataCenter.getDeviceBasicParams();
            // Only yizhi reads the car number. It is read right after the parameter fetch and
            // stored in carNumber for the car number row.
            carNumber = mDataCenter.valueForCmd("carNumStr");
            mDataCenter.loadSDInfo();
            mDataCenter.getDeviceInfo();
        }

        mDataCenter.ignoreHeartBeat = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_segment_video) {
            videoBtnAction();
        } else if (id == R.id.btn_segment_gps) {
            gpsBtnAction();
        } else if (id == R.id.btn_segment_radar) {
            radarBtnAction();
        } else if (id == R.id.btn_segment_system) {
            systemBtnAction();
        }
    }

    private void videoBtnAction() {
        // Each tab action selects its own button, deselects the other three, and then switches the
        // list through setSettingType.
        btn_segment_video.setSelected(true);
        btn_segment_radar.setSelected(false);
        btn_segment_gps.setSelected(false);
        btn_segment_system.setSelected(false);
        setSettingType(ZALLERIX_SettingType_video);
    }

    private void radarBtnAction() {
        btn_segment_video.setSelected(false);
        btn_segment_radar.setSelected(true);
        btn_segment_gps.setSelected(false);
        btn_segment_system.setSelected(false);
        setSettingType(ZALLERIX_SettingType_radar);
    }

    private void gpsBtnAction() {
        btn_segment_video.setSelected(false);
        btn_segment_radar.setSelected(false);
        btn_segment_gps.setSelected(true);
        btn_segment_system.setSelected(false);
        setSettingType(ZALLERIX_SettingType_gps);
    }

    private void systemBtnAction() {
        btn_segment_video.setSelected(false);
        btn_segment_radar.setSelected(false);
        btn_segment_gps.setSelected(false);
        btn_segment_system.setSelected(true);
        setSettingType(ZALLERIX_SettingType_system);
    }

    private void setSettingType(int type) {
        // The list is rebuilt at once. For nvt and mstar the tab value is ignored, so the same
        // rows come back.
        settingType = type;
        reloadData();
    }

    @Override
    public void doDisconnectAction() {
        this.isCanceled = true;
        this.willReturnBack();
    }

    /**
     * A non-static inner class, so it can write the activity's fields. Registered without a
     * handler, its onReceive runs on the main thread.
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "g_disconnect_broadcast_intent":
                    // Both flags are set before deviceDisconnectNotification runs, so any
                    // willReturnBack that follows takes the cancelled path and makes no device
                    // calls.
                    bRestarRecord = false;
                    isCanceled = true;
                    deviceDisconnectNotification();
                    break;
            }
        }
    }
}
