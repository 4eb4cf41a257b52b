// Stand-in for Twitter's authorization screen (Twitter's servers are not available here): fields
// for the user name, token and secret; OK answers them in the "user_name", "token" and "secret"
// extras, Back cancels. A failed authorization answers an "error" extra.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TwitterLoginActivity extends Activity {
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Authorize with Twitter");
        form.addView(title);
        final String[] keys = {EXTRA_USER_NAME, EXTRA_TOKEN, EXTRA_SECRET};
        final EditText[] fields = new EditText[keys.length];
        for (int i = 0; i < keys.length; i++) {
            fields[i] = new EditText(this);
            fields[i].setHint(keys[i]);
            form.addView(fields[i]);
        }
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            Intent answer = new Intent();
            for (int i = 0; i < keys.length; i++) answer.putExtra(keys[i], fields[i].getText().toString());
            setResult(RESULT_OK, answer);
            finish();
        });
        form.addView(ok);
        setContentView(form);
    }
}
