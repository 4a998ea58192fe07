/*
 * Shows locally stored album files in a two-page pager, with one ZALLERIX_LocalAlbumFragment per
 * page and two segment buttons that follow the visible page. It runs edit mode over whichever page
 * is current. doEnterEdit turns edit mode on and off, broadcasts that state to receivers and locks
 * paging while it lasts. The tool view then sends delete, share and save to the selected files of
 * the current fragment. Share and save work out a path for each selected file on a worker thread,
 * converting TS and MOV recordings to MP4 when no converted copy exists, and finish on the UI
 * thread. Tapping a file either opens a photo preview of the whole page or plays the video,
 * converting it first when needed.
 */
package com.zallerix.kostina.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zallerix.kostina.Adapter.ZALLERIX_FragmentPagerAdapter;
import com.zallerix.kostina.DataCenter.ZALLERIX_BasicFileModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileDB;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileModel;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_BasicApplication;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;
import com.zallerix.kostina.View.ZALLERIX_ActionBar;
import com.zallerix.kostina.View.ZALLERIX_AlbumToolView;
import com.zallerix.kostina.View.ZALLERIX_AlertDialog;
import com.zallerix.kostina.View.ZALLERIX_LocalAlbumFragment;
import com.zallerix.kostina.ViewPager.ZALLERIX_ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mykj.ppcstool.com.LuMediaDecoder;

