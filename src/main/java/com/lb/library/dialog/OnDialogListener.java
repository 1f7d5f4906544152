/*
 * Callback contract with one method for each dialog button.
 */
package com.lb.library.dialog;

/**
 * What a dialog's two buttons do; the dialog closes before either is called.
 */
public interface OnDialogListener {
    void onPositiveAction();

    void onNegativeAction();
}
