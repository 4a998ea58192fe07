/*
 * Supplies a grid of local media files grouped under date headers, with the header methods coming
 * from ZALLERIX_sghSimpleAdapter. Each cell shows a Glide-loaded preview, the time of day, the
 * size, a video marker and, in edit mode, a check mark. Selection lives in each model's checked
 * flag; getSelectCount, getSelectFiles and remove read or use those flags. Edit mode and
 * select-all are driven by two broadcasts handled by the inner receiver that init registers, so
 * each adapter needs a matching removeReceivers call.
 */
package com.zallerix.kostina.View.GirdView.AlbumGridView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zallerix.kostina.DataCenter.ZALLERIX_BasicFileModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileModel;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;
import com.zallerix.kostina.View.GirdView.sghGridLib.ZALLERIX_sghSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class ZALLERIX_AlbumGridAdapter extends BaseAdapter implements ZALLERIX_sghSimpleAdapter {
    private static final String TAG = "AlbumGridAdapter";

    private Context m_context = null;
    /**
     * Final list filled by copying, so the caller's list is never kept; later changes to it do not
     * reach the grid.
     */
    private final List<ZALLERIX_LocalFileModel> mList = new ArrayList<>();
    private LayoutInflater mInflater = null;
    private GridView mGridView = null;
    private LuGlobalIntentReceiver mAlbumReceiver = null;
    /**
     * Public flag: when true, cells show the check mark and hide the video marker.
     */
    public boolean mIsEdit = false; // 进入相册列表页面-默认非编辑状态

    public ZALLERIX_AlbumGridAdapter(Context context, GridView gView) {
        m_context = context;
        mInflater = LayoutInflater.from(m_context);
        this.mGridView = gView;

        // Both constructors register a new receiver through init.
        init();
    }

    public ZALLERIX_AlbumGridAdapter(Context context, List<ZALLERIX_LocalFileModel> list, GridView gView) {
        m_context = context;
        mInflater = LayoutInflater.from(m_context);
        this.mGridView = gView;

        // 更新最新的缓存视频
        synchronized (mList) {
            mList.clear();
            mList.addAll(list);
        }

        init();
    }

    public void init(){
        // 绑定 编辑事件
        mAlbumReceiver = new LuGlobalIntentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Senders must use exactly these action strings; no other action is received.
        intentFilter.addAction("g_albumEnterEditIntent");
        intentFilter.addAction("g_albumSelectAllIntent");
        // From API 26 the flags overload is used. RECEIVER_NOT_EXPORTED takes only this app's own
        // broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            m_context.registerReceiver(mAlbumReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            m_context.registerReceiver(mAlbumReceiver, intentFilter);
        }
    }

    public void removeReceivers() {
        // 解绑 编辑事件
        try{ m_context.unregisterReceiver(mAlbumReceiver);} catch (Exception e){}
    }

    //region LuAlbumGridAdapter Method
    /**
     * 设置为编辑状态.
     */
    public void setEdit(boolean isEdit) {
        // Entering or leaving edit mode always clears every checked flag first.
        mIsEdit = isEdit;
        selectAll(false);// 同时取消全选
        notifyDataSetChanged();
    }

    /**
     * 全选或取消全选.
     */
    public void selectAll(boolean select) {
        // The flags are set on the model objects themselves, so any other holder of the same
        // models sees the change.
        for (ZALLERIX_LocalFileModel sel : mList) {
            sel.checked = select;
        }
        notifyDataSetChanged();
    }

    /**
     * 获取已被选中的文件数量.
     */
    public int getSelectCount() {
        int count = 0;

        synchronized (mList) {
            for (ZALLERIX_LocalFileModel sel : mList) {
                if (sel.checked) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * 获取所有被标记选中的文件.
     */
    public List<ZALLERIX_LocalFileModel> getSelectFiles() {
        List<ZALLERIX_LocalFileModel> list = new ArrayList< >();

        synchronized (mList) {
            for (ZALLERIX_LocalFileModel sel : mList) {
                if (sel.checked) {
                    list.add(sel);
                }
            }
        }

        return list;
    }

    /**
     * 从列表中移除相应文件.
     */
    public void remove(List<ZALLERIX_LocalFileModel> list) {
        // Removes every element that equals an entry of the given list, for example the result of
        // getSelectFiles after those files are deleted.
        mList.removeAll(list);
        notifyDataSetChanged();
    }
    //endregion

    /**
     * 列表内容.
     */
    public void setList(List<ZALLERIX_LocalFileModel> list) {
        synchronized (this) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // An out-of-range position gives null instead of throwing.
        return (i >= 0 && i < mList.size()) ? mList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it moves when items before it are removed.
        return i;
    }

    //region GirdView Data Fill Method
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ZALLERIX_AlbumGirdItemHolder holder = null;

        // A new cell is inflated only when there is none to recycle; the holder is kept in the tag
        // so a recycled cell skips the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_album_gird, parent, false);
            holder = new ZALLERIX_AlbumGirdItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ZALLERIX_AlbumGirdItemHolder) convertView.getTag();
        }

        // 每个视频的尺寸: 宽为列表宽度的1/3, 高为宽的3/4
        int width = parent.getWidth() / 3;
        convertView.setLayoutParams(new AbsListView.LayoutParams(width, width * 3 / 4));

        ZALLERIX_LocalFileModel model = mList.get(i);
        holder.iv_check.setSelected(model.checked);
        // Assumes fileTime has the form yyyy-MM-dd HH:mm:ss, so index 11 starts the hour; a string
        // shorter than 11 characters throws StringIndexOutOfBoundsException.
        holder.tv_time.setText(model.fileTime.substring(11));// 只保留时分秒, 日期交给Header标签
        holder.tv_size.setText(ZALLERIX_Utils.MBFromBytes(model.fileSize));
        holder.iv_check.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
        // The video marker shows only for a non-photo file outside edit mode.
        holder.iv_video_flag.setVisibility(model.filetype == ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos || mIsEdit ? View.GONE : View.VISIBLE);

        // Glide starts a new request for each bind; a load into the same ImageView replaces the
        // one started for its previous position.
        RequestBuilder requestBuilder = Glide.with(m_context)
                .load(model.previewPath)
                .placeholder(R.mipmap.zallerix_file_preview); // 等待加载
        // The raw builder makes fitCenter return a wider type, so it is cast back before into.
        requestBuilder = (RequestBuilder) requestBuilder.fitCenter(); // 等比例拉伸
        requestBuilder.into(holder.iv_preview); // 加载指定到控件中

        return convertView;
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup parent) {
        ZALLERIX_AlbumGirdHeaderHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_zallerix_album_header, parent, false);
            holder = new ZALLERIX_AlbumGirdHeaderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ZALLERIX_AlbumGirdHeaderHolder) convertView.getTag();
        }

        // Header text is the fileDate of the given position, or empty when the position is out of
        // range.
        if (i >= 0 && i < mList.size()) {
            ZALLERIX_LocalFileModel model = mList.get(i);
            holder.tv_title.setText(model.fileDate);
        } else {
            holder.tv_title.setText("");
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // Takes the header id from the model; unlike getItem there is no bounds check, so an
        // out-of-range position throws IndexOutOfBoundsException.
        return mList.get(i).getHeaderID();
    }
    //endregion

    //region Auto Run Listener
    /**
     * 获取广播后 进入编辑模式或全选模式
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {
        /**
         * Registered without a Handler, so onReceive runs on the main thread and the
         * notifyDataSetChanged calls it triggers happen there.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "value" (or no extras at all) reads as false.
            if (intent.getAction().equals("g_albumEnterEditIntent")) {
                boolean isEdit = intent.getBooleanExtra("value", false);
                setEdit(isEdit);
            } else if (intent.getAction().equals("g_albumSelectAllIntent")) {
                boolean isSelect = intent.getBooleanExtra("value", false);
                selectAll(isSelect);
            }
        }
    }
    //endregion
}
