/*
 * A two-column shop category picker. Built with a ShopService, it starts a TypeTask that fetches
 * the flat category list in the background. On success, init groups that list into parent
 * categories and their children, then binds a left and a right ShopTypeAdapter. Tapping a parent
 * fills the right list from the children map under the parent's index. Tapping a child reports its
 * id and name to the OnSelectListener. Only the ShopService constructor starts loading, so
 * setDefaultSelect and updateShowName need init to have run first, since they use the views and
 * adapters it creates.
 */
package com.dalvadex.paijinbao.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.adapter.ShopTypeAdapter;
import com.dalvadex.paijinbao.common.ViewBaseAction;
import com.dalvadex.paijinbao.model.ShopClass;
import com.dalvadex.paijinbao.model.ShopClass.ShopSubClass;
import com.dalvadex.paijinbao.service.ShopService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ViewShopType extends LinearLayout implements ViewBaseAction {

    /**
     * Left column rows. Index 0 is the "全部分类" entry added in init, and the grouped parents come
     * after it.
     */
    private List<ShopClass> parentClasses = new ArrayList<ShopClass>();
    /**
     * Backing list of the right adapter. It is cleared and refilled in place, so the adapter keeps
     * the same list reference across parent changes.
     */
    private List<ShopClass> childClasses = new ArrayList<ShopClass>();
    /**
     * Child rows keyed by parent index 0..n-1, so a position below children.size() always has an
     * entry.
     */
    private SparseArray<LinkedList<ShopClass>> children = new SparseArray<LinkedList<ShopClass>>();
    private ListView parentView;
    private ListView childView;
    private ShopService shopService;
    private Context context;
    private OnSelectListener onSelectListener;
    private ShopTypeAdapter parentAdapter;
    private ShopTypeAdapter childAdapter;
    public int parentPosition;// 一级分类位置
    public int childPosition;// 二级分类位置
    public String showName;

    /**
     * Loads categories off the UI thread, then builds the view on the UI thread in onPostExecute.
     */
    class TypeTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // A null service result is turned into an empty map, so onPostExecute always gets a
            // map.
            Map<String, Object> map = shopService.queryShopType();
            if (map == null) {
                map = new HashMap<String, Object>();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // Only errCode 1 builds the view; any other code leaves the view empty.
            if ((Integer) result.get("errCode") == 1) {
                @SuppressWarnings("unchecked")
                List<ShopClass> classes = (List<ShopClass>) result.get("classes");
                init(context, classes);
            }
        }

    }

    /**
     * Layout-inflation constructor. It starts no TypeTask, so init never runs from here.
     */
    public ViewShopType(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ViewShopType(Context context) {
        super(context);
    }

    public ViewShopType(Context context, ShopService shopService) {
        super(context);
        this.context = context;
        this.shopService = shopService;
        new TypeTask().execute();
    }

    /**
     * Runs once per successful load and inflates view_region into this layout.
     */
    private void init(Context context, List<ShopClass> classes) {
        setTag(0);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_region, this, true);

        parentView = (ListView) findViewById(R.id.listView);
        childView = (ListView) findViewById(R.id.listView2);
        setBackgroundColor(context.getResources().getColor(R.color.white));

        // 最顶层的类型
        parentClasses.add(new ShopClass(0L, "全部分类"));
        // getAllClasses appends to this same field and returns it, so the "全部分类" row added above
        // stays at index 0.
        parentClasses = getAllClasses(classes);
        for (int i = 0; i < parentClasses.size(); i++) {
            LinkedList<ShopClass> child = new LinkedList<ShopClass>();
            ShopClass shopClass = parentClasses.get(i);
            List<ShopSubClass> subClasses = shopClass.getSubClasses();
            // A parent with no children, including the "全部分类" row, may have null subClasses; an
            // empty list gives it an empty child entry.
            if (subClasses == null) {
                subClasses = new ArrayList<ShopSubClass>();
            }
            for (int j = 0; j < subClasses.size(); j++) {
                child.add(subClasses.get(j));
            }
            children.put(i, child);
        }

        // 左区域
        parentAdapter = new ShopTypeAdapter(context, parentClasses, R.layout.shop_type_left);
        parentAdapter.setSelectedPositionNoNotify(parentPosition);
        parentView.setAdapter(parentAdapter);
        parentAdapter.setOnItemClickListener(new ShopTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ShopClass shopClass = parentAdapter.getItem(position);
                // c_id 0 is the "全部分类" row. It reports straight to the listener and empties the
                // right column, because it has no children.
                if (shopClass.getC_id() == 0) {
                    onSelectListener.getValue(shopClass.getC_id(), shopClass.getClass_name());
                    childClasses.clear();
                    childAdapter.notifyDataSetChanged();
                } else {
                    if (position < children.size()) {
                        childClasses.clear();
                        childClasses.addAll(children.get(position));
                        childAdapter.notifyDataSetChanged();
                        childView.setSelection(0);
                    }
                }
            }
        });

        // 右区域
        if (parentPosition < children.size()) {
            childClasses.addAll(children.get(parentPosition));
        }
        childAdapter = new ShopTypeAdapter(context, childClasses, R.layout.shop_type_right);
        childAdapter.setSelectedPositionNoNotify(childPosition);
        childView.setAdapter(childAdapter);
        childAdapter.setOnItemClickListener(new ShopTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ShopClass shopClass = childClasses.get(position);
                showName = shopClass.getClass_name();
                if (onSelectListener != null) {
                    onSelectListener.getValue(shopClass.getC_id(), showName);
                }
            }
        });
        // Takes the initial display name from the remembered child row when that index is in
        // range.
        if (childPosition < childClasses.size()) {
            showName = childClasses.get(childPosition).getClass_name();
        }
        // "不限" is removed from the display name, so a row named "美食不限" shows as "美食".
        if (showName != null && showName.contains("不限")) {
            showName = showName.replace("不限", "");
        }

        setDefaultSelect();
    }

    /**
     * Scrolls both lists to the remembered positions. It only sets the scroll position and does
     * not change adapter highlighting.
     */
    public void setDefaultSelect() {
        parentView.setSelection(parentPosition);
        childView.setSelection(childPosition);
    }

    /**
     * Falls back to "全部分类" while no child has been chosen or the name became empty after "不限" was
     * removed.
     */
    public String getShowName() {
        return TextUtils.isEmpty(showName) ? "全部分类" : showName;
    }

    /**
     * 选中回调
     *
     * @param onSelectListener
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void getValue(long id, String showText);
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    /**
     * Splits the flat list by parent_id. Rows with parent_id 0 become parents, and every other row
     * is copied into a ShopSubClass. Each parent's list begins with a copy of the parent itself,
     * so that first row stands for the whole category. For example, parent 5 with children x and y
     * (parent_id 5) gives [5, x, y]. setSubClasses is only called when at least one child matches,
     * so a childless parent keeps its existing subClasses. Each call appends to parentClasses, and
     * the method returns that field.
     */
    public List<ShopClass> getAllClasses(List<ShopClass> classes) {
        List<ShopClass> parent = new ArrayList<ShopClass>();// 父分类
        List<ShopSubClass> child = new ArrayList<ShopSubClass>();// 子分类

        for (int i = 0; i < classes.size(); i++) {
            ShopClass shopClass = classes.get(i);
            if (shopClass.getParent_id() == 0) {// 父分类
                parent.add(shopClass);
            } else {// 子分类
                ShopSubClass subClass = new ShopSubClass();
                subClass.setC_id(shopClass.getC_id());
                subClass.setClass_name(shopClass.getClass_name());
                subClass.setParent_id(shopClass.getParent_id());
                child.add(subClass);
            }
        }
        for (ShopClass shopClass : parent) {
            // 将父类第一个设置为自己
            List<ShopSubClass> subClasses = new ArrayList<ShopSubClass>();
            ShopSubClass subClass = new ShopSubClass(shopClass.getC_id(), shopClass.getClass_name());
            subClasses.add(subClass);

            long parentId = shopClass.getC_id();
            for (ShopSubClass sub : child) {
                if (parentId == sub.getParent_id()) {
                    subClasses.add(sub);
                    shopClass.setSubClasses(subClasses);
                }
            }
            parentClasses.add(shopClass);
        }
        return parentClasses;
    }

    /**
     * Restores a selection from display names, for example after reopening. Both names must be
     * non-null or nothing changes.
     */
    public void updateShowName(String currentParentClass, String currentChildClass) {
        if (null == currentParentClass || null == currentChildClass) {
            return;
        }

        // Finds the parent by exact name, highlights it, and refills the right column with its
        // children. If no name matches, the child search below runs over the current right column.
        for (int i = 0; i < parentClasses.size(); i++) {
            if (currentParentClass.equals(parentClasses.get(i).getClass_name())) {
                parentAdapter.setSelectedPosition(i);
                childClasses.clear();
                if (i < children.size()) {
                    childClasses.addAll(children.get(i));
                }
                childAdapter.notifyDataSetChanged();
                parentPosition = i;
                break;
            }
        }

        for (int j = 0; j < childClasses.size(); j++) {
            // Child names are compared after "不限" is removed, against the trimmed target. This
            // matches how showName was stripped in init.
            if (childClasses.get(j).getClass_name().replace("不限", "").equals(currentChildClass.trim())) {
                childAdapter.setSelectedPosition(j);
                childPosition = j;
                break;
            }
        }
        setDefaultSelect();
    }
}
