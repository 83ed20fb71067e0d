/*
 * Shows one stored heart-rate reading passed in as a serialized DevHrBean under "devhrbean": its
 * value, its formatted time, and a disabled SeekBar whose thumb colour and position place the
 * value on a banded scale. The delete row asks for confirmation through BaseDialog, then removes
 * the matching record through DevHrDBManager by pid, time and value, and closes the screen when at
 * least one row was deleted.
 */
package lt.ixmelia.theold.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.DevHrBean;
import lt.ixmelia.theold.db.DevHrDBManager;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.utils.ToastUtil;

public class RealHbShowInfo extends BaseActivity implements View.OnClickListener {

    private TextView mTvHb;
    private TextView mTvHbTime;
    private DevHrBean devhrbean;
    private SeekBar hbLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_real_hb_show_info);

        initToolBar();
        initView();
        initData();
    }

    private void initToolBar() {
        setToolBarLeft(0, this);
    }

    private void initData() {

        // Without the extra the screen shows an error toast and closes.
        devhrbean = (DevHrBean) getIntent().getSerializableExtra("devhrbean");
        if (devhrbean == null) {
            ToastUtil.show(this, R.string.show_hb_info_error);
            finish();
        } else {
            String hb = devhrbean.getHb();
            Long hbtime = devhrbean.getTime();
            mTvHb.setText(hb);
            mTvHbTime.setText(ConvertUtil.hb_time_Format(hbtime));
            int bgcolor = R.drawable.icon_color_line_green;
            // The value must be a decimal integer, or parseInt throws NumberFormatException. Each
            // band is shifted to its start and scaled onto its own segment of the bar: green from
            // 0, yellow from 50, orange from 100, red from 150. For example, 100 gives (100 - 94)
            // * 1.39 + 50 = 58.34, truncated to 58, with a yellow thumb.
            int line = Integer.parseInt(hb);
            if (line <= 93) {
                line = line - 60;
                line = (int) (line * 1.51);
            } else if (line > 93 && line <= 130) {
                line = line - 94;
                line = (int) (line * 1.39 + 50);
                bgcolor = R.drawable.icon_color_line_yellow;
            } else if (line > 130 && line <= 157) {
                line = line - 131;
                line = (int) (line * 1.92 + 100);
                bgcolor = R.drawable.icon_color_line_orange;
            } else if (line > 157) {
                line = line - 158;
                line = (int) (line * 1.72 + 150);
                bgcolor = R.drawable.icon_color_line_red;
            }
            hbLine.setThumb(getResources().getDrawable(bgcolor));
            // Clamps progress to 0 to 200. For example, 50 gives (50 - 60) * 1.51 = -15, which
            // becomes 0, and 200 gives 42 * 1.72 + 150 = 222, which becomes 200.
            if (line < 0) {
                line = 0;
            } else if (line > 200) {
                line = 200;
            }
            hbLine.setProgress(line);
        }
    }

    private void initView() {
        mTvHb = (TextView) findViewById(R.id.tv_hb);
        hbLine = (SeekBar) findViewById(R.id.seekBar);
        // Disabled so the bar only displays the position and cannot be dragged.
        hbLine.setEnabled(false);
        mTvHbTime = (TextView) findViewById(R.id.tv_hb_time);
        findViewById(R.id.ll_delete).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.ll_delete:
                showDeleteDialog();
                break;

            default:
                break;
        }
    }


    // 从本地数据库中删除这条心率记录
    private void delete() {

        if (devhrbean != null) {
            DevHrDBManager manager = DevHrDBManager.getInstance(this);
            // The record is matched by pid, time and value together. The screen closes only if the
            // returned count is positive; otherwise it stays open with a failure toast.
            int deletedRows = manager.delete(devhrbean.getPid(), devhrbean.getTime(), devhrbean.getHb());
            if (deletedRows > 0) {
                ToastUtil.show(this, R.string.delete_success);
                finish();
            } else {
                ToastUtil.show(this, R.string.delete_failed);
            }
        } else {
            ToastUtil.show(this, R.string.delete_failed);
        }
    }


    private void showDeleteDialog() {
        BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(R.string.need_del_this_msg);
        dialog.setNegativeButton(null);
        // Confirming runs delete and then dismisses the dialog, and delete may already have
        // finished the activity.
        dialog.setPositiveButton(v -> {
            delete();
            dialog.dismiss();
        });
    }

}
