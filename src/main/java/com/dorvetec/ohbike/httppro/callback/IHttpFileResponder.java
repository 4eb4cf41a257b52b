/*
 * Receives a file request's outcome: a File with a Context, or an error message.
 */
package com.dorvetec.ohbike.httppro.callback;

import android.content.Context;

import java.io.File;

public interface IHttpFileResponder {

    void callback(int requstCode, File file, Context reference);
    void loadError(int requstCode, String message);
}
