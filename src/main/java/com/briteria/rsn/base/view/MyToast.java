/*
 * Shows short custom toasts by inflating a text layout, putting a string or string resource into
 * its text view, and handing that view to one shared toast. The getToast variants set up and
 * return the toast for the caller to show, while toastString and toastStringId show it at once
 * with the short duration.
 */
package com.briteria.rsn.base.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.rsn.R;

public class MyToast extends Toast {
	/**
	 * Created from the first context passed in and kept for all later calls; later contexts are
	 * used only to inflate layouts.
	 */
	private static MyToast instance = null;

	private MyToast(Context context)
	{
		super(context);
	}
	
	// A single toast instance is reused so a new message replaces the previous one
	private static MyToast getInstance(Context context) 
	{
		if (instance == null)
		{
			instance = new MyToast(context);
		}
		return instance;
	}

	//Toast下面一个是String一个是id
	public static MyToast getToast(Context context, int id, int time) 
	{
		View layout = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.toast_text_widget, null);
		TextView text = (TextView) layout.findViewById(R.id.toasttext);
		// An int goes to setText(int), so id must be a string resource id, not a number to
		// display.
		text.setText(id);

		return setShowTime(context, layout, Gravity.CENTER, time);
	}
	
	// The gravity argument is not applied
	public static MyToast setShowTime(Context context,View view, int gravity, int time){
		
		MyToast toast = getInstance(context);
		toast.setView(view);
		// The time value goes straight to setDuration, for example Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		toast.setDuration(time);
		return toast;
	}

	public static MyToast getToast(Context context, String message, int time) 
	{
		View layout = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.toast_text_widget, null);
		TextView text = (TextView) layout.findViewById(R.id.toasttext);
		text.setText(message);
		return setShowTime(context, layout, Gravity.CENTER, time);
	}

	//显示Toast下面一个是String类型的另一个是ID的类型
	public static void toastStringId(Context context, int id)
	{
		View layout = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.toast_text_widget, null);
		TextView text = (TextView) layout.findViewById(R.id.toasttext);
		text.setText(id);
		showToast(context, layout, Gravity.CENTER);
	}

	//显示Toast下面一个是View类型的另一个是String的类型
	public static void showToast(Context context, View view,int gravity) 
	{	
		MyToast toast = getInstance(context);
		// Because the toast is shared, this replaces the view on any toast a caller earlier got
		// from getToast, so showing that toast later displays this message instead.
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void toastString(Context context, String message)
	{
		View layout = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.toast_text_widget, null);
		TextView text = (TextView) layout.findViewById(R.id.toasttext);
		text.setText(message);
		showToast(context, layout, Gravity.CENTER);
	}
}