public class ZALLERIX_LocalAlbumActivity extends ZALLERIX_BasicActivity
        implements ZALLERIX_LocalAlbumFragment.ZALLERIX_AlbumFragmentCallback, ZALLERIX_FragmentPagerAdapter.ZALLERIX_FragmentPagerAdapterCallback, ViewPager.OnPageChangeListener, ZALLERIX_AlbumToolView.ZALLERIX_AlbumToolViewCallback {
    /**
     * Gets its pages through the willGetItem and willGetCount callbacks below rather than holding
     * its own list. It is created only after both fragments are in mFragmentList.
     */
    private ZALLERIX_FragmentPagerAdapter mPagerAdapter = null;
    /**
     * The index in this list is the pager position: 0 for the page opened by btn_segment_video, 1
     * for btn_segment_lock. willInstantiateItem replaces entries with the pager's restored
     * instances.
     */
    private List<ZALLERIX_LocalAlbumFragment> mFragmentList = new ArrayList<ZALLERIX_LocalAlbumFragment>();

    ZALLERIX_ActionBar mAlbumActionBar;

    ZALLERIX_ViewPager viewPager;
    private Button btn_segment_lock, btn_segment_video;
    ZALLERIX_AlbumToolView layout_tool;
    TextView tv_tip;

    /**
     * Broadcast action sent by doEnterEdit, with a boolean extra "value" that tells receivers
     * whether edit mode is on.
     */
    public final static String g_albumEnterEditIntent = "g_albumEnterEditIntent";
    /**
     * Broadcast action sent by willSelectAll, with a boolean extra "value" for select all or
     * select none.
     */
    public final static String g_albumSelectAllIntent = "g_albumSelectAllIntent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zallerix_local_album);

        applayCustomActionBar(getString(R.string.zallerix_local_file));
        mAlbumActionBar = (ZALLERIX_ActionBar) mActionBar;
        mAlbumActionBar.showRightImageBtn(true);

        translucentStatusBar();
        // Builds the pager and its fragments. This must happen here, because onStart reads the
        // current fragment through viewPager.
        setupSubviews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the visible page's list again each time the screen comes back into view, for
        // example on return from playback or image preview.
        getCurrentAlbumFragment().reloadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen always drops edit mode. The edit broadcast is sent with false even
        // when edit mode was already off.
        doEnterEdit(false);
    }

    public void autoEnableEdit() {
        final ZALLERIX_LocalAlbumFragment fragment = getCurrentAlbumFragment();
        fragment.getFileCount();
    }

    public ZALLERIX_LocalAlbumFragment getCurrentAlbumFragment() {
        // Relies on mFragmentList being in pager order. With two entries, position 1 returns the
        // second page's fragment.
        int currentPosition = viewPager.getCurrentItem();
        return mFragmentList.get(currentPosition);
    }

    @Override
    public void setupSubviews() {
        layout_tool = (ZALLERIX_AlbumToolView) findViewById(R.id.layout_tool);
        // Stays hidden until doEnterEdit(true) shows it.
        layout_tool.setVisibility(View.GONE);
        layout_tool.setToolViewType(ZALLERIX_AlbumToolView.ZALLERIX_ToolViewType_local);
        // Taps on the tool buttons come back to albumToolBtnAction.
        layout_tool.setInterface(this);

        tv_tip = (TextView) findViewById(R.id.tv_tip);

        // willGetCount and willGetItem read this list, so both fragments are added before the
        // pager gets its adapter.
        ZALLERIX_LocalAlbumFragment fragmentVideo = new ZALLERIX_LocalAlbumFragment(0);
        fragmentVideo.setInterface(this);
        mFragmentList.add(fragmentVideo);

        ZALLERIX_LocalAlbumFragment fragmentImage = new ZALLERIX_LocalAlbumFragment(4);
        fragmentImage.setInterface(this);
        mFragmentList.add(fragmentImage);

        FragmentManager fm = getSupportFragmentManager();
        mPagerAdapter = new ZALLERIX_FragmentPagerAdapter(fm, 1);
        mPagerAdapter.setInterface(this);
        viewPager = (ZALLERIX_ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(mPagerAdapter);
        // Page 0 matches btn_segment_video, which is pre-selected below.
        viewPager.setCurrentItem(0);
        // onPageSelected keeps the segment buttons in step when the user swipes instead of
        // tapping.
        viewPager.addOnPageChangeListener(this);

        btn_segment_video = (Button) findViewById(R.id.btn_segment_video);
        btn_segment_video.setSelected(true);
        btn_segment_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads btn_segment_lock only on click, and by then it has been
                // assigned below.
                btn_segment_video.setSelected(true);
                btn_segment_lock.setSelected(false);
                viewPager.setCurrentItem(0);
            }
        });

        btn_segment_lock = (Button) findViewById(R.id.btn_segment_lock);
        btn_segment_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_segment_video.setSelected(false);
                btn_segment_lock.setSelected(true);
                viewPager.setCurrentItem(1);
            }
        });
    }

    //删除文件
    public void willDeleteFiles() {
        // Asks for confirmation before deleting. Does nothing while no file on the current page is
        // selected.
        final ZALLERIX_LocalAlbumFragment fragment = getCurrentAlbumFragment();
        int selectCount = fragment.getSelectCount();
        if (selectCount == 0) {
            return;
        }

        String content = getString(R.string.zallerix_confirm_delete);
        new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip), content, new ZALLERIX_AlertDialog.ZALLERIX_AlertDialogInterface() {
            @Override
            public void didSelectValue(int value) {
                // Only dialog value 1 goes on to delete; any other value leaves the files
                // untouched.
                if (value == 1) {
                    doDeleteFile();
                }
            }
        });
    }

    private void doDeleteFile() {
        ZALLERIX_LocalAlbumFragment fragment = getCurrentAlbumFragment();
        List<ZALLERIX_LocalFileModel> selectFiles = fragment.getselectFiles();
        // Removes the selected entries from the local file database first, then from the
        // fragment's list. removeFiles returns how many files are left on the page.
        ZALLERIX_LocalFileDB.getInstance(m_context).deleteFiles(selectFiles);

        int currentCount = fragment.removeFiles(selectFiles);
        // When the page becomes empty, edit mode is left, because doEnterEdit(true) refuses to
        // start on an empty page anyway.
        if (currentCount == 0) {
            doEnterEdit(false);
            autoEnableEdit();
        }
        showMessage(m_context, getString(R.string.zallerix_delete_succeed));
    }

    /**
     * 分享
     */
    public void willShareFiles() {
        // Selected files are turned into paths on a worker thread, because conversion runs there
        // and not on the UI thread. The loading dialog stays up until the UI-thread step closes
        // it.
        final ZALLERIX_LocalAlbumFragment fragment = getCurrentAlbumFragment();
        int selectCount = fragment.getSelectCount();
        if (selectCount == 0) {
            return;
        }

        mDialog.showLoading(m_context, 0, null, null);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                List<ZALLERIX_LocalFileModel> selectFiles = fragment.getselectFiles();
                final List<String> pathList = new ArrayList<>();
                for(ZALLERIX_LocalFileModel localModel : selectFiles) {
                    // An existing converted MP4 always wins over the recording itself. Share, save
                    // and playback all make this check, so a file whose MP4 still exists is not
                    // converted again.
                    File MP4File = new File(localModel.convertMP4Path);
                    if (MP4File.exists()) {
                        pathList.add(localModel.convertMP4Path);
                    } else {
                        // The extension match only catches all-lower or all-upper suffixes.
                        // clip.ts or CLIP.TS converts with mode 0 and clip.mov with mode 1, while
                        // clip.Ts or an .mp4 file is shared unchanged.
                        if (localModel.filePath.endsWith(".TS") || localModel.filePath.endsWith(".ts") ||
                                localModel.filePath.endsWith(".MOV") || localModel.filePath.endsWith(".mov")) { //TS文件转码
                            int iRet = -1;
                            if (localModel.filePath.endsWith(".TS") || localModel.filePath.endsWith(".ts")) {
                                iRet = LuMediaDecoder.convertTSFile(localModel.filePath, localModel.convertMP4Path, 0);
                            } else if (localModel.filePath.endsWith(".MOV") || localModel.filePath.endsWith(".mov")) {
                                iRet = LuMediaDecoder.convertTSFile(localModel.filePath, localModel.convertMP4Path, 1);
                            }

                            // A result of 0 counts as success. On failure the original recording
                            // is shared instead, so the list keeps one path per selected file.
                            if (iRet == 0) {
                                pathList.add(localModel.convertMP4Path); // 转码成功
                            } else {
                                pathList.add(localModel.filePath);  // 转码失败
                            }
                        } else {
                            pathList.add(localModel.filePath);
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    // 加载完毕在界面主线程更新UI
                    @Override
                    public void run() {
                        mDialog.close();
                        // Set before handing the files to the share sheet; doPlayLocalVideo sets
                        // the same flag before playback.
                        ZALLERIX_BasicApplication.shareInstance().isIgnoreAutoExitAPP = true;
                        ZALLERIX_Utils.shareVideos(m_context, pathList, "Share");
                    }
                });

            }
        });

        thread.start();
    }

    //保存
    public void willSaveFiles() {
        // Works out each path the same way as willShareFiles, then copies each resulting file with
        // saveFileToDCIMCamera, all on the worker thread.
        final ZALLERIX_LocalAlbumFragment fragment = getCurrentAlbumFragment();
        int selectCount = fragment.getSelectCount();
        if (selectCount == 0) {
            return;
        }

        mDialog.showLoading(m_context, 0, null, null);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                List<ZALLERIX_LocalFileModel> selectFiles = fragment.getselectFiles();
                final List<String> pathList = new ArrayList<>();
                for(ZALLERIX_LocalFileModel localModel : selectFiles) {
                    File MP4File = new File(localModel.convertMP4Path);
                    if (MP4File.exists()) {
                        pathList.add(localModel.convertMP4Path);
                    } else {
                        if (localModel.filePath.endsWith(".TS") || localModel.filePath.endsWith(".ts") ||
                                localModel.filePath.endsWith(".MOV") || localModel.filePath.endsWith(".mov")) { //TS文件转码
                            int iRet = -1;

                            if (localModel.filePath.endsWith(".TS") || localModel.filePath.endsWith(".ts")) {
                                iRet = LuMediaDecoder.convertTSFile(localModel.filePath, localModel.convertMP4Path, 0);
                            } else if (localModel.filePath.endsWith(".MOV") || localModel.filePath.endsWith(".mov")) {
                                iRet = LuMediaDecoder.convertTSFile(localModel.filePath, localModel.convertMP4Path, 1);
                            }

                            if (iRet == 0) {
                                pathList.add(localModel.convertMP4Path); // 转码成功
                            } else {
                                pathList.add(localModel.filePath);  // 转码失败
                            }
                        } else {
                            pathList.add(localModel.filePath);
                        }
                    }
                }

                // Runs only after every conversion has finished, so a converted file is saved as
                // its MP4 and a failed one as its original.
                for (String path: pathList) {
                    File file = new File(path);
                    ZALLERIX_Utils.saveFileToDCIMCamera(m_context, file);
                }

                runOnUiThread(new Runnable() {
                    // 加载完毕在界面主线程更新UI
                    @Override
                    public void run() {
                        mDialog.close();
                        showMessage(m_context, R.string.zallerix_file_save_ok);
                    }
                });

            }
        });

        thread.start();
    }

    /**
     * Fragment callback after each change in selection. isAllSelect goes to the action bar's
     * select-all state, and the tool buttons are enabled only while something is selected.
     */
    @Override
    public void updateSelectCount(boolean isAllSelect, boolean isEmpty) {
        mAlbumActionBar.setSelectAll(isAllSelect);
        layout_tool.setEnabled(!isEmpty);
    }

    /**
     * Photos open the preview over every file of the current page. Other files play, and are
     * converted first when convertMP4Path is set but no file exists there yet.
     */
    @Override
    public void willPlayFile(final ZALLERIX_LocalFileModel model) {
        if (model.filetype == ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos) { // filetype 4: 图片文件
            List<ZALLERIX_LocalFileModel> images = getCurrentAlbumFragment().getFiles();
            ArrayList<String> dataArray = new ArrayList();
            ArrayList<String> idArray = new ArrayList();
            // Position of the tapped file in dataArray, staying 0 if no fileID matches. With files
            // a, b and c and b tapped, index becomes 1; if several files share the tapped fileID,
            // the last one wins.
            int index = 0;
            for (int i = 0;i < images.size();i ++) {
                ZALLERIX_LocalFileModel data = images.get(i);
                if (data.fileID.equals(model.fileID)) {
                    index = dataArray.size();
                }

                // dataArray and idArray are filled in step, so the same index finds both a file's
                // path and its ID.
                dataArray.add(data.filePath);
                idArray.add(data.fileID);
            }

            // The preview screen receives the bundle keys index, dataArray and fileidArray.
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            bundle.putStringArrayList("dataArray", dataArray);
            bundle.putStringArrayList("fileidArray", idArray);
            ZALLERIX_Utils.gotoActivity(m_context, ZALLERIX_ImagePreviewActivity.class, bundle);
            return;
        }

        if (model.convertMP4Path != null) {
            File MP4File = new File(model.convertMP4Path);
            if (MP4File.exists()) {
                doPlayLocalVideo(model);
            } else { // 转码
                mDialog.showLoading(m_context, 0, null, null);
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        int iRet;
                        // Unlike share and save, anything not ending in .TS or .ts is converted
                        // here with mode 1, not only MOV files.
                        if (model.filePath.endsWith(".TS") || model.filePath.endsWith(".ts")) {
                            iRet = LuMediaDecoder.convertTSFile(model.filePath, model.convertMP4Path, 0);
                        } else {
                            iRet = LuMediaDecoder.convertTSFile(model.filePath, model.convertMP4Path, 1);
                        }

                        runOnUiThread(new Runnable() {
                            // 加载完毕在界面主线程更新UI
                            @Override
                            public void run() {
                                mDialog.close();
                                // Both branches play the file: on failure doPlayLocalVideo still
                                // receives the model, and only the log line differs.
                                if (iRet == 0) {
                                    ZALLERIX_LogUtil.d(TAG, "转换成功...");
                                    doPlayLocalVideo(model);
                                } else {
                                    ZALLERIX_LogUtil.d(TAG, "转换失败...");
                                    doPlayLocalVideo(model);
                                }
                            }
                        });

                    }
                });

                thread.start();
            }
        } else {
            // With no conversion target, the file is played directly.
            doPlayLocalVideo(model);
        }
    }

    /**
     * The model reaches ZALLERIX_PlayBackActivity through its static field, which must be set
     * before the launch. 120 is the request code of that start.
     */
    void doPlayLocalVideo(ZALLERIX_LocalFileModel localModel) {
        ZALLERIX_BasicApplication.shareInstance().isIgnoreAutoExitAPP = true;
        ZALLERIX_PlayBackActivity.localModel = localModel;
        ZALLERIX_Utils.gotoActivityForResult(this, ZALLERIX_PlayBackActivity.class, null, 120);
    }

    /* ZALLERIX_FragmentPagerAdapter 回调*/
    @Override
    public Fragment willGetItem(int position) {
        // Adapter callbacks: both page count and page content come from mFragmentList.
        return mFragmentList.get(position);
    }

    @Override
    public int willGetCount() {
        return mFragmentList.size();
    }

    /**
     * Also sets this activity as the fragment's callback again, because restored instances never
     * went through setupSubviews.
     */
    @Override
    public void willInstantiateItem(Object item, int position) {
        // After the system recreates the screen, the pager shows the fragments it restored, not
        // the ones setupSubviews made: the list follows the pager.
        ZALLERIX_LocalAlbumFragment fragment = (ZALLERIX_LocalAlbumFragment) item;
        fragment.setInterface(this);
        mFragmentList.set(position, fragment);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Fires for taps and swipes alike, so the segment buttons always show the visible page.
        btn_segment_video.setSelected(position == 0);
        btn_segment_lock.setSelected(position == 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Current edit state, toggled by editBtnAction and written only in doEnterEdit.
     */
    boolean isEdit = false;

    void doEnterEdit(boolean isEdit) {
        // Entering edit mode is refused while the current page has no files; leaving it is always
        // carried out.
        if (isEdit && getCurrentAlbumFragment().getFileCount() == 0) {
            return;
        }

        // 进入编辑状态
        this.isEdit = isEdit;
        Intent intent = new Intent();
        intent.setAction(g_albumEnterEditIntent);
        intent.putExtra("value", isEdit);
        // Pages and other receivers learn the edit state through this broadcast, not through a
        // direct call.
        m_context.sendBroadcast(intent);

        mAlbumActionBar.setEdit(isEdit);
        // Paging and the segment buttons are locked during edit mode, so the current fragment,
        // which every tool action reads, cannot change while files are selected.
        viewPager.setScroll(!isEdit);
        btn_segment_video.setEnabled(!isEdit);
        btn_segment_lock.setEnabled(!isEdit);

        tv_tip.setVisibility(isEdit?View.GONE:View.VISIBLE);
        layout_tool.setVisibility(isEdit?View.VISIBLE:View.GONE);
        // Starts disabled in both states. updateSelectCount or willSelectAll enables it once a
        // selection exists.
        layout_tool.setEnabled(false);
    }

    @Override
    public void editBtnAction() {
        doEnterEdit(!isEdit);
    }

    @Override
    public void willSelectAll(boolean isSelect) {
        // The selection itself is made by the receivers of this broadcast. The action bar and tool
        // state are set here directly from isSelect.
        Intent intent = new Intent();
        intent.setAction(g_albumSelectAllIntent);
        intent.putExtra("value", isSelect);
        m_context.sendBroadcast(intent);

        mAlbumActionBar.setSelectAll(isSelect);
        layout_tool.setEnabled(isSelect);
    }

    @Override
    public void albumToolBtnAction(int type) {
        // Any other type value is ignored.
        if (type == ZALLERIX_AlbumToolView.LuAlbumToolOperate_delete) {
            willDeleteFiles();
        } else if (type == ZALLERIX_AlbumToolView.LuAlbumToolOperate_share) {
            willShareFiles();
        } else if (type == ZALLERIX_AlbumToolView.LuAlbumToolOperate_save) {
            willSaveFiles();
        }
    }
}
