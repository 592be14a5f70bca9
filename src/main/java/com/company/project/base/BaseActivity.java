/*
 * Gives every screen a custom title bar and puts the subclass layout in a content area below it.
 * It also runs server calls on a background thread and delivers their results back on the main
 * thread. A subclass calls super.onCreate first, then setContentView; it overrides doInBackground
 * to do the work and onSuccess to use the result. Each live activity is kept in ActivityCollector
 * from creation until it is destroyed.
 */
package com.company.project.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.company.project.R;
import com.company.project.server.RequestManager;
import com.company.project.utils.ActivityCollector;
import com.company.project.view.LoadDialog;
import com.company.project.view.NToast;

/**
 * Base of every screen: a title bar above the content, requests to the server that run off the
 * main thread and report back on it, and registration in ActivityCollector while it lives.
 */
public class BaseActivity extends FragmentActivity {

    protected Context mContext;
    /**
     * A new request manager is made for each screen instance; it is not shared between activities.
     */
    protected RequestManager mRequestManager;
    private View mTitleBar;
    private TextView mTitleText;
    private ViewGroup mContent;
    /**
     * Bound to the main looper, so posted runnables always run on the UI thread even though they
     * are posted from worker threads.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mRequestManager = new RequestManager();
        ActivityCollector.addActivity(this);
        // Calls super directly because this class's own setContentView inflates into mContent,
        // which is still null at this point.
        super.setContentView(R.layout.activity_base);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleText = (TextView) findViewById(R.id.text_title);
        mContent = (ViewGroup) findViewById(R.id.layout_content);
        findViewById(R.id.btn_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Inflates the screen's layout below the title bar. */
    @Override
    public void setContentView(int layoutResID) {
        // Inflating with mContent as the root attaches the layout below the title bar. Subclasses
        // must call this after super.onCreate, or mContent is null.
        getLayoutInflater().inflate(layoutResID, mContent);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // setTitle calls this hook, so any title set by a subclass shows in the custom bar.
        mTitleText.setText(title);
    }

    public void setToolbarVisibility(int visibility) {
        mTitleBar.setVisibility(visibility);
    }

    public void request(int requestCode) {
        request(requestCode, null);
    }

    /**
     * Runs doInBackground on a new thread and hands its result to onSuccess on the main thread.
     * When doInBackground throws, the loading dialog closes, a toast tells the error and onSuccess
     * is not called.
     */
    public void request(final int requestCode, final String param) {
        // A new thread is started for each call, with no queue, so several requests can run at
        // once and finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // doInBackground runs here, off the main thread. Its result and any exception
                    // are both carried back through the handler.
                    final Object result = doInBackground(requestCode, param);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(requestCode, result);
                        }
                    });
                } catch (final Exception e) {
                    // On failure the loading dialog is closed here, because onSuccess, which would
                    // normally close it, is never called.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                            NToast.shortToast(mContext, "请求失败：" + e);
                        }
                    });
                }
            }
        }).start();
    }

    public Object doInBackground(int requestCode, String param) throws Exception {
        // The default result is null, so an unhandled request code still reaches onSuccess with
        // null.
        return null;
    }

    /**
     * Subclasses should call super so the loading dialog closes on every successful response.
     */
    public void onSuccess(int requestCode, Object result) {
        LoadDialog.dismiss();
    }

    protected void hideInputThing() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen loses the foreground.
        hideInputThing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
