package com.zallerix.kostina.View.GirdView.AlbumGridView;

import android.view.View;
import android.widget.TextView;

import com.zallerix.kostina.R;

/**
 * @class info: 相册的Grid 列表头: 显示日期
 */
public class ZALLERIX_AlbumGirdHeaderHolder {
    public TextView tv_title;

    /**
     * Expects a view inflated from view_zallerix_album_header.
     */
    public ZALLERIX_AlbumGirdHeaderHolder(View view) {
        tv_title = view.findViewById(R.id.tv_title);
    }
}
