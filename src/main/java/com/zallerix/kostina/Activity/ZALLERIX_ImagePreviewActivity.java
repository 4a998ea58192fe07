/*
 * Shows a swipeable pager of images whose paths or URLs arrive in the launching intent, starting
 * at a given index, with the action bar title tracking "current/total". A bottom tool view sends
 * delete, share and save taps back here. For the album type, delete removes the record from the
 * local file database; for the device type, it asks the RTSP data center on a worker thread to
 * delete a file by ID. After a successful delete, the URL and file-ID lists are trimmed at the
 * same position and the current index is clamped. The adapter is then reset, or the screen
 * finishes when no image is left, and the public static g_didDeleteFile is set.
 */
package com.zallerix.kostina.Activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileDB;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_BasicApplication;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;
import com.zallerix.kostina.View.ZALLERIX_ActionBar;
import com.zallerix.kostina.View.ZALLERIX_AlbumToolView;
import com.zallerix.kostina.View.ZALLERIX_AlertDialog;
import com.zallerix.kostina.View.ZoomImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ZALLERIX_ImagePreviewActivity extends ZALLERIX_BasicActivity implements ViewPager.OnPageChangeListener, ZALLERIX_AlbumToolView.ZALLERIX_AlbumToolViewCallback {

    ViewPager viewPager;

    /**
     * mImageUrls and mFileIDArr are kept index-aligned: each delete removes the same position from
     * both, so entry i of one belongs to entry i of the other.
     */
    ArrayList<String> mImageUrls = null;
    ArrayList<String> mFileIDArr = null;

    ImagePagerAdapter mPagerAdapter = null;

    /**
     * Zero-based page index, updated by onPageSelected and clamped after deletes; the title shows
     * it plus one.
     */
    public int mCurIndex = 0;
    /**
     * Compared against the two type constants below; the default 0 matches the album type.
     */
    int mType = 0;
    String mTitle = null;
    boolean showTool = true;

    ZALLERIX_AlbumToolView layout_tool;

    /**
     * With any mType other than these two values, the tool view uses the delete layout, and
     * doDeleteFile takes neither branch.
     */
    public static int g_imagePreviewType_device = 1;
    public static int g_imagePreviewType_album = 0;

    public static boolean g_didDeleteFile = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zallerix_image_preview);
            Bundle bundle = getIntent().getExtras();   //从intent获取携带过来的Bundle
            if (null != bundle) {
                mImageUrls = bundle.getStringArrayList("dataArray"); //list列表
                mFileIDArr = bundle.getStringArrayList("fileidArray"); //list列表
                mCurIndex = bundle.getInt("index", 0);
                mType = bundle.getInt("type", 0);
                mTitle = bundle.getString("title", null);
                showTool = bundle.getBoolean("showTool", true);
            }

        applayCustomActionBar("");
        ((ZALLERIX_ActionBar)mActionBar).showRightImageBtn(false);
        translucentStatusBar();
        // Reset on each creation, so the flag only reflects deletions made while this screen
        // instance was open.
        g_didDeleteFile = false;
        // Runs before setupSubviews and reads mImageUrls.size(), so the dataArray extra must be
        // present.
        updateTitle();
        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the flag willShareFiles sets before opening the share sheet, so returning from
        // sharing restores the normal setting.
        ZALLERIX_BasicApplication.shareInstance().isIgnoreAutoExitAPP = false;
    }

    @Override
    public void setupSubviews() {


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mPagerAdapter = new ImagePagerAdapter(mImageUrls);
        viewPager.setAdapter(mPagerAdapter);
        // The initial page is set before the listener is added, so onPageSelected does not fire
        // for it; the title was already set in onCreate.
        viewPager.setCurrentItem(mCurIndex);
        //注册监听器
        viewPager.addOnPageChangeListener(this);

        layout_tool = (ZALLERIX_AlbumToolView)findViewById(R.id.layout_tool);
        // tool bar layout differs between local album files and device files
        if (mType == g_imagePreviewType_album) {
            layout_tool.setToolViewType(ZALLERIX_AlbumToolView.ZALLERIX_ToolViewType_local);
        }
        else {
            layout_tool.setToolViewType(ZALLERIX_AlbumToolView.ZALLERIX_ToolViewType_delete);
        }
        layout_tool.setInterface(this);
        layout_tool.setEnabled(true);

        // When showTool is false the tool view is removed from layout entirely, so none of its
        // actions can reach albumToolBtnAction.
        if (showTool == false) {
            layout_tool.setVisibility(View.GONE);
        }
    }


    /**
     * For example, mCurIndex 2 with 5 images gives "3/5"; Locale.ENGLISH keeps the digits ASCII
     * whatever the device locale.
     */
    public void updateTitle() {
        ((ZALLERIX_ActionBar)mActionBar).setTitle(String.format(Locale.ENGLISH, "%d/%d", mCurIndex + 1, mImageUrls.size()));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private SparseArray<View> mViews = new SparseArray<>();

        ArrayList<String> mDatalist = null;

        ImagePagerAdapter(ArrayList<String> list){
            mDatalist = list;
        }

        /**
         * doDeleteFile passes the same list it has just shrunk. Because getItemPosition returns
         * POSITION_NONE, notifyDataSetChanged makes the ViewPager rebuild every page rather than
         * keep stale ones.
         */
        public void setDataList(ArrayList<String> list) {
            mDatalist = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            ZALLERIX_LogUtil.d(TAG, "get count = " + mDatalist.size());
            return mDatalist.size();
        }

        @Override
        public int getItemPosition(Object object) {//这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED,
            // 表示数据没变化不用更新.notifyDataChange的时候重新调用 getViewForPage
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // The page key returned by instantiateItem is the inflated view itself, so identity
            // comparison is enough.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The view is inflated without attaching and then added explicitly; destroyItem
            // removes that same view.
            View view = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
            ZoomImageView imageView = (ZoomImageView)view.findViewById(R.id.zoom_image_view);

            Glide.with(ZALLERIX_ImagePreviewActivity.this) // 请求图片
                    .load(mDatalist.get(position))
                    .into(imageView);
            container.addView(view, 0);

            // Each live page is tracked by position, and destroyItem drops the entry.
            mViews.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
            mViews.remove(position);
        }
    }

    @Override
    public void onPageScrolled(int position, final float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        mCurIndex = position;
        ZALLERIX_LogUtil.i("pageActivity","position:"+mCurIndex);
        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void albumToolBtnAction(int index) {
        // The argument is an operation code from the tool view, not a page index; unrecognised
        // codes are ignored.
        if (index == ZALLERIX_AlbumToolView.LuAlbumToolOperate_delete) {
            willDeleteFiles();
        }
        else if (index == ZALLERIX_AlbumToolView.LuAlbumToolOperate_share) {
            willShareFiles();
        }
        else if (index == ZALLERIX_AlbumToolView.LuAlbumToolOperate_save) {
            willSaveFiles();
        }
    }


    public void willDeleteFiles() {
        new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip),
                getString(R.string.zallerix_confirm_delete),
                new ZALLERIX_AlertDialog.ZALLERIX_AlertDialogInterface() {

                    @Override
                    public void didSelectValue(int index) {
                        // Dialog choice 0 cancels; any other choice goes on to delete the current
                        // page's file.
                        if (index == 0) {
                            return;
                        }

                        doDeleteFile();
                    }
                });
    }

    public void willShareFiles() {
        ZALLERIX_BasicApplication.shareInstance().isIgnoreAutoExitAPP = true;
        // Only the currently shown image is shared, wrapped as a one-element list.
        ZALLERIX_Utils.shareImages(m_context, new ArrayList<>(Arrays.asList(mImageUrls.get(mCurIndex))), "Share");
    }

    public void willSaveFiles() {
        // The current entry is used as a local filesystem path for the copy into the camera
        // folder.
        File saveFile = new File(mImageUrls.get(mCurIndex));
        ZALLERIX_Utils.saveFileToDCIMCamera(m_context, saveFile);
        showMessage(m_context, R.string.zallerix_file_save_ok);
    }


    private void doDeleteFile() {
        // The ID is read on the UI thread before any worker starts, so it names the page that was
        // showing when the delete was confirmed.
        String fileID = mFileIDArr.get(mCurIndex);

        if (mType == g_imagePreviewType_album) {
            ZALLERIX_LocalFileModel localFile = ZALLERIX_LocalFileDB.getInstance(m_context).queryFileByFileID(fileID);
            // When no database record matches, nothing is deleted there, but the entry is still
            // dropped from both lists and counted as deleted.
            if (localFile != null) {
                ArrayList<ZALLERIX_LocalFileModel> deleteArr = new ArrayList<>(Arrays.asList(localFile));
                ZALLERIX_LocalFileDB.getInstance(m_context).deleteFiles(deleteArr);
            }

            g_didDeleteFile = true;

            mImageUrls.remove(mCurIndex);
            mFileIDArr.remove(mCurIndex);

            // Clamp after removing the last page; for example, deleting index 2 of 3 leaves size
            // 2, so mCurIndex becomes 1. If the list empties it becomes -1, but the screen then
            // finishes.
            if (mCurIndex >= mImageUrls.size()) {
                mCurIndex = mImageUrls.size() - 1;
            }

            showMessage(m_context, getString(R.string.zallerix_delete_succeed));
            if (mImageUrls.size() > 0) {
                mPagerAdapter.setDataList(mImageUrls);

                updateTitle();
            }
            else {
                finish();
            }
        } else if (mType == g_imagePreviewType_device) {

            // The device delete runs off the main thread, and its result is handled through
            // runOnUiThread because the lists, adapter and title are touched there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Deletes the file ID taken when the delete was confirmed, whatever page the
                    // user has swiped to since; only an iRet of 0 counts as success.
                    int iRet = ZALLERIX_RTSPDataCenter.shareInstance().deleteOneFile(fileID);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (iRet == 0) {

                                g_didDeleteFile = true;

                                // The deleted file's entry is found by its ID, as the current page
                                // may have changed during the delete.
                                int index = mFileIDArr.indexOf(fileID);
                                mImageUrls.remove(index);
                                mFileIDArr.remove(index);

                                if (mCurIndex >= mImageUrls.size()) {
                                    mCurIndex = mImageUrls.size() - 1;
                                }

                                showMessage(m_context, getString(R.string.zallerix_delete_succeed));
                                if (mImageUrls.size() > 0) {
                                    mPagerAdapter.setDataList(mImageUrls);

                                    updateTitle();
                                }
                                else {
                                    finish();
                                }
                            } else {
                                // On failure the lists, index and pages stay unchanged.
                                showMessage(m_context, getString(R.string.zallerix_delete_failed));
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
