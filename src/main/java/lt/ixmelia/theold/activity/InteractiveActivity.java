/*
 * Runs a chat-style timeline with one device, whose id is read from the application at creation.
 * It loads history from the local database, polls the server every 30 seconds, and sends text by a
 * server task or by SMS, as well as recorded voice clips. Background tasks and the adapter post
 * their results to the main-thread mHandler, which sorts beanList by timestamp, hands it to
 * InteractiveAdapter and scrolls by comparing sizes with currentListSize. Each outgoing item is
 * appended to beanList and stored through TimeLineDBManager. It is marked failed with a progress
 * spinner until an upload result, a send-task message or an SMS result updates it by list position
 * or token. Recording is press-and-hold: touching down starts a MediaRecorder and a 10-second
 * countdown, dragging up cancels, and releasing stops the recording and, if it is long enough,
 * uploads it.
 */
package lt.ixmelia.theold.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.adapter.InteractiveAdapter;
import lt.ixmelia.theold.asynctask.DownLoadMultiFilesRunnable;
import lt.ixmelia.theold.asynctask.IsCMDLongConnTask;
import lt.ixmelia.theold.asynctask.SendInteractiveMsgTask;
import lt.ixmelia.theold.asynctask.TimeLineDbTask;
import lt.ixmelia.theold.asynctask.TimeLineServerTaskNew;
import lt.ixmelia.theold.asynctask.UpLoadFileTask;
import lt.ixmelia.theold.bean.ProfileBean;
import lt.ixmelia.theold.bean.TimeLineBean;
import lt.ixmelia.theold.db.TimeLineDBManager;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.dialog.RuntimePermissionAskDialog;
import lt.ixmelia.theold.fragment.EmotionFragment;
import lt.ixmelia.theold.netUtils.CMDLongConn;
import lt.ixmelia.theold.utils.CheckUtil;
import lt.ixmelia.theold.utils.Config;
import lt.ixmelia.theold.utils.KeyBoardUtils;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.NotifyUtils;
import lt.ixmelia.theold.utils.PidJudgeUtils;
import lt.ixmelia.theold.utils.SDcardTools;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.TelUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.view.ScrollSwipeRefreshLayout;

public class InteractiveActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, UpLoadFileTask.OnUploadFileListner, IsCMDLongConnTask.onTcpStateListener {
	private static final String TAG=InteractiveActivity.class.getSimpleName();
	/**
	 * Has the same value as TAG, but serves a different purpose: it is put in the SMS extras
	 * bundle, and onSendSMSResult compares it to pick out results for SMS sent from this screen.
	 */
	private static final String SMS_CMD_TAG= InteractiveActivity.class.getSimpleName();
	//允许输入的最大文字个数
	private int textLimit=18;
	private Button btn_press;
	private CheckBox cbWatch;
	private View layoutSend, layout_showVoice;
	private View showRecord2User;
	private View layout_giveup;
	private ProgressDialog mProgressDialog;
	private InteractiveAdapter mAdapter;
	private MediaRecorder mediaRecorder,mediaRecTest;
	//录音文件名字
	private String fileAudioName;
	//开始录音标识
	public final int RECORD_START = 1000;
	//停止录音标识
	public final int RECORD_STOP = 1001;
	//显示当前录音
	public final int RECORD_SHOW = 1002;
	//可以滑动
	public final int canScrollViewPager = -1000;
	//不可以滑动
	public final int cannotScrollViewPager = -1001;
	/**
	 * Set on touch down and cleared on release or when the countdown ends. It stops a second
	 * recording from starting while one runs, gates ACTION_MOVE handling, and gates RECORD_SHOW in
	 * record_stop.
	 */
	private boolean recIsStarted=false;

	private TextView text_up2gu;

	private ImageView imageRecord, animspeek;
	private ImageView ivExpression;
	private EmotionFragment expFragment;

	private RecyclerView rvInteractive;
	private ArrayList<TimeLineBean> beanList=new ArrayList<>();
	/**
	 * Size of beanList at the last scroll decision. The handler scrolls to the bottom only when
	 * the current size differs from this value, so polls that return no new items leave the user's
	 * scroll position alone.
	 */
	private int currentListSize=0;
	private ScrollSwipeRefreshLayout mSwipeRefreshLayout;

	//记录当前的序列号id
	private String currentID;
	/**
	 * The latest server refresh task. A new one is created on every poll, and onDestroy cancels
	 * the last one.
	 */
	private TimeLineServerTaskNew mTimeLineTask;

	/**
	 * Tracks whether the emotion fragment is currently shown; the expression button and
	 * hideEmotionView flip it together with the fragment transaction.
	 */
	private boolean showExPress;

	private TextView sendText;

	private LinearLayout layoutInput;

	private File recorddir;
	/**
	 * True once the press-to-speak button has replaced the text input; onResume reads it to leave
	 * voice mode when the device no longer supports voice.
	 */
	private boolean isRecordMode;

	/**
	 * Single-thread executor that runs the microphone probe, so the MediaRecorder prepare/start
	 * test does not block the UI thread.
	 */
	private ExecutorService pool;

	private TextView wordsPromise;
	private AnimationDrawable animaDrawble;

	private TimeLineDbTask mLineDbTask;
	private EditText edit_input;
	/**
	 * Set when an SMS send starts and cleared by onSendSMSResult; while it is true, the send
	 * button only shows a "please wait" toast.
	 */
	private boolean isSendSms;
	/**
	 * The voice item that getUploadResult updates. It is set by showRecordList for a new clip and
	 * by the RESEND_MSG_RECORD case for a retry.
	 */
	private TimeLineBean recordBean;
	private Timer mTimerDown;
	/**
	 * Y coordinate of the finger at touch down; record_Timer measures drag distance from it, and
	 * record_stop resets it to 0.
	 */
	private float mFlagPrePoi;
	//录音剩余秒数
	private long timeLeftInS;
	//是否放弃本次录音
	private boolean isGiveUp;
	/**
	 * When true, a LIST_EMPTY result keeps the refresh spinner for two more seconds before
	 * stopping it and resetting this flag.
	 */
	private boolean isRefreshServer;
	private boolean canUseNewApi;

