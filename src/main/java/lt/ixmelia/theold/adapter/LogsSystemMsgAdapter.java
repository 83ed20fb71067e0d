/*
 * Feeds a pinned-section list with system messages, where each row shows a title, a description, a
 * date and a time. The date appears only on a day's first message. A checkbox appears on each row
 * while edit mode is on. setDataList replaces the list and resets the per-position date cache,
 * editMsg and cancelEditMsg switch the checkbox mode, and deleteMsg removes the checked messages
 * from the database and the list and then hands the shortened list to a listener. The date cache
 * and the checkbox map are both keyed by list position rather than by message.
 */
package lt.ixmelia.theold.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.SystemMsg;
import lt.ixmelia.theold.db.SystemMsgDBManager;
import lt.ixmelia.theold.interf.OnDeleteResultListener;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.view.PinnedSectionListView;

public class LogsSystemMsgAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
    private Context context;
    private static final String TAG = LogsSystemMsgAdapter.class.getSimpleName();
    private ArrayList<SystemMsg> list;
    /**
     * Date of the last row that chose to show its date; it starts empty, so the first row drawn
     * always differs from it.
     */
    private String tempDay = "";
    /**
     * Per-position show/hide decision for the date label. Once a position has a decision it is
     * reused, so scrolling back does not re-compare that row against a tempDay set by later rows.
     */
    private HashMap<Integer, Boolean> visibilityMap = new HashMap<Integer, Boolean>();
    /**
     * Latest CheckBox view drawn for each position in edit mode; the checked states of these views
     * are the selection that deleteMsg reads.
     */
    private HashMap<Integer, CheckBox> checkBoxMap = new HashMap<Integer, CheckBox>();
    private boolean isEditMsg;

    public LogsSystemMsgAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public SystemMsg getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so each redraw creates
        // a new CheckBox object for the position.
        View bgView = LayoutInflater.from(context).inflate(R.layout.layout_logs_system_msg, null);
        TextView tvDate = (TextView) bgView.findViewById(R.id.tv_date);
        TextView tvTime = (TextView) bgView.findViewById(R.id.logs_time);
        TextView tvTitle = (TextView) bgView.findViewById(R.id.logs_title);
        TextView tvDes = (TextView) bgView.findViewById(R.id.logs_details);

        final SystemMsg systemMsg = list.get(position);
        tvTitle.setText(systemMsg.getTitle());
        tvDes.setText(systemMsg.getDesc());
        String date = ConvertUtil.convertToDate(systemMsg.getTime());
        tvDate.setText(date);
        setDateViewVisibility(position, date, tvDate); //每日第一条信息才显示时间

        tvTime.setText(ConvertUtil.convertToTime(systemMsg.getTime()));

        CheckBox cbLogs = (CheckBox) bgView.findViewById(R.id.logs_cb);
        if (isEditMsg){
            cbLogs.setVisibility(View.VISIBLE);
            // The new checkbox copies the checked state of the one stored for this position and
            // then replaces it, so a tick survives redraws; a position never drawn in edit mode
            // starts unchecked.
            cbLogs.setChecked(checkBoxMap.containsKey(position) && checkBoxMap.get(position).isChecked());
            checkBoxMap.put(position, cbLogs);
        } else {
            // Outside edit mode the box is reset and hidden; stored selections are dropped by
            // cancelEditMsg, not here.
            cbLogs.setChecked(false);
            cbLogs.setVisibility(View.GONE);
        }
        return bgView;
    }

    /**
     * Messages at positions 0, 1 and 2 dated A, A and B and drawn in order give visible (tempDay
     * "" becomes A), hidden (A equals A), visible (tempDay becomes B). The first decision for each
     * position depends on the rows being drawn in list order.
     */
    private void setDateViewVisibility(int currentIndex, String currentDate, View tvDate) {
        if (visibilityMap.containsKey(currentIndex)){ //如果包含了则沿用已记录的visibility
            if (visibilityMap.get(currentIndex)){
                tvDate.setVisibility(View.VISIBLE);
            } else {
                tvDate.setVisibility(View.GONE);
            }
        } else {
            if (tempDay.equals(currentDate)){
                tvDate.setVisibility(View.GONE);
                visibilityMap.put(currentIndex, false);
            } else {
                tempDay = currentDate;
                tvDate.setVisibility(View.VISIBLE);
                visibilityMap.put(currentIndex, true);
            }
        }
    }

    public void setDataList(ArrayList<SystemMsg> list) {
        this.list = list;
        // Without this reset the new list's first row would be compared with the old list's last
        // date and could inherit old cached decisions.
        tempDay = "";
        visibilityMap.clear();
        notifyDataSetChanged();
    }

    public void editMsg() {
        isEditMsg = true;
        notifyDataSetChanged();
    }

    public void cancelEditMsg() {
        isEditMsg = false;
        // Clearing the map drops every tick, so the next edit session starts with nothing
        // selected.
        checkBoxMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Does nothing outside edit mode. Checked messages are collected first and removed with
     * removeAll after the loop, so list.get(index) keeps seeing the original positions while the
     * loop runs. Each checked message also deletes the database rows that match its token and
     * device ID.
     */
    public void deleteMsg(OnDeleteResultListener onDeleteResultListener) {
        if (!isEditMsg){
            return;
        }
        ArrayList<SystemMsg> deleteListMsg = new ArrayList<SystemMsg>();
        for (Map.Entry<Integer, CheckBox> entry : checkBoxMap.entrySet()){
            int index = entry.getKey();
            boolean isCheck = entry.getValue().isChecked();
            if (isCheck){
                LogUtils.e(TAG, "isCheck " + index);
                SystemMsg systemMsg = list.get(index);
                deleteListMsg.add(systemMsg);
                new SystemMsgDBManager(context).delete("token=? and dev_id =?", new String[]{systemMsg.getToken(), systemMsg.getDevid()});
            }
        }
        list.removeAll(deleteListMsg);
        if (onDeleteResultListener != null){
            // The listener receives the same list object this adapter holds.
            onDeleteResultListener.onResultSuccess(list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 0, and only type 1 counts as pinned, so no row is ever pinned.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }
}
