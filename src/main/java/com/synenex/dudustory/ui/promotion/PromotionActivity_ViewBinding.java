/*
 * Connects PromotionActivity's annotated view fields to views found by id, and later clears them.
 * The constructor searches a source view, or the window's decor view when none is given. It
 * assigns the single views and the four-element image, text and container arrays in slot order.
 * unbind then nulls every field and refuses a second call.
 */
package com.synenex.dudustory.ui.promotion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.synenex.dudustory.R;

public class PromotionActivity_ViewBinding implements Unbinder {

    private PromotionActivity target;

    @UiThread
    public PromotionActivity_ViewBinding(PromotionActivity target) {
        // The decor view holds the layout only after setContentView, so this constructor must run
        // after the content is set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PromotionActivity_ViewBinding(PromotionActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is absent from the layout,
        // so a layout missing any of these ids cannot bind.
        target.submit = Utils.findRequiredView(source, R.id.submit, "field 'submit'");
        target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // Array order follows ids 1 through 4, and render relies on that index to pair images,
        // texts and containers for the same album.
        target.images = Utils.arrayOf(
                Utils.findRequiredViewAsType(source, R.id.album_image_1, "field 'images'", SimpleDraweeView.class),
                Utils.findRequiredViewAsType(source, R.id.album_image_2, "field 'images'", SimpleDraweeView.class),
                Utils.findRequiredViewAsType(source, R.id.album_image_3, "field 'images'", SimpleDraweeView.class),
                Utils.findRequiredViewAsType(source, R.id.album_image_4, "field 'images'", SimpleDraweeView.class));
        target.texts = Utils.arrayOf(
                Utils.findRequiredViewAsType(source, R.id.album_text_1, "field 'texts'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.album_text_2, "field 'texts'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.album_text_3, "field 'texts'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.album_text_4, "field 'texts'", TextView.class));
        target.containers = Utils.arrayOf(
                Utils.findRequiredView(source, R.id.album_1, "field 'containers'"),
                Utils.findRequiredView(source, R.id.album_2, "field 'containers'"),
                Utils.findRequiredView(source, R.id.album_3, "field 'containers'"),
                Utils.findRequiredView(source, R.id.album_4, "field 'containers'"));
    }

    @Override
    @CallSuper
    public void unbind() {
        PromotionActivity target = this.target;
        // Clearing target first makes any second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views; any later access to
        // them sees null.
        target.submit = null;
        target.root = null;
        target.title = null;
        target.images = null;
        target.texts = null;
        target.containers = null;
    }
}
