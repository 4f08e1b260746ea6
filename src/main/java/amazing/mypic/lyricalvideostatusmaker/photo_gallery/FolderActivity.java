/*
 * Image picker for external storage. On creation a background task walks the whole storage tree
 * and collects every folder that directly holds images, each with its name-sorted image list; when
 * it finishes, the folders show in one column. Tapping a folder switches the same RecyclerView to
 * a three-column grid of that folder's images. Back from the grid returns to the folders, and back
 * from the folders cancels. Whether `images` is null is the only record of which of the two views
 * is showing.
 */
package amazing.mypic.lyricalvideostatusmaker.photo_gallery;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.utils.RVClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks an image: lists the external storage folders that hold images, then a folder's images.
 * Tapping an image returns RESULT_OK with its absolute path in the "path" extra.
 */
public class FolderActivity extends Activity {
    private Context mContext;
    private TextView tvTitle, tvError;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Parallel lists: the folder at index i has its images at index i of folderImages. Both are
     * replaced together in onPostExecute and stay empty until the scan ends.
     */
    private ArrayList<File> folders = new ArrayList<>();
    private ArrayList<ArrayList<File>> folderImages = new ArrayList<>();
    /** The images shown, or null while the folder list shows. */
    private ArrayList<File> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        mContext = this;

        tvTitle = findViewById(R.id.tv_title);
        tvError = findViewById(R.id.tv_error);
        recyclerView = findViewById(R.id.recycler_view);
        // This one layout manager is reused for both views; showFolders and showImages switch its
        // span count between 1 and 3 instead of creating a new one.
        layoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(layoutManager);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The scan runs off the main thread because it visits every folder on storage. The list
        // stays empty until the scan finishes.
        new LoadFoldersTask().execute();
    }

    @Override
    public void onBackPressed() {
        // A non-null images list means the grid is showing, so back steps up to the folder list
        // instead of leaving.
        if (images != null) {
            showFolders();
        } else {
            // Cancelled with no data, which tells the caller that nothing was picked.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void showFolders() {
        // Clearing images marks the folder view as the current one, which is what onBackPressed
        // checks.
        images = null;
        tvTitle.setText("Select Folder");
        // The error text shows only when the scan found no folder with images.
        tvError.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
        layoutManager.setSpanCount(1);
        recyclerView.setAdapter(new FolderAdapter(new RVClickListener() {
            @Override
            public void onItemClick(int position) {
                showImages(position);
            }
        }));
    }

    private void showImages(int position) {
        // Kept in the field so the tap handler below and onBackPressed can both see it.
        images = folderImages.get(position);
        tvTitle.setText(folders.get(position).getName());
        layoutManager.setSpanCount(3);
        recyclerView.setAdapter(new ImageAdapter(images, new RVClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // The position is an index into the open folder's list, so the returned path is
                // the tapped image's absolute path.
                intent.putExtra("path", images.get(position).getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        }));
    }

    private static boolean isImage(File file) {
        // The check goes by file extension only, ignoring case (for example "IMG.JPG" passes); the
        // file's content is never looked at.
        String name = file.getName().toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp");
    }

    /**
     * Adds dir when it holds images, then walks its subfolders; names starting with a dot are
     * skipped.
     */
    private static void scan(File dir, ArrayList<File> dirs, ArrayList<ArrayList<File>> dirImages) {
        // listFiles gives null for a folder that can't be read or a path that isn't a directory;
        // that branch of the walk simply ends.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Files sort by path name, so images and subfolders come in name order. Folders are listed
        // depth-first, each parent before its subfolders.
        Arrays.sort(files);
        ArrayList<File> found = new ArrayList<>();
        for (File file : files) {
            if (!file.getName().startsWith(".") && file.isFile() && isImage(file)) {
                found.add(file);
            }
        }
        // A folder with no images directly inside it is left out of the list, but its subfolders
        // are still walked below.
        if (!found.isEmpty()) {
            dirs.add(dir);
            dirImages.add(found);
        }
        for (File file : files) {
            // Folders whose names start with a dot are skipped along with everything under them.
            if (!file.getName().startsWith(".") && file.isDirectory()) {
                scan(file, dirs, dirImages);
            }
        }
    }

    private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {
        /**
         * The task fills its own fresh lists, so the activity's lists are replaced only on the
         * main thread, in onPostExecute.
         */
        private ArrayList<File> dirs = new ArrayList<>();
        private ArrayList<ArrayList<File>> dirImages = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            scan(Environment.getExternalStorageDirectory(), dirs, dirImages);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            folders = dirs;
            folderImages = dirImages;
            showFolders();
        }
    }

    /** Reports taps on a row to the listener with the row's position. */
    private static void onTap(final RecyclerView.ViewHolder holder, final RVClickListener listener) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is checked because a tap can arrive while the row is being removed
                // or rebound.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.MyViewHolder> {
        private RVClickListener listener;

        FolderAdapter(RVClickListener listener) {
            this.listener = listener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.folder_row, parent, false);
            MyViewHolder holder = new MyViewHolder(itemView);
            onTap(holder, listener);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.tvFolder.setText(folders.get(position).getName());
            // Counts only the images directly in the folder, for example "12 images"; subfolders
            // are not included.
            holder.tvCount.setText(folderImages.get(position).size() + " images");
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvFolder, tvCount;

            MyViewHolder(View itemView) {
                super(itemView);
                tvFolder = itemView.findViewById(R.id.tv_folder);
                tvCount = itemView.findViewById(R.id.tv_count);
            }
        }
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
        private ArrayList<File> files;
        private RVClickListener listener;

        ImageAdapter(ArrayList<File> files, RVClickListener listener) {
            this.files = files;
            this.listener = listener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.folder_image, parent, false);
            // Square cells, a third of the screen wide.
            itemView.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 3;
            MyViewHolder holder = new MyViewHolder(itemView);
            onTap(holder, listener);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Glide loads the file off the main thread and sizes it for the cell, so large photos
            // are not decoded at full size.
            Glide.with(mContext).load(files.get(position)).into(holder.ivImage);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivImage;

            MyViewHolder(View itemView) {
                super(itemView);
                ivImage = itemView.findViewById(R.id.iv_image);
            }
        }
    }
}
