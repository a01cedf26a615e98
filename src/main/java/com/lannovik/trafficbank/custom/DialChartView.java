/*
 * Draws a dial gauge by handing everything to a DialChart that initView builds with a pointer
 * drawable. Construction fills five percentage labels and three coloured partitions, then
 * chartRender passes the tick steps, labels, partitions and stored angle to the chart, and render
 * draws the chart on the canvas. onSizeChanged gives the chart the new size, and onMeasure makes
 * the height half the width plus a pointer offset. setAngle only stores the value, so chartRender
 * must run afterwards for the chart to receive a new angle.
 */
package com.lannovik.trafficbank.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;

import com.lannovik.trafficbank.R;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.view.GraphicalView;

public class DialChartView extends GraphicalView{
	
	private String TAG = "GaugeChart01View";
	private DialChart chart; 
	private List<String> mLabels = new ArrayList<String>();
	private List<Pair> mPartitionSet = new ArrayList<Pair>();
	private float mAngle = 0;
	/**
	 * Offset in dp, converted to pixels both for the chart constructor and in onMeasure, so the
	 * chart and the measured height use the same extra space.
	 */
	private final int POINTER_SHORT_DISTANCE = 12;
	
	public DialChartView(Context context) {
		super(context);
		initView();
	}

	public DialChartView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView();
	}

	public DialChartView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Order matters: the chart must exist before the lists are pushed into it, and labels and
	 * partitions must be filled before chartRender hands them over.
	 */
	private void initView(){
	    Drawable  pointer = getContext().getResources().getDrawable(R.drawable.pointer);		
		chart = new DialChart(getContext(), pointer,
				(int)ScreenUtils.dpToPx(getContext(), POINTER_SHORT_DISTANCE));		
		chartLabels();
		chartDataSet();
		chartRender();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the chart's drawing range equal to the view's size after every layout change.
		chart.setChartRange(w, h);			
	}
	
	public void setAngle(float currentAngle) {
		mAngle = currentAngle;
	}
	
	public void chartRender() 
	{
		// Any exception is logged and swallowed, so a failing setter leaves the setters after it
		// unapplied for this pass.
		try 
		{			
			//设置外圆信息		
			chart.setTickSteps(20);
			//轴标签
			chart.setCategories(mLabels);
			//设置扇区信息
			chart.setPartition(mPartitionSet);
			//设置指针角度
			chart.setCurrentAngle(mAngle);
		} catch (Exception e) 
		{
			Log.e(TAG, e.toString());
		}
	}

	private void chartDataSet() 
	{		
		// The partition sizes are 81, 54 and 45, which add up to 180; they are paired with red,
		// orange and green in that order.
		int AngleOne = 9 * 9;
		int AngleTwo = 9 * 6;
		int AngleThree = 9 * 5;
		
		mPartitionSet.add(new Pair<Float, Integer>((float) AngleOne, Color.rgb(224, 62, 54)));
		mPartitionSet.add(new Pair<Float, Integer>((float) AngleTwo, Color.rgb(247, 156, 27)));	
		mPartitionSet.add(new Pair<Float, Integer>((float) AngleThree, Color.rgb(73, 172, 72)));

	}

	private void chartLabels() 
	{
		mLabels.add("0%");
		mLabels.add("25%");
		mLabels.add("50%");
		mLabels.add("75%");
		mLabels.add("100%");
	}

	@Override
	public void render(Canvas canvas) 
	{
		try 
		{
			// Drawing errors are logged rather than thrown out of the view's draw pass.
			chart.render(canvas);	
		} catch (Exception e) 
		{								
			Log.e(TAG, e.toString());
		}
   }
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int width = MeasureSpec.getSize(widthMeasureSpec);
        
        // For example, a 600px width at density 2 gives 300 + 24 = 324px, which resolveSize then
        // fits to the parent's height constraint.
        int height = width / 2 + 
        		(int)ScreenUtils.dpToPx(getContext(), POINTER_SHORT_DISTANCE);
        
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }
}
