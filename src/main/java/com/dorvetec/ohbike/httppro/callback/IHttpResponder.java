/*
 * Receives a request's outcome as text, or an error message, by request code.
 */
package com.dorvetec.ohbike.httppro.callback;

public interface IHttpResponder {

    void callback(int requstCode, String message);
    void loadError(int requstCode, String message);
}
