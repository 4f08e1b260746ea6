package amazing.mypic.lyricalvideostatusmaker.utils;

/**
 * Shared playback state.
 */
public class Constant {

    /** Last saved video position in ms, shared by the players. */
    public static int current_pos;
}
