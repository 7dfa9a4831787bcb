/*
 * Plays a live webcast on one screen. It requests the course's join data from a server, and when
 * mHandler receives message 1 it builds the InitParam, joins through Player, fills a three-page
 * ViewPager with chat, detail and document fragments, and logs the entry. Player callbacks for
 * joining, leaving, errors and audience size become messages on the same handler, which shows
 * toasts, hints or a closing dialog. A network observer, registered on the first resume, turns
 * playback off on mobile data and back on over Wi-Fi. The fields isStop and hasNet let the click,
 * lifecycle and network paths know whether the viewer paused or the network dropped.
 */
package com.cydetec.showview;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.view.GSVideoView;
import com.torneza.ljabc.R;
import com.cydetec.netStateLib.NetChangeObserver;
import com.cydetec.netStateLib.NetStateReceiver;
import com.cydetec.netStateLib.NetUtils;
import com.cydetec.showview.adapter.VideoPagerAdapter;
import com.cydetec.showview.callback.DetailCallBack;
import com.cydetec.showview.callback.LogSendCallBack;
import com.cydetec.showview.fragment.ChatFragment;
import com.cydetec.showview.fragment.DetailFragment;
import com.cydetec.showview.fragment.DocFragment;
import com.cydetec.utils.HttpUtil;
import com.cydetec.utils.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles its own clicks: the buttons, the video view and clickable hints all reach onClick and
 * are told apart by view id.
 */
public class TVShowActivity extends FragmentActivity implements OnClickListener{

	/**
	 * Full display size in pixels, stored once in setView; every video, button and text size below
	 * is computed from these two values.
	 */
	public static int width ;
	public static int hight;
	private Player player;
	private GSVideoView videoView;
	private InitParam initParam;
	private ImageView stop_play_bottom,screen_change_land;
	private RelativeLayout.LayoutParams layoutParams;
	private TextView person_number,addView;
	private View persion_number_group,navigation;
	private ViewGroup group_btn_show;
	private RadioButton chat_btn;
	private RadioButton contents_btn,detail_btn;
	private ViewPager viewPager;
	private VideoPagerAdapter pageradapter;
	private ArrayList<Fragment> fragments;
	private ProgressBar progressBar;
	/**
	 * True while the stop and orientation buttons are visible; it starts true, so the first tap on
	 * the video hides them.
	 */
	private boolean click_show_btn = true;
	/**
	 * True while the viewer has paused with the stop button; onRestart and the Wi-Fi branch of
	 * onNetworkConnected both leave playback off while it is set.
	 */
	private boolean isStop = false;
	private int LAND = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	private int PORT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	public String sessionId ,liveId,livePassword,courseId;
	protected String uId,kValue;
	/**
	 * Width over height, e.g. 1080/1920 = 0.5625; only the detail tab height uses it.
	 */
	private float widthHeightRate;
	private ImageView back_up;
	/**
	 * Holds only the mobile-data dialog, which is built once and reshown on later mobile
	 * connections; backDialog dismisses it but never stores its own dialog.
	 */
	private AlertDialog alert;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case -1:
				backDialog("数据错误，请重新进入");
				break;
			case 1:
				kValue =msg.getData().getString("kValue");
				liveId =msg.getData().getString("liveId");
				livePassword =msg.getData().getString("livePassword");
				uId =msg.getData().getString("uid");
				// Order matters: paramsSet builds initParam and starts joining, which also lets
				// showMobileDataDialog appear from now on; initFragment then reads the detail data
				// from this same message's bundle.
				paramsSet();
				initFragment(msg);
				sendIn();
				break;
			case 4:
				backDialog("直播未开始");
				break;
			case 6:
				Toast.makeText(TVShowActivity.this, "加入成功", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				addHintView("正在加入", false);
				break;
			case 8:
				addHintView("连接失败", true);
				break;
			case 153:
				person_number.setText("人气:" + msg.arg1);
				break;
			case 12:
				addHintView("人数已经满了", false);
				break;
			case 11:
				backDialog("直播未开始");
				break;
			case 14:
				backDialog("账号已在其它地方登录");
				break;
			case 144:
				backDialog("直播未开始");
				break;

			}

		}
	};


	/**
	 * Set by initRec and cleared in onDestroy; a non-null value means the observer is already
	 * registered.
	 */
	private NetChangeObserver mNetChangeObserver = null;
	/**
	 * False after a disconnect, so onNetworkConnected removes the hint only after a loss, not a
	 * hint such as the full-room one shown while connected.
	 */
	private boolean hasNet = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_show);
		getWindow().setBackgroundDrawable(null);
		// The launching intent must carry extras; getExtras returns null otherwise, and the
		// getString calls below would throw.
		Bundle bundle = getIntent().getExtras();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

