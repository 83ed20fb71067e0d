/*
 * Lists the current device's geofences and lets the user open, add or delete them. Each resume
 * reloads the list from the server, falling back to the local database on any non-200 result, and
 * shows an empty hint when nothing comes back. Tapping an item opens the map screen in view mode
 * with that bean; the add button opens it in add mode unless five fences already exist. A long
 * press asks for confirmation, deletes on the server, and only after success removes the local row
 * and the list item.
 */
package lt.ixmelia.theold.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.adapter.GeofenceRecyclerAdapter;
import lt.ixmelia.theold.asynctask.DeleteGeofenceAsync;
import lt.ixmelia.theold.asynctask.DownloadGeofenceAsync;
import lt.ixmelia.theold.bean.GeofenceBean;
import lt.ixmelia.theold.db.Geofence;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.view.ScrollSwipeRefreshLayout;

public class GeofenceListActivity extends BaseActivity implements View.OnClickListener {



	private GeofenceRecyclerAdapter mAdapter;
	/**
	 * Replaced wholesale by each download, and the adapter is pointed at the new list, so
	 * positions from item callbacks index into this list.
	 */
	private ArrayList<GeofenceBean> geoDataList = new ArrayList<GeofenceBean>();
	private ImageView imgEmptyHint;
	private String currentID;
	private ScrollSwipeRefreshLayout refreshLayout;

	/**
	 * Set when a download finishes so the delayed spinner task can tell the data has already
	 * arrived.
	 */
	private boolean isGetResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geofence_list);
		currentID = BearApplication.getInstance().getCurrentId();
		initToolBar();
		initView();
	}

	private void initToolBar() {
		setToolBarLeft(0, this);
		setToolBarCenter(R.string.geofence);
	}

	private ArrayList<GeofenceBean> getGeofenceDataFromDB() {
		Geofence.Builder builder = new Geofence.Builder(this);
		Geofence geofence = builder.build();
		return geofence.queryGeofenceList(currentID);
	}

	private void initView() {
		refreshLayout = (ScrollSwipeRefreshLayout) this
				.findViewById(R.id.swipeRefreshlayout);
		// Pull-to-refresh reuses the same download path as resume.
		refreshLayout.setOnRefreshListener(() -> getDataFromSrv());

		this.findViewById(R.id.btn_addgeofence).setOnClickListener(this);
		RecyclerView recyclerView = (RecyclerView) this
				.findViewById(R.id.recyclerView);

		imgEmptyHint = (ImageView) this.findViewById(R.id.img_empty_hint);

		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		mAdapter = new GeofenceRecyclerAdapter();
		mAdapter.setData(geoDataList);
		mAdapter.setOnItemClickListerner((view, postion) -> {
			GeofenceBean bean = geoDataList.get(postion);
			Intent intent = new Intent(GeofenceListActivity.this,
					GeofenceMapSetActivity.class);
			intent.putExtra(GeofenceMapSetActivity.EXTRA_TYPE_GEOFENCE, GeofenceMapSetActivity.TYPE_GEOFENCE_SHOW);
			intent.putExtra(GeofenceMapSetActivity.EXTRA_GEOFENCEBEAN, bean);
			startActivity(intent);
		});
		mAdapter.setOnItemLongClickListerner((view, position) -> showDelPpw(position, view));
		recyclerView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Delays the first load by half a second after each resume.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getDataFromSrv();
			}
		}, 500);
	}

	private void getDataFromSrv() {
		if (refreshLayout != null) {
			// Shows the spinner only if no result has come in within a second; a result arriving
			// first sets isGetResult, which this task consumes and resets instead of showing the
			// spinner.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isGetResult) {
						isGetResult = false;
						return;
					}
					refreshLayout.setRefreshing(true);
				}
			}, 1000);
		}

		new DownloadGeofenceAsync(this, currentID, (resultCode, body) -> {
			if (refreshLayout != null && refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
			isGetResult = true;
			if (resultCode == 200) {
				geoDataList = body;
			} else {
				// Any non-200 code falls back to the locally stored fences for this device.
				geoDataList = getGeofenceDataFromDB();
			}
			if (geoDataList == null || geoDataList.size() == 0) {
				imgEmptyHint.setVisibility(View.VISIBLE);
				mAdapter.setData(geoDataList);
			} else {
				imgEmptyHint.setVisibility(View.GONE);
				mAdapter.setData(geoDataList);
				mAdapter.notifyDataSetChanged();
			}
		}).execute();
	}

	/**
	 * 长按删除确认对话框
	 * 
	 * @param longClickPos
	 * @param view
	 */
	private void showDelPpw(final int longClickPos, View view) {
		BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(R.string.prompt);
		dialog.setMessage(R.string.delete_hint);
		dialog.setNegativeButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position comes from the long press, so it must still match geoDataList when
				// the user confirms.
				deleteGeo(longClickPos, geoDataList.get(longClickPos));
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left:
			this.finish();
			break;
		case R.id.btn_addgeofence:
			// Caps the list at five fences before opening the add screen.
			if (geoDataList != null && geoDataList.size() >= 5) {
				ToastUtil.show(this, R.string.max_geofence);
				break;
			}
			Intent intent = new Intent(GeofenceListActivity.this,
					GeofenceMapSetActivity.class);
			intent.putExtra(GeofenceMapSetActivity.EXTRA_TYPE_GEOFENCE, GeofenceMapSetActivity.TYPE_GEOFENCE_ADD);
			startActivity(intent);
			break;
		}

	}

	private void deleteGeo(final int position, final GeofenceBean bean) {
		new DeleteGeofenceAsync(this, currentID, bean.getGeofenceID(),
				(context, resultCode, body) -> {
					switch (resultCode) {
					case -1:
						ToastUtil.show(GeofenceListActivity.this,R.string.check_network);
						break;
					case 200:
						// Local data changes only after the server confirms with 200; other codes
						// just show a toast.
						deleteGeoSuccess(position, bean.getGeofenceID());
						break;
					default:
						ToastUtil.show(GeofenceListActivity.this,String
								.format(getString(R.string.del_fail),
										resultCode));
						break;
					}
				}).execute();
	}

	/**
	 * 删除围栏成功后改变数据库和列表等
	 * 
	 * @param geofenceID
	 */
	private void deleteGeoSuccess(int position, int geofenceID) {
		ToastUtil.show(this, R.string.del_suc);
		Geofence.Builder builder = new Geofence.Builder(GeofenceListActivity.this);
		Geofence geofence = builder.build();
		// Removes the row matching both this device and the fence id, then the list entry at the
		// same position.
		geofence.delete(
				"id_device=? and geofenceid=?",
				new String[] {
						currentID,
						geofenceID + "" });
		geoDataList.remove(position);
		mAdapter.notifyDataSetChanged();
		if (geoDataList.size() == 0) {
			imgEmptyHint.setVisibility(View.VISIBLE);
		} else {
			imgEmptyHint.setVisibility(View.GONE);
		}

	}

}
