/*
 * Waits two seconds on whatever thread runs it, then calls refreshOver on the callback unless
 * isStop has been set or the callback is null.
 */
package com.dorvetec.ohbike.customthread;

import com.dorvetec.ohbike.customthread.delegate.IRefreshBikeListThreadCallback;

public class RefreshBikeListRunnable implements Runnable {
    public IRefreshBikeListThreadCallback callback;
    /**
     * Checked once, after the sleep, so setting it to true at any point during the two seconds
     * suppresses the callback.
     */
    public boolean isStop=false;

    public RefreshBikeListRunnable(IRefreshBikeListThreadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
            if (!isStop && callback != null) {
                callback.refreshOver();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and skips refreshOver entirely.
            e.printStackTrace();
        }

    }


}
