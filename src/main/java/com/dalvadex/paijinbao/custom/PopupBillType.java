/*
 * Shows a list of bill types in a drop-down PopupWindow under the activity's rlLine view and hands
 * the picked item's type and name to an OnTypeChangeListener. The window is built lazily on the
 * first show() call. That call also looks up the activity's ivPull and rlLine views, so both must
 * exist in the activity's layout by then. show() toggles the window. The ivPull arrow points up
 * while the window is open, and the dismiss listener sets it back to the down image on every
 * close.
 */
package com.dalvadex.paijinbao.custom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.adapter.BillTypeAdapter;
import com.dalvadex.paijinbao.common.Tools;

public class PopupBillType
{
    private Context         context;
    private Activity        activity;
    private PopupWindow     popup;
    OnTypeChangeListener    listener;
    private RelativeLayout  rlLine;
    private ImageView       ivPull;

    public PopupBillType(Context context, Activity activity, OnTypeChangeListener listener)
    {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    private void initBillType()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_cash_type, null);
        // The PopupWindow constructor takes width then height, here taken from Tools.getScreenPro
        // with 0 and 1.
        popup = new PopupWindow(view, Tools.getScreenPro(activity, 0), Tools.getScreenPro(activity, 1));
        popup.setContentView(view);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.PopupWindowAnimation);
        ivPull = (ImageView) activity.findViewById(R.id.ivPull);
        rlLine = (RelativeLayout) activity.findViewById(R.id.rlLine);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                ivPull.setImageResource(R.drawable.pg_arrows_white_down);
            }
        });
        // A touch that reaches the root view, rather than being consumed by a list row, closes the
        // window; returning false leaves the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                dismiss();
                return false;
            }
        });
        ListView lvType = (ListView) view.findViewById(R.id.lvCashType);
        final BillTypeAdapter adapter = new BillTypeAdapter(context);
        lvType.setAdapter(adapter);
        // Row 0 is marked selected when the window is built. The window is reused afterwards, so
        // this happens once per instance.
        adapter.setSelectedPosition(0);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new BillTypeAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                BillTypeAdapter.Item item = adapter.getItem(position);
                // The listener is called before dismiss, so it runs while the window is still
                // showing.
                listener.getType(item.type, item.name);
                dismiss();
            }
        });
    }

    public void show()
    {
        // A null popup means the window is not built yet, so initBillType runs at most once per
        // instance.
        if (popup == null)
        {
            initBillType();
        }
        if (popup.isShowing())
        {
            popup.dismiss();
        }
        else
        {
            ivPull.setImageResource(R.drawable.pg_arrows_white_up);
            popup.showAsDropDown(rlLine);
        }
    }

    private void dismiss()
    {
        // Checking isShowing lets both the touch handler and the item click call this even after
        // the window has already closed.
        if (popup.isShowing())
        {
            popup.dismiss();
        }
    }
    
    public interface OnTypeChangeListener
    {
        public void getType(int type, String name);
    }
}
