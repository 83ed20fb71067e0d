/*
 * Drives adding a device to the account by QR scan or by typed ID, through onBindByQRcode and
 * onBindByID, the OnBindListener callbacks. Both paths go through startBind into CheckIOTAsync,
 * and every async task reports back to the shared resultListener. That listener may first ask for
 * a SIM number, then runs a bind task, and while the server reports binding as pending it polls
 * the device list every LOOP_TIME ms. Success comes from an immediate server answer, from that
 * poll, or from an ACTION_BIND_SUCCESS broadcast whose devid matches devicesId. bindSuccess() then
 * saves the device, uploads its data, opens SetRelationActivity and finishes; the fields
 * scanQrCode, pid, akey, simCode and devicesId carry state between these steps.
 */
package lt.ixmelia.theold.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.BindDeviceAsync;
import lt.ixmelia.theold.asynctask.BindDeviceByPidAsync;
import lt.ixmelia.theold.asynctask.CheckIOTAsync;
import lt.ixmelia.theold.asynctask.DeviceInfoTask;
import lt.ixmelia.theold.asynctask.GetDevidListTask;
import lt.ixmelia.theold.asynctask.UploadWatchSimCodeAsync;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.broadcast.PushCotrol;
import lt.ixmelia.theold.broadcast.PushIntent;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.dialog.ContrycodeChooceDialog;
import lt.ixmelia.theold.dialog.RuntimePermissionAskDialog;
import lt.ixmelia.theold.fragment.AddByIDFragment;
import lt.ixmelia.theold.fragment.AddByQRCodeFragment;
import lt.ixmelia.theold.interf.OnAddNewDeviceResultListener;
import lt.ixmelia.theold.interf.OnBindListener;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.MccMncMapUtil;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;

public class AddNewDeviceActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, OnBindListener, ContrycodeChooceDialog.CountryCodeCallBack {
    private static final String TAG = AddNewDeviceActivity.class.getSimpleName();
    private static final int REQUEST_CODE_SCAN_QR = 10;
    /**
     * Delay in ms before each device-list poll. With MAX_BIND_COUND at 10, a pending bind is
     * polled at most 11 times (counter values 10 down to 0), so it gives up after about 110 s.
     */
    private static final int LOOP_TIME = 10000;
    private static final int MAX_BIND_COUND = 10;
    /**
     * Built with no Looper argument, so it posts to the thread that creates the activity.
     * onDestroy clears its pending polls.
     */
    private final Handler handler = new Handler();
    private String scanQrCode;
    private String pid;
    private String akey;
    private String simCode;

    private EditText cccode;
    private EditText mEtPhone;
    private EditText etmcc, etmnc;
    /**
     * 国家区号选择对话框
     */
    public ContrycodeChooceDialog contrycodeChooceDialog;
    /**
     * Fallback mcc/mnc values. chooseCountryCodeResult restores them whenever the country-code
     * lookup yields an empty value.
     */
    String mcc = "310", mnc = "260";
    /**
     * Set once by bindSuccess(), so a poll result that arrives later returns early instead of
     * saving the device again.
     */
    private boolean isBindSuc;
    /**
     * 要绑定的devicesId,或者id
     */
    private String devicesId;
    /**
     * Acts only through bindSuccess(String), which ignores a null devid or one that differs from
     * devicesId.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String devid = intent.getStringExtra(PushCotrol.EXTRA_KEY_DEVID);
            bindSuccess(devid);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_device);
        BearApplication.getInstance().addActivity(this);
        initToolBar();
        initReceiver();
        initView();
        // QR mode is shown first; onCheckedChanged swaps the fragment when the radio selection
        // changes.
        reFragment(new AddByQRCodeFragment());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 666 is the request code used in onBindByQRcode's onAgree. Only the first entry is
        // checked, and a grant restarts the scan flow without another tap.
        if (requestCode == 666 && permissions.length > 0 && grantResults.length > 0) {
            if (Manifest.permission.CAMERA.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                onBindByQRcode();
        }
    }

    /**
     * replace() keeps one add-mode fragment in R.id.container. Each call passes a new instance, so
     * input in the previous fragment is lost when switching.
     */
    private void reFragment(Fragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        beginTransaction.replace(R.id.container, fragment);
        beginTransaction.commit();
    }

