/*
 * Shows up to four promotional albums passed in through the launching intent, each as a thumbnail
 * and name, under a title stating their summed price. onCreate inflates the layout, binds the
 * views, then render fills them from the albums extra. Tapping the root view or the submit button
 * calls finish, whose override closes without animation and shows a toast.
 */
package com.synenex.dudustory.ui.promotion;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.synenex.dudustory.R;
import com.synenex.dudustory.data.Album;
import com.synenex.dudustory.ui.BaseActivity;
import com.synenex.dudustory.utils.ImageDisplayer;
import com.synenex.dudustory.utils.ScreenUtils;
import com.synenex.dudustory.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PromotionActivity extends BaseActivity {
    public static final String PARAM_ALBUMS = "PARAM_ALBUMS";
    @BindViews({R.id.album_image_1, R.id.album_image_2, R.id.album_image_3, R.id.album_image_4})
    SimpleDraweeView[] images;
    @BindViews({R.id.album_text_1, R.id.album_text_2, R.id.album_text_3, R.id.album_text_4})
    TextView[] texts;
    @BindViews({R.id.album_1, R.id.album_2, R.id.album_3, R.id.album_4})
    View[] containers;
    @BindView(R.id.submit)
    View submit;
    @BindView(R.id.root)
    View root;
    @BindView(R.id.title)
    TextView title;
    DecimalFormat format = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call stays
        // ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_promotion);
        // Binding needs the inflated layout and has to complete before render reads any view
        // field.
        ButterKnife.bind(this);
        root.setOnClickListener(v -> finish());
        render();
    }

    private void render() {
        ArrayList<Album> albums = (ArrayList<Album>) getIntent().getSerializableExtra(PARAM_ALBUMS);
        int priceTotal = 0;
        // Each album fills the slot with its own index, so the list must hold at most four albums,
        // the length of the bound arrays; thumbnails are requested at 90dp square.
        for (int i = 0; i < albums.size(); i++) {
            ImageDisplayer.displayImage(albums.get(i).thumbnail_url, ScreenUtils.dp2px(90), ScreenUtils.dp2px(90), images[i]);
            texts[i].setText(albums.get(i).name);
            priceTotal += albums.get(i).price;
        }
        // Slots past the last album are hidden; with two albums, containers 2 and 3 become GONE.
        for (int i = albums.size(); i < containers.length; i++) containers[i].setVisibility(View.GONE);

        String pre = "恭喜您获得价值";
        String p;
        // Prices are summed in hundredths: a total of 2000 shows as "20", while 1990 goes through
        // the two-decimal format as "19.90".
        if (priceTotal % 100 == 0) {
            p = String.valueOf(priceTotal / 100);
        } else {
            p = format.format(priceTotal / 100F);
        }

        SpannableString text = new SpannableString(pre + p + "元的限时免费专辑");
        // Prefix and suffix get 15dp text and the amount 30dp red; with the seven-character prefix
        // and "19.90", the amount spans indices 7 to 12.
        text.setSpan(new AbsoluteSizeSpan(ScreenUtils.dp2px(15)), 0, pre.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan(ScreenUtils.dp2px(30)), pre.length(), pre.length() + p.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(0xffff1414), pre.length(), pre.length() + p.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan(ScreenUtils.dp2px(15)), pre.length() + p.length(), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setText(text);
        submit.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public void finish() {
        // Both the root tap and submit end here, so the toast appears on each close; passing 0,0
        // removes the closing transition animation.
        super.finish();
        overridePendingTransition(0, 0);
        ToastUtils.showShort("领取成功");
    }
}