	@Override
	public void onMsgFeedback(final String devid, String tk, String feedback) {
		super.onMsgFeedback(devid, tk, feedback);
		if(devid.equals(currentID))
			updateMessageStatus(tk,feedback);
	}

	@Override
	public void onInteractiveMsg(String devid) {
		super.onInteractiveMsg(devid);
        refreshFromServer();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interactive);
		currentID=BearApplication.getInstance().getCurrentId();
		initToolBar();
		initView();
		startTimeLine();

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode==666&&grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
			showRecordView();
		}
	}

	/**
	 * The first poll runs immediately, and the Runnable then re-posts itself every 30 000 ms. The
	 * loop only ends when onDestroy removes all callbacks from mHandler.
	 */
	private void startTimeLine(){
		mHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshFromServer();
                mHandler.postDelayed(this, 30000L);
            }
        });
	}

	/**
	 * Each refresh builds a new task that shares beanList and mHandler, so the task fills the same
	 * list the adapter shows and reports back through the handler's TimeLineServerTaskNew cases.
	 */
	private void refreshFromServer() {
		mTimeLineTask = new TimeLineServerTaskNew(getApplicationContext(),
				beanList, mHandler, currentID);
		mTimeLineTask.execute();
	}


	/**
	 * Sorts in ascending timestamp order, so the newest item is last. It compares the sign of the
	 * long difference instead of casting it to int, so large gaps cannot overflow. For example, ts
	 * 100 against ts 50 gives 1, placing the first item after the second.
	 */
	class MyComparator implements Comparator<TimeLineBean>{
		@Override
		public int compare(TimeLineBean t1, TimeLineBean t2) {
			long sub=t1.getTs()-t2.getTs();
			if(sub>0){
				return 1;
			}else if(sub<0){
				return -1;
			}
			return 0;
		}
	}


	/**
	 * Runs from the RECORD_SHOW message after the recorder has been stopped. It builds a "voice"
	 * item whose length is read from the finished file and whose timestamp is in seconds. The item
	 * starts as failed with a spinner until getUploadResult settles it. With five items in the
	 * list, the clip becomes index 5, which is inserted, scrolled to, stored in the database, and
	 * then uploaded.
	 */
	private void showRecordList(){
		LogUtils.e("record_stop","isGiveUp:"+isGiveUp);
		String currentAccount = SPUtils.getAccountName(this);
		String recordLen = getRecordLen(getBaseContext(), Config.getStorageFilePath(
				getBaseContext(), Config.DIRECTORY_AUDIO_RECORD, fileAudioName));
		recordBean = new TimeLineBean();
		recordBean.setBy(currentAccount);
		recordBean.setCmd("voice");
		String textMsg = TimeLineServerTaskNew.getTextMsg(this, recordBean.getCmd());
		recordBean.setText(textMsg);
		recordBean.setFn(fileAudioName);
		recordBean.setLen(recordLen);
		recordBean.setTs(System.currentTimeMillis() / 1000);
		recordBean.setSendFailer(true);
		recordBean.setNeedProgress(true);
		beanList.add(recordBean);

		int newPosition = beanList.size();
		currentListSize = beanList.size();
		mAdapter.notifyItemInserted(newPosition-1);
		rvInteractive.scrollToPosition(newPosition-1);

		TimeLineDBManager.getInstance(this).insert(currentID, recordBean);
		sendRecordToWatch(fileAudioName);
	}


	/**
	 * Uploads only if the file exists; otherwise nothing is sent and the item keeps its
	 * failed/progress flags. The outcome comes back through getUploadResult and is applied to
	 * recordBean.
	 */
	private void sendRecordToWatch(String fileName){
		File storageFile = Config.getStorageFile(getBaseContext(), Config.DIRECTORY_AUDIO_RECORD, fileName);
		if(storageFile.exists()){
			UpLoadFileTask uploadFileTask = new UpLoadFileTask(this, UpLoadFileTask.UPLOAD_TYPE_AUDIO);
			uploadFileTask.setPrifixPath(storageFile.getParent());
			uploadFileTask.setParams(currentID, fileName, "voice", FileEnum.SHAREDFILE,"4");
			uploadFileTask.setOnUploadFileListner(this);
			uploadFileTask.execute();
		}
	}


	/**
	 * Probes the microphone by fully configuring mediaRecTest and starting it on a "test" file.
	 * Any exception during setup, prepare or start returns false. A failure to stop or delete is
	 * only logged and still returns true. mediaRecTest must be created beforehand, which
	 * showRecordView does.
	 */
	private boolean canRec(){
		boolean canRec=false;
		String filePath=Config.getStorageFilePath(this, Config.DIRECTORY_AUDIO_RECORD,"test");
		try {
			canRec=true;
			mediaRecTest.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecTest.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecTest.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecTest.setOutputFile(filePath);
			mediaRecTest.prepare();
			mediaRecTest.start();
			try {
				mediaRecTest.stop();
			} catch (Exception e) {
				LogUtils.e("fail to stop");
			}
			try {
				new File(filePath).deleteOnExit();
			} catch (Exception e) {
				LogUtils.e("fail to delete");
			}
		} catch (Exception e) {
			canRec=false;
			LogUtils.e("fail to start :"+e.toString());
		}
		return canRec;
	}

	/**
	 * Called from the pool thread, so the dialog is built on the UI thread.
	 */
	private void showWarnningWin(){
		runOnUiThread(()->{
				AlertDialog.Builder builder = new AlertDialog.Builder(InteractiveActivity.this);
				builder.setMessage(R.string.recfailreson);
				builder.setPositiveButton(R.string.allright, (dialog, which)-> dialog.dismiss());
				builder.show();
        });

	}

	/**
	 * Builds a non-cancelable progress dialog for the permission check on the UI thread;
	 * hideLoadIngWin cancels it only if it is showing.
	 */
	private void showLoadIngWin(){
		runOnUiThread(()->{
				mProgressDialog = new ProgressDialog(InteractiveActivity.this);
				mProgressDialog.setProgress(0);
				mProgressDialog.setProgress(1);
				mProgressDialog.setTitle(getString(R.string.call_system));
				mProgressDialog.setMessage(getString(R.string.check_record_permission));
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setCancelable(false);
        });
	}

	private void hideLoadIngWin(){
		runOnUiThread(()->{
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
        });
	}
	/**
	 * The file name is "audio" followed by the time in whole seconds, e.g. 1234567 ms gives
	 * "audio1234". Failures of prepare or start are only printed, so the animation still starts.
	 * Any other exception in this block shows the no-permission toast instead.
	 */
	private void startAudio() {
		fileAudioName = "audio" + System.currentTimeMillis() / 1000;
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(Config.getStorageFilePath(
					this, Config.DIRECTORY_AUDIO_RECORD,
					fileAudioName));
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (IllegalStateException | IOException e) {
				e.printStackTrace();
			}
			animaDrawble.start();
		} catch (Exception e) {
			ToastUtil.show(this, getString(R.string.open_record_fail_no_permission));
		}
	}

	/**
	 * stop and release share one try block, so any exception from either is swallowed; the field
	 * is nulled in every case, so a later RECORD_START always builds a fresh recorder.
	 */
	private void stopAudion() {
		if (null != mediaRecorder) {
			try {
				mediaRecorder.stop();
				mediaRecorder.release();
			} catch (Exception e) {
			}
			mediaRecorder = null;
		}
		try {
			animaDrawble.stop();
		} catch (Exception e) {
		}
	}

	/**
	 * stackFromEnd keeps the newest items at the bottom. The adapter receives mHandler so it can
	 * post resend and state-change messages back to this screen.
	 */
	private void initView() {
		pool = Executors.newSingleThreadExecutor();
		mSwipeRefreshLayout = (ScrollSwipeRefreshLayout) findViewById(R.id.swipeRefresh_interactive);
		rvInteractive= (RecyclerView) findViewById(R.id.recycler_interactive);
		mSwipeRefreshLayout.setViewGroup(rvInteractive);
		initViewOfRecor();
		mSwipeRefreshLayout
				.setOnRefreshListener(this);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
		linearLayoutManager.setStackFromEnd(true);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvInteractive.setLayoutManager(linearLayoutManager);
		rvInteractive.setItemAnimator(new DefaultItemAnimator());
		rvInteractive.setHasFixedSize(true);
		mAdapter=new InteractiveAdapter(getBaseContext());
		mAdapter.setHandler(mHandler);
		rvInteractive.setAdapter(mAdapter);
	}

	/**
	 * Creates the record directory with a single mkdir if it is missing. The emotion fragment
	 * comes from the layout and is hidden at once, which matches showExPress starting as false.
	 */
	private void initViewOfRecor() {
		recorddir = Config.getStorageFile(this, Config.DIRECTORY_AUDIO_RECORD, null);
		if (!recorddir .exists()) {
			recorddir.mkdir();
		}
		layoutInput =  (LinearLayout) findViewById(R.id.layout_input);
		edit_input= (EditText) findViewById(R.id.edit_input);
		imageRecord = (ImageView) findViewById(R.id.imageRecord);
		ivExpression= (ImageView) findViewById(R.id.iv_expression);
		cbWatch= (CheckBox) findViewById(R.id.cb_isWatch);
		layoutSend=findViewById(R.id.ll_layout_send);
		sendText= (TextView) findViewById(R.id.send_text);
		wordsPromise= (TextView) findViewById(R.id.tv_words_promise);
		btn_press = (Button) findViewById(R.id.btn_press);
		btn_press.setOnTouchListener(onTouchListener);
		showRecord2User=findViewById(R.id.showRecord2User);
		layout_showVoice = findViewById(R.id.layout_showVoice);
		layout_giveup = findViewById(R.id.layout_giveup);
		text_up2gu= (TextView) findViewById(R.id.text_up2gu);
		animspeek = (ImageView) findViewById(R.id.animspeek);
		@SuppressLint("CommitTransaction") FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		expFragment= (EmotionFragment) fm.findFragmentById(R.id.fragment_expression);
		expFragment.setInteractiveActivity(this);

		transaction.hide(expFragment);
		transaction.commitAllowingStateLoss();
		sendText.setOnClickListener(this);
		ivExpression.setOnClickListener(this);
		imageRecord.setOnClickListener(this);
		cbWatch.setOnClickListener(this);
		edit_input.addTextChangedListener(mTextWatcher);
	}


	/**
	 * The Timer fires on its own thread, first immediately and then every 1000 ms, decrementing
	 * timeLeftInS on each tick. With 10 seconds, ticks at 0 s through 9 s bring the count down to
	 * 0. The tick at 10 s cancels the timer and stops the recording on the UI thread as a normal,
	 * non-cancelled clip.
	 */
	private void startTimer(long durationSeconds) {
		timeLeftInS = durationSeconds;
		mTimerDown = new Timer();
		mTimerDown.schedule(new TimerTask() {
			@Override
			public void run() {
				if (timeLeftInS <= 0) {
					cancelTimer();
					runOnUiThread(() -> {
						isGiveUp=false;
						record_stop();
						recIsStarted=false;
					});
				} else {
					-- timeLeftInS;
				}
			}
		}, 0, 1000);
	}

	private void cancelTimer() {
		if (null != mTimerDown) {
			mTimerDown.cancel();
			mTimerDown=null;
		}

	}

	/**
	 * dy is negative when the finger moves up from where it touched down. At -250 or beyond,
	 * releasing would cancel; at -150 or above, it would keep the clip. Between those values the
	 * previous state stays. For example, with a down Y of 600: Y 320 gives -280 (cancel), Y 400
	 * gives -200 (no change), and Y 480 gives -120 (keep).
	 */
	private void record_Timer(float value) {
		LogUtils.e(TAG,"value:"+value);
		float dy = value - mFlagPrePoi;
		LogUtils.e(TAG,"dy:"+dy);
		if (dy <= -250) {
			isGiveUp = true;
			warnningGiveUp();
		} else if (dy >= -150) {
			isGiveUp = false;
			showRecordVoice();
		}
	}
	/**
	 * Recording starts through a RECORD_START message, so startAudio runs on the main looper after
	 * this touch event returns.
	 */
	private void record_start(float value){
		mFlagPrePoi = value;
		LogUtils.e(TAG,"mFlagPrePoi:"+mFlagPrePoi);
		showRecord2User.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessage(RECORD_START);
	}

	/**
	 * RECORD_STOP is queued before RECORD_SHOW on the same looper, so the recorder is stopped and
	 * the file finished before showRecordList reads its length.
	 */
	private void record_stop(){
		showRecord2User.setVisibility(View.GONE);
		mHandler.sendEmptyMessage(RECORD_STOP);
		if(isGiveUp)
			try {
				Config.getStorageFile(this, Config.DIRECTORY_AUDIO_RECORD, fileAudioName).deleteOnExit();
			} catch (Exception e) {

			}
		else{
			LogUtils.e("CCL","timeLeftInS:"+timeLeftInS);
			// timeLeftInS counts down from 10 once per second, starting with an immediate tick.
			// Releasing after 1.5 s leaves 8, so the clip is rejected as too short; releasing
			// after 2.5 s leaves 7, so it is kept.
			if(timeLeftInS>=8){
				runOnUiThread(()-> ToastUtil.show(InteractiveActivity.this,R.string.record_time_error));
				try {
					Config.getStorageFile(this, Config.DIRECTORY_AUDIO_RECORD, fileAudioName).deleteOnExit();
				} catch (Exception e) {

				}
			}else if(recIsStarted){
				// A value of 0 means the countdown, not the finger, ended the recording.
				if(timeLeftInS==0){
					ToastUtil.show(this, getString(R.string.record_time_end));
				}
				mHandler.sendEmptyMessage(RECORD_SHOW);
			}
		}

		// Always restores the normal overlay text, so the next press does not start in the cancel
		// state.
		showRecordVoice();
		mFlagPrePoi=0;
	}

	private void warnningGiveUp(){
		layout_showVoice.setVisibility(View.GONE);
		layout_giveup.setVisibility(View.VISIBLE);
		text_up2gu.setText(R.string.down_to_continue_record);
		text_up2gu.setBackgroundColor(Color.RED);
		text_up2gu.setTextColor(Color.WHITE);
	}

	private void showRecordVoice(){
		layout_showVoice.setVisibility(View.VISIBLE);
		layout_giveup.setVisibility(View.GONE);
		text_up2gu.setText(R.string.up_to_cancel_record);
		text_up2gu.setBackgroundColor(0x00FFFFFF);
		text_up2gu.setTextColor(Color.WHITE);
	}



	/**
	 * Trims input to textLimit and shows the remaining count once the length reaches textLimit
	 * minus 8. With a limit of 18, a length of 10 shows "8" remaining. A length of 19 shows a
	 * toast, deletes everything from index 18 on, and puts the cursor at 18.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The length is read from temp, the sequence captured in beforeTextChanged.
			int length = temp.length();
			if(length!=0){
				edit_input.setGravity(Gravity.TOP);
			}else{
				edit_input.setGravity(Gravity.CENTER_VERTICAL);
			}
			if ( length>= (textLimit-8)) {
				int lastWrodes = textLimit-length ;
				String realpromise = String.format(
						getString(R.string.last_words), "" + lastWrodes);
				wordsPromise.setVisibility(View.VISIBLE);
				wordsPromise.setText(realpromise);
		    } else {
		    	wordsPromise.setVisibility(View.GONE);
			}
			if (length> textLimit) {
				try {
					ToastUtil.show(InteractiveActivity.this, R.string.out_of_char);
					ToastUtil.reset();
				} catch (Exception e) {
				}
				s.delete(textLimit,length);
				edit_input.setText(s);
				edit_input.setSelection(textLimit);
			}
		}
	};


	/**
	 * Returns true for every event, so the button keeps receiving MOVE and UP after DOWN. The
	 * scroll messages sent here have empty handler cases.
	 */
	@SuppressWarnings("ResourceType")
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent motion) {
			if (v.getId() == R.id.btn_press) {
				if (motion.getAction() == MotionEvent.ACTION_DOWN) {
					btn_press.setText(R.string.up_to_end);
					btn_press.setBackgroundResource(R.drawable.bg_btn_record_press);
					// Without an SD card, no recording starts, but the button still switches to
					// its pressed look until UP.
					if (!SDcardTools.isHaveSDcard()) {
						ToastUtil.show(InteractiveActivity.this, R.string.no_sdcard);
					} else {
						mHandler.sendEmptyMessage(cannotScrollViewPager);
						if(!recIsStarted){
							recIsStarted=true;
							record_start(motion.getY());
							isGiveUp=false;
							startTimer(10);
						}
					}
				} else if (motion.getAction() == MotionEvent.ACTION_UP) {
					btn_press.setText(R.string.press_speak);
					btn_press.setBackgroundResource(R.drawable.bg_btn_record_nomal);
					mHandler.sendEmptyMessage(canScrollViewPager);
					try {
						cancelTimer();
					} catch (Exception e) {
					}
					// record_stop runs on every UP, even when no recording began; recIsStarted is
					// cleared only afterwards, so record_stop still sees it as true for a real
					// recording.
					record_stop();
					recIsStarted=false;
				} else if (motion.getAction() == MotionEvent.ACTION_MOVE) {
					if(recIsStarted){
						float value = motion.getY();
						record_Timer(value);
					}
				}
			} else {
				KeyBoardUtils.hideKeybord(InteractiveActivity.this);
			}
			return true;
		}
	};

	/**
	 * Runs on the pool thread. On success it switches to voice mode on the UI thread and takes
	 * animaDrawble from the animspeek background, which startAudio and stopAudion later start and
	 * stop.
	 */
	private Runnable recTestRunnable=new Runnable() {
		@Override
		public void run() {
			showLoadIngWin();
			//检查是否有录音权限
			boolean canRec = canRec();
			if(!canRec){
				hideLoadIngWin();
				showWarnningWin();
			}else {
				hideLoadIngWin();
				runOnUiThread(() -> {
					isRecordMode = true;
					animspeek.setBackgroundResource(R.drawable.anim_speek);
					animaDrawble = (AnimationDrawable) animspeek.getBackground();
					imageRecord.setImageResource(R.drawable.icon_type_text_msg);
					KeyBoardUtils.hideKeybord(InteractiveActivity.this);
					layoutInput.setVisibility(View.GONE);
					layoutSend.setVisibility(View.GONE);
					btn_press.setVisibility(View.VISIBLE);
					hideEmotionView();
				});
			}
		}
	};

	/**
	 * Runs on the main looper, so beanList and the adapter are touched only from the UI thread
	 * here. size is taken before the switch and used as the removed count after a clean and as the
	 * bound of the download loop.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if(mAdapter==null){
				mAdapter=new InteractiveAdapter(getBaseContext());
			}
			int size = beanList.size();
			switch (msg.what) {
				case RECORD_START:
					startAudio();
					break;
				case RECORD_STOP:
					stopAudion();
					break;
				case RECORD_SHOW:
					showRecordList();
					break;

				case canScrollViewPager:

					break;
				case cannotScrollViewPager:

					break;
				case TimeLineDbTask.UPDATE_LIST:
					if (null != mSwipeRefreshLayout && mSwipeRefreshLayout.isRefreshing()) {
						mSwipeRefreshLayout.setRefreshing(false);
					}
					Collections.sort(beanList, new MyComparator());
					mAdapter.setCurrentPosition(msg.arg1);
					mAdapter.setList(beanList);
					// msg.obj must hold a Boolean; a null would fail on unboxing.
					boolean isAutoScroll= (boolean) msg.obj;
					int currentSize = beanList.size();
					// Scrolls to the last item only when auto-scroll was asked for and the list
					// size changed since the last update.
					if (isAutoScroll && currentListSize != currentSize) {
						rvInteractive.scrollToPosition(currentSize-1);
					}
					currentListSize=currentSize;
					break;
				case TimeLineServerTaskNew.LIST_EMPTY:
					Log.e("==============","TimeLineServerTaskNew.LIST_EMPTY");
					if (null != mSwipeRefreshLayout && mSwipeRefreshLayout.isRefreshing()){
						if(isRefreshServer){
							mHandler.postDelayed(() -> {
                                mSwipeRefreshLayout.setRefreshing(false);
                                isRefreshServer=false;
                            },2000);
						}else
							mSwipeRefreshLayout.setRefreshing(false);
					}

					break;
				case TimeLineDbTask.DB_LIST_EMPTY:
					if (null != mSwipeRefreshLayout && mSwipeRefreshLayout.isRefreshing()) {
						mSwipeRefreshLayout.setRefreshing(false);
					}
					ToastUtil.show(InteractiveActivity.this, R.string.no_history);
					break;
				case TimeLineDBManager.DB_CLEAN_FAILERD:
					ToastUtil.show(InteractiveActivity.this,R.string.clear_fail);
					break;
				case TimeLineDBManager.DB_CLEAN_SUCCESS:
					beanList.clear();
					mAdapter.notifyItemRangeRemoved(0,size);
					ToastUtil.show(InteractiveActivity.this,R.string.clear_suc);
					break;
				// Posts a notification when the newest entry's by field is empty or null. Items
				// created on this screen store the account name there.
				case TimeLineServerTaskNew.LIST_EXIST:
					Log.e("==============","TimeLineServerTaskNew.LIST_EXIST");
					if (null != mSwipeRefreshLayout && mSwipeRefreshLayout.isRefreshing()){
						mSwipeRefreshLayout.setRefreshing(false);
					}
					Collections.sort(beanList, new MyComparator());
					mAdapter.setList(beanList);
					int currentSize1 = beanList.size();
					if(currentSize1>0){
						String by1 = beanList.get(currentSize1 -1).getBy();
						if ("".equals(by1) || by1 == null)
							NotifyUtils.notify(InteractiveActivity.this);
					}
					if (currentListSize != currentSize1) {
						rvInteractive.scrollToPosition(currentSize1-1);
						currentListSize = currentSize1;
					}
					break;
				case -88888:
					mAdapter.notifyItemChangeState(msg.arg1);
					ToastUtil.show(InteractiveActivity.this,R.string.nomoney);
					break;
				// For the four audio commands, a stored length of "0" is recomputed from the
				// downloaded file and written back to the database. The progress flag is then
				// cleared before the list is handed to the adapter again.
				case DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOADED:

					Log.e("==============","DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOADED");
					for(int i=0;i<size;i++){
						TimeLineBean bean = beanList.get(i);
						String cmd = bean.getCmd();
						if("hello_record".equals(cmd)||"sos_record".equals(cmd)||"voice".equals(cmd)||"record".equals(cmd)){
							if("0".equals(bean.getLen())){
								String recordLen = getRecordLen(getBaseContext(),
										Config.getStorageFilePath(getBaseContext(), Config.DIRECTORY_AUDIO_RECORD, bean.getFn()));
								bean.setLen(recordLen);
								TimeLineDBManager.getInstance(InteractiveActivity.this).updateUploadRcordMessage(currentID,bean);
							}
							if(bean.isNeedProgress()){
								bean.setNeedProgress(false);
							}
						}
					}
					mAdapter.setList(beanList);
					break;
				case DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOAD_EMPTY:
					LogUtils.e("DownLoadMultiFilesRunnable","批量下载为空");
					break;
				// arg1 is the item's list index. Making it recordBean lets the upload result land
				// on the retried item.
				case InteractiveAdapter.RESEND_MSG_RECORD:
					recordBean=beanList.get(msg.arg1);
					sendRecordToWatch(recordBean.getFn());
					break;
				case InteractiveAdapter.RESEND_MSG_TEXT:
					int postion=msg.arg1;
					TimeLineBean currentBean = beanList.get(postion);
					ProfileBean profileBean = BearApplication.getInstance().getProfileBean(currentID);
					// Without a saved profile, the server route is assumed. An isAnHuiTel device
					// or a last command of CMD_SMS makes the retry go by SMS, at the same list
					// position.
					int lastCmd = ProfileBean.CMD_SERVER;
					if(profileBean!=null){
						lastCmd=profileBean.getCmd();
					}
					if(PidJudgeUtils.isAnHuiTel(currentID)||lastCmd==ProfileBean.CMD_SMS){
						currentBean.setNeedProgress(true);
						mAdapter.notifyItemChanged(postion);
						sendMessageBySms(currentBean.getText().toString(), true, postion);
					}else {
						SendInteractiveMsgTask task=new SendInteractiveMsgTask(InteractiveActivity.this,mHandler);
						task.setMessageBean(currentBean,postion,currentID);
						task.execute();
					}
					break;
				// Both outcomes only redraw the state of the item at index arg1.
				case SendInteractiveMsgTask.SEND_FAILER:
				case SendInteractiveMsgTask.SEND_SUCCESS:
					mAdapter.notifyItemChangeState(msg.arg1);
					break;
			}
		}
	};

	private void initToolBar() {
        setToolBarLeft(0,this);
		setToolBarCenter(BearApplication.getInstance().getDeviceName(currentID));
        setToolBarRight(R.string.clear,this);
	}
	/**
	 * res must be at least one character long, because the image span covers index 0 to 1. The
	 * span text is inserted at the current cursor position.
	 */
	public void insertEmotion(int emo,String res) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),emo);
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		int selectionStart = edit_input.getSelectionStart();
		Editable editable = edit_input.getText();
		SpannableString spanString = new SpannableString(res);
		spanString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editable.insert(selectionStart, spanString);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.toolbar_left:
				finish();
				break;
			case R.id.iv_expression:
				KeyBoardUtils.hideKeybord(this);
				@SuppressLint("CommitTransaction") FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				if(expFragment==null){
					expFragment= (EmotionFragment) fm.findFragmentById(R.id.fragment_expression);
					expFragment.setInteractiveActivity(this);
				}
				if(showExPress){
					showExPress=false;
					ivExpression.setImageResource(R.drawable.icon_expression_off);
					transaction.hide(expFragment);
				}else{
					showExPress=true;
					ivExpression.setImageResource(R.drawable.icon_expression_on);
					transaction.show(expFragment);
				}
				transaction.commitAllowingStateLoss();
				break;
			case R.id.send_text:
				if(isSendSms){
					ToastUtil.show(InteractiveActivity.this, R.string.sending_pls_wait);
					return;
				}
				String msg = edit_input.getText().toString().trim();
				if (msg.length() == 0) {
					ToastUtil.show(this, R.string.send_msg_empty);
					return;
				}
                if (CheckUtil.isCharIllegal(msg)) {
                    ToastUtil.show(this, R.string.msg_has_error_char);
                    return;
                }
				// The task decides the route and calls back onCommandSendByServer,
				// onCommandSendBySMS or onNetworkError. Those callbacks read the text from
				// edit_input again rather than receiving it here.
				new IsCMDLongConnTask(InteractiveActivity.this, currentID, InteractiveActivity.this)
						.execute(CMDLongConn.CMD_INTERACTIVE);
				ToastUtil.show(InteractiveActivity.this, R.string.sending);
				break;
			case R.id.imageRecord:
				// isAnHuiTel and isPT33 devices never get voice mode. Other devices get it only
				// when their support level is English voice or all. The toggle shows the record
				// view only when the text input is visible and the record button is not.
				if(PidJudgeUtils.isAnHuiTel(currentID)||PidJudgeUtils.isPT33(currentID)){
					ToastUtil.show(InteractiveActivity.this,R.string.no_support_voice);
					return;
				}else{
					int deviceSupport = BearApplication.getInstance().getDeviceSupport(currentID);
					if(deviceSupport==PidJudgeUtils.SUPPORT_ENGLISH_VOICE||deviceSupport==PidJudgeUtils.SUPPORT_ALL){
						if(!btn_press.isShown()&&edit_input.isShown()){
							showRecordView();
						}else{
							hideRecordView();
						}
					}else{
						ToastUtil.show(InteractiveActivity.this,R.string.no_support_voice);
					}
				}

				break;
			case R.id.toolbar_right:
				cleanList();
				break;


		}

	}
	/**
	 * On Android M and later without RECORD_AUDIO, an explanatory dialog comes first; agreeing
	 * requests the permission with code 666, and disagreeing does nothing. Otherwise a new
	 * recorder is built for canRec and the probe runs on the pool.
	 */
	private void showRecordView(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			RuntimePermissionAskDialog dialog=new RuntimePermissionAskDialog(this);
			dialog.setRuntimePermission(Manifest.permission.RECORD_AUDIO);
			dialog.setOnAskResult(new RuntimePermissionAskDialog.OnAskResult() {
				@Override
				public void onAgree() {
					requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 666);
				}

				@Override
				public void onDisagree() {

				}
			});
			dialog.show();

		} else {
			mediaRecTest=new MediaRecorder();
			pool.execute(recTestRunnable);
		}
	}
	/**
	 * An empty list only shows a toast. Otherwise, confirming asks TimeLineDBManager to clean this
	 * device's records, and the result comes back as DB_CLEAN_SUCCESS or DB_CLEAN_FAILERD on
	 * mHandler.
	 */
	public void cleanList(){
		if(beanList.size()==0){
			ToastUtil.show(InteractiveActivity.this, R.string.no_msg_need_clean);
			return;
		}
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMessage(getString(R.string.comment_detail_delete_all_message));
		dialog.setPositiveButton(getString(R.string.ok), v -> {
            mAdapter.isPlaying();
            TimeLineDBManager.getInstance(this).clean(getBaseContext(),currentID,mHandler);
			dialog.dismiss();
        });
		dialog.setNegativeButton(getString(R.string.cancel), v -> dialog.dismiss());
	}


	/**
	 * Pull-to-refresh reloads from the database through TimeLineDbTask with false, where
	 * refrshDataFromDB passes true.
	 */
	@Override
	public void onRefresh() {
		TimeLineDbTask task=new TimeLineDbTask(this,mHandler,currentID);
		task.setList(beanList, false);
		task.execute();
	}
	public void hideEmotionView() {
		if(showExPress){
			@SuppressLint("CommitTransaction") FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if(expFragment==null){
				expFragment= (EmotionFragment) fm.findFragmentById(R.id.fragment_expression);
				expFragment.setInteractiveActivity(this);
			}
			showExPress=false;
			ivExpression.setImageResource(R.drawable.icon_expression_off);
			transaction.hide(expFragment);
			transaction.commitAllowingStateLoss();
		}
	}


	/**
	 * Rounds the duration up by adding one whole second, e.g. 3400 ms gives "4" and 0 ms gives
	 * "1". It returns an empty string when MediaPlayer.create gives null for the file.
	 */
	public static String getRecordLen(Context context, String filePath) {
		String record="";
		MediaPlayer mMediaPlayer = MediaPlayer.create(context,
				Uri.parse(filePath));
		if (mMediaPlayer != null) {
			int duration = mMediaPlayer.getDuration();
			record = String.valueOf((duration / 1000) + 1);
			mMediaPlayer.release();
		}
		return record;
	}

	public static boolean isExistTk(Context context, String mPid,
									String clientTk) {
		return SPUtils.getToken(context, mPid, clientTk);
	}

	public static void savePushTk(Context mContext, String mPid,String tk) {
		SPUtils._SavePushToken(mContext, mPid, tk);
	}
	/**
	 * The null check on imageRecord skips the work if views are not yet bound. The keyboard is
	 * shown again only when the input holds non-blank text.
	 */
	private void hideRecordView() {
		if(imageRecord!=null){
			isRecordMode=false;
			imageRecord.setImageResource(R.drawable.icon_type_record_msg);
			btn_press.setVisibility(View.GONE);
			cbWatch.setVisibility(View.GONE);
			layoutInput.setVisibility(View.VISIBLE);
			layoutSend.setVisibility(View.VISIBLE);
			if(edit_input.getText().toString()!=null&&!"".equals(edit_input.getText().toString().trim())){
				KeyBoardUtils.showKeybord(InteractiveActivity.this);
			}
		}
	}

	/**
	 * Nothing is added until the user confirms. Confirming clears the editor, stores a "hello_lt"
	 * item with an empty token, and sends it by SMS with its new list index, so onSendSMSResult
	 * can find it again.
	 */
	private void sendMsgBySms(final Editable editable,final String text) {
		BaseDialog dialog=new BaseDialog(this);
		dialog.setTitle(R.string.prompt);
		dialog.setMessage(getString(R.string.msg_will_send_by_sms));
		dialog.setPositiveButton(getString(R.string.sent), v -> {
			editable.clear();
			String currentAccount = SPUtils.getAccountName(this);
			TimeLineBean tl = new TimeLineBean();
			tl.setBy(currentAccount);
			tl.setText(text);
			tl.setCmd("hello_lt");
			tl.setTs(System.currentTimeMillis() / 1000);
			tl.setSendFailer(true);
			tl.setNeedProgress(true);
			tl.setToken("");
			beanList.add(tl);

			int newPosition = beanList.size();
			currentListSize = beanList.size();
			mAdapter.notifyItemInserted(newPosition-1);
			rvInteractive.scrollToPosition(newPosition-1);

			String currentSimCode = SPUtils.getDeviceSimCode(this,currentID);
			LogUtils.e("currentSimCode","" + currentSimCode);

			TimeLineDBManager.getInstance(this).insert(currentID, tl);
			sendMessageBySms(text, false,newPosition-1);
			dialog.dismiss();
		});
		dialog.setNegativeButton(null);
	}


	/**
	 * Follows the same append, insert and store steps as the SMS path. The send task gets the
	 * item's index and reports SEND_SUCCESS or SEND_FAILER with that index in arg1.
	 */
	private void sendMsgByServer(String msg) {
		String currentAccount = SPUtils.getAccountName(this);
		TimeLineBean bean = new TimeLineBean();
		bean.setBy(currentAccount);
		bean.setText(msg);
		bean.setCmd("hello_lt");
		bean.setTs(System.currentTimeMillis() / 1000);
		bean.setSendFailer(true);
		bean.setNeedProgress(true);
		beanList.add(bean);

		int newPosition = beanList.size();
		currentListSize = beanList.size();
		mAdapter.notifyItemInserted(newPosition - 1);
		rvInteractive.scrollToPosition(newPosition - 1);
		TimeLineDBManager.getInstance(this).insert(currentID, bean);
		SendInteractiveMsgTask task=new SendInteractiveMsgTask(this,mHandler);
		task.setMessageBean(bean,newPosition-1,currentID);
		task.execute();
	}

	/**
	 * The extras carry the tag, device id and list position, so onSendSMSResult can match its
	 * result to this screen and item. isSendSms blocks further sends until that result arrives.
	 */
	private void sendMessageBySms(String msg,boolean isReSend,int pos) {
		isSendSms=true;
		String currentSimCode = SPUtils.getDeviceSimCode(this,currentID);
		Bundle extra=new Bundle();
		extra.putString("tag", SMS_CMD_TAG);
		extra.putString("pid", currentID);
		extra.putBoolean("resend", isReSend);
		extra.putString("msg", msg);
		extra.putInt("pos",pos);
		LogUtils.e("sendMessageBySms", "msg:"+msg+" currentSimCode:"+currentSimCode);
		TelUtils.sendSMSToWatch(this, currentSimCode, msg, extra);
	}

	@Override
	public void getUploadResult(int whatServer,String smsTk, String tk,String ref) {
		if (whatServer == 200) {
			LogUtils.wtf("smsTk:tk",smsTk+":"+tk);
			recordBean.setToken(tk);
			recordBean.setSmsToken(smsTk);
			recordBean.setRef(ref);
			recordBean.setSendFailer(false);
			recordBean.setNeedProgress(false);
			savePushTk(this, currentID, tk);
			TimeLineDBManager.getInstance(this).updateUploadRcordMessage(currentID,recordBean);
		} else {
			recordBean.setSendFailer(true);
			recordBean.setNeedProgress(false);
            if (whatServer == -1) {
                ToastUtil.show(InteractiveActivity.this, R.string.check_network);
            } else if(whatServer == -6226){
                ToastUtil.show(InteractiveActivity.this, getString(R.string.nomoney));
            }else {
                ToastUtil.show(InteractiveActivity.this, R.string.check_network);
            }

		}
		mAdapter.notifyDataSetChanged();
	}


	@Override
	public void onResume() {
		super.onResume();
		//切换回来的时候刷新聊天记录
		int deviceSupport = BearApplication.getInstance().getDeviceSupport(currentID);
		if(deviceSupport==PidJudgeUtils.SUPPORT_NOTHING||deviceSupport==PidJudgeUtils.SUPPORT_CALLING){
			if(isRecordMode){
				hideRecordView();
			}
		}
		boolean isAnHuiTel = PidJudgeUtils.isAnHuiTel(currentID);
		if (edit_input != null){
		    Editable text = edit_input.getText();
			if (text != null){
				text.clear();
			}
        }
		if(isAnHuiTel||PidJudgeUtils.isPT33(currentID)){
			hideRecordView();
			textLimit=18;
		}else{
			int deviceSupport1 = BearApplication.getInstance().getDeviceSupport(currentID);
			if(deviceSupport1==PidJudgeUtils.SUPPORT_ALL||deviceSupport1==PidJudgeUtils.SUPPORT_ENGLISH_VOICE){
				 textLimit=32;
			}else{
				hideRecordView();
				textLimit=18;
			}

		}
		if(edit_input!=null){
			if(mTextWatcher!=null){
				edit_input.addTextChangedListener(mTextWatcher);
			}
			edit_input.setHint(String.format(
					getString(R.string.editext_hint),  "" + textLimit));
		}
		refrshDataFromDB();
	}


	@Override
	public void onPause() {
		super.onPause();
		if(edit_input.isShown()){
			KeyBoardUtils.hideKeybord(InteractiveActivity.this);
		}
		if (mAdapter.isPlaying())
			mAdapter.releaseRecord(true,false);
		//离开聊天界面时清除对应设备的消息红点
		SPUtils.setIsMsgRedDotShow(InteractiveActivity.this, BearApplication.getInstance()
				.getCurrentId(), false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		currentID="";
		if (null != mTimeLineTask)
			mTimeLineTask.cancel(true);
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Searches from the newest item backwards and updates only the first item whose non-empty SMS
	 * token matches; a null or empty token changes nothing.
	 */
	public void updateMessageStatus(String smsToken,String state){
		if(smsToken!=null&&!"".equals(smsToken)){
			for(int i = beanList.size()-1;i>=0;i--){
				TimeLineBean returnTimeLineBean = beanList.get(i);
				String smsToken2 = returnTimeLineBean.getSmsToken();
				if(smsToken2!=null&&!"".equals(smsToken2)&&smsToken2.equals(smsToken)){
					returnTimeLineBean.setIsRead(state);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}


	/**
	 * Does nothing while a database read is in progress. Otherwise it stops playback, empties the
	 * shared list, resets the scroll size, and lets a new TimeLineDbTask refill beanList in place.
	 */
	public void refrshDataFromDB() {
		if(mLineDbTask!=null&&mLineDbTask.isReading()){
			return;
		}
		if(mAdapter!=null&&mAdapter.isPlaying()){
			mAdapter.releaseRecord(true,false);
		}
		currentListSize=0;
		beanList.clear();
		if(null == mAdapter)return;
		mAdapter.setDeviceId(currentID);
		mAdapter.setList(beanList);
		mLineDbTask=new TimeLineDbTask(this,mHandler,currentID);
		mLineDbTask.setList(beanList,true);
		mLineDbTask.execute();
	}

	/**
	 * 有一些操作不能继续播放录音
	 */
	public void stopPlayRecord(boolean needAni){
		if(null != mAdapter) {
			mAdapter.releaseRecord(needAni,false);
		}
	}

	public void notifyListDataChange(){
		if(null != mAdapter)
			mAdapter.notifyDataSetChanged();
	}

	public boolean isRecordPlaying(){
		boolean isPlaying=false;
		if(null != mAdapter)
			isPlaying=mAdapter.isPlaying();
		return isPlaying;
	}

	@Override
	public void onSendSMSResult(boolean isSuc,String action,Bundle bundle) {
		String tag = bundle.getString("tag");
		if(SMS_CMD_TAG.equals(tag)){
			int mPos = bundle.getInt("pos");
			String pid = bundle.getString("pid");
			TimeLineBean bean = beanList.get(mPos);
			if (isSuc) {
				if(currentID.equals(pid)){
					if (TelUtils.ACTION_SMS_SEND.equals(action)) {
						isSendSms=false;

						LogUtils.wtf("sms_state", "**发送成功");
						ToastUtil.show(InteractiveActivity.this, R.string.send_success);
						bean.setNeedProgress(false);
						bean.setSendFailer(false);
						mAdapter.notifyItemChanged(mPos);
					}
					if (TelUtils.ACTION_SMS_DELIVERED.equals(action)) {
						LogUtils.wtf("sms_state", "**已送达");
						bean.setIsRead(getString(R.string.had_reached));
						mAdapter.notifyItemChanged(mPos);
					}
				}
			} else {
				if(currentID.equals(pid)){
					isSendSms=false;
					ToastUtil.show(InteractiveActivity.this, R.string.send_fail);
					bean.setNeedProgress(false);
					bean.setSendFailer(true);
					mAdapter.notifyItemChanged(mPos);
				}
			}
			TimeLineDBManager.getInstance(this).updateTextMessage(pid, bean);
		}
	}


	@Override
	public void onNetworkError() {
		ToastUtil.show(InteractiveActivity.this, R.string.check_network);
	}


	@Override
	public void onCommandSendByServer(int cmdLongConn) {
		Editable text = edit_input.getText();
		String msg = text.toString().trim();
		text.clear();
		sendMsgByServer(msg);
	}

	@Override
	public void onCommandSendBySMS(int cmdLongConn) {
		Editable text = edit_input.getText();
		String msg = text.toString().trim();
		sendMsgBySms(text,msg);
	}


}
