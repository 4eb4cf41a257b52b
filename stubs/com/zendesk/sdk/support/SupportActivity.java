// Stand-in for the Zendesk SDK's help-centre screen (help-desk server not available here): shows the help-centre address and a button to the contact form.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

public class SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Help centre " + ZendeskConfig.INSTANCE.getZendeskUrl());
        layout.addView(title);
        Button contact = new Button(this);
        contact.setText("Contact us");
        contact.setOnClickListener(v -> ContactZendeskActivity.startActivity(this, null));
        layout.addView(contact);
        setContentView(layout);
    }

    public static class Builder {
        private boolean categoriesCollapsed;

        public Builder withCategoriesCollapsed(boolean categoriesCollapsed) {
            this.categoriesCollapsed = categoriesCollapsed;
            return this;
        }

        /**
         * The flag goes into an intent extra that onCreate never reads, so it changes nothing
         * here, unlike in the SDK.
         */
        public void show(Context context) {
            context.startActivity(new Intent(context, SupportActivity.class)
                    .putExtra("categoriesCollapsed", categoriesCollapsed));
        }
    }
}
