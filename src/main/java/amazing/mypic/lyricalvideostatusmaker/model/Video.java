package amazing.mypic.lyricalvideostatusmaker.model;

/**
 * One video entry: an online template (path is its URL, size unused) or a saved file (size is the
 * byte count as text).
 */
public class Video {

    private String title;
    private String path;
    private String size;
    private boolean online;

    public Video(String title, String path, String size, boolean online) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.online = online;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public boolean isOnline() {
        return online;
    }
}
