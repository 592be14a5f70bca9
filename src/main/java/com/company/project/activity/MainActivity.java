/*
 * Runs the main screen: four bottom tabs switch among the fragments in mFragments, and server data
 * is loaded by request code and passed into those fragments. doInBackground makes the blocking
 * server call for a code, and onSuccess handles its result under the same code. Code 7 fills
 * deviceIds and then asks for code 8 to load locations. Once a user is logged in, one Timer
 * repeats position polling (22), unread and alarm counts (30) and a countdown for requstCnt. Alarm
 * results make the first fragment flicker and start vibration and a looping sound, with at most
 * one new alert every 20 seconds.
 */
package com.company.project.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.company.project.BuildConfig;
import com.company.project.R;
import com.company.project.base.BaseActivity;
import com.company.project.fragment.CommunicationFragment;
import com.company.project.fragment.GaoDeFragment;
import com.company.project.fragment.ListFragment;
import com.company.project.fragment.ListFragmentNew;
import com.company.project.fragment.MineFragment;
import com.company.project.fragment.OnFragmentInteractionListener;
import com.company.project.global.JiMiUserManager;
import com.company.project.global.ResultJson;
import com.company.project.global.ResultListJson;
import com.company.project.jpush.ExampleUtil;
import com.company.project.jpush.LocalBroadcastManager;
import com.company.project.model.DeviceParam;
import com.company.project.model.DeviceStatus;
import com.company.project.model.GroupInfo;
import com.company.project.model.LocalConfig;
import com.company.project.model.jimimodel.Alarm;
import com.company.project.model.jimimodel.AlarmMsg;
import com.company.project.model.jimimodel.Device;
import com.company.project.model.jimimodel.Location;
import com.company.project.model.jimimodel.VersionInfo;
import com.company.project.server.broadcast.BroadcastManager;
import com.company.project.utils.ActivityCollector;
import com.company.project.utils.JsonUtils;
import com.company.project.utils.OrdinaryDialog;
import com.company.project.view.NToast;
import com.orm.SugarRecord;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The pager callbacks below are empty; tab switching goes through onClick and selectFragment
 * instead.
 */
