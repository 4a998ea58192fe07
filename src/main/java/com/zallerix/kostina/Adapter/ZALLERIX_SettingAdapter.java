/*
 * Serves a list of ZALLERIX_SettingItem rows to a ListView. Each row's layout is chosen by its
 * celltype. setDataList copies the caller's items into a list the adapter owns and refreshes the
 * view. For every row, getView inflates a layout when no recycled view is given. It then asks the
 * callback to create a holder, which it keeps as the view's tag, and asks the callback to fill
 * that holder. Callers set the callback through setInterface before the list draws; without it,
 * views are inflated but never filled.
 */
package com.zallerix.kostina.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zallerix.kostina.R;

import java.util.ArrayList;
import java.util.List;

public class ZALLERIX_SettingAdapter extends BaseAdapter {

    public interface ZALLERIX_SettingAdapterCallback {
        Object createHolder(int position, View convertView);
        void updateHolder(int position, Object holder);
    }

    public final String TAG = getClass().getName();

    public Context m_context = null;
    private LayoutInflater Inflater = null;

    private final List<ZALLERIX_SettingItem> mDataList = new ArrayList<ZALLERIX_SettingItem>();

    private ZALLERIX_SettingAdapterCallback mInterface = null;

    public ZALLERIX_SettingAdapter(Context context){

        if(context == null){
            return;
        }

        this.m_context = context;
        this.Inflater = LayoutInflater.from(this.m_context);

    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {

        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= mDataList.size()){
            return null;
        }
        return mDataList.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The ListView recycles views only between rows of the same type, so every celltype must
        // be below this count. That way, a view reused in getView always carries a holder of the
        // matching kind.
        return ZALLERIX_SettingItem.ZALLERIX_SettingItemType_max;
    }

    @Override
    public int getItemViewType(int position) {
        ZALLERIX_SettingItem item = mDataList.get(position);
        return item.celltype;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ZALLERIX_SettingItem item = mDataList.get(position);
        Object holder = null;
        if (convertView == null) {
            // Both section cell types share one layout, and general and switch cells share
            // another. A celltype not listed here leaves convertView null, which is then returned
            // as is.
            if ((item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_split_section) || (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_title_split_section)){
                convertView = Inflater.inflate(R.layout.item_section_listview, null);
            }
            else if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_general){
                convertView = Inflater.inflate(R.layout.item_general_listview, null);
            }
            else if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_switch){
                convertView = Inflater.inflate(R.layout.item_general_listview, null);
            }
            else if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_sheet){
                convertView = Inflater.inflate(R.layout.item_sheet_listview, null);
            }
            else if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_files){
                convertView = Inflater.inflate(R.layout.item_zallerix_device_file_listview, null);
            }
            else if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_setting_expand){
                convertView = Inflater.inflate(R.layout.item_setting_expand_listview, null);
            }
            else if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_help){
                convertView = Inflater.inflate(R.layout.item_help_listview, null);
            }

            // A holder is created only for a new view. Its tag is how a recycled view gets the
            // same holder back below.
            if (convertView != null && mInterface != null){
                holder = mInterface.createHolder(position, convertView);

                if (holder != null) {
                    convertView.setTag(holder);
                }
            }

        }
        else {
            holder = convertView.getTag();
        }

        if (mInterface != null){
            // updateHolder is called even when holder is null, for example when the callback
            // returned none.
            mInterface.updateHolder(position, holder);
        }

        return convertView;
    }

    public void setDataList(List<ZALLERIX_SettingItem> dataList){
        // Copies the items rather than keeping the caller's list; passing null empties the
        // adapter.
        mDataList.clear();
        if (dataList != null){
            mDataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void setInterface(ZALLERIX_SettingAdapterCallback mInterface) {
        this.mInterface = mInterface;
    }
}
