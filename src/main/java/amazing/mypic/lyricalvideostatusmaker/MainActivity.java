/*
 * Home screen that sends each of its three buttons to its own screen (online videos, saved
 * creations, privacy policy) and asks for storage access when it opens. onCreate points every
 * button at this activity's onClick, which picks the screen to start from the tapped view's id.
 * Back does not close this screen; it starts the exit screen on top of it, so this activity stays
 * in the back stack underneath.
 */
package amazing.mypic.lyricalvideostatusmaker;

import amazing.mypic.lyricalvideostatusmaker.activity.BackActivity;
import amazing.mypic.lyricalvideostatusmaker.activity.MyCreationActivity;
import amazing.mypic.lyricalvideostatusmaker.activity.PrivacyPolicyActivity;
import amazing.mypic.lyricalvideostatusmaker.online_videos.VideoActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen: opens the online videos, the saved creations and the privacy policy. Back opens
 * the exit screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and used as the Intent context by onClick and
     * onBackPressed, so it is filled before any tap can arrive.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;

        findViewById(R.id.btn_video).setOnClickListener(this);
        findViewById(R.id.btn_creation).setOnClickListener(this);
        findViewById(R.id.btn_privacy).setOnClickListener(this);

        // Every job reads or writes external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // Both permissions are asked for together whenever either one is missing. Before
            // Android 6.0 (M) they are granted at install, so the version test short-circuits the
            // check there.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three buttons registered in onCreate use this listener; any other id matches no
        // case and does nothing.
        switch (v.getId()) {
            case R.id.btn_video:
                startActivity(new Intent(mContext, VideoActivity.class));
                break;
            case R.id.btn_creation:
                startActivity(new Intent(mContext, MyCreationActivity.class));
                break;
            case R.id.btn_privacy:
                startActivity(new Intent(mContext, PrivacyPolicyActivity.class));
                break;
        }
    }

    /** Opens the exit screen instead of closing; its Yes closes the task. */
    @Override
    public void onBackPressed() {
        // Not calling super.onBackPressed keeps this activity alive under the exit screen.
        startActivity(new Intent(mContext, BackActivity.class));
    }
}
