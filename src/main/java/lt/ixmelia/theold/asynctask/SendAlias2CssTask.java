/*
 * Sends a device alias, together with its pid and type, to the server on a background thread. The
 * response is discarded, so the caller gets no success or failure signal.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import lt.ixmelia.theold.utils.HttpUtils;

public class SendAlias2CssTask extends AsyncTask<Void, Void, Void> {

	private final Context context;
	private final String pid;
	private final String alias;
	private final String typ;

	public SendAlias2CssTask(String pid, String typ, String alias, Context context) {
		this.pid = pid;
		this.typ = typ;
		this.alias = alias;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {

		HttpUtils.newInstance(context).setDeviceNike2cSS(pid, typ, alias);
		return null;
	}

}
