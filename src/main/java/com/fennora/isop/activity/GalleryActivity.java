/*
 * Shows posted images in a GalleryView. The Companion starts the activity with one image URL as an
 * intent extra. onCreate inflates the layout, then setAdapter wraps that URL in a list for
 * UrlGalleryAdapter and installs a scroll-end listener that writes the page counter into tvLabel.
 */
package com.fennora.isop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fennora.isop.R;
import com.fennora.isop.adapter.UrlGalleryAdapter;
import com.fennora.isop.baseview.BaseActivity;
import com.fennora.isop.customviews.galleryview.GalleryView;

import java.util.ArrayList;

/**
 * To show User posted Images
 */
public final class GalleryActivity extends BaseActivity {
  public static final Companion Companion = new Companion();

  private final void setAdapter() {
    Intent intent = getIntent();
    ArrayList<String> list = new ArrayList<>();
    // A missing intent or a missing extra leaves the list empty, so the adapter gets no images.
    if (intent != null) {
      String url = intent.getStringExtra("POSTED_IMAGE_URL");
      if (url != null) {
        list.add(url);
      }
    }

    int galleryId = R.id.gallery;
    GalleryView gallery = (GalleryView)this.findViewById(galleryId);
    gallery.setAdapter(new UrlGalleryAdapter(this, list));
    // Shows the current position as "page/total"
    ((GalleryView)this.findViewById(galleryId)).setScrollEndListener(new GalleryView.OnScrollEndListener() {
      @Override
      public final void onScrollEnd(int position) {
        TextView tvLabel = (TextView)GalleryActivity.this.findViewById(R.id.tvLabel);
        // position is zero-based, so the first image reads "1/1" with the single URL.
        String pageNo = String.valueOf(position + 1);
        GalleryView gallery = (GalleryView)GalleryActivity.this.findViewById(R.id.gallery);
        tvLabel.setText(pageNo + "/" + gallery.getAdapter().count());
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_gallary);
    // setAdapter has to run after setContentView, because its findViewById calls need the inflated
    // layout.
    this.setAdapter();
  }

  public static final class Companion {
    private Companion() {
    }

    /**
     * The extra key here has to match the one setAdapter reads, or the gallery opens empty.
     */
    public static void openGalleryActivity(Context context, String imageURL) {
      Intent intent = new Intent(context, GalleryActivity.class);
      intent.putExtra("POSTED_IMAGE_URL", imageURL);
      context.startActivity(intent);
    }
  }
}
