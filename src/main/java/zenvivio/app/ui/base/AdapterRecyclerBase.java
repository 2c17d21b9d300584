package zenvivio.app.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Base of the app's RecyclerView adapters: holds the context and the caller's list, not a copy.
 */
public abstract class AdapterRecyclerBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List list;

    public AdapterRecyclerBase(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Shows the given list in place of the current one.
     */
    public void refresh(List list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
