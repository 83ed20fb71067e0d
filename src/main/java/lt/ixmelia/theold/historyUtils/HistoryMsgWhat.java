package lt.ixmelia.theold.historyUtils;

/**
 * handle what for handler
 */
public class HistoryMsgWhat {

    /**
     * search started
     */
    public static final int START_SEARCH = 0x0033;

    /**
     * null Location data
     */
    public static final int NULL_HISTORY_LOC = 0x0034;

    /**
     * has Location data
     */
    public static final int HAS_HISTORY_LOC = 0x0035;


    /**
     * Sent with the Marker-to-LocBean map as obj once the points are drawn.
     */
    public static final int MARKER_BEAN_MAP = 0x0036;


}
