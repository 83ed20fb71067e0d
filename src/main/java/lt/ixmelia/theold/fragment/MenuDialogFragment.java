package lt.ixmelia.theold.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import lt.ixmelia.theold.R;

/**
 * 地图"更多"菜单：盖在 android.R.id.content 上，点击或返回键关闭
 */
public class MenuDialogFragment extends DialogFragment {

    public static MenuDialogFragment newInstance() {
        return new MenuDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_menu_dialog, container, false);
        inflate.setOnClickListener(v -> dismiss());
        return inflate;
    }
}
