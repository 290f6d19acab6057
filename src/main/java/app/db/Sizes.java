package app.db;

/**
 * Both sizes equal StaffView.halfGap, read once when the class loads.
 */
public class Sizes {

    public static final float sizeSmall = StaffView.halfGap;
    public static final float sizeMedium = sizeSmall;
}
