/*
 * RefreshBikeListRunnable calls this single method on its own worker thread once its delay has
 * passed.
 */
package com.dorvetec.ohbike.customthread.delegate;

public interface IRefreshBikeListThreadCallback {
    void refreshOver();
}
