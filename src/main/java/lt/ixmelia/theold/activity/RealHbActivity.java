/*
 * Runs a screen that starts a live heart-rate test on a watch, waits for the result, and keeps a
 * history of past readings. `onCreate` asks `IsCMDLongConnTask` whether commands go through the
 * server or by SMS, and `initProfile` loads the polling cache and the SMS number. `onResume`
 * reloads the history from the local database and opens the long connection in the background.
 * `hbstart` sends the start command; the handler then starts a one-shot 20-second request followed
 * by a 20-second polling thread. Polling runs until `onGetPidHeart` delivers a reading, which is
 * shown, saved, cached and ends the polling.
 */
package lt.ixmelia.theold.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zendatro.API.CSSResult;
import com.zendatro.LongConn.interfaces.FileSocketReadyCallback;
import com.zendatro.infs.OnTcpReBuildListener;
import com.zendatro.moudles.ChatHisBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.adapter.HbAdapter;
import lt.ixmelia.theold.asynctask.IsCMDLongConnTask;
import lt.ixmelia.theold.bean.DevHrBean;
import lt.ixmelia.theold.bean.ProfileBean;
import lt.ixmelia.theold.db.DevHrDBManager;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.TelUtils;
import lt.ixmelia.theold.utils.TimeUtil;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.view.RingView;
import lt.ixmelia.theold.viewholder.BaseViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class RealHbActivity extends PushCenterActivity implements IsCMDLongConnTask.onTcpStateListener, FileSocketReadyCallback, BaseViewHolder.RecyclerItemClickListener {
    /**
     * Stored in the SMS bundle under "tag", so `onSendSMSResult` only reacts to messages this
     * screen sent.
     */
    private static final String SMS_CMD_TAG = RealHbActivity.class.getSimpleName();
    private static final String TAG = RealHbActivity.class.getSimpleName();
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    /**
     * Whether the app bar is fully collapsed, so the expanded branch restores the title and button
     * only once per transition.
     */
    private boolean isShow = false;
    private FloatingActionButton fabtn_start;
    private RecyclerView recyclerView;
    private HbAdapter hbAdapter;
    private ArrayList<DevHrBean> hblist;
    private TextView tv_start;
    private AppBarLayout appBarLayout;
    private RingView ringView;
    private TextView tv_hb;
    private TextView tv_hbcaption;
    private TextView tv_hbnull;
    /**
     * True when the profile's command mode is `ProfileBean.CMD_SMS`; `hbstart` consults it only
     * when `isTcp` is false.
     */
    private boolean isCmdSMS;
    /**
     * Destination number for the SMS command: the profile's tel, or its tid when tel is null or
     * empty.
     */
    private String simCode;

    /**
     * Set by the `IsCMDLongConnTask` callbacks; when true, `hbstart` always sends through the
     * server.
     */
    boolean isTcp;
    private boolean isReConnected;

    /**
     * Message codes for `handle`: `int_startHr` checks the connection and starts the first
     * request, and `int_isstar` starts the polling thread.
     */
    protected final int int_startHr = 0;
    protected final int int_isstar = 1;
    protected final int int_hrcontinu = 2;
    private ProgressDialog dialog;
    /**
     * Cleared in `onStop` and `onDestroy` so `onGetPidHeart` drops results that arrive while the
     * screen is not visible.
     */
    private boolean actIsalive = true;
    /**
     * True only after `onFileSocketReady`; every failure, reconnect callback or `onStop` clears
     * it, which stops polling and blocks a new start.
     */
    private boolean isstartTCP = false;

    //实时测试轮询
    private String bTime; //  开始时间
    /**
     * The three position values are read from the cache in `initProfile` and written back together
     * in `onGetPidHeart`.
     */
    private int linkIndex; //  开始位置s
    private int testBindex; // 结束
    private long lastTime;
    /**
     * True while a measurement is running; the polling loop tests it, and `visibleshow` clears it
     * to end the loop.
     */
    private boolean mThreadistart;
    private Thread thread;
    private Thread threadCot;
    private long currentTimeMillis;
    private boolean isSameDay;
    /**
     * Four cached strings in order: end time, linked index, test index and a millisecond
     * timestamp.
     */
    private String[] hrRealCathe;
    private int profi_cmd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realhbactivity);
        isstartTCP = false;

        // Runs in the background and answers through `onCommandSendByServer` or
        // `onCommandSendBySMS`, which set `isTcp`.
        new IsCMDLongConnTask(this, BearApplication.getInstance().getCurrentId(), this).execute(1);


        initView();
        setView();
        initProfile();
        mThreadistart = false;
    }

    /**
     * Reloads the history list asynchronously; it runs on every resume and after each saved
     * reading.
     */
    private void initData() {
        HrDbTask hrDbTask = new HrDbTask(BearApplication.getInstance().getCurrentId(), this);
        hrDbTask.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        actIsalive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        // The callback is registered before the connect thread starts, so `onFileSocketReady` and
        // the failure callbacks reach this activity.
        HttpUtils.newInstance(this).registLongConnCallback(this);
        // The connect call does I/O, so it runs off the main thread; an `IOException` is
        // swallowed, leaving `isstartTCP` false.
        new Thread(() -> {
            try {
                HttpUtils.newInstance(this).initLongConn();
            } catch (IOException ignored) {
            }
        }).start();
        actIsalive = true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            HttpUtils.newInstance(this).stopTCP();
        } catch (Exception ignored) {
        }
        // If a test is still running when the screen stops, the UI resets and `mThreadistart`
        // becomes false, which ends the polling loop.
        if (mThreadistart) visibleshow();
        isstartTCP = false;
        actIsalive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mThreadistart)
            visibleshow();
        actIsalive = false;
    }

    private void initProfile() {
        hrRealCathe = SPUtils.getHrRealCathe(getApplicationContext(),
                BearApplication.getInstance().getCurrentId());
        bTime = hrRealCathe[0];
        // These parses throw `NumberFormatException` if the cached strings are not numeric.
        linkIndex = Integer.parseInt(hrRealCathe[1]);
        testBindex = Integer.parseInt(hrRealCathe[2]);
        lastTime = Long.parseLong(hrRealCathe[3]);
        currentTimeMillis = System.currentTimeMillis();
        isSameDay = TimeUtil.isSameDayOfMillis(lastTime, currentTimeMillis);
        ProfileBean profileBean = BearApplication.getInstance().getProfileBean(BearApplication.getInstance().getCurrentId());
        if (profileBean == null) {
            profi_cmd = -1;
        } else {
            profi_cmd = profileBean.getCmd();

        }
        // A missing profile gives `profi_cmd` = -1, so `isCmdSMS` ends up false.
        if (profi_cmd == ProfileBean.CMD_SMS)
            isCmdSMS = true;
        else
            isCmdSMS = false;
        // `simCode` is filled only while it is still unset, so a value set earlier is kept.
        if (profileBean != null && (simCode == null || "".equals(simCode)))
            if ((profileBean.getTel() == null) || "".equals(profileBean.getTel()))
                simCode = profileBean.getTid();
            else
                simCode = profileBean.getTel();
    }

    private void setView() {
        String hrReaL4Db = SPUtils.getHrReaL4Db(getApplicationContext(),
                BearApplication.getInstance().getCurrentId());
        // The stored reading "255" is treated as having no valid result: the ring shows 0 and the
        // caption depends on whether a test was ever run.
        if (hrReaL4Db.equals("255")) {
            String st = "";
            if (SPUtils.isFirstHb(getApplicationContext(), BearApplication.getInstance()
                    .getCurrentId())) {
                st = "点击测试";
            } else
                st = "上次测量失败";

            tv_hb.setText("0");
            tv_hbcaption.setText(st + "");
        } else {
            tv_hb.setText(hrReaL4Db + "");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar.setTitle("  ");

        // Hides the start button while the bar is fully collapsed and shows it again on expand,
        // unless a test is running.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The total scroll range is read once, on the first callback, when layout is done.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset is 0 when expanded and minus the range when collapsed; for example,
                // with a range of 300, an offset of -300 sums to 0, which means fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle("心率");
                    fabtn_start.setVisibility(View.GONE);
                    tv_start.setVisibility(View.GONE);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                    if (!mThreadistart) {
                        fabtn_start.setVisibility(View.VISIBLE);
                        tv_start.setVisibility(View.VISIBLE);
                    }
                }

            }
        });


        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        // A staggered grid with one column acts as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps this list instance, so `HrDbTask` refills it in place rather than
        // replacing it.
        hblist = new ArrayList<>();
        hbAdapter = new HbAdapter(hblist, this);
        hbAdapter.setOnRecyclerItemClickListener(this);
        recyclerView.setAdapter(hbAdapter);

    }


    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        fabtn_start = (FloatingActionButton) findViewById(R.id.fabtn_start);
        tv_start = (TextView) findViewById(R.id.tv_start);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        View circle_vi = findViewById(R.id.realhbcircle);
        ringView = (RingView) circle_vi.findViewById(R.id.ringView1);
        tv_hb = (TextView) circle_vi.findViewById(R.id.tv_hb);
        tv_hbcaption = (TextView) circle_vi.findViewById(R.id.tv_hbcaption);
        tv_hbnull = (TextView) circle_vi.findViewById(R.id.tv_hbnull);
    }

    public void hbset(View view) {
        RealHbSettingActivity.launch(this);
    }

    /**
     * Entry point of a test: the ring starts animating and the controls hide before the command
     * goes out.
     */
    public void hbstart(View view) {

        ringView.startAnim();
        visiblegone();
        if (isTcp) {
            startRealHrBySv(true);
        } else if (isCmdSMS) {

            // In SMS mode, confirming sends the SMS; cancelling restores the idle UI.
            BaseDialog dialog = new BaseDialog(this);
            dialog.setTitle(R.string.prompt);
            dialog.setMessage(R.string.cmd_will_send_by_sms);
            dialog.setNegativeButton(v1 -> {
                visibleshow();
                dialog.dismiss();
            });
            dialog.setPositiveButton(v1 -> {
                startRealHrBySMS(true);
                dialog.dismiss();
            });
        } else {
            startRealHrBySv(true);
        }
    }

    /**
     * Returns the screen to idle and shows the last stored reading; setting `mThreadistart` to
     * false also stops any polling loop.
     */
    private void visibleshow() {
        tv_hb.setVisibility(View.VISIBLE);
        String hrReaL4Db = SPUtils.getHrReaL4Db(getApplicationContext(),
                BearApplication.getInstance().getCurrentId());
        if (hrReaL4Db.equals("255")) {
            tv_hb.setText("0");
            tv_hbcaption.setText("" + "测量失败");
        } else {
            tv_hb.setText("" + hrReaL4Db);
            tv_hbcaption.setText("本次测量结果");
        }
        ringView.stopAnim();
        tv_hbcaption.setVisibility(View.VISIBLE);
        tv_hbnull.setVisibility(View.VISIBLE);
        fabtn_start.setVisibility(View.VISIBLE);
        tv_start.setVisibility(View.VISIBLE);
        mThreadistart = false;
    }

    /**
     * Hides the reading and start controls while a test is in progress.
     */
    private void visiblegone() {
        tv_hbcaption.setText(R.string.btrtips);
        tv_hb.setVisibility(View.GONE);
        tv_hbcaption.setVisibility(View.GONE);
        tv_hbnull.setVisibility(View.GONE);
        fabtn_start.setVisibility(View.GONE);
        tv_start.setVisibility(View.GONE);
    }

    /**
     * A reconnect invalidates the current connection, so a running test is abandoned on the UI
     * thread.
     */
    @Override
    public void onCmdSocketReconnect() {
        isstartTCP = false;
        if (mThreadistart)
            runOnUiThread(this::visibleshow);
    }


    @Override
    public void onFileSocketReady() {
        isstartTCP = true;
    }


    @Override
    public void onFileSocketReconnect() {
        isstartTCP = false;
        if (mThreadistart)
            runOnUiThread(this::visibleshow);
    }



    /**
     * Only one reconnect is attempted per activity instance, because nothing in this class resets
     * `isReConnected`.
     */
    @Override
    public void onGetOauthTokenFailed() {
        isstartTCP = false;
        LogUtils.e(TAG, "onGetOauthTokenFailed");
        if (!isReConnected) {
            isReConnected = true;
            HttpUtils.newInstance(this).reConnectLongConnect(new OnTcpReBuildListener() {
                @Override
                public void OnError(int type) {
                    LogUtils.e(TAG, "重连OnError");
                }

                @Override
                public void OnWait(int wh) {
                    LogUtils.e(TAG, "重连OnWait");
                }

                @Override
                public void OnComplete() {
                    LogUtils.e(TAG, "重连OnComplete");
                }
            }, this);
        }
        if (mThreadistart)
            visibleshow();
    }

    @Override
    public void onMaximumFileLength(int maxLength) {

    }

    @Override
    public void onFileBegined() {

    }

    @Override
    public void onFileUploadSuccess() {

    }

    @Override
    public void onFileUploadFailed() {

    }

    @Override
    public void onFileUploadEnd() {

    }

    @Override
    public void onChatHistory(ArrayList<ChatHisBean> chathisList) {

    }

    @Override
    public void onCmdHasPush(List<String> pushes, String cmd, long ts) {

    }

    @Override
    public void onCmdSocketReady() {

    }

    @Override
    public void onGetPidHeartHistory(String pid, HashMap<String, ArrayList<Integer>> devHistoryHr) {

    }

    /**
     * Receives the measured series; its last element is taken as the current heart rate.
     */
    @Override
    public void onGetPidHeart(final ArrayList<Integer> HR_list, String r_h_r_endtime, String r_h_r_linkedIndex, String r_h_r_testIndex) {
        LogUtils.e("onGetPidHeart====================================");
        if (!actIsalive)
            return;
        runOnUiThread(() -> {
            // An empty list makes `get(-1)` throw.
            Integer heartRate = HR_list.get(HR_list.size() - 1);
            SPUtils.setHrReaL2Db(getApplicationContext(), BearApplication.getInstance().getCurrentId(),
                    heartRate + "");

            visibleshow();
        });

        // The same value is read again here because the lambda above runs later on the UI thread.
        Integer heartRate = HR_list.get(HR_list.size() - 1);//当前测出的心率
        long css_r_h_TimeInfo = getCss_r_h_TimeInfo(r_h_r_endtime);//获取测量的时间

        // Readings above 253 are shown and cached but are not saved to the history database.
        if (heartRate <= 253) {
            DevHrDBManager.getInstance(this);
            DevHrDBManager.setINfo(new DevHrBean(
                    css_r_h_TimeInfo, heartRate + "", BearApplication.getInstance()
                    .getCurrentId())).save();
            initData();
        }
        // Clears the running flag first, so a poll still sleeping exits at its next check.
        try {
            mThreadistart = false;
            thread.stop();
            threadCot.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        thread = null;

        bTime = r_h_r_endtime; //   开始时间
        linkIndex = Integer.parseInt(r_h_r_linkedIndex); //  开始位置s
        testBindex = Integer.parseInt(r_h_r_testIndex); // 结束
        // The timestamp stored is `currentTimeMillis`, captured in `initProfile`, not the time the
        // result arrived.
        SPUtils.setHrRealCathe(getApplicationContext(), BearApplication.getInstance().getCurrentId(), bTime, linkIndex,
                testBindex, currentTimeMillis);
    }

    /**
     * Turns each char into its hex code, left-padded to two digits, and parses the joined digits
     * as base 16. For example, chars with codes 0x01 and 0x2A give "012a", which is 298. Chars
     * above 0xFF add three or four digits, and more than sixteen digits overflow `parseLong`,
     * which then throws.
     */
    private Long getCss_r_h_TimeInfo(String endTime) {
        char[] chars = endTime.toCharArray();
        StringBuffer bf = new StringBuffer();
        for (char c : chars) {
            String hex = Integer.toHexString(c);
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            Log.wtf("getCss_r_h_TimeInfo", "hex = " + hex);
            bf.append(hex);
        }
        return Long.parseLong(bf.toString(), 16);
    }

    @Override
    public void onInitFileSocketFailed() {
        Log.wtf("onInitFileSocketFailed", "onInitFileSocketFailed");
        isstartTCP = false;
        if (mThreadistart)
            visibleshow();
    }

    @Override
    public void onInitializeLongConnFailed() {
        Log.wtf("onInitializeLongConnFailed", "onInitializeLongConnFailed");
        isstartTCP = false;
    }

    @Override
    public void onOAuthFailed() {
        isstartTCP = false;
    }


    /**
     * Bound to the main looper, so `visibleshow` and the toast run on the UI thread even when
     * messages come from worker threads.
     */
    private Handler handle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case int_startHr:
                    // Without a ready socket the test ends at once, with a failure toast.
                    if (isstartTCP) {
                        thread = new Thread(new HRtimerTask());
                        thread.start();
                    } else {//服务器是否启动起来
                        visibleshow();
                        ToastUtil.show(RealHbActivity.this.getApplicationContext(), "与服务器tcp连接失败，请稍后再试");
                    }
                    break;

                //心率轮询
                case int_isstar:
                    // Polls every 20 seconds and stops once a result clears `mThreadistart` or the
                    // connection drops.
                    threadCot = new Thread(() -> {
                        while (mThreadistart) {
                            try {
                                Thread.sleep(20 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The flags are checked again after the sleep, because either may have
                            // changed while it waited.
                            if (mThreadistart && isstartTCP) {
                                try {

                                    HttpUtils.newInstance(getApplicationContext()).getHEARTrt(
                                            BearApplication.getInstance().getCurrentId(), "", 0, 0);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            } else {
                                break;
                            }
                        }
                    });
                    threadCot.start();
                    break;

            }
        }
    };

    /**
     * First stage of a test: it marks the test as running, waits 20 seconds, requests the heart
     * rate once, then asks the handler to start repeated polling.
     */
    class HRtimerTask implements Runnable {

        @Override
        public void run() {
            Log.wtf("end", "+" + System.currentTimeMillis());
            mThreadistart = true;
            try {
                Thread.sleep(20 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {

                HttpUtils.newInstance(getApplicationContext()).getHEARTrt(BearApplication.getInstance().getCurrentId(), "", 0, 0);
                // Polling starts only if the first request does not throw `IOException`.
                handle.sendEmptyMessage(int_isstar);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private void noTcpLonc() {
        isTcp = false;
    }

    private void noTcpStateProcess() {
        isTcp = false;
    }

    private void hasTcpLonc() {isTcp = true;
    }

    /**
     * Sends the start or stop command through the server on a worker thread; "na" equal to "0"
     * counts as accepted, and anything else, a parse error or a non-200 status resets the UI.
     */
    private void startRealHrBySv(final boolean isstart) {
        new Thread(() -> {
            CSSResult<Integer, String> result = HttpUtils.newInstance(RealHbActivity.this).sendheart(
                    BearApplication.getInstance().getCurrentId(), isstart);
            String info = result.getResp();
            if (200 == result.getStatus()) {
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    String na = jsonObject.optString("na");
                    String tk = jsonObject.optString("tk");
                    String op = jsonObject.optString("op");
                    if (na.equals("0")) {
                        runOnUiThread(() -> {
                            ToastUtil.show(getApplicationContext(), R.string.starthr);
                            // Sending `int_startHr` here makes the handler check `isstartTCP`
                            // before any request is made.
                            handle.sendEmptyMessage(int_startHr);
                        });
                    } else {
                        runOnUiThread(this::visibleshow);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(this::visibleshow);
                }
            } else {
                runOnUiThread(() -> {
                    ToastUtil.show(getApplicationContext(), R.string.check_network);
                    visibleshow();
                });
            }
        }).start();
    }

    /**
     * Sends "RealHrm:Open" or "RealHrm:Close" to `simCode`, then sends `int_startHr`, so polling
     * still depends on the server socket being ready.
     */
    private void startRealHrBySMS(boolean isstart) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", SMS_CMD_TAG);

        String msg = isstart ? "RealHrm:Open" : "RealHrm:Close";
        try {
            LogUtils.e("---sendMsmToWatch", "simCode: " + simCode + "msg: " + msg);
            TelUtils.sendSMSToWatch(RealHbActivity.this, simCode, msg, bundle);
            handle.sendEmptyMessage(int_startHr);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        ToastUtil.show(getBaseContext(), R.string.sending_command);
    }

    @Override
    public void onItemClick(View view, int postion) {
        if (hblist != null) {
            // Positions match `hblist`, which holds the readings newest first.
            DevHrBean devHrBean = hblist.get(postion);
            startActivity(new Intent(this, RealHbShowInfo.class).putExtra("devhrbean", devHrBean));
        }
    }


    /**
     * Reads every stored reading for one pid off the main thread and puts the result into `hblist`
     * on the UI thread.
     */
    class HrDbTask extends AsyncTask<Void, Void, ArrayList<DevHrBean>> {
        private String pid;
        private Context context;

        public HrDbTask(String pid, Context context) {
            this.pid = pid;
            this.context = context;
        }

        @Override
        protected ArrayList<DevHrBean> doInBackground(Void... params) {
            // Each row's "datelong" text is parsed as milliseconds; a value that is not numeric
            // throws inside the background task.
            Cursor cursor = DevHrDBManager.getInstance(context).selectByPid(pid);
            ArrayList<DevHrBean> list = new ArrayList<>();

            boolean hasRow = cursor.moveToFirst();
            while (hasRow) {
                String hb = cursor.getString(cursor.getColumnIndex("hb"));
                String dateLong = cursor.getString(cursor.getColumnIndex("datelong"));
                long dateMillis = Long.parseLong(dateLong);
                DevHrBean hbi = new DevHrBean(dateMillis, hb, pid);
                list.add(hbi);
                hasRow = cursor.moveToNext();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<DevHrBean> devHrBeen) {
            if (hblist != null) {
                hblist.clear();
                hblist.addAll(devHrBeen);
                // Reversing puts the rows in the opposite order to the cursor's.
                Collections.reverse(hblist);
            }
            hbAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSendSMSResult(boolean isSuccess, String action, Bundle bundle) {
        String tag = bundle.getString("tag");
        if (!SMS_CMD_TAG.equals(tag))
            return;
        if (isSuccess) {
            // A success counts only on the delivered action; a successful result with any other
            // action shows nothing.
            if (TelUtils.ACTION_SMS_DELIVERED.equals(action)) {
                ToastUtil.show(getBaseContext(), R.string.command_sent_suc);
            }
        } else {
            ToastUtil.show(getBaseContext(), R.string.command_send_fail);
        }
    }

    @Override
    public void onCommandSendByServer(int cmdLongConn) {
        hasTcpLonc();
    }

    @Override
    public void onCommandSendBySMS(int cmdLongConn) {
        noTcpLonc();
    }

    @Override
    public void onNetworkError() {
        ToastUtil.show(this, R.string.check_network);
    }
}