//显示的精品课程确定
		sessionId = bundle.getString("sessionId");
		courseId = bundle.getString("courseId");
		getClassMessage();
		// setView must run first, because it stores width and hight and creates player, and
		// setImageView and initCtrl use all three.
		setView();
		initView();
		setImageView();
		initCtrl();
	}
	private void initRec(){
		// onResume runs again after each return to the screen: one observer, the one onDestroy removes.
		if(mNetChangeObserver != null)
			return;
		NetStateReceiver.registerNetworkStateReceiver(this);
		mNetChangeObserver = new NetChangeObserver() {
			@Override
			public void onNetConnected(NetUtils.NetType type) {
				TVShowActivity.this.onNetworkConnected(type);
			}
			@Override
			public void onNetDisConnect() {
				TVShowActivity.this.onNetworkDisConnected();
			}
		};
		NetStateReceiver.registerObserver(mNetChangeObserver);
	}
    private void onNetworkConnected(NetUtils.NetType type) { // 网络连接相关的处理
            // On any connection other than Wi-Fi, playback is turned off and the screen may sleep.
            // Passing true stops video and sound, as the stop button's paused branch shows. The
            // question about data use waits until initParam exists, i.e. until joining has begun.
            if(type != NetUtils.NetType.WIFI){
            	player.audioSet(true);
            	player.videoSet(true);
            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            	if(initParam != null)
            		showMobileDataDialog();
            }else{
            	if(alert != null && alert.isShowing())
            		alert.dismiss();
            	// Back on Wi-Fi, what the branch above paused plays again, unless the viewer paused it
            	// or the screen is stopped (onRestart plays it on return).
            	if(!isStop && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
            		player.videoSet(false);
            		player.audioSet(false);
            		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            		stop_play_bottom.setImageResource(R.drawable.stop);
            	}
            }
        // The hint is removed only if it is in the layout and the network had dropped.
        if(group_btn_show.indexOfChild(addView) != -1 && !hasNet)
            removeHintView(addView);
        // The spinner left by tapping a hint goes away once any connection is back.
        if(group_btn_show.indexOfChild(progressBar) != -1)
        	removeHintView(progressBar);
            hasNet = true;
    }
    /**
     * Shows a dialog that cannot be cancelled and whose only button closes the screen; the
     * mobile-data dialog is closed first so it is not left underneath.
     */
    private void backDialog(String msg){
    	if(alert != null && alert.isShowing())
    		alert.dismiss();
    	AlertDialog.Builder builder = new AlertDialog.Builder(TVShowActivity.this);
    	builder.setTitle("提示").setIcon(android.R.drawable.ic_dialog_info).setMessage(msg)
    	.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).create().show();
    }
    /**
     * The first call builds the question and stores it in alert; later calls only show it again if
     * it is hidden. Yes turns playback back on, and No closes the screen.
     */
    private void showMobileDataDialog(){
    	if(alert != null){
    		if(!alert.isShowing())
    			alert.show();
    	}else {
    		removeHintView(addView);
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage("是否使用流量观看")
    		       .setCancelable(false)
				   .setPositiveButton("Yes",
    		               new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		        	  player.videoSet(false);
    		        	  player.audioSet(false);
    		        	  stop_play_bottom.setImageResource(R.drawable.stop);
    		        	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		        	  dialog.dismiss();
    		           }
    		      }).setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});
    		alert = builder.create();
    		if(!alert.isShowing())
    			alert.show();
    	}

    }
    private void onNetworkDisConnected() { // 网络断开的处理逻辑
    	// This hint is clickable, and tapping it swaps it for a spinner.
    	addHintView("网络连接断开，请点击刷新", true);
    	hasNet = false;
    }
//视频返回键退出等操作
    public void onBackPressed() {
		// In landscape, back first returns to portrait instead of leaving the screen.
		if (isLandscape()) {
			switchOrientation();
		} else {
			super.onBackPressed();
		}
	}

