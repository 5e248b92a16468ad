/*
 * Plain mutable holder for one slide: a drawable resource id, an image string and a caption, each
 * with a getter and setter that store the value as given, null included; defaults are zero and
 * empty strings.
 */
package com.fennora.isop.dashboard.model;

public final class SliderModel {

    private int imageDrawable = 0;
    private String image = "";
    private String text = "";

    public final int getImageDrawable() {
        return this.imageDrawable;
    }

    public final void setImageDrawable(int value)
    {
        this.imageDrawable = value;
    }
    public final String getImage() {
        return this.image;
    }

    public final void setImage(String value) {
        this.image = value;
    }
    public final String getText() {
        return this.text;
    }

    public final void setText(String value)
    {
        this.text = value;
    }
}
