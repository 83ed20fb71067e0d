package lt.ixmelia.theold.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.DeviceLocInfoActivity;
import lt.ixmelia.theold.activity.GeofenceListActivity;
import lt.ixmelia.theold.activity.LogsActivity;
import lt.ixmelia.theold.activity.PedometerActivity;
import lt.ixmelia.theold.activity.SleepingModeActivity;

/**
 * 地图"更多"菜单：当前设备的功能入口，盖在 android.R.id.content 上，点菜单外关闭
 */
public class MenuDialogFragment extends DialogFragment implements View.OnClickListener {

    public static MenuDialogFragment newInstance() {
        return new MenuDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_menu_dialog, container, false);
        inflate.setOnClickListener(this);
        inflate.findViewById(R.id.menu_dev_info).setOnClickListener(this);
        inflate.findViewById(R.id.menu_geofence).setOnClickListener(this);
        inflate.findViewById(R.id.menu_logs).setOnClickListener(this);
        inflate.findViewById(R.id.menu_pedometer).setOnClickListener(this);
        inflate.findViewById(R.id.menu_sleep).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.menu_dev_info:
                target = DeviceLocInfoActivity.class;
                break;
            case R.id.menu_geofence:
                target = GeofenceListActivity.class;
                break;
            case R.id.menu_logs:
                target = LogsActivity.class;
                break;
            case R.id.menu_pedometer:
                target = PedometerActivity.class;
                break;
            case R.id.menu_sleep:
                target = SleepingModeActivity.class;
                break;
        }
        if (target != null) {
            startActivity(new Intent(getActivity(), target));
        }
        dismiss();
    }
}
