/*
 * Provides a bottom toolbar of six image buttons for album items, built on ZALLERIX_BasicView.
 * Each button's listener forwards its LuAlbumToolOperate_ code to the registered callback.
 * setToolViewType shows only the buttons that fit a ZALLERIX_ToolViewType_ context, and Init
 * starts the bar as device type. setEnabled and selectButton apply enabled and selected state
 * directly to the child buttons.
 */
package com.zallerix.kostina.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.zallerix.kostina.R;

public class ZALLERIX_AlbumToolView extends ZALLERIX_BasicView {
    /**
     * These operation codes go to albumToolBtnAction and are also accepted by selectButton.
     */
    public static final int LuAlbumToolOperate_delete   = 0;
    public static final int LuAlbumToolOperate_download = 1;
    public static final int LuAlbumToolOperate_share    = 2;
    public static final int LuAlbumToolOperate_save     = 3;
    public static final int LuAlbumToolOperate_lock     = 4;
    public static final int LuAlbumToolOperate_full     = 5;

    /**
     * The view-type codes form a separate space from the operation codes even though the numbers
     * overlap: 5 means delete-only here but full as an operation.
     */
    public static final int ZALLERIX_ToolViewType_device        = 0; // 只删除和下载
    public static final int ZALLERIX_ToolViewType_device_lock   = 1; // 设备未被加锁
    public static final int ZALLERIX_ToolViewType_device_unlock = 2; // 设备已被加锁
    public static final int ZALLERIX_ToolViewType_local         = 3; // 本地
    public static final int ZALLERIX_ToolViewType_local_playback        = 4; // 本地回放
    public static final int ZALLERIX_ToolViewType_delete         = 5; // 只删除

    private Context        m_context      = null;
    private ImageButton    btn_delete     = null;
    private ImageButton    btn_download   = null;
    private ImageButton    btn_save       = null;
    private ImageButton    btn_share      = null;
    private ImageButton    btn_lock       = null;
    private ImageButton    btn_full       = null;
    private ZALLERIX_AlbumToolViewCallback mInterface  = null;

    public ZALLERIX_AlbumToolView(Context context) {
        super(context);
        Init(context);
    }

    public ZALLERIX_AlbumToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public ZALLERIX_AlbumToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * This runs after the ZALLERIX_BasicView constructor has set TAG. Inflating with attachToRoot
     * true lets findViewById locate the six buttons.
     */
    private void Init(Context context){
        m_context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_zallerix_album_tool, this, true);

        btn_delete   = (ImageButton) findViewById(R.id.btn_delete);
        btn_download = (ImageButton) findViewById(R.id.btn_download);
        btn_save     = (ImageButton) findViewById(R.id.btn_save);
        btn_share    = (ImageButton) findViewById(R.id.btn_share);
        btn_lock     = (ImageButton) findViewById(R.id.btn_lock);
        btn_full     = (ImageButton) findViewById(R.id.btn_full);

        // Each listener reads mInterface when the click happens, so setInterface can be called any
        // time after construction.
        btn_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterface != null) {
                    mInterface.albumToolBtnAction(LuAlbumToolOperate_delete);
                }
            }
        });

        btn_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterface != null) {
                    mInterface.albumToolBtnAction(LuAlbumToolOperate_download);
                }
            }
        });

        btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterface != null) {
                    mInterface.albumToolBtnAction(LuAlbumToolOperate_save);
                }
            }
        });

        btn_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterface != null) {
                    mInterface.albumToolBtnAction(LuAlbumToolOperate_share);
                }
            }
        });

        btn_lock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterface != null) {
                    mInterface.albumToolBtnAction(LuAlbumToolOperate_lock);
                }
            }
        });

        btn_full.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterface != null) {
                    mInterface.albumToolBtnAction(LuAlbumToolOperate_full);
                }
            }
        });

        // The default layout shows only download and delete until the host picks another type.
        setToolViewType(ZALLERIX_ToolViewType_device);
    }

    /**
     * Each branch sets all six buttons' visibility. local shows delete, share and save.
     * local_playback shows those plus full. delete shows delete alone. device shows download and
     * delete. device_lock and device_unlock show download, delete and lock. An unknown type leaves
     * the current visibility unchanged.
     */
    public void setToolViewType(int type){
        if (type == ZALLERIX_ToolViewType_local) {
            btn_download.setVisibility(View.GONE);
            btn_lock.setVisibility(View.GONE);
            btn_full.setVisibility(View.GONE);
            btn_delete.setVisibility(View.VISIBLE);
            btn_share.setVisibility(View.VISIBLE);
            btn_save.setVisibility(View.VISIBLE);
        } else if (type == ZALLERIX_ToolViewType_local_playback) {
            btn_share.setVisibility(View.VISIBLE);
            btn_save.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.VISIBLE);
            btn_full.setVisibility(View.VISIBLE);
            btn_download.setVisibility(View.GONE);
            btn_lock.setVisibility(View.GONE);
        } else if (type == ZALLERIX_ToolViewType_delete) {
            btn_delete.setVisibility(View.VISIBLE);
            btn_download.setVisibility(View.GONE);
            btn_share.setVisibility(View.GONE);
            btn_save.setVisibility(View.GONE);
            btn_lock.setVisibility(View.GONE);
            btn_full.setVisibility(View.GONE);
        } else if (type == ZALLERIX_ToolViewType_device) {
            btn_download.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.VISIBLE);
            btn_share.setVisibility(View.GONE);
            btn_save.setVisibility(View.GONE);
            btn_lock.setVisibility(View.GONE);
            btn_full.setVisibility(View.GONE);
        } else if (type == ZALLERIX_ToolViewType_device_lock || type == ZALLERIX_ToolViewType_device_unlock) {
            btn_download.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.VISIBLE);
            btn_lock.setVisibility(View.VISIBLE);
            // The lock button is selected only for device_unlock and unselected for device_lock,
            // so its drawable state reflects the type.
            btn_lock.setSelected(type == ZALLERIX_ToolViewType_device_unlock);
            btn_share.setVisibility(View.GONE);
            btn_save.setVisibility(View.GONE);
            btn_full.setVisibility(View.GONE);
        }
    }

    /**
     * A ViewGroup's setEnabled does not propagate to its children, so each button is enabled or
     * disabled explicitly here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        btn_delete.setEnabled(enabled);
        btn_download.setEnabled(enabled);
        btn_save.setEnabled(enabled);
        btn_share.setEnabled(enabled);
        btn_lock.setEnabled(enabled);
        btn_full.setEnabled(enabled);
    }

    /**
     * A code outside 0 to 5 matches no case and changes nothing.
     */
    public void selectButton(int type, boolean isSelect){
        switch (type){
            case LuAlbumToolOperate_delete:
                btn_delete.setSelected(isSelect);
                break;

            case LuAlbumToolOperate_download:
                btn_download.setSelected(isSelect);
                break;

            case LuAlbumToolOperate_share:
                btn_share.setSelected(isSelect);
                break;

            case LuAlbumToolOperate_save:
                btn_save.setSelected(isSelect);
                break;

            case LuAlbumToolOperate_full:
                btn_full.setSelected(isSelect);
                break;

            case LuAlbumToolOperate_lock:
                btn_lock.setSelected(isSelect);
                break;
        }
    }

    public void setInterface(ZALLERIX_AlbumToolViewCallback mInterface) {
        this.mInterface = mInterface;
    }

    public interface ZALLERIX_AlbumToolViewCallback {
        public void albumToolBtnAction(int actionType);
    }
}
