/*
 * Shows account-cancellation terms with a link to an asset page and a checkbox that enables the
 * confirm button. Confirm finishes the host activity with RESULT_OK, and cancel finishes it with
 * RESULT_CANCELED.
 */
package lt.ixmelia.theold.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.utils.Utils;

public class AccCancelDescFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acc_cancel_desc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button bt_confirm = (Button) view.findViewById(R.id.btn_confirm);
        Button bt_cancel = (Button) view.findViewById(R.id.btn_cancel);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb);
        TextView textView = (TextView) view.findViewById(R.id.tv);
        Utils.formatURL(textView,"file:///android_asset/acc_protection.html");
        // Matches the button to the checkbox's starting state; from then on the listener keeps the
        // two in step.
        bt_confirm.setEnabled(checkBox.isChecked());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            bt_confirm.setEnabled(isChecked);
        });
        bt_confirm.setOnClickListener(v -> {
            onClickSetResultCode(Activity.RESULT_OK);
        });
        bt_cancel.setOnClickListener(v -> onClickSetResultCode(Activity.RESULT_CANCELED));
    }

    private void onClickSetResultCode(int resultCode) {
        // Clicks that arrive after detach have no activity to report to and are ignored.
        if (getActivity() != null) {
            // The result is set before finish so that the caller receives it.
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }
}
