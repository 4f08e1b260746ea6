/*
 * Shows a full-screen exit confirmation with a rectangle banner ad and, when online, a grid of
 * promoted apps fetched from a web service. onCreate wires the No button to a normal back and the
 * Yes button to finishAffinity, then calls getAppIcons, which starts GetAppIcon. That task
 * downloads a JSON list on a background thread, getAppList drops entries whose package is already
 * installed, and onPostExecute builds the AppPromotionAdapter and reveals the grid. onResume later
 * prunes the same adapter list again, so apps installed from the grid vanish when the user
 * returns.
 */
package amazing.mypic.lyricalvideostatusmaker.activity;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.apppromotion.AppPromotionAdapter;
import amazing.mypic.lyricalvideostatusmaker.utils.Ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends Activity {

    /**
     * Reference screen size in pixels for setHeightWidth: a design value is scaled by the real
     * screen width or height divided by these.
     */
    public static int SCALE_WIDTH = 1080;
    public static int SCALE_HEIGHT = 1920;
    private Context mContext;
    private ImageView ivBg, ivText, ivYes, ivNo;
    private GridView gridViewapps;
    private RelativeLayout add_scroll;
    private AppPromotionAdapter adapter;
    private AdView mAdViewFB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_confirmation);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;


        // These locals shadow the ImageView fields of the same names, which stay null; only the
        // TextViews found here are sized and given listeners.
        TextView ivNo = findViewById(R.id.iv_no);
        TextView ivYes = findViewById(R.id.iv_yes);

        TextView tvText = findViewById(R.id.tv_text);
        tvText.setText("Do you want to Exit?");


            //facebook big banner
            mAdViewFB= new AdView(this,getString(R.string.facebook_big_banner), AdSize.RECTANGLE_HEIGHT_250);
            LinearLayout linearBannerFB = findViewById(R.id.banner_container);
            linearBannerFB.addView(mAdViewFB);
            // The ad view is attached to its container before loading, and this same instance is
            // released in onDestroy.
            mAdViewFB.loadAd();


        // Both buttons get the same design size of 298 by 96 units, scaled to the screen by Ui.
        Ui.setHeightWidth(mContext, ivNo, 298, 96);
        Ui.setHeightWidth(mContext, ivYes, 298, 96);



        ivNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        ivYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                  // finishAffinity closes this activity and the activities below it in the task
                  // that share its affinity, so the app exits rather than just this screen.
                  finishAffinity();


            }
        });

        getAppIcons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAdViewFB is assigned unconditionally in onCreate, so it is set by the time the activity
        // is destroyed.
        mAdViewFB.destroy();
    }

    /**
     * Integer scaling that multiplies before dividing to keep precision: on a 720-pixel-wide
     * screen a width of 298 becomes 720*298/1080 = 198, and on a 1280-pixel-high screen a height
     * of 96 becomes 1280*96/1920 = 64. The view must already have layout params.
     */
    public static void setHeightWidth(final Context mContext, View view, int width, int height) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int newWidth = (metrics.widthPixels * width) / SCALE_WIDTH;
        int newHeight = metrics.heightPixels * height / SCALE_HEIGHT;
        view.getLayoutParams().width = newWidth;
        view.getLayoutParams().height = newHeight;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<String> installed = new ArrayList<String>();
        // adapter stays null until a fetch returned at least one app, so resumes before that
        // change nothing.
        if (adapter != null) {
            try {
                // Matches are collected first and removed together after the loop, since removing
                // inside an index loop would skip the element after each removal.
                for (int j = 0; j < adapter.packArr.size(); j++) {
                    try {
                        // An entry's package name is the text before its first underscore, e.g.
                        // "a.b.c_1" is checked as "a.b.c".
                        if (checkPackageExist(adapter.packArr.get(j).split("_")[0]))
                            installed.add(adapter.packArr.get(j));
                    } catch (Exception e) {
                    }
                }
                adapter.packArr.removeAll(installed);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    /**
     * getPackageInfo throws for a package that is not installed; any exception here is reported as
     * not installed.
     */
    private boolean checkPackageExist(String str) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(str, PackageManager.GET_META_DATA);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Expects a body shaped like {"data":{"posts":[...]}} and returns the posts whose package is
     * not installed, in response order; a body that is not JSON or lacks either key yields an
     * empty list.
     */
    private ArrayList<String> getAppList(String apps) {
        ArrayList<String> appList = new ArrayList<String>();
        try {
            JSONObject jsonObj = new JSONObject(apps);
            JSONObject jsonObjData = jsonObj.getJSONObject("data");

            if (jsonObjData != null) {
                appList.clear();
                JSONArray posterArry = jsonObjData.getJSONArray("posts");
                for (int i = 0; i < posterArry.length(); i++) {
                    try {
                        // An exception for one entry skips only that entry.
                        if (!checkPackageExist(posterArry.getString(i).split("_")[0]))
                            appList.add(posterArry.getString(i));
                    } catch (Exception e) {
                    }
                }

            }

        } catch (final JSONException e) {
        }
        return appList;
    }

    /**
     * True only when an active network exists and is connected; it says nothing about whether the
     * server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void getAppIcons() {
        add_scroll = findViewById(R.id.add_scroll1);
        // The promotion area starts hidden and is made visible only by GetAppIcon.onPostExecute
        // when at least one app remains.
        add_scroll.setVisibility(View.GONE);
        gridViewapps = findViewById(R.id.gridViewapps1);
        if (isNetworkAvailable()) {
            try {
                // The resource string is sent as the package query parameter and also kept as the
                // adapter's app name.
                new GetAppIcon().execute(getResources().getString(R.string.app_icon_back));
            } catch (Exception e) {
            }
        } else {
            add_scroll.setVisibility(View.GONE);

            Toast.makeText(this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * appName is written in doInBackground and read in onPostExecute, which AsyncTask always runs
     * after it.
     */
    public class GetAppIcon extends AsyncTask<String, Void, ArrayList<String>> {
        private String appName = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        public ArrayList<String> doInBackground(String... params) {
            try {
                // Null or empty input returns an empty list without any network call.
                if (params[0] == null || params[0].equalsIgnoreCase(""))
                    return new ArrayList<String>();

                appName = params[0];
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url("http://apps.example/getappads.php?package=" + params[0])
                        .get()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("cache-control", "no-cache")
                        .build();

                try {
                    Response response = client.newCall(request).execute();

                    // A non-success status closes the response and throws, which the inner catch
                    // logs, so the method falls through to the empty list at the end.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }

                    return getAppList(response.body().string());

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Any other exception also yields an empty list, so onPostExecute never receives
                // null.
                return new ArrayList<String>();
            }

            return new ArrayList<String>();
        }


        @Override
        protected void onPostExecute(ArrayList<String> result) {

            // With no results the grid stays hidden and adapter stays null, which also makes
            // onResume skip pruning.
            if (result.size() > 0) {
                add_scroll.setVisibility(View.VISIBLE);

                try {
                    adapter = new AppPromotionAdapter(BackActivity.this, result, appName);
                    gridViewapps.setAdapter(adapter);

                } catch (Exception e) {
                }


            }
        }
    }
}
