/*
 * A SimpleAdapter whose row ids come from the "id" entry of a parallel list of maps rather than
 * from the row position.
 */
package app.db;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class MapAdapter extends SimpleAdapter {
    public final List<Map<String, Integer>> items;

    public MapAdapter(Context context, List<? extends Map<String, ?>> data, int layoutResource, String[] from, int[] to, List<Map<String, Integer>> items) {
        super(context, data, layoutResource, from, to);
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        // The items list must be at least as long as the adapter's data and each map must hold
        // "id", or this throws.
        return items.get(position).get("id").intValue();
    }
}
