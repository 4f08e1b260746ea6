/*
 * Shows a horizontal category strip above a ViewPager with one VideoFragment page per category,
 * built from a list fetched from a server. On creation it reuses the shared list in Utils.video if
 * it is not empty. Otherwise it gets a Firebase instance-ID token, posts it with Utils.category
 * and a password to Utils.song_url in LoadVideoTask, parses the reply into Video entries, stores
 * them in Utils.video and calls loadCategory. loadCategory builds both adapters from the same
 * list, so strip item i and page i always match. A tap on the strip moves the pager, a page change
 * highlights the strip, and the search box forwards its text to the page the pager adapter tracks
 * as current.
 */
package amazing.mypic.lyricalvideostatusmaker.online_videos;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.model.Video;
import amazing.mypic.lyricalvideostatusmaker.utils.AppHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.FileHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.RVClickListener;
import amazing.mypic.lyricalvideostatusmaker.utils.Ui;
import amazing.mypic.lyricalvideostatusmaker.utils.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity {
    private Context mContext;

    private LinearLayout linearHeader, linearSearch;
    private RelativeLayout relativeToolbar, relativeSearch;

    private ImageView ivBack, ivSearch, ivClose;
    private TextView tvTitle;
    private EditText search;

    private RecyclerView recyclerView;
    private CategotyAdapter cat_adapter;
    private ProgressDialog progressDialog;
    private NativeAdsManager mNativeAdsManager;

    private ViewPager viewPager;
    ViewPagerAdapter adapter;

    /**
     * Sent as the "password" form field by LoadVideoTask.
     */
    private String pass = "YOUR_SERVER_PASSWORD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_song_selection);
        mContext = VideoActivity.this;

        xml();
        // Utils.video is a shared static list and must not be null here. A non-empty list means an
        // earlier fetch in this process already filled it, so no request is made and
        // progressDialog stays null.
        if (Utils.video.isEmpty()) {
            initData();
        } else {
            loadCategory(Utils.video);
        }

        // A page change keeps the strip highlight in step and collapses the search bar back to the
        // title.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setselction(position);
                // Clearing the text fires afterTextChanged with an empty string, which goes to
                // whichever fragment the adapter holds as current at that moment.
                search.setText("");
                tvTitle.setVisibility(View.VISIBLE);
                ivSearch.setVisibility(View.VISIBLE);
                relativeSearch.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Ui.setWidth(mContext, search, 990);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pages may not be loaded yet while the user types
                if (adapter != null && adapter.getCurrentFragment() != null) {
                    // The cast holds because loadCategory adds only VideoFragment instances to the
                    // adapter.
                    VideoFragment fragment = (VideoFragment) adapter.getCurrentFragment();
                    fragment.search(s.toString());
                }
            }
        });
    }

    /**
     * The position is a shared index into both the strip adapter and the pager, since both come
     * from the same list.
     */
    private void setselction(int position) {
        cat_adapter.setSelected(position);
        recyclerView.smoothScrollToPosition(position);
        recyclerView.setScrollY(position);
    }

    /**
     * Binds the views and wires the toolbar. It must run before initData or loadCategory, because
     * both use recyclerView and viewPager.
     */
    private void xml() {
        linearHeader = findViewById(R.id.linear_header);
        relativeToolbar = findViewById(R.id.relative_toolbar);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSearch = findViewById(R.id.iv_search);
        relativeSearch = findViewById(R.id.relative_search);
        linearSearch = findViewById(R.id.linear_search);
        search = findViewById(R.id.search);
        recyclerView = findViewById(R.id.recycler_view);
        viewPager = findViewById(R.id.viewpager);
        ivClose = findViewById(R.id.iv_close);

        // Horizontal, not reversed, so the category strip scrolls sideways.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        Ui.setHeight(mContext, linearHeader, 240);
        Ui.setHeight(mContext, relativeToolbar, 130);
        Ui.setHeightWidth(mContext, ivBack, 130, 130);
        Ui.setHeightWidth(mContext, ivSearch, 130, 130);
        Ui.setHeightWidth(mContext, linearSearch, 919, 80);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Enters search mode by swapping the title and search icon for the search bar; ivClose
        // below reverses this.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvTitle.setVisibility(View.GONE);
                ivSearch.setVisibility(View.GONE);
                relativeSearch.setVisibility(View.VISIBLE);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is cleared first, so the current page receives an empty search string
                // before the bar is hidden.
                search.setText("");
                tvTitle.setVisibility(View.VISIBLE);
                ivSearch.setVisibility(View.VISIBLE);
                relativeSearch.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The dialog is created before the online check, so it exists on every path through here. The
     * token arrives asynchronously: success starts LoadVideoTask with the token as its only
     * argument, and failure toasts and dismisses the dialog. When offline, only a toast is shown
     * and the pager stays empty.
     */
    private void initData() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");
        if (AppHelper.isOnline(mContext)) {
            progressDialog.show();
            // Firebase is initialised before FirebaseInstanceId.getInstance is called.
            FirebaseApp.initializeApp(mContext);
            FirebaseInstanceId.getInstance().getInstanceId().
                    addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            new LoadVideoTask().execute(instanceIdResult.getToken());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    error("No Internet Connection. Please try again..");
                    progressDialog.dismiss();
                }
            });
        } else {
            error("No Internet Connection. Please try again..");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the cached-list path, where initData never ran.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void error(String error) {
        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the token to the server off the main thread and turns the reply into the category list
     * on the main thread.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... objects) {
            // A null or empty token skips the request, and onPostExecute then shows "Network
            // Error".
            if (objects[0] != null && !objects[0].toString().equalsIgnoreCase("")) {
                OkHttpClient httpClient = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("package", Utils.category)
                        .add("token", objects[0].toString())
                        .add("password", pass)
                        .build();
                Request request = new Request.Builder()
                        .url(Utils.song_url)
                        .post(formBody)
                        .build();

                try {
                    Response response = httpClient.newCall(request).execute();
                    // A non-2xx reply is closed and rethrown as an IOException, which the catch
                    // below handles. So any HTTP or I/O failure ends in a null result.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    // The whole body is read here, on the background thread.
                    return response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // A screen that was left meanwhile, with the dialog dismissed in onDestroy, is left
            // alone.
            if (getSupportFragmentManager().isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            if (res != null) {
                Log.d("RESPONE_CATEGORY", res);
                // The shared list is replaced even when parsing gave nothing. An empty list makes
                // the next launch fetch again, since onCreate checks isEmpty.
                Utils.video = getVideoList(res);
                loadCategory(Utils.video);
            } else {
                error("Network Error");
            }
        }

        /**
         * Expects a reply shaped like {"data":{"posts":[{"file_name":...}]}}. If a JSONException
         * occurs partway through, it toasts and returns the entries parsed before the failure,
         * e.g. two items when the third lacks file_name.
         */
        private ArrayList<Video> getVideoList(String response) {
            ArrayList<Video> Videos = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(response);
                JSONObject objectResponse = object.getJSONObject("data");
                if (objectResponse != null) {
                    Videos.clear();
                    JSONArray jsonArray = objectResponse.getJSONArray("posts");
                    Log.i("JSON_OBJECT", jsonArray.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objectSong = jsonArray.getJSONObject(i);
                        String fileName = objectSong.getString("file_name");
                        // Title is file_name after its last slash, without its extension, e.g.
                        // "clips/love_song.mp4" gives "love_song"; a name without a dot stays whole.
                        String title = FileHelper.removeExtension(fileName.substring(fileName.lastIndexOf("/") + 1));
                        Videos.add(new Video(title, fileName, "", true));
                    }
                } else {
                    error("Network Error");
                }
            } catch (JSONException e) {
                error("Network Error");
            }
            return Videos;
        }
    }

    /**
     * Each category title becomes its page's packageName argument, which VideoFragment sends as
     * the "package" field. Page titles are just "Page 0", "Page 1" and so on. An empty list leaves
     * both the pager and the strip empty.
     */
    private void loadCategory(ArrayList<Video> videos) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < videos.size(); i++) {
            VideoFragment fragment = VideoFragment.newInstance(i, videos.get(i).getTitle());
            adapter.addFragment(fragment, "Page " + i);
        }
        viewPager.setAdapter(adapter);

        // A tap only moves the pager. When the position changes, onPageSelected then runs
        // setselction, so the highlight follows taps through the pager.
        cat_adapter = new CategotyAdapter(mContext, videos, new RVClickListener() {
            @Override
            public void onItemClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        recyclerView.setAdapter(cat_adapter);
    }

    /**
     * Holds prebuilt fragments and their titles in two parallel lists kept at the same index by
     * addFragment.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private Fragment mCurrentFragment;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        /**
         * The pager calls this with the page being shown. Recording it lets the search box reach
         * the visible page, and it stays null until the first call.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }

}
