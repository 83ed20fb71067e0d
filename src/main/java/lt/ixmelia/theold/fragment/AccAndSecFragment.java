/*
 * Account-and-security settings screen. Its rows cover avatar, nickname, email, phone, password
 * and account disposal, and they are backed by the current UserInfo held by the application. On
 * creation it shows an avatar saved locally under the phone number. When the application flags it,
 * it also downloads fresh user data and then the avatar file. The nickname and email dialog
 * changes only the in-memory record and the list; uplaodAccounInfo pushes the record to the
 * server. Changing the avatar needs camera permission. The picked image returns through
 * onActivityResult, is uploaded, cached locally, and then the account record is uploaded.
 */
package lt.ixmelia.theold.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.AccountOperateActivity;
import lt.ixmelia.theold.activity.ForgotPwdActivity;
import lt.ixmelia.theold.adapter.AccAndSecRecyclerAdapter;
import lt.ixmelia.theold.asynctask.AccountInfoTask;
import lt.ixmelia.theold.asynctask.DownloadImageFileTask;
import lt.ixmelia.theold.asynctask.UpLoadFileTask;
import lt.ixmelia.theold.bean.UserInfo;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.dialog.HeadImagePopWin;
import lt.ixmelia.theold.dialog.RuntimePermissionAskDialog;
import lt.ixmelia.theold.interf.OnDownloadImageFileListener;
import lt.ixmelia.theold.interf.OnSyncServerResultListenner;
import lt.ixmelia.theold.interf.SynchronizedBean;
import lt.ixmelia.theold.utils.BitmapUtil;
import lt.ixmelia.theold.utils.CheckUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.viewholder.BaseViewHolder;

