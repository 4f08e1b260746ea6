/*
 * Binds a list of Video entries to RecyclerView cards inflated from card_video, and reports a tap
 * on any card to the given RVClickListener as an adapter position. Each bind takes one of two
 * paths by the entry's online flag. Online entries show a thumbnail URL derived from the video
 * path, plus their stored title and a trimmed size string. Local entries load the file path itself
 * and take their name and formatted size from FileHelper. Card sizes and spacing are set once,
 * when a holder is created.
 */
package amazing.mypic.lyricalvideostatusmaker.adapter;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.model.Video;
import amazing.mypic.lyricalvideostatusmaker.utils.FileHelper;
import amazing.mypic.lyricalvideostatusmaker.utils.RVClickListener;
import amazing.mypic.lyricalvideostatusmaker.utils.Ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

    private Context mContext;
    private RVClickListener clickListener;
    private ArrayList<Video> videoList;

    public VideoAdapter(Context mContext, ArrayList<Video> videoList,RVClickListener clickListener) {
        this.mContext = mContext;
        this.videoList = videoList;
        this.clickListener=clickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_video, viewGroup, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the holder is made, so the
                // index reported matches the row currently bound to this holder.
                clickListener.onItemClick(viewHolder.getPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

        String path=videoList.get(i).getPath();
        String title=videoList.get(i).getTitle();
        String size=videoList.get(i).getSize();
        boolean isOnline=videoList.get(i).isOnline();
        Log.d("RESPONE_Video_path",path);
        // String.replace swaps every match, so a path like ".../pkg/v1.mp4" becomes
        // ".../pkg/thumbs/v1.webp", and a package name or ".mp4" that appears twice is rewritten
        // twice.
        if(isOnline) {
            // Online thumbnails live under "<package>/thumbs" as .webp
            String p = path.replace(mContext.getPackageName(), mContext.getPackageName()+"/thumbs").replace(".mp4",".webp");
            Glide.with(mContext)
                    .load(p)
                    .into(myViewHolder.thumbnail);
            myViewHolder.tv_title.setText(title);
            // The size is cut to its first four characters rather than rounded: "1.5678" shows
            // "1.56 mb", while "12" shows "12 mb".
            if(size.length()>4){//1.5 mb
                myViewHolder.tvSize.setText(size.substring(0,4)+" mb");
            }else{
                myViewHolder.tvSize.setText(size+" mb");

            }

        }else{
            Glide.with(mContext)
                    .load(path)
                    .into(myViewHolder.thumbnail);
            myViewHolder.tv_title.setText(FileHelper.getFileName(path));
            // Local entries hold the size as a byte count; a value that isn't a whole number makes
            // Long.parseLong throw during bind.
            myViewHolder.tvSize.setText(FileHelper.formatFileSize(Long.parseLong(size)));
        }


    }


    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Using the position as the view type gives each row its own type, so RecyclerView only hands
     * a holder back to the same position and inflates a new one for every distinct row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Non-static so it can reach mContext for the Ui sizing calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linear_bottom,linearMain;
        private RoundedImageView thumbnail;
        private TextView tv_title,tvSize;
        private ImageView play;

        MyViewHolder(@NonNull View view) {
            super(view);

            linearMain= view.findViewById(R.id.linear_main);
            thumbnail = view.findViewById(R.id.iv_thumb);
            linear_bottom=view.findViewById(R.id.linear_bottom);
            tv_title = view.findViewById(R.id.tv_lyrics);
            tvSize = view.findViewById(R.id.tv_size);
            play = view.findViewById(R.id.play);


            Ui.setHeightWidth(mContext,linearMain,1032,652);
            Ui.setMarginTop(mContext,linearMain,24);
            Ui.setPadding(mContext,linearMain,7,3,5,8);

            Ui.setHeight(mContext,linear_bottom,100);

        }
    }

}
