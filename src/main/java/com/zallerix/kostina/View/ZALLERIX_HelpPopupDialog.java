/*
 * Builds a cancelable help dialog whose list shows one row per support contact, and starts an
 * external app or screen when a row is tapped. The constructor first fills mDataList in
 * reloadData. Then setupSubviews creates the dialog, wires the adapter and hands it that same
 * list, so the list must be filled before the adapter sees it. The adapter calls back into
 * createHolder and updateHolder by row index, and the click listener reads the list by position,
 * so row order decides both what a row shows and what it does. A tap runs the action, then
 * dismisses the dialog.
 */
package com.zallerix.kostina.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallerix.kostina.Adapter.ZALLERIX_HelpItemViewHolder;
import com.zallerix.kostina.Adapter.ZALLERIX_SettingAdapter;
import com.zallerix.kostina.Adapter.ZALLERIX_SettingItem;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Help dialog listing support contacts. Each row is an ZALLERIX_SettingItem of cell type 9, and its
 * cellid selects both how the row is drawn and what a tap does.
 */
public class ZALLERIX_HelpPopupDialog implements ZALLERIX_SettingAdapter.ZALLERIX_SettingAdapterCallback {

    /**
     * The cell ids are compile-time constant strings, which lets performAction and updateHolder
     * use them as switch case labels. A row's cellid must equal one of them for it to be drawn or
     * acted on.
     */
    private final String g_telegramm_cell = "g_telegramm_cell";
    private final String g_whatsapp_cell = "g_whatsapp_cell";
    private final String g_max_cell = "g_max_cell";
    private final String g_mail_cell = "g_mail_cell";
    private final String g_website_cell = "g_website_cell";
    private final String g_phone_cell = "g_phone_cell";
    private Context mContext = null;
    private AlertDialog mDialog = null;
    private ListView mListView = null;
    private ZALLERIX_SettingAdapter mListAdapter = null;
    private List<ZALLERIX_SettingItem> mDataList = new ArrayList<>();

    /**
     * The order of the two calls matters: setupSubviews passes mDataList to the adapter, so the
     * rows must already exist.
     */
    public ZALLERIX_HelpPopupDialog(Context ctx)
    {
        mContext = ctx;
        reloadData();
        setupSubviews();
    }

