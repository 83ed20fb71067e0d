package lt.ixmelia.theold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

/**
 * 显示 HTML（CDATA）字符串资源的 TextView
 */
public class CDataTextView extends TextView {

    public CDataTextView(Context context) {
        super(context);
    }

    public CDataTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCDataText(int resId) {
        // The string resource should wrap its HTML in CDATA, so getString returns the tags as text
        // for fromHtml to parse.
        setText(HtmlCompat.fromHtml(getContext().getString(resId), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }
}
