/*
 * Sets a relation label, a nickname and an optional head image for the device named by the "devid"
 * extra. It then saves them through a chain of server tasks: the relation update, then the image
 * upload if a bitmap was picked, then the device info upload. Each step calls the next from its
 * callback, so only one runs at a time. When the final upload succeeds, the device becomes the
 * current one, every activity registered with the application is finished, and MainActivity is
 * opened. The back key is held so the user has to finish this step.
 */
package lt.ixmelia.theold.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.DeviceInfoTask;
import lt.ixmelia.theold.asynctask.SendAlias2CssTask;
import lt.ixmelia.theold.asynctask.UpdateRelationAsync;
import lt.ixmelia.theold.asynctask.UploadImageFileTask;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.dialog.HeadImagePopWin;
import lt.ixmelia.theold.dialog.RuntimePermissionAskDialog;
import lt.ixmelia.theold.interf.OnStringResultListener;
import lt.ixmelia.theold.interf.OnSyncServerResultListenner;
import lt.ixmelia.theold.interf.SynchronizedBean;
import lt.ixmelia.theold.utils.ToastUtil;

public class SetRelationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The image picked through the popup; when it is non-null an upload is still due, and it is
     * set back to null once the upload succeeds.
     */
    private Bitmap updateBitmap;
    private ImageButton mImgHead;
    private EditText mEtRelation;
    private EditText mEtNickName;
    private HeadImagePopWin headImagePopWin;
    /**
     * Read from the "devid" extra; currentDevice is the application's Device for this id, which
     * gets edited here and then uploaded.
     */
    private String currentPid;
    private Device currentDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_relation);
        BearApplication.getInstance().addActivity(this);
        initIntent();
        initToolBar();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initIntent() {

        currentPid = getIntent().getStringExtra("devid");
        currentDevice = BearApplication.getInstance().getDevice(currentPid);
    }


    private void initView() {
        mEtRelation = (EditText) findViewById(R.id.edrelation);
        mEtNickName = (EditText) findViewById(R.id.ednick);
        findViewById(R.id.btn_addpic).setOnClickListener(this);
        mImgHead = (ImageButton) findViewById(R.id.imageButton);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    private void initToolBar() {
        setToolBarCenter(R.string.set_relation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_addpic:
                chooseHeadImg();
                break;
            case R.id.btn_save:
                next();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 666 matches the request made in chooseHeadImg. When it is granted, chooseHeadImg runs
        // again and now reaches the popup; when it is denied, nothing happens.
        if (requestCode == 666) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseHeadImg();
            }
        }
    }

    private void chooseHeadImg() {
        // On Android M and above without camera permission, an explanation dialog appears first,
        // and the method returns without the popup. "Agree" asks the system for the permission;
        // "disagree" does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ret = this.checkSelfPermission(Manifest.permission.CAMERA);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                RuntimePermissionAskDialog dialog = new RuntimePermissionAskDialog(this);
                dialog.setRuntimePermission(Manifest.permission.CAMERA);
                dialog.setOnAskResult(new RuntimePermissionAskDialog.OnAskResult() {
                    @Override
                    public void onAgree() {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 666);
                    }

                    @Override
                    public void onDisagree() {
                    }
                });
                dialog.show();
                return;
            }
        }
        // The popup is anchored to and displays into mImgHead; the picked image comes back through
        // onActivityResult.
        headImagePopWin = new HeadImagePopWin(this);
        headImagePopWin.setShowLocation(mImgHead);
        headImagePopWin.setShowView(mImgHead);
        headImagePopWin.setLayout();
    }

    private void next() {
        String relation = mEtRelation.getText().toString();
        String nickName = mEtNickName.getText().toString();

        // The id, relation and nickname are checked in that order, and the first empty one stops
        // the save with a toast.
        if (TextUtils.isEmpty(currentPid)) {
            ToastUtil.show(getBaseContext(), R.string.no_devid_pls_try_again);
        } else if (TextUtils.isEmpty(relation)) {
            ToastUtil.show(this, R.string.relation_can_not_be_empty);
        } else if (TextUtils.isEmpty(nickName)) {
            ToastUtil.show(this, R.string.nickname_can_not_be_empty);
        } else {
            // The nickname is set on the Device before the save chain starts, so the last upload
            // carries it.
            currentDevice.setDevName(nickName);
            saveDate(relation);
            // A nickname of 10 characters or fewer is also sent as an alias. An 11-character
            // nickname is still saved on the device, but no alias task runs.
            if (!TextUtils.isEmpty(nickName) && nickName.length() <= 10) {
                // Runs alongside the save chain, which does not wait for it.
                new SendAlias2CssTask(currentPid, "1", nickName, SetRelationActivity.this).execute();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are used, and a result arriving with no popup is ignored. The bitmap is
        // read only after the popup has handled the result.
        if (resultCode == RESULT_OK) {
            if (headImagePopWin == null) {
                return;
            }
            headImagePopWin.onImageResult(requestCode, data);
            updateBitmap = headImagePopWin.getBitmap();
        }
    }


    /**
     * Picks the first pending step. updateRelation ends by calling saveDate(null), so the chain
     * moves on to the image or the info upload. With relation "son" and a picked image, the steps
     * are updateRelation, saveDate(null), uploadDeviceImg, uploadDevInfo and uploadSuccess. The
     * progress dialog is shown again on each call.
     */
    private void saveDate(String relation) {
        showProgressDialog(R.string.saving, false);
        if (!TextUtils.isEmpty(relation)) {
            updateRelation(relation);
        } else if (updateBitmap != null) {
            uploadDeviceImg();
        } else {
            uploadDevInfo();
        }
    }

    private void updateRelation(String relation) {
        // A response of 200 with "SUCCESS" is silent, -1 shows the network message, and anything
        // else shows a failure. The chain continues through saveDate(null) in every case.
        new UpdateRelationAsync(this, currentPid, relation, (context, responCode, result) -> {
            dismissProgressDialog();
            if (responCode == 200) {
                if (!"SUCCESS".equals(result)) {
                    ToastUtil.show(SetRelationActivity.this, R.string.set_relation_fail);
                }

            } else if (responCode == -1) {
                ToastUtil.show(SetRelationActivity.this, R.string.check_network);
            } else {
                ToastUtil.show(SetRelationActivity.this, R.string.set_relation_fail);
            }
            saveDate(null);
        }).execute();
    }

    private void uploadDeviceImg() {
        new UploadImageFileTask(SetRelationActivity.this, updateBitmap, currentPid,
                "img_" + currentPid, new OnStringResultListener() {

            @Override
            public void onResultSuccess(String str) {
                // The returned string is stored with setImg_r before the device info upload, so
                // the uploaded Device includes it; a failure stops the chain there.
                updateBitmap = null;
                currentDevice.setImg_r(str);
                uploadDevInfo();
            }

            @Override
            public void onResultFail(int stateCode) {
                dismissProgressDialog();
                ToastUtil.show(SetRelationActivity.this, R.string.upload_fail);
            }

        }).execute();

    }

    private void uploadDevInfo() {
        new DeviceInfoTask(SetRelationActivity.this).uploadDeviceData(currentPid, currentPid, currentDevice,
                new OnSyncServerResultListenner() {

                    @Override
                    public void onResultSuccess(SynchronizedBean syn) {
                        // Only this success path leaves the screen; a failure leaves the user here
                        // to tap save again.
                        dismissProgressDialog();
                        ToastUtil.show(SetRelationActivity.this, R.string.upload_suc);
                        uploadSuccess();
                    }

                    @Override
                    public void onResultFail() {
                        dismissProgressDialog();
                        ToastUtil.show(SetRelationActivity.this, R.string.upload_fail);
                    }

                }).execute();
    }


    private void uploadSuccess() {
        // Finishing the registered activities before starting MainActivity leaves MainActivity on
        // top of a cleared task history.
        BearApplication.getInstance().setCurrentDeviceId(currentPid);
        BearApplication.getInstance().finishAllActivities();
        Intent mainIntent = new Intent(SetRelationActivity.this, MainActivity.class);
        startActivity(mainIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown, so the usual back handling is skipped and only a
        // reminder toast appears.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtil.show(getBaseContext(), R.string.set_up_relationship_please);
            return false;

        }
        return super.onKeyDown(keyCode, event);
    }


}
