package lt.ixmelia.theold.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.fragment.AboutUsFragment;
import lt.ixmelia.theold.fragment.AccAndSecFragment;
import lt.ixmelia.theold.fragment.AccCancelDescFragment;
import lt.ixmelia.theold.utils.SPUtils;

/**
 * 更多设置：extra 0 账号与安全，1 关于，2 注销账号说明（结果交给 AccountOperateActivity）
 */
public class MoreSetActivity extends BaseActivity implements View.OnClickListener {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_set);
        setToolBarLeft(0, this);
        // Any value other than 1 or 2, a missing extra included, opens the account and security
        // page.
        switch (getIntent().getIntExtra("extra", 0)) {
            case 1:
                setToolBarCenter(R.string.about);
                fragment = new AboutUsFragment();
                break;
            case 2:
                setToolBarCenter(R.string.title_dispose_account);
                fragment = new AccCancelDescFragment();
                break;
            default:
                setToolBarCenter(R.string.title_acc_and_sec);
                fragment = new AccAndSecFragment();
                break;
        }
        // The fragment stays in a field so onActivityResult can forward results to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_left) {
            finish();
        }
    }

    /**
     * 修改密码的结果在这里保存新密码，其他结果（头像拍照/相册）交给 fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Password results are handled here and never reach the fragment; a result other than
        // RESULT_OK is dropped.
        if (requestCode == AccAndSecFragment.REQUEST_CODE_FORGOT_PWD) {
            if (resultCode == RESULT_OK) {
                SPUtils.storeAccountPwd(this, data.getStringExtra("pwd"));
            }
        } else {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
