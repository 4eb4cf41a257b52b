// Stand-in for the Zendesk SDK's ticket screen (help-desk server not available here): shows the stored ticket named by the requestId extra.
package com.zendesk.sdk.requests;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;

public class ViewRequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows only the stored subject and description; the SDK's screen loads the ticket's
        // conversation from the help desk.
        String requestId = getIntent().getStringExtra("requestId");
        CreateRequest request = ZendeskConfig.INSTANCE.provider().requestProvider().getRequest(requestId);
        TextView text = new TextView(this);
        text.setText(request == null ? "Request " + requestId + " not found"
                : "Request " + request.getId() + ": " + request.getSubject() + "\n" + request.getDescription());
        setContentView(text);
    }
}