public class AccAndSecFragment extends Fragment implements BaseViewHolder.RecyclerItemClickListener,
        UpLoadFileTask.OnUploadFileListner {
    /**
     * Request code used when the password screen is started from the host activity.
     */
    public static final int REQUEST_CODE_FORGOT_PWD = 10;
    private final static String TAG = AccAndSecFragment.class.getSimpleName();
    /**
     * Row positions in the list. For the name and email rows, position minus one (0 and 1) is the
     * dialog code, and it is also the index into listArrays for the dialog title.
     */
    private static final int ITEM_HEAD_IMG = 0;
    private static final int ITEM_USER_NAME = 1;
    private static final int ITEM_USER_EMAIL = 2;
    private static final int ITEM_DISPOSE_ACC = 5;
    private static final int ITEM_USER_PHONE = 3;
    private static final int ITEM_CHANGE_PWD = 4;
    private ProgressDialog progressDialog;
    private HeadImagePopWin headImagePopWin;
    private UserInfo currentUserInfo;
    /**
     * Avatar picked in the popup; it is kept until the upload finishes so it can be saved locally
     * under the phone number.
     */
    private Bitmap updateBitmap;
    /**
     * True while an avatar upload is running, so that onDestroyView does not recycle the bitmap
     * the task still uses.
     */
    private boolean uploading;
    private String[] listArrays;
    private Context mContext;
    /**
     * Edit field of the most recently built dialog body; the positive button reads it.
     */
    private EditText inputEdText;
    private AccAndSecRecyclerAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listArrays = getResources().getStringArray(R.array.acc_and_sec);
        View view = inflater.inflate(R.layout.fragment_acc_and_sec, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 666 is the code changeHeadImg requests with; once granted, the avatar flow runs again
        // from the start.
        if (requestCode == 666) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                changeHeadImg();
            }
        }
    }

    private void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new AccAndSecRecyclerAdapter(this);
        mAdapter.setOnItemClickListerner(this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void initData() {
        // Precondition: the application must hold a current user, since its phone is read on the
        // next line.
        currentUserInfo = BearApplication.getInstance().getCurrentUserInfo();
        String phone = currentUserInfo.getPhone();
        // The avatar cache is keyed by phone number, the same key saveBitmap uses after a
        // successful upload.
        Bitmap bitmap = BitmapUtil.getBitmapFromSdCard(getContext(), phone);
        if (bitmap != null) {
            mAdapter.setHeadImageBitmap(bitmap);
        }
        mAdapter.setData(true, listArrays, currentUserInfo);
        if (BearApplication.getInstance().isNeedUpdateUserInfo()) {
            AccountInfoTask task = new AccountInfoTask(mContext);
            // Server id is the account id with its fixed domain suffix removed, e.g. 12345 plus
            // the suffix becomes 12345.
            String deviId = currentUserInfo.getAccID().replace("@zendatro.com.cn","");
            task.downloadUserData(deviId, new OnSyncServerResultListenner() {
                @Override
                public void onResultSuccess(SynchronizedBean synchronizedBean) {
                    UserInfo userInfo = (UserInfo) synchronizedBean;
                    if (userInfo != null) {
                        // Replaces the held record, so later edits and uploads start from the
                        // server data.
                        currentUserInfo = userInfo;
                        mAdapter.setData(true, listArrays, userInfo);
                        String headImgFile = userInfo.getImg_r();
                        // Fetches the avatar only when the server record holds a reference to it.
                        if (!TextUtils.isEmpty(headImgFile)) {
                            downloadImgFile(userInfo, headImgFile);
                        }
                    }
                }

                @Override
                public void onResultFail() {
                }
            });
            task.execute();
        }

    }

    private void downloadImgFile(UserInfo userInfo, String headImgFile) {
        DownloadParam param = new DownloadParam();
        // The avatar is a private file under the shared user-info id, named by the user's phone,
        // and r is the reference taken from the profile.
        param.deviId = UserInfo.UPLOAD_DOWNLOAD_USERINFO_ID;
        param.fn = userInfo.getPhone();
        param.r = headImgFile;
        param.src = "0";
        param.share = FileEnum.PRIVATEFILE;
        DownloadImageFileTask asyncTask = new DownloadImageFileTask(mContext, param, new OnDownloadImageFileListener() {
            @Override
            public void onDownloadImgSuc(String userPhone) {
                // The task reports the phone key it saved under, and the bitmap is read back from
                // storage by that key.
                Bitmap bitmap = BitmapUtil.getBitmapFromSdCard(getContext(), userPhone);
                if (bitmap != null) {
                    mAdapter.setHeadImageBitmap(bitmap);
                }
            }

            @Override
            public void onDownloadImgFail() {
            }
        });
        asyncTask.execute();

    }

    private void showProgressDialog() {
        // The dialog is created once and reused; any exception while showing it is printed and
        // ignored.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        try {
            progressDialog.setMessage(mContext.getString(R.string.waitting));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uplaodAccounInfo() {
        showProgressDialog();
        // Shows a blocking progress dialog and uploads the whole current record; success and
        // failure both close the dialog, and failure also shows a toast.
        String deviId = currentUserInfo.getAccID().replace("@zendatro.com.cn","");
        AccountInfoTask task = new AccountInfoTask(mContext);
        task.uploadUserData(deviId, currentUserInfo, new OnSyncServerResultListenner() {
            @Override
            public void onResultSuccess(SynchronizedBean synchronizedBean) {
                dismissProgressDialog();
            }

            @Override
            public void onResultFail() {
                dismissProgressDialog();
                ToastUtil.show(mContext, R.string.upload_fail);
            }
        });
        task.execute();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onItemClick(View view, int postion) {
        changeInfo(postion);
    }


    private void changeInfo(int postion) {
        switch (postion) {
            case ITEM_HEAD_IMG:
                changeHeadImg();
                break;
            case ITEM_USER_NAME:
                // Name and email share one dialog; the code passed is position minus one, so 0 for
                // name and 1 for email.
                showChangeInfoDialog(ITEM_USER_NAME - 1);
                break;
            case ITEM_USER_EMAIL:
                showChangeInfoDialog(ITEM_USER_EMAIL - 1);
                break;
            case ITEM_USER_PHONE:
                startActivity(new Intent(getActivity(), AccountOperateActivity.class).putExtra("type", AccountOperateActivity.TYPE_REPLACE_MOBILE));
                break;
            case ITEM_CHANGE_PWD:
                Intent intent = new Intent(mContext, ForgotPwdActivity.class);
                intent.putExtra("phone", currentUserInfo.getPhone());
                intent.putExtra("title", getString(R.string.chgPwd));
                // Started through the activity, so the result is delivered to the activity's
                // onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, REQUEST_CODE_FORGOT_PWD);
                break;
            case ITEM_DISPOSE_ACC:
                startActivity(new Intent(getActivity(), AccountOperateActivity.class).putExtra("type", AccountOperateActivity.TYPE_DISPOSE_ACCOUNT));
                break;
        }
    }


    /**
     * Builds the dialog body and keeps its EditText in inputEdText. Code 1 gives an email field;
     * any other code gives a nickname field capped at 16 characters.
     */
    private View initView(int pos) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_edittext, null);

        inputEdText = (EditText) view.findViewById(R.id.editText1);
        if (pos == ITEM_USER_EMAIL - 1) {
            inputEdText.setHint(R.string.input_email);
            inputEdText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            inputEdText.setHint(R.string.input_nickname);
            CheckUtil.insertLimit(inputEdText, 16);
        }
        return view;
    }

    private void showChangeInfoDialog(final int postion) {
        final BaseDialog dialog = new BaseDialog(mContext);
        dialog.setTitle(listArrays[postion]);
        dialog.setCustomView(initView(postion));
        dialog.setNegativeButton(null);
        // Empty input, or a malformed email, shows a toast and keeps the dialog open. Valid text
        // updates the local record and the list and closes the dialog, with no upload.
        dialog.setPositiveButton(v -> {
            String text = inputEdText.getText().toString();
            if (text.length() == 0) {
                ToastUtil.show(mContext, R.string.empty_input);
                return;
            }
            if (postion == ITEM_USER_NAME - 1) {
                currentUserInfo.setAccName(text);
            } else if (postion == ITEM_USER_EMAIL - 1) {
                if (!CheckUtil.isEmail(text)) {
                    ToastUtil.show(mContext, R.string.error_email);
                    return;
                }
                currentUserInfo.setEmail(text);
            }
            mAdapter.setData(false, listArrays, currentUserInfo);
            mAdapter.notifyDataSetChanged();
            dialog.dismiss();
        });

    }

    private void changeHeadImg() {
        // On API 23+ without camera permission, an explanation dialog is shown first. Agreeing
        // requests CAMERA with code 666, and a grant re-enters this method through
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && PermissionChecker.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            RuntimePermissionAskDialog runtimePermissionAskDialog = new RuntimePermissionAskDialog(getActivity());
            runtimePermissionAskDialog.setRuntimePermission(Manifest.permission.CAMERA);
            runtimePermissionAskDialog.setOnAskResult(new RuntimePermissionAskDialog.OnAskResult() {
                @Override
                public void onAgree() {
                    // The fragment's own requestPermissions is used, so the grant result comes
                    // back to this fragment.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 666);
                }

                @Override
                public void onDisagree() {

                }
            });
            runtimePermissionAskDialog.show();
            return;
        }
        // A new popup is made each time and anchored at the avatar view; onActivityResult relies
        // on this field being set.
        headImagePopWin = new HeadImagePopWin(getActivity());
        headImagePopWin.setShowLocation(mAdapter.getHeadImg());
        headImagePopWin.setLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e(TAG, "onActivityResult:" + resultCode);
        // Precondition: headImagePopWin was created by changeHeadImg, since every OK result is
        // passed to it.
        if (resultCode == Activity.RESULT_OK) {
            headImagePopWin.setShowView(mAdapter.getHeadImg());
            headImagePopWin.onImageResult(requestCode, data);
            updateBitmap = headImagePopWin.getBitmap();
            // A null bitmap means the popup produced no image, and no upload starts.
            if (updateBitmap != null) {
                uploadUserImage();
            }
        }
    }

    private void uploadUserImage() {
        String phoneNumber = currentUserInfo.getPhone();
        UpLoadFileTask asyncTask = new UpLoadFileTask(mContext, 1);
        asyncTask.setBitmap(updateBitmap);
        asyncTask.setParams(UserInfo.UPLOAD_DOWNLOAD_USERINFO_ID,
                phoneNumber,
                "img",
                FileEnum.PRIVATEFILE, "0");
        asyncTask.setOnUploadFileListner(this);
        // Set before execute so that a view destroyed mid-upload does not recycle the bitmap.
        uploading = true;
        asyncTask.execute();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles only when no upload is running, because the upload callback still needs the
        // bitmap to save it.
        if (updateBitmap != null && !uploading) {
            updateBitmap.recycle();
            updateBitmap = null;
        }
    }

    @Override
    public void getUploadResult(int status, String smsTk, String tk, String ref) {
        // Cleared first so that onDestroyView may recycle the bitmap once the callback is done.
        uploading = false;
        // On status 200 the returned reference becomes the avatar ref, the bitmap is cached under
        // the phone, and then the record is uploaded. That upload shows the progress dialog and
        // closes it when done.
        if (status == 200) {
            currentUserInfo.setImg_r(ref);
            BitmapUtil.saveBitmap(mContext, updateBitmap, currentUserInfo.getPhone());
            uplaodAccounInfo();
        } else {
            dismissProgressDialog();
            ToastUtil.show(mContext, R.string.upload_fail);
        }

    }
}
