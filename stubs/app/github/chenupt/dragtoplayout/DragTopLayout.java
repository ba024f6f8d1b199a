// Stand-in for the DragTopLayout library, which no registry serves: a layout holding a top panel
// (first child) above the content (second child). Here it stacks its children vertically and does
// not drag, so the panel listener and the touch mode the app sets are not used.
package github.chenupt.dragtoplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DragTopLayout extends LinearLayout {

    public enum PanelState {
        COLLAPSED, EXPANDED, SLIDING
    }

    public interface PanelListener {
        void onPanelStateChanged(PanelState panelState);

        void onSliding(float ratio);

        void onRefresh();
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public DragTopLayout listener(PanelListener panelListener) {
        return this;
    }

    /** Whether the layout may take drag gestures (the app sets it when the list is at its top). */
    public void setTouchMode(boolean shouldDrag) {
    }
}
