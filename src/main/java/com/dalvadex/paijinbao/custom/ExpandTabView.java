/*
 * A horizontal bar of toggle buttons, one per category, that drops a shared PopupWindow below
 * itself to show the panel of the checked button. setValue must run after construction to build
 * the buttons and wrap each panel in a RelativeLayout. A toggle click records selectPosition and
 * calls startAnimation, which shows, closes or switches the popup, and onDismiss completes a
 * switch by reopening the popup on the new panel. Panels that implement ViewBaseAction are told
 * when they are shown and hidden, and onPressBack lets the host close the popup on the back key.
 */
package com.dalvadex.paijinbao.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.common.ViewBaseAction;
import com.dalvadex.paijinbao.model.ShopClass;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部横条菜单
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	/**
	 * Set by init; setValue builds nothing while it is null.
	 */
	private Context context;
	// 弹出窗，也就是弹出那个列表框
	private PopupWindow popupWindow;
	//屏幕的宽度
	private int displayWidth;
	//屏幕的高度
	private int displayHeight;
	/**
	 * The toggle clicked most recently. A click on another toggle unchecks this one, so at most
	 * one toggle stays checked.
	 */
	private ToggleButton selectedButton;
	//该类样式最小
	private final int SMALL = 0;
	//弹出窗中各个视图的容器
	private List<RelativeLayout> layouts =new ArrayList<RelativeLayout>();
	//顶部按钮
    private List<ToggleButton> buttons=new ArrayList<ToggleButton>();
	//被选中的视图下标
	private int selectPosition;

    /**
     * Notified with the tapped position only when a click leaves its toggle checked.
     */
    private OnButtonClickListener onButtonClickListener;

	public void setOnButtonClickListener(OnButtonClickListener listener){
        onButtonClickListener = listener;
	}
	/**
	 * 回调接口
	 *
	 */
	public interface OnButtonClickListener {
	/**
	 *
	 * @param selectPosition
	 */
	public void onClick( int selectPosition);
	}

	public ExpandTabView(Context context) {
		super(context);
		init(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 根据选择的位置设置tabItem显示的值
	 *
	 * @param name
	 * @param position
	 */
	public void setTitle(String name, int position) {
		// Positions past the last created button are ignored.
		if (position < buttons.size()) {
			buttons.get(position).setText(name);
		}
	}

	/**
	 * 获取选中值
	 *
	 * @param position
	 * @return
	 */
	public String getTitle(int position) {
		// Returns an empty string for an unknown position or for a button with no text.
		if ((position < buttons.size()) && (buttons.get(position).getText() != null)) {
			return buttons.get(position).getText().toString();
		}
		return "";
	}

	/**
	 * 初始化控件布局
	 *
	 * @param list
	 *            各按钮对应的分类
	 * @param views
	 *            要显示的布局效果
	 */
    public void setValue( List  list, List<View> views) {
        // Each index i pairs views[i] with list[i], which must be a ShopClass, so the list needs
        // at least as many items as views.
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < views.size(); i++) {
                RelativeLayout r = new RelativeLayout(context);
                int maxHeight = 282;
                // 标签为2的视图使用较矮的高度
                if (UtilString.obj2Int(views.get(i).getTag()) == 2) {
                    maxHeight = 121;
                }
                maxHeight = Tools.dp2px(context, maxHeight);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, maxHeight);
                // 设置VIEW的布局，宽高
                r.addView(views.get(i), params);
                layouts.add(r);
                r.setTag(0);

                ToggleButton toggleButton = (ToggleButton) inflater.inflate(R.layout.toggle_button, this, false);
                addView(toggleButton);

                // 按钮之间的间隔线
                View v = new TextView(context);
                v.setBackgroundResource(R.drawable.filter_line);
                // A 1-pixel-wide divider goes only between neighbouring buttons, so three panels
                // get two dividers.
                if(i<views.size()-1){
                	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1,LayoutParams.MATCH_PARENT);
                    addView(v,lp);
                }

                buttons.add(toggleButton);
                // The tag holds the button's index, which is read back as selectPosition on click.
                toggleButton.setTag(i);



                ShopClass shopClass = (ShopClass) list.get(i);
                toggleButton.setText(shopClass.getClass_name());
                toggleButton.setTextColor(context.getResources().getColor(R.color.deep_gray));

                // The wrapper fills the popup beyond the panel, so a tap outside the panel closes
                // the popup the same way the back key does.
                r.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPressBack();
                    }
                });
                r.setBackgroundResource(R.drawable.bt_bg);

                toggleButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToggleButton tButton= (ToggleButton) v;
                        // By the time this runs, the ToggleButton has already flipped its own
                        // checked state; a previously selected different toggle is unchecked here.
                        if (selectedButton != null&& selectedButton!=tButton) {
                            selectedButton.setChecked(false);
                        }
                        selectedButton = tButton;
                        selectPosition= (Integer) selectedButton.getTag();
                        startAnimation();
                        if(onButtonClickListener!=null&&tButton.isChecked()){
                            onButtonClickListener.onClick(selectPosition);
                        }

                    }
                });
            }
        }
    }
	/**
	 * 显示的View是否拦截了BACK按键事件.
	 *
	 * @return true:拦截 ; false:不拦截
	 */
	public boolean onPressBack() {
		// Returns true only when it closed a visible popup, so the caller can consume the back
		// event.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			hideView();
			if (selectedButton != null) {
				selectedButton.setChecked(false);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 隐藏对应View
	 */
	private void hideView(){
		View tView=layouts.get(selectPosition).getChildAt(0);
		if(tView instanceof ViewBaseAction){
			ViewBaseAction f=(ViewBaseAction)tView;
			f.hide();
		}

	}

	/**
	 * 点击tab标签页显示的View
	 *
	 */
	private void startAnimation() {
		// The popup is created once, at full display size, on the first click. Later clicks reuse
		// it, and showPopup swaps its content.
		if(popupWindow==null){
			popupWindow = new PopupWindow(layouts.get(selectPosition), displayWidth,displayHeight);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
		}

		if (selectedButton.isChecked()) {
			if(!popupWindow.isShowing()){
				showPopup(selectPosition);
			}else{
				// A checked tab clicked while the popup is open means a switch. The popup is
				// dismissed with this class as listener, and onDismiss reopens it on the new
				// panel.
				popupWindow.setOnDismissListener(this);
				popupWindow.dismiss();
                hideView();
			}
		} else {
			// Unchecking the open tab only closes the popup.
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
                hideView();
			}
		}
	}

	/**
	 * 显示popupWindow窗口
	 * @param selectPosition
	 */
	private void showPopup(int selectPosition){
		View tView=layouts.get(this.selectPosition).getChildAt(0);
		if(tView instanceof ViewBaseAction){
			ViewBaseAction f=(ViewBaseAction)tView;
			f.show();
		}
		// Content is replaced only when the selected panel differs from the one already shown.
		if (popupWindow.getContentView() != layouts.get(selectPosition)) {
            popupWindow.setContentView(layouts.get(selectPosition));
        }
		// The popup is anchored directly below this bar with no offset.
		popupWindow.showAsDropDown(this, 0, 0);
	}

	private void init(Context context) {
		this.context = context;
		// The context must be an Activity. The display size is read once here and later used as
		// the popup size.
		displayWidth =((Activity)this.context).getWindowManager().getDefaultDisplay().getWidth();

		displayHeight =((Activity)this.context).getWindowManager().getDefaultDisplay().getHeight();
		//设置
    	this.setOrientation(LinearLayout.HORIZONTAL);
	}
	
	@Override
	public void onDismiss() {
		// Runs only after a tab switch, because the listener is set just before that dismiss.
		// Clearing it afterwards stops ordinary dismissals from reopening the popup.
		showPopup(selectPosition);
		popupWindow.setOnDismissListener(null);
	}

}
