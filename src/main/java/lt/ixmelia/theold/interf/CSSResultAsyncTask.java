/*
 * Abstract AsyncTask base that takes String arguments, yields a CSSResult<Integer,V>, and keeps
 * the constructor's Context for subclasses.
 */
package lt.ixmelia.theold.interf;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

public abstract class CSSResultAsyncTask<V> extends AsyncTask<String, Void, CSSResult<Integer,V>> {

	protected Context mContext;

	public CSSResultAsyncTask(Context context) {
		super();
		this.mContext = context;
	}
}
