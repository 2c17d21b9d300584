/*
 * Callback pair for short and long clicks on a view at a list position.
 */
package zenvivio.app.callback;

import android.view.View;

public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
