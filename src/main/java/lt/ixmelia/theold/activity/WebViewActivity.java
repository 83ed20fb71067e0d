package lt.ixmelia.theold.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import lt.ixmelia.theold.R;

/**
 * 应用内网页：extra "title" 显示在标题栏，"url" 在 WebView 中打开
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setToolBarLeft(0, this);
        // Both extras are used as given, so the caller supplies "title" and "url".
        setToolBarCenter(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        // The page loads with the WebView's default settings.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_left) {
            finish();
        }
    }
}
