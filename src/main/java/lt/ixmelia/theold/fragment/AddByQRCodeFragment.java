package lt.ixmelia.theold.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.interf.OnBindListener;

/**
 * 扫码添加：扫描和绑定由 Activity（OnBindListener）完成
 */
public class AddByQRCodeFragment extends Fragment {
    private OnBindListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnBindListener. Failing here at attach time gives a
        // clear message instead of a failure on the first scan tap.
        try {
            mListener = (OnBindListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnBindListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_by_qrcode, container, false);
        view.findViewById(R.id.scan).setOnClickListener(v -> mListener.onBindByQRcode());
        return view;
    }
}
