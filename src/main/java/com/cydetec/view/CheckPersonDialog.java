/*
 * Shows a dialog built from dialog_bind_phone with an optional message and two tappable areas, and
 * reports which one was tapped through OnCloseListener. Text and styling are applied in onCreate,
 * so setMsg must be called before the dialog is first shown. A layout value other than -1 switches
 * on a translucent look with white text.
 */
package com.cydetec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torneza.ljabc.R;

/**
 * 自定义dialog
 */
public class CheckPersonDialog extends Dialog implements View.OnClickListener{

	private Context mContext;
	private Button mBtn;
	private View mBindArea;
	/**
	 * This value is only compared with -1 to decide whether drawView runs; the content view is
	 * always dialog_bind_phone.
	 */
	private int layout=-1;
	/**
	 * An empty string keeps the text the layout already has.
	 */
	private String msg="";
	private OnCloseListener listener;

	public CheckPersonDialog(Context context){
		super(context);
		mContext=context;
	}
	public CheckPersonDialog(Context context, int themeResId){
		super(context, themeResId);
		mContext=context;
	}
	public CheckPersonDialog(Context context, int themeResId, OnCloseListener listener){
		super(context, themeResId);
		mContext=context;
		this.listener=listener;
	}
	public CheckPersonDialog(Context context, int themeResId, OnCloseListener listener,int layout){
		super(context, themeResId);
		mContext=context;
		this.listener=listener;
		this.layout=layout;
	}
	public void setMsg(String msg){
		this.msg=msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_bind_phone);
		// initView must run before initCtrl, because initCtrl attaches listeners to the views that
		// initView looks up.
		initView();
		initCtrl();
		if (layout!=-1) {
			drawView();
		}
	}

	private void drawView(){
		// Makes the whole main container 70% opaque, then swaps the backgrounds and the message
		// color for the alternate look.
		findViewById(R.id.ll_main).setAlpha(0.7f);
		findViewById(R.id.rl_lj).setBackgroundResource(R.drawable.dialog_bind_videosystembottom);
		findViewById(R.id.ll_head_view).setBackgroundResource(R.drawable.dialog_bind_video_system);
		((TextView)findViewById(R.id.tv_msg)).setTextColor(ContextCompat.getColor(mContext,R.color.white));
	}

	private void initCtrl(){
		mBindArea.setOnClickListener(this);
		mBtn.setOnClickListener(this);
	}

	private void initView(){
		mBindArea=findViewById(R.id.rl_lj);
		mBtn=(Button)findViewById(R.id.btn_sure);
		if (!"".equals(msg)) {
			((TextView)findViewById(R.id.tv_msg)).setText(msg);
		}
	}

	public interface OnCloseListener{
		/**
		 * The dialog itself is passed in so the handler can dismiss it.
		 */
		public void onClick(Dialog dialog, boolean confirm);
	}

	@Override
	public void onClick(View v){
		// Confirm reports true and tapping the rl_lj area reports false. Dismissing is left to the
		// listener; without one (the constructors that take none) a tap only dismisses the dialog.
		if (listener==null) {
			dismiss();
			return;
		}
		switch(v.getId()){
			case R.id.btn_sure:
				listener.onClick(this, true);
				break;
			case R.id.rl_lj:
				listener.onClick(this, false);
				break;
		}
	}

}
