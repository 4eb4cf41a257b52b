// Stand-in for the Zendesk SDK's ZendeskCallback (help-desk server not available here): the answer of a help-desk call.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
