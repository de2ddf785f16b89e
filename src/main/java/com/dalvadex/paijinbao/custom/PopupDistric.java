/*
 * Presents the areas in Area.areas as a list in a PopupWindow subclass, with row idx marked and
 * scrolled into view, and reports the tapped Area to a MainFragment.OnItemCallback. Everything is
 * built in the constructor. setCallBackListener must be called before the user picks a row,
 * because the click handler calls the callback without checking it. show() toggles the window as a
 * drop-down from the given view, and either a row pick or a tap on llPopup closes it.
 */
package com.dalvadex.paijinbao.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.MainFragment;
import com.dalvadex.paijinbao.adapter.ShopAreaAdapter;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.model.Area;

public class PopupDistric extends PopupWindow
{
    private MainFragment.OnItemCallback callback;
    private View                    view;
    private LinearLayout            llPopup;
    private ListView                lvArea;
    private ShopAreaAdapter         adapter;
    
    public PopupDistric(final Activity context, int idx)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_district, null);
        setContentView(view);
        // Width and height come from Tools.getScreenPro with 0 and 1.
        setWidth(Tools.getScreenPro(context, 0));
        setHeight(Tools.getScreenPro(context, 1));
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        lvArea = (ListView) view.findViewById(R.id.list);
        adapter = new ShopAreaAdapter(context, Area.areas, R.layout.shop_area_left);
        // Marking idx before the adapter is attached needs no change notification; setSelection
        // then scrolls the list to that row.
        adapter.setSelectedPositionNoNotify(idx);
        lvArea.setAdapter(adapter);
        lvArea.setSelection(idx);
        adapter.setOnItemClickListener(new ShopAreaAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                Area area = adapter.getItem(position);
                // The callback gets the Area object from the adapter before the window closes.
                callback.getDistric(area);
                dismiss();
            }
        });
        
        llPopup = (LinearLayout) view.findViewById(R.id.llPopup);
        // A tap on llPopup closes the window without reporting any area.
        llPopup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }
    
    public void setCallBackListener(MainFragment.OnItemCallback callback)
    {
        this.callback = callback;
    }
    
    public void show(View parent)
    {
        if (!isShowing())
        {
            // The offsets are pixels from the parent's bottom-left corner: 5 to the left and 10
            // down.
            showAsDropDown(parent, -5, 10);
        }
        else
        {
            dismiss();
        }
    }
}
