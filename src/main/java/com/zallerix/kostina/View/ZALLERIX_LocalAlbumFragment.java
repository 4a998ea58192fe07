/*
 * Shows a grid of locally stored files and sends each tap either to selection toggling or to
 * playback through a host callback. The file type travels as a fragment argument and is read in
 * onCreate to choose video or non-video rows. onCreateView builds the grid and its adapter, then
 * reloadData queries the database into mFilelist and hands that list to the adapter on the UI
 * thread. Taps index into mFilelist, while selection counts and selected files are read back from
 * the adapter. Hosts call setInterface to receive selection and play events.
 */
package com.zallerix.kostina.View;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileDB;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileModel;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.zallerix.kostina.View.GirdView.AlbumGridView.ZALLERIX_AlbumGridAdapter;
import com.zallerix.kostina.View.GirdView.sghGridLib.ZALLERIX_sghGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of locally stored files loaded from ZALLERIX_LocalFileDB. In edit mode a tap toggles the
 * file's selection; otherwise it asks the callback to play the file.
 */
public class ZALLERIX_LocalAlbumFragment extends ZALLERIX_BasicFragment
{
    /**
     * updateSelectCount gets two flags derived from the selected count and the list size;
     * willPlayFile gets the tapped model, but only outside edit mode.
     */
    public static interface ZALLERIX_AlbumFragmentCallback{
        void updateSelectCount(boolean isAllSelected, boolean isNothingSelected);
        void willPlayFile(ZALLERIX_LocalFileModel fileModel);
    }
    public ZALLERIX_sghGridView mGridView = null;
    private ZALLERIX_AlbumGridAdapter mGridAdp = null;
    private List<ZALLERIX_LocalFileModel> mFilelist = new ArrayList<>();
    private Activity mAct = null;
    private ZALLERIX_AlbumFragmentCallback mInterface = null;
    /**
     * Chooses which rows queryAll returns. It is set once in onCreate from the fileType argument.
     */
    boolean isVideoFile = false;

    static final int g_file_page_count = 150;

    /**
     * The system recreates the fragment through this one; the file type comes back with its
     * arguments.
     */
    public ZALLERIX_LocalAlbumFragment(){
        super();
    }

    /**
     * Keeps the type in the argument bundle rather than a field, so onCreate can read it back
     * after the system recreates the fragment.
     */
    public ZALLERIX_LocalAlbumFragment(int fileType){
        super();
        Bundle args = new Bundle();
        args.putInt("fileType", fileType);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because the adapter constructor and reloadData's runOnUiThread both need the
        // activity.
        mAct = getActivity();
        // requireArguments throws if no argument bundle was set, so the no-argument constructor
        // alone is not enough.
        isVideoFile = requireArguments().getInt("fileType") != 4;//非4即为视频
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ZALLERIX_LogUtil.d(TAG,"onCreateView......");
        View view = inflater.inflate(R.layout.fragment_gran_album, container , false);
        mGridView = view.findViewById(R.id.girdview);
        mGridAdp = new ZALLERIX_AlbumGridAdapter(mAct, mGridView);
        mGridView.setAdapter(mGridAdp);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZALLERIX_LogUtil.d(TAG,"onItemClick "+position);

                // The tapped model's checked flag is flipped, but the count comes from the
                // adapter. The two flags are only correct while the adapter holds the same models
                // as mFilelist. Example: with 3 files and 2 already checked, checking the third
                // gives a count of 3, so the call is updateSelectCount(true, false).
                if(mGridAdp.mIsEdit){
                    mFilelist.get(position).checked = !mFilelist.get(position).checked;
                    if(mInterface != null){
                        int selectCount = getSelectCount();
                        mInterface.updateSelectCount(selectCount == mFilelist.size(), selectCount == 0);
                    }
                    // Redraws the grid so the new check state shows. The return keeps a tap in
                    // edit mode from ever starting playback.
                    mGridAdp.notifyDataSetChanged();
                    return;
                }

                if(mInterface != null){
                    mInterface.willPlayFile(mFilelist.get(position));
                }
            }
        });

        // Runs only after the adapter exists, because reloadData calls mGridAdp.setList.
        reloadData();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mGridAdp.removeReceivers();
    }

    public void setInterface(ZALLERIX_AlbumFragmentCallback inter){
        mInterface = inter;
    }


    /**
     * Returns how many files remain. A null or empty selection changes nothing and returns the
     * current size. removeAll matches by equals, so with 10 files, removing 3 that are present
     * returns 7. The same selection is also removed from the adapter.
     */
    public int removeFiles(List<ZALLERIX_LocalFileModel> selectFiles){
        if(selectFiles == null || selectFiles.size() == 0){ return mFilelist.size(); }
        mFilelist.removeAll(selectFiles);
        mGridAdp.remove(selectFiles);
        return mFilelist.size();
    }

    /**
     * Returns 0 without querying when the base-class m_context is null. Otherwise it replaces
     * mFilelist with a fresh query and posts setList to the UI thread. The returned count is known
     * at once, before the adapter has been updated.
     */
    public int reloadData(){
        if(m_context == null){return 0;}

        mFilelist = ZALLERIX_LocalFileDB.getInstance(m_context).queryAll(isVideoFile);
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGridAdp.setList(mFilelist);
            }
        });

        return mFilelist.size();
    }

    public int getFileCount(){return mFilelist.size();}
    public int getSelectCount(){return mGridAdp.getSelectCount();}

    /**
     * Returns the fragment's own list object, so callers that change it change what taps index
     * into.
     */
    public List<ZALLERIX_LocalFileModel> getFiles(){return mFilelist;}
    public List<ZALLERIX_LocalFileModel> getselectFiles(){return mGridAdp.getSelectFiles();}
}
