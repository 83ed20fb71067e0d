/*
 * Shows an about screen with the app version, the firmware version of the current device, two
 * links to bundled asset pages, and a clickable list built from a string array. The device version
 * is first shown from the value stored by SPUtils. A GetDeviceVersionTask then fetches a fresh
 * one, and its callback replaces the text and stores it again. Clicking row 0 opens the store page
 * for this package. Clicking row 1 tries to join a chat group and shows a toast if no activity
 * could be started.
 */
package lt.ixmelia.theold.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.adapter.AboutRecyclerAdapter;
import lt.ixmelia.theold.asynctask.GetDeviceVersionTask;
import lt.ixmelia.theold.netUtils.NetUtils;
import lt.ixmelia.theold.utils.AppInfos;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.utils.Utils;
import lt.ixmelia.theold.viewholder.BaseViewHolder;

public class AboutUsFragment extends Fragment implements BaseViewHolder.RecyclerItemClickListener, GetDeviceVersionTask.OnGetVersion
{
    public static final String TAG = AboutUsFragment.class.getSimpleName();
    /**
     * Device id taken from the application on attach; when it is null or empty, all device-version
     * work is skipped.
     */
    private String currentPid;
    private TextView mAppVersion;
    private TextView mDeviceVersion;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        currentPid =  BearApplication.getInstance().getCurrentId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mAppVersion = (TextView) view.findViewById(R.id.app_version);
        mDeviceVersion=(TextView)view.findViewById(R.id.device_version);
        TextView protectionTV = (TextView) view.findViewById(R.id.tv_protection);
        TextView licenceTV = (TextView) view.findViewById(R.id.tv_licence);
        // Turns the two text views into links to asset pages through Utils.formatURL.
        Utils.formatURL(protectionTV,"file:///android_asset/protection.html");
        Utils.formatURL(licenceTV,"file:///android_asset/licence.html");

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Rows come from the about string array, and a row's position is the value onItemClick
        // switches on.
        AboutRecyclerAdapter adapter = new AboutRecyclerAdapter();
        String[] about_arrays = getResources().getStringArray(R.array.about);
        adapter.setData(about_arrays);
        adapter.setOnItemClickListerner(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        AppInfos appInfos = new AppInfos(getActivity(), null);
        // Index 2 of the app info array is read as the version name; the cast assumes a String is
        // stored there.
        String version = (String) appInfos.getAppInfo()[2];
        mAppVersion.setText("version " + version);
        if(!TextUtils.isEmpty(currentPid)){
            // The stored label is shown right away, so the field is not blank while the task runs;
            // the task result overwrites it.
            mDeviceVersion.setText(SPUtils.getDevVersion(getActivity(),currentPid));
            GetDeviceVersionTask asyncTask=new GetDeviceVersionTask(getActivity(),currentPid);
            asyncTask.setOnGetVersionListener(this);
            asyncTask.execute();
        }

    }

    @Override
    public void onItemClick(View view, int postion)
    {
        switch (postion)
        {
            case 0:
                // Any exception from opening the store link is swallowed, so the click then has no
                // effect.
                try
                {
                    NetUtils.openWebByBrowser(getActivity(), "market://details?id=" + getActivity().getPackageName());
                } catch (Exception e)
                {

                }
                break;
            case 1:
                // joinQQGroup returns false when starting the group link threw, and only then is
                // the toast shown.
                if (!joinQQGroup()) ToastUtil.show(getActivity(), R.string.not_support_qq);
                break;
        }
    }


    @Override
    public void onGetVersion(String qscVersion, String wifiVersion)
    {
        // The task can finish after the fragment has detached; without an activity, getString and
        // storage cannot run, so the result is dropped.
        if(getActivity()==null)return;
        String  text=getActivity().getString(R.string.firmware_version)+qscVersion+"/"+wifiVersion;
        mDeviceVersion.setText(text);
        // The full label, prefix included, is stored under the device id, and onActivityCreated
        // later shows that text as it is.
        SPUtils.storeDevVersion(getActivity(),currentPid,text);

    }

    /****************
     * 发起添加群流程
     *
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup()
    {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DyAoptva12nxrSnt7Gy-nYi1sx55I1iVW"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            startActivity(intent);
            return true;
        } catch (Exception e)
        {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

}