    /**
     * Rebuilds the list from scratch while locked on the list itself; clearing first means a
     * second call cannot duplicate rows. Insertion order is display order, e.g. position 0 is the
     * g_telegramm_cell row and position 4 the g_phone_cell row.
     */
    private void reloadData()
    {
        synchronized (mDataList) {
            mDataList.clear();
            mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_help, g_telegramm_cell));
            mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_help, g_max_cell));
            mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_help, g_mail_cell));
            mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_help, g_website_cell));
            mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_help, g_phone_cell));
        }
    }

    private void setupSubviews()
    {
        //创建对话框
        mDialog = ZALLERIX_Utils.onCreateAlertDialog(mContext, R.layout.dialog_help_popup, true);
        // Back press and touches outside both close the dialog without running any action.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mListView = (ListView) mDialog.findViewById(R.id.listview);
        mListAdapter = new ZALLERIX_SettingAdapter(mContext);
        // The callback is registered before the adapter gets its data, so createHolder and
        // updateHolder are in place when rows are first built.
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mDataList directly, which holds because the adapter was given
                // this same list. A null item skips the action, but the dialog still closes.
                ZALLERIX_SettingItem item = mDataList.get(position);
                if (item != null)
                    performAction(item.cellid);
                mDialog.dismiss();
            }
        });
        mListAdapter.setDataList(mDataList);
    }

    /**
     * Maps a cellid to its action; an id with no matching case falls to default and does nothing.
     * The mail row goes through the shared utility rather than an intent built here.
     */
    private void performAction(String cellid)
    {
        switch (cellid)
        {
            case g_telegramm_cell:telegrammAction();break;
            case g_whatsapp_cell:whatsappAction();break;
            case g_max_cell:maxAction();break;
            case g_phone_cell:phoneAction();break;
            case g_website_cell:websiteAction();break;
            case g_mail_cell:{
                ZALLERIX_Utils.sendSystemEmail(mContext, "support@company.example");
            }break;
            default:break;
        }
    }

    /**
     * Tries the app-specific scheme first. startActivity throws ActivityNotFoundException when no
     * installed app handles that scheme, and the catch then opens the web link instead. An
     * exception from the fallback is not caught and reaches the click listener.
     */
    private void telegrammAction()
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=Example_Support"));
            mContext.startActivity(intent);
        } catch (Exception ex)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/@Example_Support"));
            mContext.startActivity(intent);
        }
    }

    /**
     * Same two-step pattern as the Telegram action: app scheme first, then the web link if
     * starting the first intent throws.
     */
    private void whatsappAction()
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone=7900000000&text="));
            mContext.startActivity(intent);
        } catch (Exception ex)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/7900000000"));
            mContext.startActivity(intent);
        }
    }

    /**
     * There is no fallback here: if no app can open the link, the exception from startActivity
     * reaches the click listener.
     */
    private void maxAction()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://max.ru/u/PROFILE_ID"));
        mContext.startActivity(intent);
    }

    private void websiteAction()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example"));
        mContext.startActivity(intent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call, so
     * no call permission is needed.
     */
    private void phoneAction()
    {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+7(900)000-00-00"));
        mContext.startActivity(intent);
    }

    /**
     * The adapter calls this for each new row view. Rows of the help type get a help view holder;
     * any other type gets null, which updateHolder then ignores.
     */
    @Override
    public Object createHolder(int row, View view) {
        if (mDataList.get(row).celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_help)
        {
            return new ZALLERIX_HelpItemViewHolder(mContext, view);
        }
        return null;
    }

    /**
     * Fills a holder with the title, detail text and icon chosen by the row's cellid. A null
     * holder, a null item, another cell type or an unknown cellid leaves the row as it was
     * inflated.
     */
    @Override
    public void updateHolder(int row, Object holder) {
        if (holder == null)
            return;
        ZALLERIX_SettingItem item = mDataList.get(row);
        if (item == null)
            return;
        if (item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_help)
        {
            // This cast is valid because createHolder returns an ZALLERIX_HelpItemViewHolder for
            // every type 9 row.
            ZALLERIX_HelpItemViewHolder itemHolder = (ZALLERIX_HelpItemViewHolder) holder;
            switch (item.cellid)
            {
                case g_phone_cell:
                {
                    itemHolder.tv_title.setText("Phone");
                    itemHolder.tv_detail.setText("+7(900)000-00-00");
                    itemHolder.iv_icon.setImageResource(R.mipmap.zallerix_help_phone);
                }break;
                case g_whatsapp_cell:
                {
                    itemHolder.tv_title.setText("WhatsApp");
                    itemHolder.tv_detail.setText("https://wa.me/7900000000");
                    itemHolder.iv_icon.setImageResource(R.mipmap.zallerix_help_whatsapp);
                }break;
                case g_website_cell:
                {
                    itemHolder.tv_title.setText("Website");
                    itemHolder.tv_detail.setText("https://www.company.example");
                    itemHolder.iv_icon.setImageResource(R.mipmap.zallerix_help_website);
                }break;
                case g_max_cell:
                {
                    itemHolder.tv_title.setText("MAX");
                    itemHolder.tv_detail.setText("+7(900)000-00-00");
                    itemHolder.iv_icon.setImageResource(R.mipmap.zallerix_help_max);
                }break;
                case g_telegramm_cell:
                {
                    itemHolder.tv_title.setText("Telegramm");
                    itemHolder.tv_detail.setText("https://t.me/@Example_Support");
                    itemHolder.iv_icon.setImageResource(R.mipmap.zallerix_help_telegramm);
                }break;
                case g_mail_cell:
                {
                    itemHolder.tv_title.setText("Mail");
                    itemHolder.tv_detail.setText("support@company.example");
                    itemHolder.iv_icon.setImageResource(R.mipmap.zallerix_help_mail);
                }break;
                default:break;
            }
        }
    }
}
