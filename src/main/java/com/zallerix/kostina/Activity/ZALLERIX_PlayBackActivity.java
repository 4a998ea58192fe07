/*
 * Plays back one locally stored recording, given by the static localModel, and draws its GPS track
 * on a Google map when a matching track file holds points. onCreate picks the converted MP4 if it
 * exists and otherwise the original file, then builds the Jzvd player and requests the map
 * asynchronously; the first onResume starts playback. The player's progress callbacks drive the
 * seek bar, the time label and a moving marker whose point index is the whole second played.
 * Orientation switches between a portrait layout with tool bar and map and a full-screen landscape
 * layout, and the tool bar saves, shares or deletes the file, converting it off the UI thread when
 * needed.
 */
package com.zallerix.kostina.Activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileDB;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileModel;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ConstraintUtil;
import com.zallerix.kostina.Tools.ZALLERIX_CoordinateUtil;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;
import com.zallerix.kostina.View.CustomMedia.ZALLERIX_JZMediaIjk;
import com.zallerix.kostina.View.CustomMedia.ZALLERIX_MYKJJzvdStd;
import com.zallerix.kostina.View.ZALLERIX_ActionBar;
import com.zallerix.kostina.View.ZALLERIX_AlbumToolView;
import com.zallerix.kostina.View.ZALLERIX_AlertDialog;
import com.zallerix.kostina.View.ZALLERIX_ScreenUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import mykj.ppcstool.com.LuMediaDecoder;

/**
 * Acts as the callback target for the map, the album tool bar, the player, the seek bar and its
 * own buttons, so every user action and player event lands in this one object and shares its
 * fields.
 */
public class ZALLERIX_PlayBackActivity extends ZALLERIX_BasicActivity implements OnMapReadyCallback, ZALLERIX_AlbumToolView.ZALLERIX_AlbumToolViewCallback, ZALLERIX_MYKJJzvdStd.ZALLERIX_MYKJJzvdStdInterface, SeekBar.OnSeekBarChangeListener, View.OnClickListener{

    private String TAG = "PlayBackActivity";

    MapFragment mapFragment;
    GoogleMap mGoogleMap;
    ConstraintLayout constraint_layout;
    ConstraintUtil constraintUtil;
    
    ZALLERIX_AlbumToolView layout_tool;
    ZALLERIX_MYKJJzvdStd jzvdStd = null;
    /**
     * True until the first onResume, which must start the video; every later onResume only resumes
     * the paused player.
     */
    private boolean _isFirstAppear = true;
    
    /**
     * These names are compared with equals against m_curMediaType to choose which media class the
     * player is set up with.
     */
    public static String JZMediaType_system = "JZMediaSystem";
    public static String JZMediaType_ijk = "ZALLERIX_JZMediaIjk";
    /**
     * setupSubviews resets this to the system kernel, so the ijk kernel is only reached through
     * editBtnAction.
     */
    private String m_curMediaType = JZMediaType_system; //用于调试各种播放器内核情况
    
    /**
     * Must be assigned before the activity is created, because onCreate dereferences it at once;
     * it is also read from the background conversion threads.
     */
    public static ZALLERIX_LocalFileModel localModel;

    String filePath = null;
    boolean useHardware = false;
    
    ImageButton btn_play;
    ImageView iv_preview;
    LinearLayout ll_seek;
    TextView tv_time;
    
    SeekBar seek_progress;
    /**
     * True while the user drags the seek bar, so onProgress does not move the thumb out from under
     * the finger.
     */
    boolean isSliding = false;
    /**
     * Percentage target of the last manual seek, or -1 when none is pending; onProgress ignores
     * lower reports until playback reaches it. For example, seeking from 20 to 60 drops reports of
     * 21 and 22 until one of at least 60 arrives.
     */
    public int seekToManulPosition = -1;
    
    /**
     * Box around every track point; it stays null when no track was loaded, and layoutGPSBounds
     * does nothing in that case.
     */
    LatLngBounds gpsBounds;
    PolylineOptions rectOptions;
    Marker mMoveMarker;

    /**
     * Set only in onMapReady, when the track file exists and yields at least one point.
     */
    boolean supportMap = false;
    private boolean isLandscape = false;

