/*
 * Shows one page of the pager: the videos of a single category, listed in a one-column grid.
 * newInstance stores the category title under "packageName". onCreate reads it, and onViewCreated
 * binds the views and then starts the same token-then-post flow as the activity, sending
 * packageName as the "package" field and Utils.pass as the password. A successful reply is parsed
 * into Video entries for OnlineVideoAdapter1. search forwards text to that adapter's filter once
 * it exists, and tv_error is shown when the device is offline or the request fails.
 */
package amazing.mypic.lyricalvideostatusmaker.online_videos;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.model.Video;
import amazing.mypic.lyricalvideostatusmaker.utils.AppHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.FileHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.RVGridSpacing;
import amazing.mypic.lyricalvideostatusmaker.utils.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment {

    private RecyclerView rvSongs;
    private ArrayList<Video> videos;

    private ProgressDialog progressDialog;
    private NativeAdsManager mNativeAdsManager;

    Context mContext;
    private String packageName;
    /**
     * Null until the first successful load; search checks for this.
     */
    OnlineVideoAdapter1 adapter;
    private TextView tv_error;

    public VideoFragment() {
        // Required empty public constructor
    }

    public static VideoFragment newInstance(int position, String pkgName) {
        VideoFragment myFragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", position);
        args.putString("packageName", pkgName);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null for an instance made with the bare constructor, so pages must be
        // created through newInstance.
        packageName = getArguments().getString("packageName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext must be set before xml and initData, which both use it.
        mContext = getActivity();
        xml(view);
        // This runs on every view creation, so a page whose view the pager destroys and recreates
        // fetches its list again.
        initData();
    }

    private void xml(View view) {
        rvSongs = view.findViewById(R.id.rv_songs);
        // A span count of 1 makes the grid a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1);
        rvSongs.setLayoutManager(layoutManager);
        rvSongs.addItemDecoration(new RVGridSpacing(1, 0, true));
        tv_error = view.findViewById(R.id.tv_error);
    }

    private void initData() {
        // The dialog is always created here, before any branch, which keeps the dismiss in
        // onDestroyView from seeing null.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");
        // The dialog cannot be cancelled, so only onPostExecute, the token failure listener or
        // onDestroyView closes it.
        progressDialog.setCancelable(false);
        if (AppHelper.isOnline(mContext)) {
            tv_error.setVisibility(View.GONE);
            progressDialog.show();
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
            // When offline, no dialog is shown; the error text appears at once.
            tv_error.setVisibility(View.VISIBLE);
            error("No Internet Connection. Please try again..");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // progressDialog is set by initData, which onViewCreated always runs first.
        progressDialog.dismiss();
    }

    /**
     * Text typed before the list loads is dropped and is not re-applied once the adapter exists.
     */
    public void search(String string) {
        if (adapter != null)
            adapter.getFilter().filter(string);
    }

    /**
     * Only tv_error is made visible; the message string is not shown anywhere.
     */
    private void error(String error) {
        tv_error.setVisibility(View.VISIBLE);
    }

    private class LoadVideoTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... objects) {
            // A null or empty token skips the request and leads to the error branch in
            // onPostExecute.
            if (objects[0] != null && !objects[0].toString().equalsIgnoreCase("")) {
                OkHttpClient httpClient = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("package", packageName)
                        .add("token", objects[0].toString())
                        .add("password", Utils.pass)
                        .build();
                Request request = new Request.Builder()
                        .url(Utils.song_url)
                        .post(formBody)
                        .build();

                try {
                    Response response = httpClient.newCall(request).execute();
                    // A non-2xx reply is closed and rethrown so the catch handles it; every
                    // failure returns null.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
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
            // A page whose view is gone, with the dialog dismissed in onDestroyView, is left alone.
            if (getView() == null) {
                return;
            }
            // Any non-null body, even one that parses to an empty list, replaces the error view
            // with the list.
            if (res != null) {
                progressDialog.dismiss();
                Log.d("RESPONE_RESPONE", res);
                videos = getVideoList(res);
                tv_error.setVisibility(View.GONE);
                rvSongs.setVisibility(View.VISIBLE);
                // A new adapter is made per load, and search filters through it from here on.
                adapter = new OnlineVideoAdapter1(mContext, videos);
                rvSongs.setAdapter(adapter);
            } else {
                progressDialog.dismiss();
                error("Network Error");
                tv_error.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Parses the reply the same way as the activity does. Because onPostExecute hides tv_error
         * right after this returns, a JSONException here ends with the partial list shown and
         * tv_error hidden.
         */
        private ArrayList<Video> getVideoList(String response) {
            ArrayList<Video> Videos = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(response);
                JSONObject objectResponse = object.getJSONObject("data");
                if (objectResponse != null) {
                    Videos.clear();
                    JSONArray jsonArray = objectResponse.getJSONArray("posts");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objectSong = jsonArray.getJSONObject(i);
                        String fileName = objectSong.getString("file_name");
                        // A name without a dot after its last slash is taken whole.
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
}
