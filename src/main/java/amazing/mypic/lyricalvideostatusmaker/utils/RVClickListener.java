package amazing.mypic.lyricalvideostatusmaker.utils;

/**
 * Row click callback for the RecyclerView adapters.
 */
public interface RVClickListener {

    void onItemClick(int position);
}
