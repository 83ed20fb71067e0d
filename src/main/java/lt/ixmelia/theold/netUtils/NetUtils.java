package lt.ixmelia.theold.netUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class NetUtils {

    /**
     * 用系统浏览器(或对应的应用, 如应用市场)打开链接
     */
    public static void openWebByBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no installed app handles the URL, this throws ActivityNotFoundException.
        activity.startActivity(intent);
    }
}
