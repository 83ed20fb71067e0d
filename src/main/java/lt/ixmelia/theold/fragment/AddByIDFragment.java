/*
 * Form for binding a device by its ID and access key, each limited to 8 characters. The host must
 * implement OnBindListener, which is checked on attach. The next button requires both fields to be
 * exactly 8 characters, flags the first failing field with an error, and otherwise passes both
 * values to the listener. A help button toggles an info panel between visible and invisible.
 */
package lt.ixmelia.theold.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.interf.OnBindListener;
import lt.ixmelia.theold.utils.CheckUtil;

public class AddByIDFragment extends Fragment implements View.OnClickListener{
    private EditText mEtDevID, mEtAkey;
    private Button btnNext;
    private TextInputLayout tilDevID, tilAkey;
    private OnBindListener mListener;
    private View addByIDHelpInfo;
    private boolean isHelpShow;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnBindListener, because bind() calls it directly; a failed
            // cast is rethrown with a message naming the context.
            mListener = (OnBindListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onItemClickListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_by_id, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tilDevID = (TextInputLayout) view.findViewById(R.id.et_devid);
        tilAkey = (TextInputLayout) view.findViewById(R.id.et_akey);
        mEtDevID = tilDevID.getEditText();
        mEtAkey = tilAkey.getEditText();

        view.findViewById(R.id.add_by_id_help).setOnClickListener(this);
        addByIDHelpInfo = view.findViewById(R.id.add_by_id_help_info);

        btnNext = (Button) view.findViewById(R.id.next);
        btnNext.setOnClickListener(this);

        // Input is capped at 8 characters, matching the exact length bind() requires.
        CheckUtil.insertLimit(mEtDevID, 8);
        CheckUtil.insertLimit(mEtAkey, 8);
        CheckUtil.setOnInputLayoutHintChange(tilDevID, mEtDevID, getString(R.string.devid));

        CheckUtil.setOnInputLayoutHintChange(tilAkey, mEtAkey, getString(R.string.akey));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_by_id_help) {
            if (isHelpShow) {
                isHelpShow =false;
                // INVISIBLE rather than GONE, so the panel keeps its space and the rest of the
                // layout does not shift.
                addByIDHelpInfo.setVisibility(View.INVISIBLE);
            } else {
                isHelpShow=true;
                addByIDHelpInfo.setVisibility(View.VISIBLE);
            }
        }else if(v.getId()==R.id.next){
            bind();
        }
    }

    private void bind() {
        String devId=mEtDevID.getText().toString();
        String akey=mEtAkey.getText().toString();
        // Checks run in order and stop at the first failure, so a tap flags one field at most; a
        // 7-character ID fails here before the key is checked.
        if(devId.length()!=8){
            tilDevID.setError(getString(R.string.insert_device_id_please));
            tilDevID.setErrorEnabled(true);
            return;
        }
        if(akey.length()!=8){
            tilAkey.setError(getString(R.string.insert_akey_please));
            tilAkey.setErrorEnabled(true);
            return;
        }
        mListener.onBindByID(devId,akey);
    }
}
