/*
 * Stand-in for BottomNavigationViewEx of the com.ittianyu bottomnavigationviewex library, which no
 * registry serves: Material's BottomNavigationView with only the members that
 * BottomNavigationMainActivity calls. Where Material has no public setter (label scaling, item
 * height, icon margin), it sets Material's own private fields by reflection, as that library does.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import java.lang.reflect.Field;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Disabled, the selected item's label keeps the unselected label's size, so selecting an item
     * scales and shifts nothing; enabled, it gets Material's larger active size back.
     */
    public void enableAnimation(boolean enable) {
        BottomNavigationMenuView menuView = menuView();
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            TextView small = (TextView) get(item, "smallLabel");
            TextView large = (TextView) get(item, "largeLabel");
            large.setTextSize(TypedValue.COMPLEX_UNIT_PX, enable
                    ? getResources().getDimension(R.dimen.design_bottom_navigation_active_text_size)
                    : small.getTextSize());
            // The factors Material derives from the two label sizes.
            float smallSize = small.getTextSize(), largeSize = large.getTextSize();
            set(item, "shiftAmount", smallSize - largeSize);
            set(item, "scaleUpFactor", largeSize / smallSize);
            set(item, "scaleDownFactor", smallSize / largeSize);
            refresh(item);
        }
    }

    /** Shifting mode shows the label of the selected item only. */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable
                ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /** Whether the items move sideways when one is selected in shifting mode. */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** Hidden, no item shows a label and the icons are centred. */
    public void setTextVisibility(boolean visible) {
        setLabelVisibilityMode(visible
                ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED
                : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    }

    /** The height of the items, in pixels. */
    public void setItemHeight(int height) {
        BottomNavigationMenuView menuView = menuView();
        set(menuView, "itemHeight", height);
        menuView.requestLayout();
    }

    /** The margin above each item's icon, in pixels. */
    public void setIconsMarginTop(int marginTop) {
        BottomNavigationMenuView menuView = menuView();
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            set(item, "defaultMargin", marginTop);
            refresh(item);
        }
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private BottomNavigationMenuView menuView() {
        // Material adds its menu view as the first child.
        return (BottomNavigationMenuView) getChildAt(0);
    }

    /** Material lays an item's icon and labels out again when its checked state is set. */
    private static void refresh(BottomNavigationItemView item) {
        if (item.getItemData() != null) item.setChecked(item.getItemData().isChecked());
    }

    private static Object get(View target, String field) {
        try {
            return field(target, field).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(View target, String field, Object value) {
        try {
            field(target, field).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(View target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Material's " + target.getClass().getSimpleName() + " has no field " + name, e);
        }
    }
}
