package com.fennora.isop.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.fennora.isop.customviews.galleryview.GalleryAdapter;
import com.squareup.picasso.t;

import java.util.List;

import n.z.c.k_2;

/**
 * Gallery adapter backed by a list of image URLs. It keeps the caller's list itself, so later
 * changes to that list change count() and what gets shown.
 */
public final class UrlGalleryAdapter extends GalleryAdapter {
    private List<String> data;

    public UrlGalleryAdapter(Context context, List<String> data) {
        super(context);
        k_2.e(context, "context");
        k_2.e(data, "data");
        this.data = data;
    }

    @Override
    public int count() {
        return data.size();
    }

    @Override
    public int initPicIndex() {
        // The gallery always opens at the first picture.
        return 0;
    }

    @Override
    public void fillViewAtPosition(int position, ImageView imageView) {
        k_2.e(imageView, "imageView");
        // position must be from 0 to count()-1. List.get throws for any other value.
        String path = data.get(position);
        t.g().b(imageView);
        t.g().j(path)
                .g(android.R.drawable.ic_menu_gallery)
                .e(imageView);
    }
}
