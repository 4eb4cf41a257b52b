// Stand-in for Google's sign-in screen (Play services not available here): shows what the app asks
// for and a field for the account's id token; OK answers it in the "id_token" extra, Back cancels.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GoogleSignInActivity extends Activity {
    public static final String EXTRA_REQUESTS = "requests";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Sign in with Google: " + getIntent().getStringArrayListExtra(EXTRA_REQUESTS));
        final EditText idToken = new EditText(this);
        idToken.setHint(EXTRA_ID_TOKEN);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID_TOKEN, idToken.getText().toString()));
            finish();
        });
        form.addView(title);
        form.addView(idToken);
        form.addView(ok);
        setContentView(form);
    }
}
