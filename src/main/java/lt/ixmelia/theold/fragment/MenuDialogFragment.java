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
 * 地图"更多"菜单：盖在 android.R.id.content 上，列出当前设备的页面；点击菜单外或返回键关闭
 */
public class MenuDialogFragment extends DialogFragment {

    public static MenuDialogFragment newInstance() {
        return new MenuDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_dialog, container, false);
        // A tap on the root, outside the menu items, closes the menu.
        view.setOnClickListener(v -> dismiss());
        // ids and pages are parallel, so ids[i] opens pages[i]. Both arrays must keep the same
        // length and order.
        int[] ids = {R.id.menu_dev_info, R.id.menu_geofence, R.id.menu_logs, R.id.menu_pedometer, R.id.menu_sleep};
        Class<?>[] pages = {DeviceLocInfoActivity.class, GeofenceListActivity.class, LogsActivity.class,
                PedometerActivity.class, SleepingModeActivity.class};
        for (int i = 0; i < ids.length; i++) {
            Class<?> page = pages[i];
            view.findViewById(ids[i]).setOnClickListener(v -> {
                // The menu is dismissed after the page starts, so it is gone when the user
                // returns.
                startActivity(new Intent(getActivity(), page));
                dismiss();
            });
        }
        return view;
    }
}
