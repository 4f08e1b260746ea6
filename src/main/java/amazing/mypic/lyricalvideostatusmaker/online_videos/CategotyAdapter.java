/*
 * Shows one tappable title for each Video in the given list and highlights exactly one of them. A
 * tap stores the row as selected, rebinds every row so the old highlight clears, and then passes
 * the position to the listener. The selection lives only in this adapter and starts at 0, so the
 * first title is highlighted before any tap.
 */
package amazing.mypic.lyricalvideostatusmaker.online_videos;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.model.Video;
import amazing.mypic.lyricalvideostatusmaker.utils.RVClickListener;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Horizontal tab strip of category titles; one tab is selected, the first at start.
 */
public class CategotyAdapter extends RecyclerView.Adapter<CategotyAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Video> videos;
    private RVClickListener listener;
    /**
     * Index into videos. It is not clamped, so if the list shrinks below it, no row is
     * highlighted.
     */
    private int selected = 0;

    public CategotyAdapter(Context mContext, ArrayList<Video> videos, RVClickListener listener) {
        this.mContext = mContext;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.rv_category, parent, false);
        final MyViewHolder holder = new MyViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than at bind time because holders are
                // recycled. A tap that arrives during a layout change gets NO_POSITION and is
                // dropped.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The highlight is updated before the listener runs, so the tab already shows
                    // as chosen whatever the listener then does.
                    setSelected(position);
                    listener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        boolean isSelected = position == selected;
        holder.tv_category.setText(videos.get(position).getTitle());
        holder.tv_category.setSelected(isSelected);
        // Both branches set the colours because a recycled holder keeps whatever look it had last.
        // The selected tab gets white text on pink; the others get grey text on a transparent
        // background.
        holder.tv_category.setTextColor(isSelected ? Color.WHITE : 0xFF9E9E9E);
        holder.tv_category.setBackgroundColor(isSelected ? 0xFFE91E63 : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setSelected(int position) {
        selected = position;
        // A full rebind is used because two rows change look at once: the previously selected tab
        // and the new one.
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_category;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_category = itemView.findViewById(R.id.tv_category);
        }
    }
}
