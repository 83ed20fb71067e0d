/*
 * Shows the step count, rank and a line chart of daily steps for the current id. onCreate starts a
 * database task. If it returns records, they fill totDatesList and totPedometerMap and the missing
 * days are then requested from the server; if it returns nothing, the last seven days are
 * requested. Server callbacks add or replace entries by date, and onGetInfoFinish sorts the dates,
 * trims them to the newest 90 and redraws. The date list and the map must stay in step, because
 * the chart reads each listed date from the map.
 */
package lt.ixmelia.theold.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.PedometerDbTask;
import lt.ixmelia.theold.asynctask.PedometerTask;
import lt.ixmelia.theold.bean.Pedometer;
import lt.ixmelia.theold.db.PedometerDBManager;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.TextSpanUtls;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.view.LineChart;
import lt.ixmelia.theold.view.ReboundHorizontalScrollView;

public class PedometerActivity extends BaseActivity implements
		PedometerTask.OnServerInfos, View.OnClickListener, PedometerDbTask.GetPedometerDbResult {

    private static final String TAG = PedometerActivity.class.getSimpleName();

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pedometer);
		currentID = BearApplication.getInstance().getCurrentId();
		initToolbar();
		tvStpes = (TextView) findViewById(R.id.tv_steps);
		tv_stepnum = (TextView) findViewById(R.id.tv_stepnum);
		tvRank = (TextView) findViewById(R.id.tv_rank_result);
		hScroll = (ReboundHorizontalScrollView) findViewById(R.id.hScrollView);
		mLineChart = (LineChart) findViewById(R.id.line_chart);

		// The rank shows 0% until the first record arrives.
		SpannableStringBuilder rankSpanStr = getRankSpanStr(0);
		tvRank.setText(rankSpanStr);

		mLineChart.setDrawDotLine(true);
		mLineChart.setShowPopup(1);
		// Results come back through onGetEmptyDbResult or onGetDbResult.
		PedometerDbTask mDbTask = new PedometerDbTask(this, currentID);
		mDbTask.setOnGetPedometerDbResult(this);
		mDbTask.execute();

	}

	/**
	 * Formats the rank as a percent inside the have_beated text; for example, 37 becomes "37%",
	 * and the bare "37" is passed to TextSpanUtls along with 1 and 20.
	 */
	private SpannableStringBuilder getRankSpanStr(int rank) {
		String percent = rank + "%";
		return TextSpanUtls.getSpanString(
				String.format(getString(R.string.have_beated), percent), String.valueOf(rank),
				1, 20);
	}

	private void initToolbar() {
		setToolBarLeft(0, PedometerActivity.this);
		setToolBarCenter(R.string.pedometer);
	}

	@Override
	public void onGetStatus(final int status) {
		LogUtils.e("getStatus", status + "");
		// Any status other than 200 only shows a network hint; no stored data is dropped.
		if (status != 200) {
			ToastUtil.show(getBaseContext(), R.string.check_network);
		}
	}

	@Override
	public void onUpdateHistoryInfo(boolean isAdd, final String date,
			Pedometer pedometer) {
		// The map entry is always written, so with isAdd false an existing date is replaced
		// without a second list entry.
		if (isAdd) {
			this.totDatesList.add(date);
		}
		this.totPedometerMap.put(date, pedometer);
	}

	@Override
	public void onGetTodayInfo(final int status, final Pedometer pedometer) {
		LogUtils.e("getResults", pedometer.toString());
		String promptStr = "";
		// Status 1 or 2 shows a message and leaves the top display unchanged; any other status
		// updates it.
		switch (status) {
		case 1:
			promptStr = getString(R.string.date_ill);
			break;
		case 2:
			promptStr = getString(R.string.device_unbind);
			break;

		default:
			upDateUI(pedometer);
			break;
		}

		String date = pedometer.getDate();

		// An empty date is neither stored nor listed; a known date replaces its map entry and
		// stays listed once.
		if(!"".equals(date)) {
			this.totPedometerMap.put(date, pedometer);
			if (!totDatesList.contains(date)) {
				totDatesList.add(date);
			}
		}

		if (!"".equals(promptStr)) {
			ToastUtil.show(getBaseContext(), promptStr);
		}
	}

	static class MyComparator implements Comparator<String> {
		@Override
		public int compare(final String lhs, final String rhs) {
			// Orders by plain string comparison, ascending, with the result narrowed to -1, 0 or
			// 1.
			return Integer.compare(lhs.compareTo(rhs), 0);
		}

	}

	@Override
	public void onGetInfoFinish() {
		// After sorting, index 0 holds the smallest date string, so trimming removes from the
		// front; for example, 95 dates drop the first 5 and keep 90.
		Collections.sort(totDatesList, new MyComparator());
		int size = totDatesList.size();
		if (size > 90) {
			int deleteNum = size - 90;
			for (int i = 0; i < deleteNum; i++) {
				String key = totDatesList.get(0);
				totPedometerMap.remove(key);
				totDatesList.remove(key);
			}
		}
		upDateChart();
	}

	@Override
	public void onClick(final View v) {
		// Only the toolbar's left button is handled, and it closes the screen.
		int id = v.getId();
		switch (id) {
		case R.id.toolbar_left:
			finish();
			break;

		}
	}

	private LineChart mLineChart;
	private TextView tvStpes;
	private TextView tv_stepnum;
	private TextView tvRank;
	private ReboundHorizontalScrollView hScroll;
	private String currentID;
	private ArrayList<String> totDatesList = new ArrayList<String>();
	private HashMap<String, Pedometer> totPedometerMap = new HashMap<String, Pedometer>();
	private PedometerTask mPedometerTask;

	/**
	 * 没数据去网络请求数据
	 */
	@Override
	public void onGetEmptyDbResult() {
		// With nothing stored, all seven days, today first, are requested.
		updatePedometerFromServer(get7DatesList());
	}

	@Override
	public void onGetDbResult(final ArrayList<Pedometer> infoList, final int size) {

		Pedometer pedometer = null;

		// The last record in infoList drives the top display, and every record is listed and
		// mapped by its date.
		for (int i = 0; i < size; i++) {
			Pedometer item = infoList.get(i);
			if (i == size - 1) {
				pedometer = item;
			}
			String date = item.getDate();

			totDatesList.add(date);
			totPedometerMap.put(date, item);
		}
		upDateUI(pedometer);
		upDateChart();

		ArrayList<String> datesList = get7DatesList();
		// 本地已有数据的日期不再向服务器请求（今天除外），每次移除后从头重新检查
		sign: while (true) {
			// Index 0 is today, so a scan starting at 1 never removes it; only dates whose status
			// is STEP_FAR_OUT are dropped.
			for (int i = 1; i < datesList.size(); i++) {
				String date = datesList.get(i);
				int dateStatus = PedometerDBManager.getInstance(this).checkSqlDate(
						currentID, date);
				if (dateStatus == PedometerDBManager.STEP_FAR_OUT) {
					datesList.remove(date);
					continue sign;
				}
			}
			break;
		}
		updatePedometerFromServer(datesList);
	}

	/**
	 * 向服务器请求指定日期的计步数据
	 */
	private void updatePedometerFromServer(ArrayList<String> datesList) {
		// Each call replaces mPedometerTask, and its results arrive through the OnServerInfos
		// callbacks.
		mPedometerTask = new PedometerTask(this, currentID, datesList);
		mPedometerTask.setOnGetServerInfos(this);
		mPedometerTask.execute();
	}

	private void upDateChart() {
		// There is nothing to draw while the map is empty.
		if(totPedometerMap.isEmpty()) {
			return;
		}
		ArrayList<String> textList = new ArrayList<>();
		ArrayList<Integer> stepsList = new ArrayList<>();
		final int total = totDatesList.size();
		boolean isLess5 = false;
		for (int i = 0; i < total; i++) {
			String date = totDatesList.get(i);
			Pedometer pedometer = totPedometerMap.get(date);
			String dateStr = pedometer.getDate();
			int steps = pedometer.getSteps();
			// A label longer than five characters keeps everything after its fifth character; a
			// shorter label is kept whole and turns on the duplicate pass below.
			if (dateStr.length() > 5) {
				dateStr = dateStr.substring(5, dateStr.length());
			}else {
				isLess5 = true;
			}
			textList.add(dateStr);
			stepsList.add(steps);
		}
		int min = -1;
		if(isLess5) {
			// 去掉重复日期，删除后从被删除的位置重新检查
			for (int i = 0; i < textList.size(); ++i) {
				boolean isChange = false;
				for (int j = i + 1; j < textList.size(); ++j) {
					String date = textList.get(i);
					String anotherDate = textList.get(j);
					// When two labels match, the one at i is removed from both lists, and the map
					// entry found under that label is deleted from the database.
					if (date.equals(anotherDate)) {
						textList.remove(i);
						stepsList.remove(i);
						if (totPedometerMap.containsKey(date)) {
							PedometerDBManager.getInstance(this).delete(currentID, totPedometerMap.get(date));
						}
						min = i;
						isChange = true;
					}
				}
				if (isChange) {
					// Setting i to min - 1 lets the outer ++i restart the scan at the position
					// just vacated.
					i = min - 1;
				}
			}
		}

		// The chart receives a single series, the steps, with labels in the same order.
		ArrayList<ArrayList<Integer>> infoLists = new ArrayList<>();
		infoLists.add(stepsList);
		LogUtils.e(TAG, "infoLists:" + infoLists);
		mLineChart.setBottomTextList(textList);
		mLineChart.setDataList(infoLists, hScroll);
	}

	private void upDateUI(final Pedometer pedometer) {
		int steps = pedometer.getSteps();
		int rank = pedometer.getRank();
		String stepStr = String.valueOf(steps);
		tvStpes.setText(stepStr);
		// Zero or one step uses the current_steps label; larger counts use stpes.
		if(steps <= 1) {
			tv_stepnum.setText(R.string.current_steps);
		}else {
			tv_stepnum.setText(R.string.stpes);
		}
		SpannableStringBuilder rankSpanStr = getRankSpanStr(rank);
		tvRank.setText(rankSpanStr);
	}

	/**
	 * Builds seven date strings, with today at index 0 and each next one 86400000 ms (one day)
	 * earlier, so index 6 is six days ago.
	 */
	private ArrayList<String> get7DatesList() {
		ArrayList<String> datesList = new ArrayList<>();

		long dateMillis = 0L;
		for (int i = 0; i < 7; i++) {
			if (i == 0) {
				dateMillis = System.currentTimeMillis();
			} else {
				dateMillis -= 86400000l;
			}
			String date = ConvertUtil.convertToHistory(dateMillis);
			datesList.add(date);
		}
		return datesList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
