package amazing.mypic.lyricalvideostatusmaker.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lists and describes the saved video files.
 */
public class FileHelper {

    /** Paths of the .mp4 files in dir, oldest first by last modified; empty if dir is missing. */
    public static ArrayList<String> loadFiles(String dir) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".mp4")) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /** The file name with its extension, e.g. "/a/b/clip.mp4" gives "clip.mp4". */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** The name without its last extension, e.g. "clip.mp4" gives "clip"; a name without a dot stays whole. */
    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** E.g. 512 gives "512 B", 839680 gives "820 KB", 1572864 gives "1.5 MB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(size) + " " + units[unit];
    }
}
