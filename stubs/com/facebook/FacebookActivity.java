// Stand-in for Facebook's login screen (the Facebook app and servers are not available here):
// shows the asked permissions and a field for the access token; OK answers it in the
// "access_token" extra, Back cancels. A failed login answers an "error" extra.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Log in with Facebook: " + getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
        final EditText token = new EditText(this);
        token.setHint(EXTRA_ACCESS_TOKEN);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, token.getText().toString()));
            finish();
        });
        form.addView(title);
        form.addView(token);
        form.addView(ok);
        setContentView(form);
    }
}
