/*
 * Backs the list of top-level shop classes and tracks which one is selected. getView tags each
 * row's llTypeLeft with its position and attaches one shared click listener. A click reads that
 * tag, records the selection, refreshes the list and then passes the view and position to the
 * registered OnItemClickListener. Highlighting is decided by comparing each row's name with the
 * stored selectedText, not by index. With the shop_type_left layout a selected row also gets a new
 * background and a per-class icon; other layouts only change the text colour.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.model.ShopClass;

import java.util.List;

public class ShopTypeAdapter extends BaseAdapter {
    //默认的点击位置，一开始没有选中项
    private int selectedPos = -1;
    //被选中项文本
    private String selectedText = "";

    //定义上下文
    private Context context;
    //定义内容数组
    private List<ShopClass> parentClasses;
    //布局Id
    private int layoutResId;

    //监听器，是个点击监听器
    private View.OnClickListener onClickListener;
    //点击监听器回调实现
    private OnItemClickListener onItemClickListener;

    public ShopTypeAdapter(Context context, List<ShopClass> parentClasses, int layoutResId) {
        this.context = context;
        this.parentClasses = parentClasses;
        this.layoutResId = layoutResId;
        init();
    }

    private void init() {
        // One listener serves every row. The row's position comes from the tag set in getView, so
        // it stays correct when rows are recycled.
        onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedPos = (Integer) v.getTag();
                setSelectedPosition(selectedPos);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, selectedPos);
                }
            }
        };
    }

    /**
     * 设置选中的list position
     */
    public void setSelectedPosition(int position) {
        // A null list or a position at or past the list size is ignored, leaving the previous
        // selection in place and skipping the refresh.
        if (parentClasses != null && position < parentClasses.size()) {
            ShopClass cls = parentClasses.get(position);
            selectedPos = position;
            selectedText = cls.getClass_name();
            notifyDataSetChanged();
        }
    }

    /**
     * 不刷新，只设置选中的list position
     */
    public void setSelectedPositionNoNotify(int position){
        // Unlike setSelectedPosition, the index is stored even when it is out of range, but
        // selectedText then keeps its old value, so highlighting stays as it was until a valid
        // position arrives. The caller must refresh the list itself.
        selectedPos = position;
        if (parentClasses != null && position < parentClasses.size()) {
            ShopClass cls = parentClasses.get(position);
            selectedPos = position;
            selectedText = cls.getClass_name();
        }
    }

    /**
     * 获得当前选中的位置
     */
    public int getSelectedPosition() {
        // For example, with five classes a selectedPos of 7 returns -1, while a selectedPos of 3
        // is returned as is.
        return parentClasses != null && selectedPos < parentClasses.size() ? selectedPos : -1;
    }

    @Override
    public int getCount() {
        return parentClasses.size();
    }

    @Override
    public ShopClass getItem(int position) {

        return parentClasses.get(position);
    }

    @Override
    public long getItemId(int position) {

        return parentClasses.get(position).getC_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
//		 优化List
        if (convertView  == null){
            // No holder is used here, so the three child views are looked up again on every bind.
            convertView = LayoutInflater.from(context).inflate(
                    layoutResId, parent, false);
        }
        LinearLayout llTypeLeft = (LinearLayout) convertView.findViewById(R.id.llTypeLeft);
        ImageView ivTypeIcon = (ImageView) convertView.findViewById(R.id.ivTypeIcon);
        TextView tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
        //把位置标号存在tag中
        llTypeLeft.setTag(position);
        ShopClass cls = getItem(position);
        //取出类别名称
        String name = cls.getClass_name();
        tvTypeName.setText(name);
        if (layoutResId == R.layout.shop_type_left) {
            int id = (int) cls.getC_id();
            // Ids outside 0 to 6 keep this gray default, even on the selected row.
            int resid = R.drawable.pg_more_gray;
            // 按选中文本判断是否高亮
            if (selectedText != null && selectedText.equals(name)) {
                llTypeLeft.setBackgroundColor(context.getResources().getColor(R.color.white_gray));
                tvTypeName.setTextColor(context.getResources().getColor(R.color.orange));
                // Icons for the selected row: id 0 uses the orange "more" icon, and ids 1 to 6 use
                // their _small variants.
                switch (id) {
                    case 0:
                        resid = R.drawable.pg_more_orange;
                        break;
                    case 1:
                        resid = R.drawable.pg_food_small;
                        break;
                    case 2:
                        resid = R.drawable.pg_film_small;
                        break;
                    case 3:
                        resid = R.drawable.pg_shop_small;
                        break;
                    case 4:
                        resid = R.drawable.pg_relaxation_small;
                        break;
                    case 5:
                        resid = R.drawable.pg_serve_small;
                        break;
                    case 6:
                        resid = R.drawable.pg_other_small;
                        break;
                }
            } else {
                tvTypeName.setTextColor(context.getResources().getColor(R.color.deep_gray));
                llTypeLeft.setBackgroundResource(R.drawable.middle_vertical_line);
                // Unselected rows use the gray variant of the icon for each id.
                switch (id) {
                    case 0:
                        resid = R.drawable.pg_more_gray;
                        break;
                    case 1:
                        resid = R.drawable.pg_food_gray;
                        break;
                    case 2:
                        resid = R.drawable.pg_film_gray;
                        break;
                    case 3:
                        resid = R.drawable.pg_shop_gray;
                        break;
                    case 4:
                        resid = R.drawable.pg_relaxation_gray;
                        break;
                    case 5:
                        resid = R.drawable.pg_serve_gray;
                        break;
                    case 6:
                        resid = R.drawable.pg_other_gray;
                        break;
                }
            }
            if (ivTypeIcon != null) {
                ivTypeIcon.setImageResource(resid);
            }
        } else {
            // 按选中文本判断是否高亮
            if (selectedText != null && selectedText.equals(name)) {
                tvTypeName.setTextColor(context.getResources().getColor(R.color.orange));
            } else {
                tvTypeName.setTextColor(context.getResources().getColor(R.color.deep_gray));
            }
        }
        llTypeLeft.setOnClickListener(onClickListener);
        return convertView;
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }

}
