/*
 * Push callbacks: one takes a message, the other an id and a string array.
 */
package com.dorvetec.ohbike.httppro.callback;

public interface PushCallback {
    void onPushCustomSuccess(String message);
    void onPushToTicketPage(String id, String[] response);
}
