/*
 * Shows a web page whose address and title come from the intent that started the screen.
 */
package com.company.project.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.company.project.CommConstants;
import com.company.project.R;
import com.company.project.base.BaseActivity;

/** A web page (CommConstants.WEB_URL) under the title of the extra "title". */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // setTitle passes through BaseActivity.onTitleChanged, so the extra appears in the custom
        // title bar.
        setTitle(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra(CommConstants.WEB_URL));
    }
}
