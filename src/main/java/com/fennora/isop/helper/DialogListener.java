package com.fennora.isop.helper;

/**
 * Callback interface with one method for a positive-button click.
 */
public interface DialogListener {
    void positiveButtonClicked();
}