    /**
     * Whole second last handled by onProgress; starting at -1 means the first report always moves
     * the marker.
     */
    private long currentPosition = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zallerix_playback);

        // Reads localModel before anything else, so a null model fails here.
        applayCustomActionBar(localModel.fileName);
        ((ZALLERIX_ActionBar)mActionBar).showRightImageBtn(false);
        
        translucentStatusBar();
        
        //use converted mp4 on priority
        if (localModel.convertMP4Path != null && new File(localModel.convertMP4Path).exists()) {
            filePath = localModel.convertMP4Path;
            useHardware = true;
        }else{
            filePath = localModel.filePath;
            // The check is case sensitive on the suffix: "clip.MOV" and "clip.mov" give false,
            // "clip.mp4" gives true, and "clip.Mov" also gives true.
            useHardware = !( filePath.endsWith("MOV") || filePath.endsWith("mov") );
        }
        
        ZALLERIX_LogUtil.d(TAG, "playback url is " + filePath + " with hardware " + useHardware);
        setupSubviews();
        
        // This local shadows the field, so the next line copies it across before
        // checkScreenOrigination reads the field.
        boolean isLandscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;

         this.isLandscape = isLandscape;
        
        // Applies the layout for the orientation the activity opened in, since no configuration
        // change is delivered for the initial state.
        checkScreenOrigination(isLandscape);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZALLERIX_LogUtil.d(TAG, "........onResume....");
        if (_isFirstAppear) {
            _isFirstAppear = false;
            jzvdStd.startVideo();
        } else {
            ZALLERIX_MYKJJzvdStd.goOnPlayOnResume();
        }
    }

    @Override
    protected void onPause() {
        // Any exception from pausing is swallowed so super.onPause still runs.
        try {
            ZALLERIX_MYKJJzvdStd.goOnPlayOnPause();
        } catch (Exception e) {
        }
        ZALLERIX_LogUtil.d(TAG, "onPause...");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZALLERIX_LogUtil.d(TAG, "onDestroy.......");
        try {
            // Releases the player after the activity is torn down; errors are ignored so
            // destruction never throws.
            Jzvd.releaseAllVideos();
        } catch (Exception e) {
        }
    }

    @Override
    public void willReturnBack() {
        // In landscape the back action first returns to portrait instead of leaving the screen.
        if (isLandscape) {
            fullscreenBtnAction();
            return;
        }
        // backPress returns true when the player consumed the back press itself, and then the
        // activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {

        constraint_layout = (ConstraintLayout)findViewById(R.id.constraint_layout);

        // Landscape keeps the container clear of the left and right insets with no vertical
        // margin; portrait instead uses a top margin from ZALLERIX_ScreenUtil.getNavigationHeight.
        // The insets are returned unchanged so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int bottom = insets.getSystemWindowInsetBottom();
                int top = insets.getSystemWindowInsetTop();
                int left = insets.getSystemWindowInsetLeft();
                int right = insets.getSystemWindowInsetRight();
                if (isLandscape) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraint_layout.getLayoutParams();
                    params.setMargins(left, 0, right, 0);
                    constraint_layout.setLayoutParams(params);
                }else {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraint_layout.getLayoutParams();
                    int height = ZALLERIX_ScreenUtil.getNavigationHeight(m_context, 0);
                    params.setMargins(0, height, 0, 0);
                    constraint_layout.setLayoutParams(params);
                }
                return insets;
            }
        });
        
        layout_tool = (ZALLERIX_AlbumToolView) findViewById(R.id.layout_tool);
        layout_tool.setInterface(this);
        layout_tool.setToolViewType(ZALLERIX_AlbumToolView.ZALLERIX_ToolViewType_local_playback);
        
        ((TextView)findViewById(R.id.tv_title)).setText(localModel.fileName);
        findViewById(R.id.btn_full).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.iv_land_back).setOnClickListener(this);
        
        iv_preview = (ImageView) findViewById(R.id.iv_preview);
        ll_seek = (LinearLayout) findViewById(R.id.ll_seek);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setText("00:00/00:00");
        btn_play = (ImageButton) findViewById(R.id.btn_play);
        
        seek_progress = (SeekBar) findViewById(R.id.seek_progress);
        seek_progress.setProgress(0);
        seek_progress.setOnSeekBarChangeListener(this);
        
        jzvdStd = (ZALLERIX_MYKJJzvdStd) findViewById(R.id.jz_video);
        
        // Startup always uses the system kernel, whatever editBtnAction stored earlier.
        m_curMediaType = JZMediaType_system;
        
        // The same path is loaded as a still preview that stays over the player until
        // onStatePlaying hides it.
        Glide.with(this).load(filePath).into(iv_preview);
        
        if (m_curMediaType.equals(JZMediaType_ijk)) {
            Glide.with(this).load(filePath).into(jzvdStd.thumbImageView);
            jzvdStd.setUp(filePath
            		, null, Jzvd.SCREEN_NORMAL, ZALLERIX_JZMediaIjk.class);
            findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
        }else{
            if (m_curMediaType.equals(JZMediaType_system)) {
                Glide.with(this).load(filePath).into(jzvdStd.thumbImageView);
                jzvdStd.setUp(filePath
                        , null, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
                findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
            }
        }
        
        ZALLERIX_LogUtil.d(TAG, "player kernel is " + m_curMediaType);
        
        // Without this the player's progress and state callbacks would not reach this activity.
        jzvdStd.setInterface(this);
        
        // init Map
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, possibly after playback has already started, so onProgress checks
        // supportMap before touching the marker.
        mapFragment.getMapAsync(this);
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the orientation from the new configuration and rebuilds the layout to match.
        boolean bLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        checkScreenOrigination(bLandscape);
    }
    
    
    /**
     * 根据横竖屏变换视图的布局
     * @param isLandscape
     */
    public void checkScreenOrigination(boolean isLandscape){
        // Portrait: light backgrounds, window out of full screen, action bar, tool bar and map
        // shown, landscape back button hidden.
        if (!isLandscape) {
            ZALLERIX_LogUtil.d(TAG, "default is landscape false");

            this.isLandscape = false;
            // landspace -> portrait
            findViewById(R.id.layout_root).setBackgroundColor(ContextCompat.getColor(m_context, R.color.colorWhite));
            constraint_layout.setBackgroundColor(ContextCompat.getColor(m_context, R.color.general_page_background_color));

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            hideActionBar(false);
            findViewById(R.id.layout_tool).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_map).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_land_back).setVisibility(View.GONE);
            
            // The camera fit waits 100 ms because the map has just been made visible and may not
            // have its size yet; layoutGPSBounds also skips while rl_map is hidden.
            if (supportMap && gpsBounds != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutGPSBounds();
                    }
                }, 100);
            }
        }else {
            ZALLERIX_LogUtil.d(TAG, "default is landscape true");

            // Landscape: black backgrounds, full-screen window, and the action bar, tool bar and
            // map hidden so the video fills the screen.
            this.isLandscape = true;
            //portrait -> landspace
            findViewById(R.id.layout_root).setBackgroundColor(ContextCompat.getColor(m_context, R.color.black));
            constraint_layout.setBackgroundColor(ContextCompat.getColor(m_context, R.color.black));

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideActionBar(true);
            findViewById(R.id.layout_tool).setVisibility(View.GONE);
            findViewById(R.id.rl_map).setVisibility(View.GONE);
            findViewById(R.id.iv_land_back).setVisibility(View.VISIBLE);
        }
        relayoutDisplayview();
    }
    
    public void relayoutDisplayview() {
        
        // Builds a fresh constraint set each time and replaces only rl_display's constraints,
        // leaving the other views as they are.
        constraintUtil = new ConstraintUtil(constraint_layout);
        ConstraintUtil.ConstraintBegin constraintBegin = constraintUtil.begin();
        
        if (isLandscape) {
            // In landscape the display is pinned to all four sides of the container and fills it.
            constraintBegin.clear(R.id.rl_display);
            constraintBegin.Start_toStartOf(R.id.rl_display, R.id.constraint_layout);
            constraintBegin.End_toEndOf(R.id.rl_display, R.id.constraint_layout);
            constraintBegin.Top_toTopOf(R.id.rl_display, R.id.constraint_layout);
            constraintBegin.Bottom_toBottomOf(R.id.rl_display, R.id.constraint_layout);
            
        }else{
            constraintBegin.clear(R.id.rl_display);
            constraintBegin.Start_toStartOf(R.id.rl_display, R.id.constraint_layout);
            constraintBegin.Top_toTopOf(R.id.rl_display, R.id.constraint_layout);
            constraintBegin.End_toEndOf(R.id.rl_display, R.id.constraint_layout);
            // In portrait the height follows the width at 16:10; for example a 1080 px wide
            // display gets a height of 675 px.
            constraintBegin.setDimensionRatio(R.id.rl_display, "h,16:10");
        }

        constraintBegin.commit();
    }


    
    @Override
    public void onMapReady(GoogleMap mGoogleMap) {
        this.mGoogleMap = mGoogleMap;
        
        ZALLERIX_LogUtil.i(TAG, "map width:" +  findViewById(R.id.map).getWidth() + " height: " + findViewById(R.id.map).getHeight());

        // The track file is found by the recording's file name plus ".txt" in the GPS folder; if
        // it is absent, supportMap stays false and the cover's visibility is not changed.
        String gpsstring = ZALLERIX_FileManager.GPS_FILE_PATH + localModel.fileName + ".txt";
        if (new File(gpsstring).exists()) {
            rectOptions = ZALLERIX_CoordinateUtil.getPointsFormFile(gpsstring);
            
            // An empty point list counts as no track, and the cover view is then shown over the
            // map.
            supportMap = !rectOptions.getPoints().isEmpty();
            findViewById(R.id.rl_map_cover).setVisibility(supportMap ? View.GONE: View.VISIBLE);

            if (supportMap) {

                ZALLERIX_LogUtil.i(TAG, "rectOptionsSize:" + rectOptions.getPoints().size());
                // set line color
                rectOptions.color(ContextCompat.getColor(m_context, R.color.theamColor));
                rectOptions.width(7);
                mGoogleMap.addPolyline(rectOptions);
                
                // start point
                LatLng firstPoint = rectOptions.getPoints().get(0);
                // The anchor puts the icon's lower centre, 0.9 of its height down, on the start
                // point; the end marker below uses the same anchor.
                mGoogleMap.addMarker(new MarkerOptions().position(firstPoint).icon(BitmapDescriptorFactory.fromResource(R.mipmap.zallerix_file_start))).setAnchor(0.5f, 0.9f);
                // end point
                LatLng lastPoint = rectOptions.getPoints().get(rectOptions.getPoints().size() - 1);
                mGoogleMap.addMarker(new MarkerOptions().position(lastPoint).icon(BitmapDescriptorFactory.fromResource(R.mipmap.zallerix_file_end))).setAnchor(0.5f, 0.9f);
                
                // current point
                mMoveMarker = mGoogleMap.addMarker(new MarkerOptions().position(firstPoint).icon(BitmapDescriptorFactory.fromResource(R.mipmap.zallerix_file_start)));
                // anchor the moving marker at its center
                mMoveMarker.setAnchor(0.5f, 0.5f);
                
                
                // The bounds include every point, so the camera fit shows the whole route.
                final List<LatLng> points = rectOptions.getPoints();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng item : points) {
                    builder.include(item);
                }
                if (points.size() > 0) {
                    gpsBounds = builder.build();
                    layoutGPSBounds();
                }else{
                    gpsBounds = null;
                }

            }// end of supportMap
        }
    }
    
    void layoutGPSBounds(){
        // Also reached from the delayed portrait callback, so each precondition is checked again
        // here.
        if (!supportMap || gpsBounds == null || mGoogleMap == null) {
            return;
        }
        
        final View mapView = findViewById(R.id.map);
        if (mapView == null) {
            return;
        }

        View rlMap = findViewById(R.id.rl_map);
        // In landscape the map is hidden; fitting it then is skipped, and the return to portrait
        // schedules the fit again.
        if (rlMap != null && rlMap.getVisibility() != View.VISIBLE) {
            ZALLERIX_LogUtil.i(TAG, "Map is not visible, skip layoutGPSBounds");
            return;
        }

        int mapWidth = mapView.getWidth();
        int mapHeight = mapView.getHeight();
        ZALLERIX_LogUtil.i(TAG, "22 map width:" +  mapWidth + " height: " + mapHeight);

        // newLatLngBounds with 70 px padding needs a measured map view, so a zero size waits for
        // the next layout pass instead.
        if (mapWidth > 0 && mapHeight > 0) {
            try {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(gpsBounds, 70);
                mGoogleMap.moveCamera(cu);
            } catch (Exception e) {
                ZALLERIX_LogUtil.e(TAG, "Error in moveCamera: " + e.getMessage());
            }
        } else {
            ViewTreeObserver vto = mapView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removes itself first so the fit runs at most once; if the view still has no
                    // size then, no fit is made.
                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int w = mapView.getWidth();
                    int h = mapView.getHeight();
                    if (w > 0 && h > 0) {
                        try {
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(gpsBounds, 70);
                            mGoogleMap.moveCamera(cu);
                        } catch (Exception e) {
                            ZALLERIX_LogUtil.e(TAG, "Error in moveCamera (delayed): " + e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Pause resumes, playing pauses and the normal state starts the video; any other player state
     * leaves the button without effect.
     */
    public void playBtnAction(View event){
        if (jzvdStd.state == jzvdStd.STATE_PAUSE) {
            ZALLERIX_MYKJJzvdStd.goOnPlayOnResume();
        }else{
            if (jzvdStd.state == jzvdStd.STATE_PLAYING) {
                ZALLERIX_MYKJJzvdStd.goOnPlayOnPause();
            }else{
                if (jzvdStd.state == jzvdStd.STATE_NORMAL) {
                    jzvdStd.startVideo();
                }
            }
        }
    }
    
    void deleteBtnAction(){
        // Playback pauses while the confirm dialog is open; choice 0 resumes it, and any other
        // choice deletes the record, sets result 1 and leaves.
        ZALLERIX_MYKJJzvdStd.goOnPlayOnPause();
        new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip), getString(R.string.zallerix_confirm_delete), new ZALLERIX_AlertDialog.ZALLERIX_AlertDialogInterface() {
            @Override
            public void didSelectValue(int index) {
                if (index == 0) {
                    ZALLERIX_MYKJJzvdStd.goOnPlayOnResume();
                }else{
                    // delete it actually
                    ZALLERIX_LocalFileDB.getInstance(m_context).deleteFile(localModel);
                    showMessage(m_context, getString(R.string.zallerix_delete_succeed));
                    setResult(1);
                    willReturnBack();
                }
            }
        });
    }
    
    /**
     * Shares the converted MP4 if it exists; if its path is set but the file is missing, converts
     * first on a worker thread and shares the MP4 on success or the original on failure; with no
     * conversion path, shares the original.
     */
    void shareBtnAction(){
        if (localModel.convertMP4Path != null) {
            if (new File(localModel.convertMP4Path).exists()) {
                List<String> files =  Arrays.asList(localModel.convertMP4Path);
                ZALLERIX_Utils.shareVideos(m_context, files, "Share");
            }else{
                mDialog.showLoading(m_context, 0, null, null);

                new Thread(() -> {

                    // The flag is 1 unless the original path ends in ".TS" or ".ts", and is passed
                    // to convertTSFile as the source type.
                    boolean isMOV = !localModel.filePath.endsWith(".TS") && !localModel.filePath.endsWith(".ts");

                    int iRet = LuMediaDecoder.convertTSFile(localModel.filePath, localModel.convertMP4Path, isMOV ? 1: 0);

                    // The dialog and the share intent run back on the UI thread, after the
                    // conversion has finished.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // 刷新信息
                            mDialog.close();
                            if (iRet == 0)
                            {
                                ZALLERIX_LogUtil.d(TAG, "转换成功...");
                                // 成功了再分享
                                List<String> files =  Arrays.asList(localModel.convertMP4Path);
                                ZALLERIX_Utils.shareVideos(m_context, files, "Share");
                            }else
                            {
                                ZALLERIX_LogUtil.d(TAG, "转换失败...");
                                List<String> files =  Arrays.asList(localModel.filePath);
                                ZALLERIX_Utils.shareVideos(m_context, files, "Share");
                            }
                        }
                    });
                }).start();
            }
        }else{
            List<String> files =  Arrays.asList(localModel.filePath);
            ZALLERIX_Utils.shareVideos(m_context, files, "Share");
        }
    }
    
    /**
     * Follows the same choice as shareBtnAction, copying into the camera folder instead of
     * sharing, and shows the same saved message on either conversion result.
     */
    void saveBtnAction(){
        if (localModel.convertMP4Path != null) {
            if (new File(localModel.convertMP4Path).exists()) {
                ZALLERIX_Utils.saveFileToDCIMCamera(m_context, new File(localModel.convertMP4Path));
                showMessage(m_context, R.string.zallerix_file_save_ok);
            }else{

                mDialog.showLoading(m_context, 0, null, null);

                new Thread(() -> {

                    boolean isMOV = !localModel.filePath.endsWith(".TS") && !localModel.filePath.endsWith(".ts");

                    int iRet = LuMediaDecoder.convertTSFile(localModel.filePath, localModel.convertMP4Path, isMOV ? 1: 0);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // 刷新信息
                            mDialog.close();
                            if (iRet == 0)
                            {
                                ZALLERIX_LogUtil.d(TAG, "转换成功...");
                                // 成功了再保存
                                ZALLERIX_Utils.saveFileToDCIMCamera(m_context, new File(localModel.convertMP4Path));
                                showMessage(m_context, R.string.zallerix_file_save_ok);

                            }else
                            {
                                ZALLERIX_LogUtil.d(TAG, "转换失败...");

                                ZALLERIX_Utils.saveFileToDCIMCamera(m_context, new File(localModel.filePath));
                                showMessage(m_context, R.string.zallerix_file_save_ok);

                            }
                        }
                    });
                }).start();
            }
        }else{
            ZALLERIX_Utils.saveFileToDCIMCamera(m_context, new File(localModel.filePath));
            showMessage(m_context, R.string.zallerix_file_save_ok);
        }
    }
    
    @Override
    public void onProgress(int progress, long position, long duration) {
        // Reports are skipped while dragging, so the bar and the label keep what onProgressChanged
        // shows.
        if (isSliding) {
            return;
        }
        
        
        // A pending manual seek blocks reports below its target; the first report at or past it
        // clears the target.
        if (seekToManulPosition != -1 && seekToManulPosition > progress) {
            return;
        }
        seekToManulPosition = -1;
        
        seek_progress.setProgress(progress);
        // The shown position is capped at the duration so the label never reads past the end.
        tv_time.setText(JZUtils.stringForTime(position > duration ? duration : position) + "/" + JZUtils.stringForTime(duration));
        
        // Whole seconds act as the track point index; for example 12,750 ms gives second 12 and
        // point 12.
        int currentSecond = (int) (position / 1000);
        // Several reports can fall in the same second, and only the first of them moves the
        // marker.
        if (currentPosition == currentSecond) {
            return;
        }else{
            currentPosition = currentSecond;
        }
        
        // Seconds past the last point leave the marker where it is.
        if (supportMap && rectOptions != null && currentSecond >= 0 && currentSecond < rectOptions.getPoints().size()) {
            final LatLng point = rectOptions.getPoints().get(currentSecond);
            ZALLERIX_LogUtil.d(TAG, "update current " + currentSecond + " lat: " + point.latitude +  "lng: " + point.longitude);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMoveMarker.setPosition(point);
                }
            });
        }
        
    }

    @Override
    public void onStateAutoComplete() {
        // Playback ending resets the controls through didStopPlay.
        didStopPlay();
        ZALLERIX_LogUtil.d(TAG, "onStateAutoComplete");
    }

    @Override
    public void onStatePlaying() {
        ZALLERIX_LogUtil.d(TAG, "onStatePlaying");
        btn_play.setSelected(true);
        // Once frames play, the still preview is hidden and seeking is allowed.
        iv_preview.setVisibility(View.GONE);
        seek_progress.setEnabled(true);
    }

    @Override
    public void onStatePause() {
        ZALLERIX_LogUtil.d(TAG, "onStatePause");
        btn_play.setSelected(false);
    }
    
    @Override
    public void surfaceClickedAction() {
        // Tapping the video only toggles the seek bar and the back button in landscape.
        if (!isLandscape) {
            return;
        }
        if (ll_seek.getVisibility() == View.VISIBLE) {
            ll_seek.setVisibility(View.GONE);
            findViewById(R.id.iv_land_back).setVisibility(View.GONE);
        }else{
            ll_seek.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_land_back).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Only requests the new orientation; the layout changes later in checkScreenOrigination,
     * through onConfigurationChanged.
     */
    void fullscreenBtnAction() {
        if(isLandscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            
            
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            
        }
    }
    
    // 仅仅用来切换播放器的调试脚本
    @Override
    public void editBtnAction() {
        // Choice 0 cancels; otherwise the player is released, the other kernel is chosen and
        // stored under a settings key, and one second later the original file is set up again and
        // started.
        new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip), getString(R.string.zallerix_will_change_player_tip), getString(R.string.zallerix_cancel), getString(R.string.zallerix_will_change_player_ok), new ZALLERIX_AlertDialog.ZALLERIX_AlertDialogInterface() {
            @Override
            public void didSelectValue(int index) {
                if (index == 0) {
                } else {
                    if (m_curMediaType.equals(JZMediaType_system)) {
                        ZALLERIX_MYKJJzvdStd.goOnPlayOnPause();
                        Jzvd.releaseAllVideos();
                        m_curMediaType = JZMediaType_ijk;
                    }else{
                        if (m_curMediaType.equals(JZMediaType_ijk)) {
                            ZALLERIX_MYKJJzvdStd.goOnPlayOnPause();
                            Jzvd.releaseAllVideos();
                            m_curMediaType = JZMediaType_system;
                        }
                    }
                    // The choice is stored here, but setupSubviews does not read it back at
                    // startup.
                    ZALLERIX_DefaultSettings.setStringForKey(m_context, m_curMediaType, "g_lastMediaTypePrefence0830");
    
                    mDialog.showLoading(m_context, 0, null, null);
    
                    // The 1000 ms delay runs on the UI thread while the loading dialog is shown,
                    // between releasing the old player and setting up the new one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (m_curMediaType.equals(JZMediaType_ijk)) {
                                jzvdStd.setUp(localModel.filePath
                                    , null, Jzvd.SCREEN_NORMAL, ZALLERIX_JZMediaIjk.class);
                                findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
                                jzvdStd.startVideo();
                            }else{
                                if (m_curMediaType.equals(JZMediaType_system)) {
                                    jzvdStd.setUp(localModel.filePath
                                        , null, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
                                    findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
                                    jzvdStd.startVideo();
                                }
                            }
        
                            ZALLERIX_LogUtil.d(TAG, "player kernel is changed to " + m_curMediaType);
        
                            mDialog.close();
        
        
                            showMessage(m_context, String.format("%s: %s", m_context.getResources().getString(R.string.zallerix_will_change_player_succeed), m_curMediaType));
                        }
                    }, 1000);
                }
            }
        });
    }
    
    @Override
    public void albumToolBtnAction(int index) {
        // Indexes other than these four are ignored.
        switch (index){
            case ZALLERIX_AlbumToolView.LuAlbumToolOperate_full:
                fullscreenBtnAction();
                break;
            case ZALLERIX_AlbumToolView.LuAlbumToolOperate_save:
                saveBtnAction();
                break;
            case ZALLERIX_AlbumToolView.LuAlbumToolOperate_share:
                shareBtnAction();
                break;
            case ZALLERIX_AlbumToolView.LuAlbumToolOperate_delete:
                deleteBtnAction();
                break;
        }
    }
    
    /**
     * At the end of playback the player is reset and the preview is shown again, and a seek target
     * not yet reached is dropped. The bar stays disabled until onStatePlaying enables it.
     */
    void didStopPlay(){
        jzvdStd.reset();
        seekToManulPosition = -1;
        btn_play.setSelected(false);
        iv_preview.setVisibility(View.VISIBLE);
        seek_progress.setProgress(0);
        seek_progress.setEnabled(false);
        tv_time.setText("00:00/00:00");
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Treats progress as a percentage of 100; for a 200,000 ms clip, progress 30 shows
            // 60,000 ms, that is "01:00", before any seek is made.
            long value = jzvdStd.getDuration() * progress / 100;
            tv_time.setText(JZUtils.stringForTime(value) + "/" + JZUtils.stringForTime(jzvdStd.getDuration()));
        }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSliding = true;
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only while paused or playing; in other states the drag moves the bar but not
        // playback.
        if (jzvdStd.state == jzvdStd.STATE_PAUSE ||
            jzvdStd.state == jzvdStd.STATE_PLAYING) {
            long position = jzvdStd.getDuration() * seekBar.getProgress() / 100;
            // Records the target so that onProgress ignores reports from before the seek.
            seekToManulPosition = seekBar.getProgress();
            jzvdStd.mediaInterface.seekTo(position);
            ZALLERIX_LogUtil.i("JZVD", "seekTo " + position + " [" + this.hashCode() + "] ");
        }

        // Cleared after the seek is issued, so onProgress updates the bar again.
        isSliding = false;
    }
    
    @Override
    public void onClick(View view) {
        // Both the fullscreen button and the landscape back button toggle orientation; the top
        // back button goes through willReturnBack.
        int id = view.getId();
        if (id == R.id.btn_back) {
            willReturnBack();
        } else if (id == R.id.btn_full
                || id == R.id.iv_land_back) {
            fullscreenBtnAction();
        }
    }
}
