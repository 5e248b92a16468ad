/*
 * Feeds the gallery view from a list of image URLs. The count is the list size, viewing starts at
 * index 0, and Picasso loads each URL into its slot.
 */
package com.fennora.isop.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.fennora.isop.customviews.galleryview.GalleryAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class UrlGalleryAdapter extends GalleryAdapter {
    private List<String> data;

    public UrlGalleryAdapter(Context context, List<String> data) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(data, "data");
        this.data = data;
    }

    @Override
    public int count() {
        return data.size();
    }

    @Override
    public int initPicIndex() {
        return 0;
    }

    @Override
    public void fillViewAtPosition(int position, ImageView imageView) {
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        String path = data.get(position);
        // Cancels any earlier load still pending on this reused ImageView, so a late result cannot
        // overwrite the new picture.
        Picasso.get().cancelRequest(imageView);
        Picasso.get().load(path)
                .placeholder(android.R.drawable.ic_menu_gallery)
                .into(imageView);
    }
}
