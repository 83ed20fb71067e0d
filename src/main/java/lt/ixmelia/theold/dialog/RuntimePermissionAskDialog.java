/*
 * Builds a BaseDialog that explains runtime permissions before they are requested, with agree and
 * disagree buttons. Callers add permission names with setRuntimePermission, set an OnAskResult
 * listener, then call show. Each button dismisses the dialog first and then calls the matching
 * listener method if one is set. Each recognized permission adds one styled description row to a
 * LinearLayout.
 */
package lt.ixmelia.theold.dialog;

import android.Manifest;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.view.CDataTextView;

public class RuntimePermissionAskDialog {

    private final BaseDialog mBaseDialog;
    private final Context mContext;
    private final LinearLayout llPermissionList;
    /**
     * This is optional; when it is null, both buttons only dismiss the dialog.
     */
    private OnAskResult mOnAskResult;

    public RuntimePermissionAskDialog(Context context) {
        this.mContext = context;
        mBaseDialog = new BaseDialog(context);
        mBaseDialog.setTitle(R.string.app_name);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_runtime_permission_ask, null, false);
        llPermissionList = (LinearLayout) view.findViewById(R.id.ll_permission);
        mBaseDialog.setCustomView(view);
        mBaseDialog.setNegativeButton(context.getString(R.string.disagree), v -> {
            mBaseDialog.dismiss();
            if (mOnAskResult != null){
                mOnAskResult.onDisagree();
            }
        });
        mBaseDialog.setPositiveButton(context.getString(R.string.agree), v -> {
            mBaseDialog.dismiss();
            if (mOnAskResult != null){
                mOnAskResult.onAgree();
            }
        });
    }

    public void show() {
        mBaseDialog.show();
    }

    /**
     * Six permissions map to description strings, and any other name keeps the value 0 and adds no
     * row. For example, CAMERA plus WRITE_EXTERNAL_STORAGE adds a single camera row. Rows are
     * appended on every call, so repeated calls or duplicate names produce duplicate rows.
     */
    public void setRuntimePermission(String... runtimePermission) {
        for (String permission:runtimePermission ) {
            int permissionDes = 0;
            switch (permission){
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    permissionDes = R.string.runtime_permission_desc_location;
                    break;
                case Manifest.permission.CALL_PHONE:
                    permissionDes = R.string.runtime_permission_desc_call;
                    break;
                case Manifest.permission.CAMERA:
                    permissionDes = R.string.runtime_permission_desc_camera;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    permissionDes = R.string.runtime_permission_desc_storage;
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    permissionDes = R.string.runtime_permission_desc_record;
                    break;
                case Manifest.permission.SEND_SMS:
                    permissionDes = R.string.runtime_permission_desc_sms;
                    break;

            }
            if (permissionDes != 0) {
                CDataTextView cDataTextView = new CDataTextView(mContext);
                cDataTextView.setCDataText(permissionDes);
                // The dimension is converted to pixels and truncated to an int, then used for all
                // four sides.
                int padding = (int) mContext.getResources().getDimension(R.dimen.padding_8);
                cDataTextView.setPadding(padding, padding, padding, padding);
                cDataTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                cDataTextView.setBackgroundResource(R.drawable.bg_runtime_permission_desc);
                llPermissionList.addView(cDataTextView);
            }
        }
    }

    public void setOnAskResult(OnAskResult onAskResult) {
        this.mOnAskResult = onAskResult;
    }

    public interface OnAskResult {
        void onAgree();

        void onDisagree();
    }
}
