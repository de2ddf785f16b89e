/*
 * A counter widget with minus and plus buttons around a number, kept between MIN_NUM and MAX_NUM
 * (1 and 100 by default). Both buttons and both limit setters route through setNum, which clamps
 * the value, updates the text and notifies the OnNumChangeListener.
 */
package com.dalvadex.paijinbao.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;

public class NumCountorView extends RelativeLayout{

	private TextView numView;
	private Button minusButton;
	private Button plusButton;

    private int MIN_NUM =1;
    private int MAX_NUM =100;

	private int num = 1;
	private OnNumChangeListener listener;
	
	public NumCountorView(Context context) {
		this(context, null);
	}

	public NumCountorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumCountorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		View numCountorView = inflater.inflate(R.layout.numcountorview_layout, this);
		numView = (TextView)numCountorView.findViewById(R.id.numView);
		minusButton = (Button)numCountorView.findViewById(R.id.minButton);
		plusButton = (Button)numCountorView.findViewById(R.id.plusButton);
		
		minusButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setNum(num - 1);
			}
		});
		
		plusButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setNum(num + 1);
			}
		});
		// Shows the starting value of 1; no listener is registered yet, so nothing is notified.
		setNum(num);
	}
	/**
	 * Resets the count through setNum with the new minimum; with MAX_NUM below it, e.g. a minimum
	 * of 200 and a maximum of 100, the count clamps to 100.
	 */
	public void setMinNum(int value){
		MIN_NUM = value;
        setNum(MIN_NUM);
	}
	public void setMaxNum(int value){
		// A maximum below the minimum is raised to the minimum and the count is set to it.
		// Otherwise the count changes only if it now exceeds the maximum, e.g. a count of 50 with
		// setMaxNum(20) becomes 20.
		if(value<MIN_NUM){
            MAX_NUM = MIN_NUM;
            setNum(MAX_NUM);
        }else{
            MAX_NUM = value;
            if(num>MAX_NUM){
                setNum(MAX_NUM);
            }
        }
	}


	public void setNum(int num){
		// Out-of-range input is clamped: with limits 1 to 100, setNum(0) gives 1 and setNum(150)
		// gives 100. The listener fires on every call, even when the value does not change, such
		// as pressing minus at the minimum.
		if(MIN_NUM>num||num>MAX_NUM){
			if(num<MIN_NUM){
				this.num = MIN_NUM;
				numView.setText(String.valueOf(this.num));
				if(listener!=null){
					listener.onChange(this.num);
				}
			}else if(num>MAX_NUM){
				this.num = MAX_NUM;
				numView.setText(String.valueOf(this.num));
				if(listener!=null){
					listener.onChange(this.num);
				}
			}
		}else{
			this.num = num;
			numView.setText(String.valueOf(this.num));
			if(listener!=null){
				listener.onChange(this.num);
			}
			
		}
	}
	
	public int getNum(){
		return this.num;
	}
	
	public void setOnNumChangeListener(OnNumChangeListener listener){
		this.listener = listener;
	}
	
	public interface OnNumChangeListener{
		public abstract void onChange(int value);
	}
}