public class MainActivity extends BaseActivity implements
 View.OnClickListener,ViewPager.OnPageChangeListener, EasyPermissions.PermissionCallbacks,OnFragmentInteractionListener {
	private String TAG = MainActivity.class.getName();


	/**
	 * Set true in onResume and false in onPause; it is static so other code can read it without a
	 * reference to the activity.
	 */
	public static boolean isForeground = false;
	/**
	 * MessageReceiver listens for this action; its intents carry the text under KEY_MESSAGE and
	 * optional extras under KEY_EXTRAS.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.company.project.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private MessageReceiver mMessageReceiver;
	private TextView mTextHome;
	private TextView mTextFind;
	private TextView mTextMessage;
	private TextView mTextMe;
	private RelativeLayout homeBtn;
	private RelativeLayout findBtn;
	private RelativeLayout rlMessage;
	private RelativeLayout rlMain;
	private RelativeLayout meBtn;
	private ImageView mImageHome;
	private ImageView mImageFind;
	private ImageView mImageCenter;
	private ImageView mImageMessage;
	private ImageView mImageMe;
	private ImageView mMineRed;
	public LinearLayout bottomeContainer;
	/**
	 * initView reads these colors from resources. recoveryColor paints every tab with
	 * mNormalColor, then onClick paints the chosen tab with mSelectedColor.
	 */
	private int mNormalColor = 0;
	private int mSelectedColor = 0;
	private int mCurrentIndex = 0;

	private final int REFERSH_LOCATION = 0x01;
	/**
	 * Number of seconds before selectFragment may refresh the list tab again. It is set to 60
	 * after a refresh and counted down once a second by requstCntTask, never below zero.
	 */
	private int requstCnt = 0;
	/**
	 * Codes 13 and 30 reload these from the LocalConfig table on every call; each is true only
	 * when the stored value is "1", and notifyUser reads them.
	 */
	private boolean isShock = false;
	private boolean isPlayVoice = false;

	/**
	 * The sound completion listener creates this lazily on the main looper to schedule the repeat
	 * alert; closeNotify and onDestroy clear its pending callbacks.
	 */
	private Handler mHandler = null;
	private BroadcastReceiver updateMessageReceiver;
	/**
	 * Limits posTask so positions are polled only while the activity is resumed; onResume and
	 * onPause set it.
	 */
	private boolean isRequest = true;
	private Fragment mCurrentFrgment;

	/**
	 * Fixed order from initFragments: 0 takes location overlays, 1 is the list tab, 2 is
	 * CommunicationFragment and 3 is MineFragment. The casts and get calls below rely on this
	 * order.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * 当前用户下所有设备ID
	 */
	public String deviceIds = "";

	private String searchResult;

	/**
	 * One Timer thread runs all three tasks. After stopTimer cancels it, it cannot be scheduled
	 * again, so onCreate schedules the tasks only once.
	 */
	Timer timer = new Timer();

	/**
	 * Runs on the timer thread. It asks for code 22 only when deviceIds is not empty and the
	 * activity is resumed.
	 */
	TimerTask posTask = new TimerTask() {
		@Override
		public void run() {
			if (!"".equals(deviceIds)) {
				if (isRequest) {
					request(22);
				}
			}

		}
	};

	/**
	 * Polls unread and alarm counts with code 30 whether or not the activity is in front.
	 */
	TimerTask warnTask = new TimerTask() {
		@Override
		public void run() {
			request(30);
		}
	};

	/**
	 * With the 60 set by selectFragment, a list refresh is allowed again after about a minute.
	 * Example: a refresh at 0 s sets 60, so switching back at 30 s finds about 30 and shows the
	 * tab without a refresh.
	 */
	TimerTask requstCntTask = new TimerTask() {
		@Override
		public void run() {
			if (requstCnt > 0) {
				requstCnt--;
			}
		}
	};

	/**
	 * Keyword of the last code 68 search, with null turned into empty; it is passed back to
	 * ListFragment along with the result.
	 */
	private String parameter = "";

	/**
	 * Called from onDestroy. Cancelling the timer stops all of its tasks, and each task is also
	 * marked cancelled.
	 */
	private void stopTimer() {
		timer.cancel();
		posTask.cancel();
		warnTask.cancel();
		requstCntTask.cancel();

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle("主页");
		setContentView(R.layout.activity_main);
		setToolbarVisibility(View.GONE);

		// The fragments must exist before initView, because initView calls selectFragment(0),
		// which reads mFragments.
		initFragments();
		initView();

		registerMessageReceiver();

		// onBackPressed shows this dialog; confirming it closes every activity tracked by
		// ActivityCollector.
		confirmOutDialog = new OrdinaryDialog(this, new OrdinaryDialog.OnCloseListener() {

			@Override
			public void onClick(Dialog dialog, boolean confirm) {
				if (confirm) {
					ActivityCollector.removeAllActivity();
				}

			}
		});
		confirmOutDialog.setContent("您确认退出应用程序吗");
		confirmOutDialog.setShowCancel(true);


		// onClick shows this dialog when a logged-out user taps the list or mine tab; other code
		// can reach it through getLoginDialog.
		loginDialog = new OrdinaryDialog(this, new OrdinaryDialog.OnCloseListener() {

			@Override
			public void onClick(Dialog dialog, boolean confirm) {
				if (confirm) {
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
					// The launcher badge count is reset to 0 before going to login.
					ShortcutBadger.applyCount(MainActivity.this, 0);
					dialog.dismiss();
					// Right after startActivity, this activity finishes only when
					// ActivityCollector reports no LoginActivity.
					boolean isExist = ActivityCollector.isActivityExist(LoginActivity.class);

					if (!isExist) {
						finish();
					}
				}


			}
		});
		loginDialog.setContent("您还没有登录,是否前往登录?");
		loginDialog.setShowCancel(true);


		// Polling starts only when a user and a user ID exist. Each task starts at once with delay
		// 0: positions every 120 s, counts every 30 s and the countdown every 1 s.
		if (JiMiUserManager.getInstance().getCurrentUser() != null && JiMiUserManager.getInstance().getCurrentUseUserId() != null) {
			timer.schedule(posTask, 0, 120 * 1000);
			timer.schedule(warnTask, 0, 30 * 1000);
			timer.schedule(requstCntTask, 0, 1000);
		}

		// Any broadcast of this action forces an immediate count refresh with code 30. The
		// receiver is kept in updateMessageReceiver so onDestroy can remove it.
		BroadcastManager.getInstance(this).addAction("com.company.project.UPDATE_MESSAGE_INFO", updateMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (JiMiUserManager.getInstance().getCurrentUser() != null && JiMiUserManager.getInstance().getCurrentUseUserId() != null) {

					request(30);
				}

			}
		});


		// Code 1 checks the release list on every creation, whether a user is logged in or not.
		request(1);

	}


	private void initView() {
		mNormalColor = getResources().getColor(R.color.text_home_normal);
		mSelectedColor = getResources().getColor(R.color.text_selected_color);
		mImageHome = (ImageView) findViewById(R.id.tab_img_home);
		mTextHome = (TextView) findViewById(R.id.tab_text_home);

		mImageFind = (ImageView) findViewById(R.id.tab_find_icon);
		mTextFind = (TextView) findViewById(R.id.tab_text_find);

		mImageMessage = (ImageView) findViewById(R.id.tab_img_messages);
		mTextMessage = (TextView) findViewById(R.id.tab_text_messages);

		mImageMe = (ImageView) findViewById(R.id.tab_img_me);

		mTextMe = (TextView) findViewById(R.id.tab_text_me);

		homeBtn = (RelativeLayout) findViewById(R.id.ll);
		findBtn = (RelativeLayout) findViewById(R.id.rl_find_list);
		rlMessage = (RelativeLayout) findViewById(R.id.rl_message);
		meBtn = (RelativeLayout) findViewById(R.id.rl_me);
		homeBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		rlMessage.setOnClickListener(this);
		meBtn.setOnClickListener(this);
		// Home starts selected to match selectFragment(0) below, without going through onClick.
		mImageHome.setImageResource(R.mipmap.icon_positioning_pre);
		mTextHome.setTextColor(mSelectedColor);

		bottomeContainer = (LinearLayout) findViewById(R.id.bottome_container);

		selectFragment(0);
		// Code 7 loads device IDs for a logged-in user, and its success then asks for locations
		// with code 8.
		if (JiMiUserManager.getInstance().getCurrentUser() != null) {//已登录
			request(7);
		}

	}

	/**
	 * 切换页面
	 *
	 * @param index
	 */
	public void selectFragment(int index) {

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		// Hides the tab shown before so that only one fragment is visible.
		if (mCurrentFrgment != null) {

			fragmentTransaction.hide(mCurrentFrgment);
		}


		// Fragments are tagged with their class name. A fragment the manager already holds under
		// that tag is reused before the instance in mFragments.
		Class<?> fragmentClass = mFragments.get(index).getClass();
		String fragmentTag = fragmentClass.getName();
		FragmentManager manager = getSupportFragmentManager();

		Fragment fragment = manager.findFragmentByTag(fragmentTag);

		if (fragment == null) {

			fragment = mFragments.get(index);
		}



		// On the first visit the fragment is added into fragment_content; on later visits it is
		// shown again.
		if (!fragment.isAdded()) {
			fragmentTransaction.add(R.id.fragment_content, fragment, fragment.getClass()
					.getName());
		} else {
			// Going back to the list tab refreshes it only when requstCnt has reached 0. The
			// refresh then blocks further refreshes for 60 ticks of requstCntTask.
			if (index == 1) {
				Fragment f = mFragments.get(1);
				if(f instanceof ListFragment){
					if (requstCnt == 0) {
						((ListFragment)f).requestList();
						requstCnt = 60;
					}
				} else if(f instanceof ListFragmentNew){
					if (requstCnt == 0) {
						((ListFragmentNew)f).requestList();
						requstCnt = 60;
					}
				}
			}
			fragmentTransaction.show(fragment);
		}

		fragmentTransaction.commit();

		fragmentTransaction.show(fragment);
		// onBackPressed and hideInputThing check mCurrentFrgment.
		mCurrentFrgment = fragment;
		mCurrentIndex = index;


	}

	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	private OrdinaryDialog loginDialog;

	public OrdinaryDialog getLoginDialog() {
		return loginDialog;
	}

	private OrdinaryDialog confirmOutDialog;

	@Override
	public void onBackPressed() {
		// On the first tab, back closes its pop-up window if it is showing. Any other back press
		// asks before exiting rather than leaving at once.
		if (mCurrentFrgment != null && mCurrentFrgment instanceof GaoDeFragment) {
			if (((GaoDeFragment) mCurrentFrgment).getPopWindows().isShowing()) {
				((GaoDeFragment) mCurrentFrgment).getPopWindows().dismiss();
			} else {
				confirmOutDialog.show();
			}

		} else {
			confirmOutDialog.show();
		}

	}

	/**
	 * 将所有的Fragment添加到mFragments中
	 */
	private void initFragments() {

		mFragments.add(GaoDeFragment.newInstance("test", "test"));
		// The list tab depends on isEndUser. Results for codes 35 and 36 reach only
		// ListFragmentNew, and results for code 68 reach only ListFragment.
		if (JiMiUserManager.getInstance().isEndUser()) {
			mFragments.add(ListFragmentNew.newInstance());
		} else {
			mFragments.add(ListFragment.newInstance());
		}

		mFragments.add(CommunicationFragment.newInstance("test", "test"));
		mFragments.add(MineFragment.newInstance("test", "test"));

	}

	/**
	 * 恢复所有的tab颜色
	 */
	private void recoveryColor() {
		mImageHome.setImageResource(R.mipmap.icon_positioning_def);
		mTextHome.setTextColor(mNormalColor);

		mImageFind.setImageResource(R.mipmap.icon_list_def);
		mTextFind.setTextColor(mNormalColor);

		mImageMessage.setImageResource(R.mipmap.i_workbench);
		mTextMessage.setTextColor(mNormalColor);


		mImageMe.setImageResource(R.mipmap.icon_my);
		mTextMe.setTextColor(mNormalColor);


	}


	/**
	 * Returns the parsed result of a blocking server call, and onSuccess receives it under the
	 * same code. Only codes 68 and 12 use param, and an unknown code returns null.
	 */
	@Override
	public Object doInBackground(int requstCode, String param) throws Exception {

		switch (requstCode) {
			case 1:
				// onSuccess for code 1 compares the first entry of this release list with
				// VERSION_CODE.
				return mRequestManager.getResultListSync("LocationService/api.Servlet?method=GetReleases&softType=APP1", VersionInfo.class);
			case 7://获取设备ID
				// getCurrentUser() must not be null here, because its register flag and characters
				// go into the query.
				return mRequestManager.getResultListSync("LocationService/api.Servlet?method=GetDevices&showNeighbor=T&onlineFlag=T&userId="
						+ JiMiUserManager.getInstance().getCurrentUseUserId()+"&logUserReg="+JiMiUserManager.getInstance()
								.getCurrentUser().getRegisterFlag()+"&logUserChr="+JiMiUserManager.getInstance()
								.getCurrentUser().getCharacters() ,
						Device.class);

			case 8:// 获取定位信息

				// The body is DeviceParam as JSON, holding the comma-separated deviceIds. The
				// query string names xxhdpi, which is the same value getScreenSize returns.
				DeviceParam deviceParam = new DeviceParam();
				deviceParam.setDeviceIds(deviceIds);

				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);

				deviceParam.setScreenSize(getScreenSize(metric.densityDpi));

				return mRequestManager.postResultListSync("LocationService/api.Servlet?method=GetFinalLocations&screenSize=xxhdpi",
						JsonUtils.beanToJson(deviceParam),Location.class);

			case 68://设备模糊查询
				// A null keyword becomes empty before it is stored in parameter and URL-encoded.
				// UTF-8 encoding turns "a b" into "a+b".
				if (param == null) {
					param = "";
				}
				this.parameter = param;

				return mRequestManager.getResultSync("LocationService/api.Servlet?method=GetDeviceStatus"
								+ "&userId=" + JiMiUserManager.getInstance().getCurrentUseUserId()
								+ "&keyword=" + URLEncoder.encode(param, "UTF-8") + "&logUserReg=" + JiMiUserManager.getInstance()
								.getCurrentUser().getRegisterFlag() + "&logUserChr=" +
								JiMiUserManager.getInstance().getCurrentUser()
										.getCharacters(),
						DeviceStatus.class);

			case 35://获取近邻小组信息

				// Codes 35 and 36 differ only in type=2 and type=3, and both send the user ID as
				// the keyword.
				return mRequestManager.getResultListSync("LocationService/api.Servlet?method=GetNeighbors&type=2" + "&keyword=" + JiMiUserManager.getInstance().
						getCurrentUseUserId(), GroupInfo.class);
			case 36://获取实时小组信息
				return mRequestManager.getResultListSync("LocationService/api.Servlet?method=GetNeighbors&type=3" + "&keyword=" + JiMiUserManager.getInstance().
						getCurrentUseUserId(), GroupInfo.class);

			case 12://解绑设备
				// param carries the ID of the device to unbind.
				return mRequestManager.getResultSync("LocationService/api.Servlet?method=UnbindDevice"
						+ "&userId=" + JiMiUserManager.getInstance().getCurrentUseUserId()
						+ "&deviceId=" + param, Object.class);

			case 22://周期获取设备定位信息
				// Same call as code 8; the two codes differ only in how onSuccess calls
				// addOverlay.
				deviceParam = new DeviceParam();

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				deviceParam.setScreenSize(getScreenSize(metrics.densityDpi));

				deviceParam.setDeviceIds(deviceIds);

				return mRequestManager.postResultListSync("LocationService/api.Servlet?method=GetFinalLocations&screenSize=xxhdpi",
						JsonUtils.beanToJson(deviceParam), Location.class);
			case 13:

				/**
				 * 获取报警信息，并从数据库读取震动和声音提醒设置
				 */
				ResultListJson resultListJson = mRequestManager.getResultListSync("LocationService/api.Servlet?method=GetAlarms"
								+ "&userId=" + JiMiUserManager.getInstance().getCurrentUseUserId()
						, Alarm.class);


				// The shock and sound switches are reread here on the background thread, so a
				// settings change takes effect at the next poll. No row, or any value other than
				// "1", means off.
				String[] condition = {"震动"};
				localConfigsShock = SugarRecord.find(LocalConfig.class, "NAME = ?", condition);

				if (localConfigsShock != null && localConfigsShock.size() >= 1) {
					isShock = "1".equals(localConfigsShock.get(0).getValue());
				} else {
					isShock = false;
				}

				String[] condition3 = {"声音"};
				localConfigsVoice = SugarRecord.find(LocalConfig.class, "NAME = ?", condition3);
				if (localConfigsVoice != null && localConfigsVoice.size() >= 1) {
					isPlayVoice = "1".equals(localConfigsVoice.get(0).getValue());

				} else {
					isPlayVoice = false;
				}

				return resultListJson;
			case 30://获取未读消息数，并从数据库读取震动和声音提醒设置

				// Returns counts as an AlarmMsg. ALARM and SOS decide the alert, and TZLX1 to
				// TZLX3 make up the badge number.
				ResultJson resultJson = mRequestManager.getResultSync("LocationService/api.Servlet?method=GetMsgType"
								+ "&userId=" + JiMiUserManager.getInstance().getCurrentUseUserId()
						, AlarmMsg.class);

				// Same reload as code 13. condition and condition3 are the variables declared in
				// that case, because all cases of a switch share one scope.
				condition = new String[]{"震动"};
				localConfigsShock = SugarRecord.find(LocalConfig.class, "NAME = ?", condition);

				if (localConfigsShock != null && localConfigsShock.size() >= 1) {
					isShock = "1".equals(localConfigsShock.get(0).getValue());
				} else {
					isShock = false;
				}

				condition3 = new String[]{"声音"};
				localConfigsVoice = SugarRecord.find(LocalConfig.class, "NAME = ?", condition3);
				if (localConfigsVoice != null && localConfigsVoice.size() >= 1) {
					isPlayVoice = "1".equals(localConfigsVoice.get(0).getValue());

				} else {
					isPlayVoice = false;
				}

				return resultJson;
		}

		return null;
	}


	/**
	 * Returns the list itself, so callers see the fixed tab order.
	 */
	public List<Fragment> getFragments() {
		return mFragments;
	}


	@Override
	public void onSuccess(int requstCode, Object result) {
		// Most branches call super.onSuccess first; codes 7, 13 and 30 do not.
		switch (requstCode) {
			case 1:
				super.onSuccess(requstCode, result);

				ResultListJson resultListJson = (ResultListJson) result;

				// Only the first release in the list is checked; a non-zero code shows the server
				// message instead.
				if (resultListJson.getCode() == 0) {
					List<VersionInfo> versionInfos = (List<VersionInfo>) resultListJson.getData();

					// Takes the text after the last dot as the build number. For example "1.0.70"
					// gives "70", above VERSION_CODE 68. A version without text after a dot forces nothing.
					String vs = versionInfos.get(0).getReleaseVersion();
					int index = vs.lastIndexOf(".");

					String vs_app = "";

					if (index != -1 && index < vs.length() - 1) {

						vs_app = vs.substring(index + 1);
					}

					// Update is forced only when the build number is above VERSION_CODE and forceFlag is
					// "1". The only button finishes this activity.
					if (!vs_app.isEmpty() && BuildConfig.VERSION_CODE < Integer.parseInt(vs_app) && versionInfos.get(0).getForceFlag().equals("1")) {//强制升级

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("示例应用提示");
						// The message lists remarks, version, release date and content, each on
						// its own line.
						builder.setMessage(String.format("%s\n版本号:%s\n版本时间:%s\n更新内容:\n%s", versionInfos.get(0).getRemarks(),
								versionInfos.get(0).getReleaseVersion(),
								versionInfos.get(0).getReleaseDate(),
								versionInfos.get(0).getReleaseContent()));
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						builder.show();
					}

				} else {

					NToast.shortToast(this, resultListJson.getMessage());

				}
				break;
			case 7://获取设备ID成功回调
				resultListJson = (ResultListJson) result;

				if (resultListJson.getCode() == 0) {
					List<Device> devices = (List<Device>) resultListJson.getData();
					deviceIds = "";
					// IDs are joined with commas and the trailing comma is dropped: devices A and
					// B give "A,B," and then "A,B". With no devices the string stays empty and a
					// toast says the account has none.
					for (int i = 0; i < devices.size(); i++) {
						Device device = devices.get(i);
						deviceIds = deviceIds + device.getDeviceId() + ",";
					}

					if (!deviceIds.equals("")) {
						deviceIds = deviceIds.substring(0, deviceIds.length() - 1);
					}


					if (deviceIds.equals("")) {
						NToast.shortToast(this, "该账户下没有设备");
					}

					// Locations are requested even when deviceIds is empty; if code 8 then fails,
					// the empty deviceIds stops its error toast.
					request(8);

				} else {
					NToast.shortToast(this, resultListJson.getMessage());
				}

				break;
			case 8:// 获取定位信息

				super.onSuccess(requstCode, result);
				resultListJson = (ResultListJson) result;
				if (resultListJson.getCode() == 0) {
					List<Location> locs = (List<Location>) resultListJson.getData();
					// Code 8 passes the locations to the first fragment; on failure it passes an
					// empty list.
					GaoDeFragment gaodeFragment = (GaoDeFragment) mFragments.get(0);
					gaodeFragment.addOverlay(locs);

				} else {

					GaoDeFragment gaodeFragment = (GaoDeFragment) mFragments.get(0);
					gaodeFragment.addOverlay(new ArrayList<Location>());

					// Failure is expected for an account without devices, so no toast is shown.
					if ("".equals(deviceIds)) {
						return;
					}

					NToast.shortToast(this, resultListJson.getMessage());

				}

				break;
			case 68://设备状态查询成功后的回调
				super.onSuccess(requstCode, result);
				ResultJson json = (ResultJson) result;

				// Only ListFragment gets the search result, together with the keyword saved in
				// parameter.
				if (json.getCode() == 0) {

					Fragment fragment = mFragments.get(1);
					if (fragment instanceof ListFragment) {
						((ListFragment) fragment).loadDataNew((DeviceStatus) json.getData(), parameter);
					}

				} else {

					NToast.shortToast(this, json.getMessage());

				}
				break;
			case 35://获取近邻小组信息回调
				super.onSuccess(requstCode, result);
				// Codes 35 and 36 pass the data on without checking getCode.
				ResultListJson listJson = (ResultListJson) result;

				Fragment fragment = mFragments.get(1);
				if (fragment instanceof ListFragmentNew) {
					((ListFragmentNew) fragment).loadData(listJson.getData());
				}
				break;
			case 36://获取实时小组信息回调
				super.onSuccess(requstCode, result);
				listJson = (ResultListJson) result;

				fragment = mFragments.get(1);
				if (fragment instanceof ListFragmentNew) {
					((ListFragmentNew) fragment).loadDataOther(listJson.getData());
				}
				break;
			case 12://解绑设备
				super.onSuccess(requstCode, result);
				json = (ResultJson) result;

				// A successful unbind refreshes the list tab and deviceIds (code 7, which then
				// asks for code 8).
				if (json.getCode() == 0) {

					NToast.shortToast(this, "解绑成功");

					fragment = mFragments.get(1);
					if (fragment instanceof ListFragment) {
						((ListFragment) fragment).requestList();
					} else if (fragment instanceof ListFragmentNew) {
						((ListFragmentNew) fragment).requestList();
					}

					request(7);

				} else {

					NToast.shortToast(this, json.getMessage());

				}
				break;
			case 22:// 周期获取设备定位信息

				super.onSuccess(requstCode, result);
				resultListJson = (ResultListJson) result;
				if (resultListJson.getCode() == 0) {
					List<Location> locs = (List<Location>) resultListJson.getData();
					GaoDeFragment gaodeFragment = (GaoDeFragment) mFragments.get(0);
					// Periodic results pass false to addOverlay, unlike the one-off load for code
					// 8.
					gaodeFragment.addOverlay(locs, false);

				} else {

					GaoDeFragment gaodeFragment = (GaoDeFragment) mFragments.get(0);
					gaodeFragment.addOverlay(new ArrayList<Location>(), false);

					if ("".equals(deviceIds)) {
						return;
					}
					NToast.shortToast(this, resultListJson.getMessage());

				}

				break;

			case 13:
				resultListJson = (ResultListJson) result;

				// Any alarm row starts the flicker. Sound and vibration start at most once in each
				// 20 s window, tracked by lastNotifyTime. Example: alarms at 0 s and 15 s notify
				// once, and a third at 25 s notifies again.
				if (resultListJson.getCode() == 0 && resultListJson.getData() != null && resultListJson.getData().size() > 0) {

					GaoDeFragment gaodeFragment = (GaoDeFragment) mFragments.get(0);
					gaodeFragment.startFlick();

					if (System.currentTimeMillis() - lastNotifyTime > 20 * 1000) {
						lastNotifyTime = System.currentTimeMillis();
						notifyUser();
					}
				} else {
					// With no alarms, the flicker stops and so does any alert that is running.
					GaoDeFragment gaodeFragment = (GaoDeFragment) mFragments.get(0);
					gaodeFragment.stopFlick();

					closeNotify();
				}
				break;
			case 30:

				ResultJson resultJson = (ResultJson) result;
				// alarmMsg stays null for a null result, and the badge sum below checks it before
				// each field.
				AlarmMsg alarmMsg = null;
				if (resultJson != null) {

					alarmMsg = (AlarmMsg) resultJson.getData();
				}

				// The alert starts when ALARM or SOS is above zero, and a null field counts as
				// zero. getData() is checked before alarmMsg is read.
				if (resultJson != null && resultJson.getCode() == 0 && resultJson.getData() != null &&
						((alarmMsg.getALARM() != null && alarmMsg.getALARM() > 0) ||
								(alarmMsg.getSOS() != null && alarmMsg.getSOS() > 0))) {

					GaoDeFragment gaodeFragment = (GaoDeFragment) mFragments.get(0);
					gaodeFragment.startFlick();

					if (System.currentTimeMillis() - lastNotifyTime > 20 * 1000) {
						lastNotifyTime = System.currentTimeMillis();
						notifyUser();
					}
				} else {
					GaoDeFragment gaodeFragment = (GaoDeFragment) mFragments.get(0);
					gaodeFragment.stopFlick();

					closeNotify();
				}

				// The badge number is the sum of the positive TZLX1 to TZLX3 values. For example,
				// 2, null and 3 give 5, and a null alarmMsg gives 0, which applyCount also
				// receives.
				int number = 0;
				if (alarmMsg != null && alarmMsg.getTZLX1() != null && alarmMsg.getTZLX1() > 0) {
					number += alarmMsg.getTZLX1();

				}

				if (alarmMsg != null && alarmMsg.getTZLX2() != null && alarmMsg.getTZLX2() > 0) {
					number += alarmMsg.getTZLX2();

				}


				if (alarmMsg != null && alarmMsg.getTZLX3() != null && alarmMsg.getTZLX3() > 0) {
					number += alarmMsg.getTZLX3();

				}
				ShortcutBadger.applyCount(this, number);


				// CommunicationFragment gets the whole AlarmMsg, which may be null.
				if (mFragments != null && mFragments.size() >= 3) {
					Fragment fragmentCommunity = mFragments.get(2);
					if (fragmentCommunity != null && fragmentCommunity instanceof CommunicationFragment) {

						((CommunicationFragment) fragmentCommunity).updateUnReadInfo(alarmMsg);

					}
				}


				break;

		}

	}

	@Override
	public void onClick(View v) {

		// Tabs 1 and 3 need a logged-in user; otherwise the login dialog opens and the current tab
		// stays. Tabs 0 and 2 always open.
		if (v.getId() == homeBtn.getId()) {
			recoveryColor();
			mImageHome.setImageResource(R.mipmap.icon_positioning_pre);
			mTextHome.setTextColor(mSelectedColor);
			selectFragment(0);
		} else if (v.getId() == findBtn.getId()) {
			if (JiMiUserManager.getInstance().getCurrentUser() != null) {//已登录
				recoveryColor();

				mImageFind.setImageResource(R.mipmap.icon_list_pre);
				mTextFind.setTextColor(mSelectedColor);
				selectFragment(1);
			} else {
				getLoginDialog().show();
			}
		} else if (v.getId() == rlMessage.getId()) {
			recoveryColor();
			mImageMessage.setImageResource(R.mipmap.i_workbench_active);
			mTextMessage.setTextColor(mSelectedColor);
			selectFragment(2);

		} else if (v.getId() == meBtn.getId()) {


			if (JiMiUserManager.getInstance().getCurrentUser() != null) {//已登录
				recoveryColor();
				mImageMe.setImageResource(R.mipmap.icon_my_pre);
				mTextMe.setTextColor(mSelectedColor);
				selectFragment(3);
			} else {
				getLoginDialog().show();
			}

		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only resultCode is checked. Codes 2 and 20 reload device IDs and the list, 4 moves to a
		// device, 9 switches the communication container, 17 goes to login and finishes, 27
		// refreshes only ListFragmentNew, and 22 refreshes the name on MineFragment.
		if (resultCode == 2) {
			request(7);

			Fragment fragment = mFragments.get(1);
			if (fragment instanceof ListFragment) {
				((ListFragment) fragment).requestList();
			} else if (fragment instanceof ListFragmentNew) {
				((ListFragmentNew) fragment).requestList();
			}


			// Code 2 also refreshes the account name on the first tab, which code 20 does not.
			GaoDeFragment fragment2 = (GaoDeFragment) mFragments.get(0);
			fragment2.setAccountName();

		} else if (resultCode == 4) {
			// For code 4, data must carry a deviceId extra.
			moveToDevice(data.getStringExtra("deviceId"));
		} else if (resultCode == 9) {
			((CommunicationFragment) mFragments.get(2)).switchContainer();
		} else if (resultCode == 17) {
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (resultCode == 20) {
			request(7);

			Fragment fragment = mFragments.get(1);
			if (fragment instanceof ListFragment) {
				((ListFragment) fragment).requestList();
			} else if (fragment instanceof ListFragmentNew) {
				((ListFragmentNew) fragment).requestList();
			}
		} else if (resultCode == 27) {
			Fragment fragment = mFragments.get(1);
			if (fragment instanceof ListFragmentNew) {
				((ListFragmentNew) fragment).requestList();
			}
		} else if (resultCode == 22) {

			MineFragment mineFragment =(MineFragment) mFragments.get(3);
			mineFragment.setUserName();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Turns position polling back on and fetches counts at once rather than waiting up to 30 s
		// for warnTask.
		isRequest = true;
		isForeground = true;

		if (JiMiUserManager.getInstance().getCurrentUser() != null && JiMiUserManager.getInstance().getCurrentUseUserId() != null) {
			request(30);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRequest = false;
		isForeground = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions passes the result on to onPermissionsGranted or onPermissionsDenied on
		// this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// When request code 100 is granted, the first tab is selected again on the UI thread.
		if (requestCode == 100) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					selectFragment(0);
				}
			});

		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (requestCode == 100) {
			NToast.shortToast(this, "授权被拒绝无法执行地图");
		}
	}

	private Vibrator vibrator;
	private MediaPlayer mediaplayer;
	private List<LocalConfig> localConfigsShock;
	private List<LocalConfig> localConfigsVoice;
	/**
	 * Time of the last notifyUser call in milliseconds. Starting at 0 lets the first alert pass
	 * the 20 s check.
	 */
	private long lastNotifyTime = 0;
	private AlertDialog noticeDialog;

	private void notifyUser() {

		// A sound that is still playing means an alert is already running, so no new one starts.
		if (mediaplayer != null && mediaplayer.isPlaying()) {
			return;
		}

		if (isShock) {
			// Vibrates once for 3 s; the vibrator is kept so closeNotify can cancel it.
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(3000);
		}
		if (isPlayVoice) {
			// Any earlier player is stopped and released so that only one exists.
			if (mediaplayer != null) {
				mediaplayer.stop();
				mediaplayer.release();
				mediaplayer.setOnCompletionListener(null);
				mediaplayer = null;
			}
			mediaplayer = new MediaPlayer();
			try {

				// sos_alarm is opened from raw resources as a file descriptor, which is closed
				// once setDataSource has it.
				AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.sos_alarm);
				mediaplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaplayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaplayer.start();
			// Every completion schedules another round, so the alert loops until closeNotify or
			// onDestroy removes the handler callbacks and stops the player.
			mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// 播放结束后5秒再次提醒
					if (isPlayVoice) {
						if (mHandler == null) {
							mHandler = new Handler(getMainLooper());
						}

						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mediaplayer != null) {
									mediaplayer.start();
								}
								if (isShock) {
									if (vibrator != null) {
										vibrator.vibrate(3000);
									}
								}
							}
						}, 5000);
					}

				}
			});
		}
	}

	/**
	 * Stops vibration, sound and a pending repeat but keeps the player object; onDestroy releases it.
	 */
	private void closeNotify() {
		if (vibrator != null) {
			vibrator.cancel();
		}
		// Removing every callback cancels the repeat that the completion listener scheduled.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}

		if (mediaplayer != null && mediaplayer.isPlaying()) {
			mediaplayer.stop();
		}
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onDestroy() {
		super.onDestroy();

		// BLE devices are disconnected and the manager destroyed along with this activity, then
		// polling, the receivers and the repeated alert stop and the player is released.
		BleManager.getInstance().disconnectAllDevice();
		BleManager.getInstance().destroy();
		stopTimer();
		BroadcastManager.getInstance(this).removeAction(updateMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}


		if (mediaplayer != null) {
			mediaplayer.stop();
			mediaplayer.release();
			mediaplayer = null;
		}

	}


	protected void hideInputThing() {
		super.hideInputThing();

		try {
			// Only a ListFragment on screen is asked to hide the keyboard, and any exception it
			// throws is ignored.
			if (mCurrentFrgment != null && mCurrentFrgment instanceof ListFragment) {
				((ListFragment) mCurrentFrgment).hideSoftInput(this);
			}
		} catch (Exception e) {

		}


	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered through the project's LocalBroadcastManager; onDestroy unregisters it there.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Shows the pushed message, and the extras when they are not empty, as a long toast with one
	 * "key : value" line each. For the message hi with no extras, the text is "message : hi"
	 * followed by a newline.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
					String messge = intent.getStringExtra(KEY_MESSAGE);
					String extras = intent.getStringExtra(KEY_EXTRAS);
					StringBuilder showMsg = new StringBuilder();
					showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
					if (!ExampleUtil.isEmpty(extras)) {
						showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
					}
					setCostomMsg(showMsg.toString());
				}
			} catch (Exception e) {

			}
		}
	}

	private void setCostomMsg(String msg) {
		NToast.longToast(this, msg);
	}

	public void moveToDevice(String deviceId) {
		// Acts as a home tab tap, so the first fragment is visible and highlighted before its
		// moveToDevice runs.
		onClick(homeBtn);
		((GaoDeFragment) mFragments.get(0)).moveToDevice(deviceId);
	}

	/**
	 * Returns xxhdpi for every density passed in.
	 */
	private String getScreenSize(int densityDpi) {
		return "xxhdpi";
	}
}
