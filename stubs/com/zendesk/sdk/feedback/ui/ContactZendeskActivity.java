// Stand-in for the Zendesk SDK's contact form (help-desk server not available here): the typed message becomes a ticket with the config's custom fields.
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

public class ContactZendeskActivity extends Activity {

    public static void startActivity(Context context, ZendeskFeedbackConfiguration configuration) {
        // The configuration is ignored here, while in the Zendesk SDK it supplies the request's
        // subject, tags and additional info; this stub always sends the subject "Contact form".
        context.startActivity(new Intent(context, ContactZendeskActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText message = new EditText(this);
        message.setHint("How can we help you?");
        layout.addView(message);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> send(message.getText().toString()));
        layout.addView(send);
        setContentView(layout);
    }

    private void send(String text) {
        CreateRequest request = new CreateRequest();
        request.setSubject("Contact form");
        request.setDescription(text);
        request.setCustomFields(ZendeskConfig.INSTANCE.getCustomFields());
        ZendeskConfig.INSTANCE.provider().requestProvider().createRequest(request, new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest result) {
                Toast.makeText(ContactZendeskActivity.this, "Request " + result.getId() + " sent", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(ErrorResponse error) {
                Toast.makeText(ContactZendeskActivity.this, error.getResponseBody(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
