// Stand-in for the DragTopLayout library, which no registry serves: a layout holding a top panel
// (first child) above the content (second child). Here it stacks its children vertically and does
// not drag; it keeps the panel listener and the touch-mode flag the app sets.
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

    private PanelListener panelListener;
    private boolean touchMode = true;

    public DragTopLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public DragTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public DragTopLayout listener(PanelListener panelListener) {
        this.panelListener = panelListener;
        return this;
    }

    /** Whether the layout may take drag gestures (the app sets it when the list is at its top). */
    public void setTouchMode(boolean shouldDrag) {
        this.touchMode = shouldDrag;
    }
}
