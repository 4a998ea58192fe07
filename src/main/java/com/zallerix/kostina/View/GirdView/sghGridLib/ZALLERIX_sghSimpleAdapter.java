package com.zallerix.kostina.View.GirdView.sghGridLib;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

/**
 * StickyGridHeaders' StickyGridHeadersSimpleAdapter (com.tonicartos:stickygridheaders 1.0.1)
 * under the project's name: a ListAdapter whose items carry a header id (items with equal ids
 * share one header) and a header view.
 */
public interface ZALLERIX_sghSimpleAdapter extends StickyGridHeadersSimpleAdapter {
}
