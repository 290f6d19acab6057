package app.db;

/**
 * The least x and y step between two points that become notes; both equal StaffView.halfGap,
 * read once when the class loads.
 */
public class Sizes {

    public static final float minDeltaX = StaffView.halfGap;
    public static final float minDeltaY = minDeltaX;
}