    private void initToolBar() {
        setToolBarLeft(0, this);
        setToolBarCenter(R.string.add_device);
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PushIntent.ACTION_BIND_SUCCESS);
        // On API 33+ the receiver is not exported, so only this app's broadcasts reach it. Below
        // that, senders must hold the app's BIND_SUCCESS permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter, getPackageName() + ".permission.BIND_SUCCESS", null);
        }
    }

    private void initView() {
        ((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio0:
                reFragment(new AddByQRCodeFragment());
                break;
            case R.id.radio1:
                reFragment(new AddByIDFragment());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing callbacks drops any scheduled checkIsBind poll so it cannot run after
        // destruction. Exceptions from either call are discarded.
        try {
            unregisterReceiver(receiver);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBindByQRcode() {
        // Below API 23 the camera permission comes with installation, so the scanner opens at
        // once. On 23+ without the permission, an explanatory dialog runs first and returns
        // without opening the scanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                RuntimePermissionAskDialog inf = new RuntimePermissionAskDialog(AddNewDeviceActivity.this);
                inf.setRuntimePermission(Manifest.permission.CAMERA);
                inf.setOnAskResult(new RuntimePermissionAskDialog.OnAskResult() {
                    @Override
                    public void onAgree() {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 666);
                    }

                    @Override
                    public void onDisagree() {
                        // 暂不需要考虑
                    }
                });
                inf.show();
                return;
            }

        }
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN_QR);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == REQUEST_CODE_SCAN_QR && resultCode == RESULT_OK) {
            // The scanned text is kept in scanQrCode because bindSuccess() and showHasBeenBindDlg
            // read it later.
            String qrcode = data.getStringExtra("result");
            scanQrCode = qrcode;
            startBind(qrcode, null, null);
        }
    }

    @Override
    public void onBindByID(String pid, String akey) {
        startBind(null, pid, akey);
    }

    /**
     * Exactly one path supplies values: the QR path passes only qrcode, the ID path only pid and
     * akey. These values flow on unchanged to bindDevices. The progress dialog cannot be
     * cancelled, so it stays until a listener callback dismisses it.
     */
    private void startBind(String qrcode, String pid, String akey) {
        showProgressDialog(R.string.waitting, false);
        new CheckIOTAsync(this, qrcode, pid, akey, resultListener).execute();
    }

    /**
     * Shared by CheckIOTAsync, the bind tasks and UploadWatchSimCodeAsync. Its reBindCount lives
     * as long as the activity, across repeated attempts.
     */
    OnAddNewDeviceResultListener resultListener = new OnAddNewDeviceResultListener() {
        private int reBindCount = MAX_BIND_COUND;

        @Override
        public void onIotResultSuccess(int way, String simCode, String qrcode, String pid, String akey) {
            // way 0 asks for the SIM number before binding, 1 and 3 bind at once with the returned
            // simCode, and 2 reports an invalid QR code.
            switch (way) {
                case 0:
                    dismissProgressDialog();
                    showUploadSimCodeDlg(qrcode, pid, akey);
                    break;
                case 1:
                case 3:
                    AddNewDeviceActivity.this.simCode = simCode;
                    bindDevices(qrcode, pid, akey);
                    break;
                case 2:
                    dismissProgressDialog();
                    ToastUtil.show(AddNewDeviceActivity.this, R.string.error_qrcode);
                    break;

            }
        }

        @Override
        public void onResultFail(int resultCode) {
            dismissProgressDialog();
            // -1 is treated as a network problem; any other code shows the generic bind failure.
            if (resultCode == -1) {
                ToastUtil.show(getApplicationContext(), R.string.check_network);
            } else {
                ToastUtil.show(getApplicationContext(), R.string.bind_fail);
            }
        }

        @Override
        public void onBindResultState(int result, String devid) {
            // 0 is an immediate success, 1 means pending (the message changes and polling starts),
            // and 3 means someone else already bound the device, which leads to the follow dialog.
            // The remaining codes end with a toast.
            switch (result) {
                case 0:
                    dismissProgressDialog();
                    onBindSuccess(devid);
                    break;
                case 1:
                    showProgressDialog(R.string.wait_for_respone, false);
                    onBinding(devid);
                    break;
                case 2:
                    dismissProgressDialog();
                    ToastUtil.show(AddNewDeviceActivity.this, R.string.no_reg_dev);
                    break;
                case 3:
                    dismissProgressDialog();
                    onHasBeenBind(devid);
                    break;
                case 4:
                    dismissProgressDialog();
                    ToastUtil.show(AddNewDeviceActivity.this, R.string.error_qrcode);
                    break;
                case 5:
                case 6:
                    dismissProgressDialog();
                    ToastUtil.show(AddNewDeviceActivity.this, R.string.verify_fail);
                    break;
                case -1:
                    dismissProgressDialog();
                    ToastUtil.show(AddNewDeviceActivity.this, R.string.hasBind);
                    break;
            }
        }

        @Override
        public void onUploadWatchNumSuc(String qrcode, String pid, String akey, String simcode) {
            // Runs after the SIM number upload and continues binding with the same identifiers;
            // the simCode field was already set in the dialog.
            bindDevices(qrcode, pid, akey);
        }

        @Override
        public void onBindSuccess(String devid) {
            // devicesId must be set before bindSuccess(), which reads it for the Device record,
            // the SIM code key and the next screen.
            devicesId = devid;
            //服务器绑定成功，保存到本地
            bindSuccess();
        }

        @Override
        public void onBinding(String devid) {
            System.out.println("onBinding");
            // Storing devicesId also lets a matching push broadcast end the wait before the poll
            // does.
            devicesId = devid;
            checkIsBind(devicesId);
        }

        // Each call schedules one poll LOOP_TIME later. The poll counts as success when the
        // returned body contains devid as a substring; otherwise it reschedules itself until
        // reBindCount runs out.
        private void checkIsBind(final String devid) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    new GetDevidListTask(getBaseContext(), (applicationContext, resultCode, body) -> {
                        // A broadcast or an earlier poll may have completed the bind already.
                        // Returning here avoids saving twice and launching SetRelationActivity
                        // twice.
                        if (isBindSuc) {
                            return;
                        }
                        if (body != null && body.contains(devid)) {
                            bindSuccess();
                        } else {
                            LogUtils.e(TAG, "reBindCount:" + reBindCount);
                            // Post-decrement compares the old value. From 10 the failures walk 10,
                            // 9 … 1 with a retry each time, and the failure at 0 gives up and
                            // resets the counter for the next attempt.
                            if (reBindCount-- == 0) {
                                reBindCount = MAX_BIND_COUND;
                                // The dialog is only touched while the activity is not finishing.
                                if (!isFinishing()) {
                                    dismissProgressDialog();
                                }
                                ToastUtil.show(AddNewDeviceActivity.this, R.string.bind_fail);
                            } else {
                                checkIsBind(devid);
                            }
                        }
                    }).execute();
                }
            }, LOOP_TIME);
        }

        @Override
        public void onHasBeenBind(String devid) {
            System.out.println("onHasBeenBind");
            showHasBeenBindDlg();
        }
    };

    /**
     * Public entry used by the broadcast receiver. Only the devid currently pending in devicesId
     * triggers completion.
     */
    public void bindSuccess(final String devid) {
        if (devid == null) {
            return;
        }
        if (devid.equals(devicesId)) {
            bindSuccess();
        }

    }

    private void bindSuccess() {
        System.out.println("onBindSuccess");
        // The flag is set first so any poll still in flight returns early. scanQrCode is null on
        // the ID path unless an earlier scan set it.
        isBindSuc = true;
        ToastUtil.show(this, R.string.bind_suc);
        dismissProgressDialog();
        // 保存本地数据
        Device device = new Device();
        device.setDevID(devicesId);
        device.setAdminacc(SPUtils.getAccountName(this));
        device.setQr_code(scanQrCode);
        BearApplication.getInstance().updateDevice(device);
        // The SIM code is stored under the device id. It is null when the server never returned
        // one and no number was entered.
        SPUtils.storeDeviceSimCode(this, devicesId, simCode);
        // 上传设备数据，不作提示
        DeviceInfoTask deviceInfoTask = new DeviceInfoTask(this);
        deviceInfoTask.uploadDeviceData(devicesId, devicesId, device, null).execute();
        // 绑定成功跳转到设置界面,并进入不能back
        Intent intent = new Intent(this, SetRelationActivity.class);
        intent.putExtra("devid", devicesId);
        startActivity(intent);
        finish();
    }

    /**
     * 绑定手表
     */
    private void bindDevices(String qrcode, String pid, String akey) {
        // pid and akey are kept for showHasBeenBindDlg, which forwards them to
        // FollowDeviceActivity. On the QR path they are null.
        this.pid = pid;
        this.akey = akey;
        showProgressDialog(R.string.binding, false);
        if (qrcode != null) {
            new BindDeviceAsync(this, qrcode, resultListener).execute();
        } else {
            new BindDeviceByPidAsync(this, pid, akey, resultListener).execute();
        }
    }

    /**
     * 上传手表号码
     */
    private void showUploadSimCodeDlg(final String qrcode, final String pid, final String akey) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(getString(R.string.set_simcode));
        dialog.setCustomView(initCustomView());
        dialog.setNegativeButton(null);
        // Applies the typed country code again so mcc, mnc and the stored device country code
        // follow what the user entered.
        dialog.setPositiveButton(v -> {
            simCode = mEtPhone.getText().toString().trim();
            this.chooseCountryCodeResult(cccode.getText().toString().trim());

            if (mcc == null)
                mcc = etmcc.getText().toString().trim();
            if (mnc == null)
                mnc = etmnc.getText().toString().trim();
            showProgressDialog(R.string.uploading, false);
            // Reads back the code that chooseCountryCodeResult just stored and prefixes it to the
            // number, e.g. "44" and "7700900123" give "447700900123".
            String devCountryCode = SPUtils.getDevCountryCode(AddNewDeviceActivity.this);
            new UploadWatchSimCodeAsync(AddNewDeviceActivity.this, devCountryCode, devCountryCode + simCode, qrcode, pid, akey, mcc, mnc, resultListener).execute();
            dialog.dismiss();
        });
    }

    /**
     * Must run before chooseCountryCodeResult, which writes to cccode, etmcc and etmnc. These
     * views stay in fields that the positive button reads.
     */
    private View initCustomView() {
        View view = getLayoutInflater().inflate(R.layout.layout_edittext_dev, null);
        mEtPhone = (EditText) view.findViewById(R.id.editText1);
        etmcc = (EditText) view.findViewById(R.id.et_mcc);
        etmnc = (EditText) view.findViewById(R.id.et_mnc);
        cccode = (EditText) view.findViewById(R.id.textView10);
        String devCountryCode = SPUtils.getDevCountryCode(this);
        cccode.setText(devCountryCode);
        chooseCountryCodeResult(devCountryCode);
        return view;
    }

    /**
     * Forwards whichever identifiers the current path set, so FollowDeviceActivity gets either a
     * QR code or a pid/akey pair plus nulls.
     */
    private void showHasBeenBindDlg() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.add_device);
        dialog.setMessage(R.string.msg_follow_dev);
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(v -> {
            Intent intent = new Intent(AddNewDeviceActivity.this, FollowDeviceActivity.class);
            intent.putExtra("qrcode", scanQrCode);
            intent.putExtra("pid", pid);
            intent.putExtra("akey", akey);
            startActivity(intent);
            dialog.dismiss();
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_left) {
            finish();
        }
    }

    @Override
    public void chooseCountryCodeResult(String contryCode) {
        // Concatenating with "" turns a null code into the text "null".
        cccode.setText("" + contryCode);
        MccMncMapUtil mccMap = new MccMncMapUtil();
        mcc = mccMap.getMcc("" + contryCode);
        mnc = mccMap.getMnc("" + contryCode);
        // When either lookup is empty, the fallback pair is used and the edit fields keep their
        // previous text. The code is stored either way, for later SPUtils.getDevCountryCode reads.
        if (TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc)) {
            mcc = "310";
            mnc = "260";
        } else {
            etmcc.setText("" + mcc);
            etmnc.setText("" + mnc);
        }
        SPUtils.storeDevCountryCode(this, "" + contryCode);
    }

}
