/*
 * A link span that, when its text is tapped, opens the URL in WebViewActivity instead of the
 * default handler and passes the title and URL as extras. It draws the link without an underline.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import lt.ixmelia.theold.activity.WebViewActivity;

/**
 * 超链接点击,默认点击会调用系统的浏览器，如果需要更换成应用内的浏览器，需要继承URLSpan重写onClick();
 */

public class MyURLSpan extends URLSpan {

    /**
     * Factory for the private constructor; the title is kept only so onClick can hand it to the
     * web view screen.
     */
    public static MyURLSpan get(String title, String url) {
        return new MyURLSpan(title, url);
    }

    private final String title;

    private MyURLSpan(String title, String url) {
        super(url);
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        context.startActivity(new Intent(context, WebViewActivity.class)
                .putExtra("title", title)
                .putExtra("url", getURL()));
    }

    /*
     * 也可以直接复写此方法改变样子
     * */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        // 去除超链接的下划线
        ds.setUnderlineText(false);
    }
}
