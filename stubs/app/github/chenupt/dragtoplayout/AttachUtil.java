// Stand-in for the DragTopLayout library's AttachUtil, which no registry serves: tells whether a
// list is scrolled to its top, so the drag layout may take the gesture.
package github.chenupt.dragtoplayout;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AttachUtil {

    /** True when the list is empty, or its first child is item 0 with its top at or below the padding top. */
    public static boolean isRecyclerViewAttach(RecyclerView recyclerView) {
        if (recyclerView.getChildCount() == 0) {
            return true;
        }
        View first = recyclerView.getChildAt(0);
        return recyclerView.getChildAdapterPosition(first) == 0
                && recyclerView.getLayoutManager().getDecoratedTop(first) >= recyclerView.getPaddingTop();
    }
}
