/*
 * Single no-argument callback for a permission dialog.
 */
package com.dorvetec.ohbike.httppro.callback;

public interface PeimissioDialogCallback {
    void onPeimissioDialogCallback();
}
