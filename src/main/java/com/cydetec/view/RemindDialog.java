/*
 * Shows the dialog_remind layout with a title, a message and cancel and confirm buttons. The
 * constructors and the chained setters only store strings, a flag, the listener and a layout
 * marker. onCreate then finds the views in initView, copies the stored values in initData, and
 * shrinks the dialog when a layout marker was given. Button taps reach onClick, which passes true
 * to the OnCloseListener for confirm and false for cancel.
 */
package com.cydetec.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneza.ljabc.R;
import com.cydetec.utils.DisplayUtil;

/**
 * Confirm dialog whose two buttons both report to OnCloseListener. It never dismisses itself, so
 * the listener decides; without a listener either button dismisses it. Fields are read once in onCreate, on first show, so setters called after
 * that do not change the views.
 */
public class RemindDialog extends Dialog implements
		android.view.View.OnClickListener {
	
	private Context mContext;
	private String mCancel;
	private String mSure;
	private String mTitle;
	private String mMsg;
	private TextView mTVMsg;
	private TextView mTVCancel;
	private TextView mTVSure;
	/**
	 * When false, initData hides the rl_cancel container.
	 */
	private boolean hasCancel = true;
	private OnCloseListener listener;
	private TextView mTVTitle;
	/**
	 * -1 means not given. Any other value, which only the five-argument constructor can set, turns
	 * on the compact sizing in onCreate and is not used otherwise.
	 */
	private int layout = -1;

	public RemindDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	public RemindDialog(Context context, int theme,String content) {
		super(context, theme);
		mContext = context;
		mMsg = content;
	}
	
	public RemindDialog(Context context, int theme,String content,OnCloseListener listener) {
		super(context, theme);
		mContext = context;
		mMsg = content;
		this.listener = listener;
	}

	public RemindDialog(Context context, int theme,String content,OnCloseListener listener,int layout) {
		super(context, theme);
		mContext = context;
		mMsg = content;
		this.listener = listener;
		this.layout = layout;
	}

	protected RemindDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}
	
	public String getmTitle() {
		return mTitle;
	}
	
	public RemindDialog setmTitle(String mTitle) {
		this.mTitle = mTitle;
		return this;
	}

	
	public String getmMsg() {
		return mMsg;
	}
	

	public RemindDialog setmMsg(String mMsg) {
		this.mMsg = mMsg;
		return this;
	}
	
	public boolean isHasCancel() {
		return hasCancel;
	}

	public RemindDialog setHasCancel(boolean hasCancel) {
		this.hasCancel = hasCancel;
		return this;
	}

	public String getmCancel() {
		return mCancel;
	}

	public RemindDialog setmCancel(String mCancel) {
		this.mCancel = mCancel;
		return this;
	}

	public String getmSure() {
		return mSure;
	}

	public RemindDialog setmSure(String mSure) {
		this.mSure = mSure;
		return this;
	}

	/**
	 * Returns null until the dialog has been shown once.
	 */
	public TextView getmTVMsg() {
		return mTVMsg;
	}

	/**
	 * A TextView set here before the first show is replaced when initView looks up tv_msg.
	 */
	public RemindDialog setmTVMsg(TextView mTVMsg) {
		this.mTVMsg = mTVMsg;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remind);
		// Taps outside the window do not cancel it.
		setCanceledOnTouchOutside(false);
		// initView must come before initData and the sizing block, because both use the views it
		// finds.
		initView();
		initData();
		// Compact mode fixes the dialog box at 137dp tall and the message area at 50dp, converted
		// to pixels for the current density.
		if(layout != -1){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) findViewById(R.id.rl_dialog).getLayoutParams();
			lp.height = DisplayUtil.dip2px(mContext, 137.0F);
			findViewById(R.id.rl_dialog).setLayoutParams(lp);
			RelativeLayout.LayoutParams msgLp  = (RelativeLayout.LayoutParams) mTVMsg.getLayoutParams();
			msgLp.height  = DisplayUtil.dip2px(mContext, 50.0F);
			mTVMsg.setLayoutParams(msgLp);
		}
	}

	/**
	 * Empty or null strings keep the layout's own text. The cancel label is the exception: it
	 * falls back to a fixed default.
	 */
	private void initData() {
		if (!TextUtils.isEmpty(mCancel)) {
			mTVCancel.setText(mCancel);
		}else{
			mTVCancel.setText("取消");
		}
		if (!TextUtils.isEmpty(mMsg)) {
			mTVMsg.setText(mMsg);
		}
		if (!TextUtils.isEmpty(mSure)) {
			mTVSure.setText(mSure);
		}
		if (!TextUtils.isEmpty(mTitle)) {
			mTVTitle.setText(mTitle);
		}
		if(!hasCancel){
			findViewById(R.id.rl_cancel).setVisibility(View.GONE);
		}
	}

	private void initView() {
		mTVCancel = (TextView) findViewById(R.id.tv_cancel);
		mTVSure = (TextView) findViewById(R.id.tv_sure);
		mTVMsg = (TextView) findViewById(R.id.tv_msg);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		// Both buttons send their taps to this dialog's onClick, which tells them apart by view
		// id.
		mTVCancel.setOnClickListener(this);
		mTVSure.setOnClickListener(this);
	}
	
	public interface OnCloseListener{
		public void onClick(Dialog dialog,boolean confirm);
	}

	@Override
	public void onClick(View v) {
		// Without a listener (the constructors that take none) a tap only dismisses the dialog.
		if (listener == null) {
			dismiss();
			return;
		}
		// Clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.tv_cancel:
			listener.onClick(this, false);
			break;
		case R.id.tv_sure:
			listener.onClick(this, true);
			break;
		default:
			break;
		}
	}

}