//按钮组显示隐藏

	private void toggleControls(){
		click_show_btn = !click_show_btn;
		if(click_show_btn){
			stop_play_bottom.setVisibility(View.VISIBLE);

			screen_change_land.setVisibility(View.VISIBLE);
		}else{
			stop_play_bottom.setVisibility(View.GONE);

			screen_change_land.setVisibility(View.GONE);
		}
	}
	/**
	 * Runs last in onCreate, once player and the views exist; the video view is attached to player
	 * here, and joining comes later, in playerShow.
	 */
	private void initCtrl(){
		back_up.setOnClickListener(this);
		stop_play_bottom.setOnClickListener(this);
		videoView.setOnClickListener(this);
		player.setGSVideoView(videoView);
		screen_change_land.setOnClickListener(this);
		chat_btn.setOnClickListener(this);
		contents_btn.setOnClickListener(this);
		detail_btn.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Keeps the tab buttons in step with swipes; the indexes follow initFragment's
				// order, with 1 for detail and 2 for contents.
				switch(position){

				case 0:
					chat_btn.setChecked(true);
					break;
				case 1:
					detail_btn.setChecked(true);
					break;
				case 2:
					contents_btn.setChecked(true);
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LayoutParams layoutParams = (LayoutParams) navigation.getLayoutParams();
				// The indicator is a third of the width wide and slides one third per page, e.g.
				// width 1080, page 0, offset 0.5 gives 1080*0.5/3 = 180 px.
				layoutParams.leftMargin = (int)(width*(position+positionOffset)/3.0f);

				navigation.setLayoutParams(layoutParams);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}
	private boolean isLandscape(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
//按下横屏按钮时操作
	private void switchOrientation() {
		if(group_btn_show.indexOfChild(addView) != -1){
			// isLandscape still reports the old orientation here, so this branch places the hint
			// on the coming landscape screen, where the axes swap: a 200 px hint on 1080 by 1920
			// sits 960 - 100 = 860 px from the left.
			if (!isLandscape()) {
				((LayoutParams)addView.getLayoutParams()).leftMargin = hight/2 - addView.getWidth()/2;
				((LayoutParams)addView.getLayoutParams()).topMargin = width/2 - addView.getHeight()/2;
			}else{
				((LayoutParams)addView.getLayoutParams()).leftMargin = width/2 - addView.getWidth()/2;
				((LayoutParams)addView.getLayoutParams()).topMargin = width*width/hight/2-addView.getHeight()/2;
			}
		}
		if(group_btn_show.indexOfChild(progressBar) != -1){
			if(!isLandscape()){
				((LayoutParams)progressBar.getLayoutParams()).leftMargin = hight/2 - progressBar.getWidth()/2;
				((LayoutParams)progressBar.getLayoutParams()).topMargin = width/2 - progressBar.getHeight()/2;
			}else{
				((LayoutParams)progressBar.getLayoutParams()).leftMargin = width/2 - progressBar.getWidth()/2;
				((LayoutParams)progressBar.getLayoutParams()).topMargin = width*width/hight/2-progressBar.getHeight()/2;
			}

		}
		// Going to landscape, the video fills the screen and the back arrow hides; going back to
		// portrait restores the width by width*width/hight box from setView.
		if (!isLandscape()) {
			layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
	        layoutParams.width  = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			videoView.setLayoutParams(layoutParams);
			back_up.setVisibility(View.GONE);
			screen_change_land.setImageDrawable(getResources().getDrawable(R.drawable.suoxiao));
			setRequestedOrientation(LAND);
		}else{
			layoutParams.height = width*width/hight;
	        layoutParams.width  = width;
	        screen_change_land.setImageDrawable(getResources().getDrawable(R.drawable.quanping));
	        back_up.setVisibility(View.VISIBLE);
	        videoView.setLayoutParams(layoutParams);
	        setRequestedOrientation(PORT);
		}
	}


	/**
	 * Runs only from handler case 1, after kValue, liveId, livePassword and uId have been read
	 * from the message.
	 */
	private void paramsSet(){
		//设置数据初始值
		initParam = new InitParam();
		initParam.setDomain("webcast.example");
		initParam.setNumber(liveId);
		initParam.setK(kValue);
		initParam.setJoinPwd(MD5Util.convertMD5(livePassword));
		initParam.setServiceType(ServiceType.WEBCAST);
		// Long.parseLong throws NumberFormatException if uid is null or not a number.
		initParam.setUserId(Long.parseLong(uId));
		// Joining starts only after every field of initParam is set.
		playerShow();
	}
/**
 * 视频宽高设置
 */
	private void setView(){
		Point point = new Point();  
		// getRealSize does not subtract the system bars, so these are the panel's full dimensions.
		getWindowManager().getDefaultDisplay().getRealSize(point);
		width = point.x;
		hight = point.y;
		widthHeightRate = width*1.0f/hight;
		player = new Player();
        videoView = (GSVideoView) findViewById(R.id.gsvideoview);
        layoutParams = (LayoutParams) videoView.getLayoutParams();
        // The video box keeps the screen's own aspect turned on its side: 1080*1080/1920 = 607 px
        // high with integer division.
        layoutParams.height = width*width/hight;
        layoutParams.width = width;
        videoView.setLayoutParams(layoutParams);
        videoView.setRenderMode(GSVideoView.RenderMode.RM_FILL_XY);

	}
	/**
	 * 视频右侧按钮初始化
	 */

	private void initView(){
		person_number = (TextView) findViewById(R.id.show_person_number);
		persion_number_group = findViewById(R.id.group_person_number);
	    navigation = findViewById(R.id.navigation_view);
		group_btn_show = (ViewGroup) findViewById(R.id.group_btn_show);
		screen_change_land = (ImageView) findViewById(R.id.imageview_land_show);
		chat_btn = (RadioButton) findViewById(R.id.chat_btn);
        contents_btn = (RadioButton) findViewById(R.id.contents_btn);
        detail_btn = (RadioButton) findViewById(R.id.detail_btn);
        viewPager = (ViewPager) findViewById(R.id.viewpager_video);
		// Stays empty until initFragment runs, which is what onClick's size checks test.
		fragments = new ArrayList<Fragment>();
		stop_play_bottom = (ImageView) findViewById(R.id.bootom_stop);
		back_up = (ImageView) findViewById(R.id.back_press_put);

	}
	private void sendIn(){
		// Entry log with type 0 and courseId; onDestroy sends type 1 without courseId. Nothing is
		// sent without a sessionId.
		if(sessionId!=null&&!sessionId.equals("")){
			String url = "https://app.example/app/live/liveLog.html";
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("sessionId",sessionId);
			paramsMap.put("liveId",liveId);
			paramsMap.put("type","0");
			paramsMap.put("courseId",courseId);
			HttpUtil.getJson(url, paramsMap, new LogSendCallBack());
		}
	}
	private void setImageView(){
		LayoutParams back_paramset = (LayoutParams) back_up.getLayoutParams();
		// Each corner button is a tenth of the width, e.g. 108 px at 1080.
		back_paramset.height = width/10;
		back_paramset.width = width/10;
		back_paramset.topMargin = 12;
		back_paramset.leftMargin = 22;
		back_up.setLayoutParams(back_paramset);


		LayoutParams port_stop = (LayoutParams) stop_play_bottom.getLayoutParams();
		port_stop.height = width/10;
		port_stop.width = width/10;
		port_stop.bottomMargin = 12;
		port_stop.leftMargin = 22;
		stop_play_bottom.setLayoutParams(port_stop);

		LayoutParams change_to_land = (LayoutParams) screen_change_land.getLayoutParams();
		change_to_land.height = width/10;
		change_to_land.width = width/10;
		change_to_land.bottomMargin = 12;
		change_to_land.rightMargin = 22;
		screen_change_land.setLayoutParams(change_to_land);

		LayoutParams person_group_pa = (LayoutParams) persion_number_group.getLayoutParams();
		person_group_pa.height = width*2/25;
		person_group_pa.width = width/5;
		person_group_pa.topMargin = 12;
		person_group_pa.rightMargin = 22;
		persion_number_group.setLayoutParams(person_group_pa);

		TextView texttitle = (TextView) findViewById(R.id.show_title);
		// width*2/100 is integer arithmetic, 21 at 1080, and is then divided by scaledDensity to
		// get sp, so the text is about 2% of the width in pixels.
		texttitle.setTextSize(width*2/100/(getResources().getDisplayMetrics().scaledDensity));
		person_number.setTextSize(width*2/100/(getResources().getDisplayMetrics().scaledDensity));


		LayoutParams navigationparams = (LayoutParams) navigation.getLayoutParams();
		navigationparams.width = width/3;
		navigation.setLayoutParams(navigationparams);
		// 1080*0.5625/4 = 151 px on a 1080 by 1920 screen.
		detail_btn.setHeight((int) (width*widthHeightRate/4));

		// A fifth of the video height, e.g. 607/5 = 121 px.
		findViewById(R.id.radiogroup_change).getLayoutParams().height = width*width/hight/5;

	}

/**
 * 底部滑动界面加载
 */

	private void initFragment(Message msg){
		// This order fixes the page indexes used by onPageSelected and onClick: 0 chat, 1 detail,
		// 2 contents.
		fragments.add(ChatFragment.newInstance(liveId,sessionId));
		fragments.add(DetailFragment.newInstance(msg.getData()));
		fragments.add(DocFragment.newInstance(courseId));
		pageradapter = new VideoPagerAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(pageradapter);
		viewPager.setCurrentItem(0);
		// A limit of 2 with three pages keeps every page alive while swiping.
		viewPager.setOffscreenPageLimit(2);
	}

	protected void onResume() {
		super.onResume();
		initRec();
	}
	protected void onPause() {
		super.onPause();
	}

	private void playerShow(){
		//设置加入监听
		OnPlayListener onPlayListener = new OnPlayListener() {

				public void onVideoSize(int width, int height, boolean isPortrait) {
				}
				public void onVideoEnd() {

				}

				public void onVideoBegin() {

				}

				public void onUserUpdate(UserInfo userInfo) {

				}

				public void onUserLeave(UserInfo userInfo) {

				}

				public void onUserJoin(UserInfo userInfo) {

				}

				public void onSubject(String subject) {

				}

				// Posted to mHandler so that the label is changed in handleMessage.
				public void onRosterTotal(int total) {
					Message msg = Message.obtain();
					msg.what = 153;
					msg.arg1 = total;
					mHandler.sendMessage(msg);

				}

				public void onRollcall(int timeout) {

				}

				public void onReconnecting() {

				}

				public void onPublish(boolean isPlaying) {

				}

				public void onPublicMsg(long userId, String msg) {

				}

				public void onPageSize(int pos, int width, int height) {

				}

				public void onMicNotify(int notify) {

				}

				public void onLottery(int cmd, String info) {

				}

				public void onLiveText(String language, String text) {

				}

				public void onLeave(int reason) {
					// Reason and result codes become what values unchanged, so they share
					// mHandler's switch with 1, -1 and 153.
					mHandler.sendEmptyMessage(reason);
				}

				public void onJoin(int result) {
					mHandler.sendEmptyMessage(result);
				}

				public void onInvite(int type, boolean isOpen) {

				}

				public void onFileShareDl(int ret, String fileUrl, String fileName) {

				}

				public void onFileShare(int cmd, String fileName, String fileUrl) {

				}

				public void onErr(int errCode) {
					// Every error code becomes 144, which shows the same closing dialog as cases 4
					// and 11.
					mHandler.sendEmptyMessage(144);
				}

				public void onDocSwitch(int docType, String docName) {

				}

				public void onCaching(boolean isCaching) {

				}

				public void onAudioLevel(int level) {

				}
		};

		//加入
		player.join(getApplicationContext(), initParam, onPlayListener);
	}

	protected void onRestart(){
		super.onRestart();
		// Playback plays again on return unless the viewer paused it: then video, sound and the
		// keep-on flag all stay off.
		if(!isStop){
      		player.videoSet(false);
      		player.audioSet(false);
      		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	/**
	 * Leaving the screen turns video and sound off and lets the screen sleep, whatever isStop
	 * holds; onRestart undoes this only when isStop is false.
	 */
	protected void onStop() {
		super.onStop();
		player.videoSet(true);
		player.audioSet(true);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}
	protected void onDestroy(){
		super.onDestroy();
		// Drops queued messages so that no dialog or hint is built for a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		View mView = getWindow().peekDecorView();
		if(mView != null){
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(mView.getWindowToken(), 0);
		}
		// Leaves before releasing; the observer is then removed and the field cleared, so a later
		// initRec would register anew.
		player.leave();
		player.release(getApplicationContext());
		NetStateReceiver.removeRegisterObserver(mNetChangeObserver);
        NetStateReceiver.checkNetworkState(this);
        mNetChangeObserver = null;

		// Leave log, type 1, sent only when both the session and the live id are known.
		if(sessionId!=null&&!sessionId.equals("")&&liveId!=null&&!liveId.equals("")){
			String url = "https://app.example/app/live/liveLog.html";
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("sessionId",sessionId);
			paramsMap.put("liveId",liveId);
			paramsMap.put("type","1");
			HttpUtil.getJson(url, paramsMap, new LogSendCallBack());
		}
	}
//提示信息显示
	private View addHintView(String hint ,boolean clickble) {
		// At most one hint exists: any previous one is taken off before the new centred one is
		// added.
		if(addView != null){
			removeHintView(addView);
			addView = null;
		}
		addView = new TextView(this);
		addView.setText(hint);
		addView.setTextSize(14);
		addView.setAlpha(0.7f);
		addView.setTextColor(getResources().getColor(R.color.white));
		addView.setBackgroundResource(R.drawable.remind_background_type);
		addView.setId(R.id.add_view);
		LayoutParams tparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView.setLayoutParams(tparams);
		group_btn_show.addView(addView);
		// Only clickable hints reach onClick, where the add_view case replaces them with a
		// spinner.
		if(clickble){
			addView.setClickable(true);
			addView.setOnClickListener(this);
		}
		return addView;
	}

	private void removeHintView(View hint) {

		// Does nothing for null or for a view that is not in group_btn_show.
		if(hint != null && group_btn_show.indexOfChild(hint)!= -1){
			group_btn_show.removeView(hint);
		}

	}
	@Override
	public void onClick(View v) {
		// Every tap first hides the soft keyboard.
		View mView = getWindow().peekDecorView();
		if(mView != null){
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(mView.getWindowToken(), 0);
		}
		switch(v.getId()){
		case R.id.add_view:
			removeHintView(addView);
			createProgress();
			break;
		case R.id.gsvideoview:
			toggleControls();
			break;
		case R.id.chat_btn:
			// Before initFragment the pager has no adapter, so tab taps do nothing.
			if(fragments.size() >0){
				viewPager.setCurrentItem(0);
			}
			break;
		case R.id.detail_btn:
			if(fragments.size() >0){
				viewPager.setCurrentItem(1);
			}
			break;
		case R.id.contents_btn:
			if(fragments.size() >0){
				viewPager.setCurrentItem(2);
				// The page the pager shows: once the screen is made anew, that is the fragment the
				// fragment manager restored, not the one in fragments.
				((Fragment) pageradapter.instantiateItem(viewPager, 2)).onStart();
			}

			break;
		case R.id.back_press_put:
			onBackPressed();
			break;
		case R.id.bootom_stop:
			// When isStop becomes true, video, sound and the keep-on flag all go off and the play
			// icon shows; toggling back restores them.
			isStop = !isStop;
			if(!isStop){

					player.videoSet(false);
					player.audioSet(false);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					stop_play_bottom.setImageResource(R.drawable.stop);

			}else{
				player.videoSet(true);
				player.audioSet(true);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				stop_play_bottom.setImageResource(R.drawable.play);
			}

			break;
		case R.id.imageview_land_show:
			switchOrientation();
			break;
		}
	}
	private void createProgress(){
		// Any spinner already shown is replaced, so there is at most one.
		if(group_btn_show.indexOfChild(progressBar) != -1){
			removeHintView(progressBar);
			progressBar = null;
		}
		progressBar = new ProgressBar(this);
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(param);
		group_btn_show.addView(progressBar);
	}

	private void getClassMessage(){
		String url = "https://app.example/app/live/getHpCourse.html";
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Without a courseId no request is made; DetailCallBack is handed mHandler, whose case 1
		// starts joining.
		if(courseId != null && !courseId.equals("")){
			hashMap.put("courseId", courseId);
			hashMap.put("sessionId",sessionId);
			HttpUtil.getJson(url, hashMap, new DetailCallBack(mHandler));
		}
	}
}
