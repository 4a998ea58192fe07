/*
 * Holds the five views of one album grid cell, found once from an inflated item_album_gird view,
 * so the adapter can keep them in the view tag and reuse them when cells are recycled.
 */
package com.zallerix.kostina.View.GirdView.AlbumGridView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerix.kostina.R;

/**
 * @class info: 相册的Grid 列表项: 相册详情视频控件
 */
public class ZALLERIX_AlbumGirdItemHolder {
    public ImageView iv_preview;
    public ImageView iv_video_flag;
    public TextView tv_time;
    public ImageView iv_check;
    public TextView tv_size;

    public ZALLERIX_AlbumGirdItemHolder(View view) {
        iv_preview = view.findViewById(R.id.iv_preview);
        iv_video_flag = view.findViewById(R.id.iv_video_flag);
        iv_check = view.findViewById(R.id.iv_check);
        tv_time = view.findViewById(R.id.tv_time);
        tv_size = view.findViewById(R.id.tv_size);
    }
}
