/*
 * Loads the stored pedometer rows for one id off the main thread and hands them to a callback on
 * the main thread. The listener must be set with setOnGetPedometerDbResult before the task
 * finishes, or the result is dropped. An empty list goes to onGetEmptyDbResult, and any other list
 * goes to onGetDbResult together with its size.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import lt.ixmelia.theold.bean.Pedometer;
import lt.ixmelia.theold.db.PedometerDBManager;

public class PedometerDbTask extends AsyncTask<Void,Void,ArrayList<Pedometer>> {
	
	private Context mContext;
	private GetPedometerDbResult mDbResult;
	private String currentPid;
	
	public PedometerDbTask(Context context,String pid){
		this.mContext=context;
		this.currentPid=pid;
	}

	@Override
	protected ArrayList<Pedometer> doInBackground(Void... params) {
		return PedometerDBManager.getInstance(mContext).query(currentPid);
	}  
	
	@Override
	protected void onPostExecute(ArrayList<Pedometer> list) {
		if(list.size()==0){
			if(mDbResult!=null){
				mDbResult.onGetEmptyDbResult();
			}
			
		}else{
			if(mDbResult!=null){
				mDbResult.onGetDbResult(list, list.size());
			}
		}
		super.onPostExecute(list);
	}
	
	public void setOnGetPedometerDbResult(GetPedometerDbResult dbResult){
		this.mDbResult=dbResult;
	}
	
	
	public interface GetPedometerDbResult{
		public void onGetEmptyDbResult();
		public void onGetDbResult(ArrayList<Pedometer> list,int size);
	}
}
