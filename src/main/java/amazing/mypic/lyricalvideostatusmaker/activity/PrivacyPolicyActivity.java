/*
 * Shows the privacy policy, bundled as an HTML asset, in a WebView with a progress bar until the
 * page finishes loading. onCreate hides the status bar before inflating the layout, then ui sizes
 * the toolbar and configures the WebView, and init loads the asset and installs the client that
 * hides the progress bar. ui must run before init, because init uses the views that ui finds.
 */
package amazing.mypic.lyricalvideostatusmaker.activity;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.utils.DisplayHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class PrivacyPolicyActivity extends Activity {

    private Context mContext;
    private ImageView iv_back;
    private ProgressBar progress_bar;
    private RelativeLayout relative_top_panel;
    private WebView webview;
    private static final String PRIVACY_FILE_NAME = "privacy_policy.html";
    private FrameLayout frame_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayHelper.hideStatusBar(this);
        setContentView(R.layout.activity_privacy_policy);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        mContext = this;
        ui();
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void ui() {
        relative_top_panel = findViewById(R.id.topPanel);
        iv_back = findViewById(R.id.iv_back);

        Ui.setHeight(mContext, relative_top_panel, 130);
        Ui.setHeightWidth(mContext, iv_back, 130, 130);

        progress_bar = findViewById(R.id.progress_bar);
        webview = findViewById(R.id.wv_privacy_policy);

        WebSettings settings = webview.getSettings();
        // JavaScript and DOM storage are enabled so scripts in the page can run; caching is off,
        // so the asset is read afresh on each load.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Pinch zoom stays allowed, but no on-screen zoom buttons are drawn.
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setScrollbarFadingEnabled(true);
        // Hardware layer on API 19 (KitKat) and later, software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void init() {
        webview.loadUrl("file:///android_asset/" + PRIVACY_FILE_NAME);
        webview.requestFocus();

        progress_bar.setVisibility(View.VISIBLE);
        // onPageFinished hides the progress bar made visible just above; the catch keeps a failure
        // there from ending the screen.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    progress_bar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Public with a single View parameter, the form a layout's android:onClick attribute needs; it
     * behaves the same as the back key.
     */
    public void onBack(View view) {
        onBackPressed();
    }
}
