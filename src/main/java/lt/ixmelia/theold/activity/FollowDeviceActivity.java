/*
 * Runs the follow-a-device flow in two network rounds, and both report back through one shared
 * OnFollowResultListener. On create, the qrcode, pid and akey extras are sent with
 * FollowDeviceRequestAsync. A successful reply stores the device id, account and mobile in fields,
 * shows where the code was sent, and starts a Timer countdown that keeps the get-code view
 * disabled. Once four or more characters are typed, the next view sends those stored fields plus
 * the typed code with FollowDeviceAsync. A successful follow opens a non-cancelable dialog asking
 * for a relation name, which UpdateRelationAsync saves before the app switches to MainActivity
 * with this device current.
 */
package lt.ixmelia.theold.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.FollowDeviceAsync;
import lt.ixmelia.theold.asynctask.FollowDeviceRequestAsync;
import lt.ixmelia.theold.asynctask.UpdateRelationAsync;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.interf.OnFollowResultListener;
import lt.ixmelia.theold.utils.CheckUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.ToastUtil;

public class FollowDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FollowDeviceActivity";
    /**
     * Read once from the launching Intent in initIntent and reused for every code request, retries
     * included.
     */
    private String qrCode, pid, akey;
    private TextView mTvMsg;
    private TextView mTvGetCode;
    private View mVerify;
    /**
     * devid, account and mobile stay null until onFollowRequestSuccess fills them, and verify will
     * not proceed without all three.
     */
    private String devid;
    private String account;
    private String mobile;
    private EditText mEtCode;
    /**
     * Seconds left before the code can be requested again; setTimer's task counts it down and puts
     * it back to 120 when it reaches zero.
     */
    private int resetTime = 120;
    /**
     * Created anew on each successful code request, and cancelled both at the end of the countdown
     * and in onDestroy.
     */
    private Timer reGetCodeTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_device);
        BearApplication.getInstance().addActivity(this);
        initToolBar();
        // initIntent must run before reGetCode, which sends the extras it reads, and initView must
        // run before any listener callback touches the views.
        initIntent();
        initView();
        // The first code request starts right away, without waiting for a tap.
        reGetCode();
    }

    private void initView() {
        mTvMsg = (TextView) findViewById(R.id.tv_msg);
        mTvGetCode = (TextView) findViewById(R.id.tv_get_verify_code);
        mTvGetCode.setOnClickListener(this);
        mEtCode = (EditText) findViewById(R.id.et_verify_code);
        mVerify = findViewById(R.id.next);
        mVerify.setOnClickListener(this);
        // Called after setOnClickListener, because that call makes the view clickable; this keeps
        // next disabled until a code is typed.
        mVerify.setClickable(false);
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Four characters or more enable next, so "12" leaves it disabled and "1234"
                // enables it; deleting back below four disables it again.
                if (text != null && text.length() >= 4) {
                    mVerify.setClickable(true);
                    mVerify.setBackgroundResource(R.drawable.bg_btn_base_color_corn);
                } else {
                    mVerify.setClickable(false);
                    mVerify.setBackgroundResource(R.drawable.bg_shape_geofence_list_press);
                }

            }
        });

    }

    private void initIntent() {
        Intent intent = getIntent();
        qrCode = intent.getStringExtra("qrcode");
        pid = intent.getStringExtra("pid");
        akey = intent.getStringExtra("akey");
    }

    private void reGetCode() {
        showProgressDialog(R.string.get_code_now, false);
        // Replies arrive at resultListener's onFollowRequest* methods, and each of them dismisses
        // the progress dialog.
        new FollowDeviceRequestAsync(this, qrCode, pid, akey,resultListener).execute();

    }


    private void initToolBar() {
        setToolBarLeft(0, this);
        setToolBarCenter(R.string.follow_device);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify_code:
                reGetCode();
                break;
            case R.id.next:
                verify();
                break;
            case R.id.toolbar_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void verify() {
        LogUtils.e(TAG,devid+"  account:"+account+"   mobile:"+mobile+"   code:"+qrCode);
        // All three fields come only from a successful code request, and if any is missing the
        // flow cannot continue, so the screen closes.
        if (TextUtils.isEmpty(devid) || TextUtils.isEmpty(account) || TextUtils.isEmpty(mobile)) {
            ToastUtil.show(FollowDeviceActivity.this, R.string.verify_fail);
            finish();
        } else {
            String codeFromEt = mEtCode.getText().toString();
            showProgressDialog(R.string.waitting, false);
            // Apart from the four-character gate in initView, the typed code is sent as it stands;
            // the reply comes back through onFollowSuccess, onFollowFail or onFollowState.
            new FollowDeviceAsync(this, devid, account, codeFromEt, resultListener).execute();

        }
    }


    /**
     * One listener serves both async tasks: the onFollowRequest* callbacks answer
     * FollowDeviceRequestAsync and the onFollow* callbacks answer FollowDeviceAsync.
     */
    private OnFollowResultListener resultListener = new OnFollowResultListener() {

        @Override
        public void onFollowRequestSuccess(String deviceId, String account, String mobile) {
            dismissProgressDialog();
            devid = deviceId;
            FollowDeviceActivity.this.account = account;
            FollowDeviceActivity.this.mobile = mobile;
            // The get-code view stays disabled and greyed until the countdown started by setTimer
            // runs out.
            mTvGetCode.setClickable(false);
            mTvGetCode.setBackgroundResource(R.drawable.bg_shape_geofence_list_press);
            mTvMsg.setText(String.format(getString(R.string.get_verify_code_from), mobile));
            setTimer();
        }

        @Override
        public void onFollowRequestFail(int resultCode) {
            dismissProgressDialog();
            // A resultCode of -1 gets the network message, and every other failure code shares one
            // generic message.
            if (resultCode == -1) {
                ToastUtil.show(FollowDeviceActivity.this, R.string.check_network);
            } else {
                ToastUtil.show(FollowDeviceActivity.this, R.string.get_code_fail);
            }
        }

        @Override
        public void onFollowRequestState(int resultState) {
            dismissProgressDialog();
            switch (resultState) {
                case 2:
                    ToastUtil.show(FollowDeviceActivity.this, R.string.error_qrcode);
                    break;
                case 3:
                    ToastUtil.show(FollowDeviceActivity.this, R.string.no_been_bind);
                    break;
                case 4:
                    ToastUtil.show(FollowDeviceActivity.this, R.string.hasBind);
                    break;
                case 5:
                    ToastUtil.show(FollowDeviceActivity.this, R.string.max_second_acc);
                    break;
                case 8:
                    ToastUtil.show(FollowDeviceActivity.this, R.string.hasFollow);
                    break;
                case 1:
                    ToastUtil.show(FollowDeviceActivity.this, R.string.error_email);
                    break;
                case -1:
                    ToastUtil.show(FollowDeviceActivity.this, R.string.get_code_fail);
                    break;

                default:
                    // Unlisted states show their number after a fixed "0x00" prefix, so state 7
                    // gives "0x007" and state 12 gives "0x0012".
                    ToastUtil.show(FollowDeviceActivity.this, String.format(getString(R.string.follow_req_fail_code), "0x00" + resultState));
                    break;
            }
        }


        @Override
        public void onFollowSuccess(String deviceId) {
            dismissProgressDialog();
            ToastUtil.show(FollowDeviceActivity.this, R.string.follow_device_suc);
            setRelationDialog(deviceId);
        }

        @Override
        public void onFollowFail(int resultCode) {
            dismissProgressDialog();
            if (resultCode == -1) {
                ToastUtil.show(FollowDeviceActivity.this, R.string.check_network);
            } else {
                ToastUtil.show(FollowDeviceActivity.this, R.string.follow_device_fail);
            }
        }

        @Override
        public void onFollowState(int resultState) {
            dismissProgressDialog();
            switch (resultState) {
                // States 3 and 5 both show the wrong-code message.
                case 3:
                    ToastUtil.show(FollowDeviceActivity.this, R.string.error_code);
                    break;
                case 5:
                    ToastUtil.show(FollowDeviceActivity.this, R.string.error_code);
                    break;
                case -1:
                    ToastUtil.show(FollowDeviceActivity.this, R.string.follow_device_fail);
                    break;
                default:
                    ToastUtil.show(FollowDeviceActivity.this, String.format(getString(R.string.follow_fail_code), "0x00" + resultState));
                    break;
            }
        }

    };

    /**
     * Ticks every second from now on; the body is posted to the UI thread because the Timer task
     * runs on its own thread, and views may only be changed from the UI thread.
     */
    private void setTimer() {
        reGetCodeTimer = new Timer();
        reGetCodeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(()->{
                    if (resetTime == 0) {
                        mTvGetCode.setBackgroundResource(R.drawable.bg_btn_base_color_corn);
                        mTvGetCode.setClickable(true);
                        mTvGetCode.setText(R.string.reget);
                        reGetCodeTimer.cancel();
                        // Reset so that the next successful request starts a full countdown again.
                        resetTime = 120;
                    } else {
                        // The post-decrement shows the current value first, so the text reads 120,
                        // 119 and on down to 1; the next tick finds zero and re-enables the view,
                        // about 121 seconds after the start.
                        mTvGetCode.setText(String.format(getString(R.string.second), resetTime--));
                    }
                });
            }
        }, 0, 1 * 1000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reGetCodeTimer != null) {
            // Stops the ticks so the task does not keep touching this Activity's views after it is
            // destroyed.
            reGetCodeTimer.cancel();
        }
    }



    private void setRelationDialog(final String deviceId) {
        final BaseDialog dialog = new BaseDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_add_contact, null);
        // Reuses the add-contact layout and hides its phone field, leaving only the name field for
        // the relation.
        view.findViewById(R.id.et_tel_num).setVisibility(View.GONE);

        final EditText editText = (EditText) view.findViewById(R.id.et_name);
        dialog.setTitle(R.string.set_relation);
        // Not cancelable, so the dialog only closes through the positive button after a non-empty
        // relation is given.
        dialog.setCancelable(false);
        editText.setHint(R.string.device_relation_title);
        CheckUtil.insertLimit(editText, 6);
        dialog.setPositiveButton((view2)->{
            String relation = editText.getText().toString().trim();
            // The text is trimmed, so input of only spaces counts as empty and keeps the dialog
            // open.
            if (relation.length() > 0) {
                updateRelation(relation, deviceId);
                dialog.dismiss();
            } else {
                ToastUtil.show(this, R.string.relation_can_not_be_empty);}
        });
        dialog.setCustomView(view);
    }

    private void updateRelation(final String relation, final String deviceId) {

        showProgressDialog(R.string.wait_for_respone, false);

        new UpdateRelationAsync(this, deviceId, relation, (context, resultCode, result) -> {
            dismissProgressDialog();
            // Success needs both HTTP 200 and a body of exactly "SUCCESS"; a 200 with any other
            // body is treated as a failure.
            if (resultCode == 200) {
                if ("SUCCESS".equals(result)) {
                    ToastUtil.show(this, R.string.set_relation_suc);

                    setRelationSuccess(relation, deviceId);
                } else {
                    ToastUtil.show(this, R.string.set_relation_fail);
                }
            } else if (resultCode == -1) {
                ToastUtil.show(this, R.string.check_network);
            } else {
                ToastUtil.show(this, R.string.set_relation_fail);

            }
        }).execute();
    }

    private void setRelationSuccess(String relation, String devid) {
        // Stores the followed device as current, asks BearApplication to finish the activities it
        // tracks (this one was added in onCreate), then opens MainActivity.
        BearApplication.getInstance().setCurrentDeviceId(devid);
        BearApplication.getInstance().finishAllActivities();
        startActivity(new Intent(this, MainActivity.class));
    }
}
