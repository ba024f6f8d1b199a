/*
 * Event with one flag, whether a RecyclerView is attached, set at construction and changeable
 * afterwards.
 */
package com.synenex.dudustory.event;

public class RecyclerViewAttachEvent {
    boolean isAttach = false;
    public RecyclerViewAttachEvent(boolean isAttach){
        this.isAttach = isAttach;
    }
    public boolean isAttach() {
        return isAttach;
    }

    public void setAttach(boolean attach) {
        isAttach = attach;
    }
}
