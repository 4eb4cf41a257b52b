/*
 * Callback interface signalling that a file deletion has finished, with no result.
 */
package com.dorvetec.ohbike.httppro.callback;

public interface FileUtilCallback {
    void deleteFileComplete();
}
