/*
 * Callback for a dashboard icon click, passing one int value.
 */
package com.fennora.isop.drawer;

public interface DashBoardIconClickListener {
    void dashBoardIconClicked(int val);
}
