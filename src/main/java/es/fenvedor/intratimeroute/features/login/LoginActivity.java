/*
 * Checks that both credentials are filled in, sends them to the login endpoint and waits for the
 * asynchronous answer. A successful answer with a body is written to Realm, and the main screen
 * then replaces this one. An error status, an empty body and a network failure all end in the same
 * toast, and the fields keep what was typed so the user can retry.
 */
package es.fenvedor.intratimeroute.features.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.features.mainControl.MainActivity;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the API for the user with the typed credentials, stores it with its company and opens the
 * main screen; a refused login shows a message and stays.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText usernameET;
    private EditText passwordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameET = (EditText) findViewById(R.id.username);
        passwordET = (EditText) findViewById(R.id.password);
        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    /**
     * Reads the fields on each tap, so edits made after a failed attempt are sent on the next one.
     */
    private void attemptLogin() {
        String username = usernameET.getText().toString();
        String password = passwordET.getText().toString();

        // Every empty field shows its error, and nothing is sent.
        boolean missing = false;
        if (TextUtils.isEmpty(username)) {
            usernameET.setError(getString(R.string.error_field_required));
            missing = true;
        }
        if (TextUtils.isEmpty(password)) {
            passwordET.setError(getString(R.string.error_field_required));
            missing = true;
        }
        if (missing) {
            return;
        }

        // A new ApiClient per attempt reads the base URL property at that moment; enqueue keeps
        // the network call off the UI thread.
        new ApiClient().getApiService().login(username, password).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // An HTTP error status and a successful response with no body both become null,
                // and so a failed login.
                final User user = response.isSuccessful() ? response.body() : null;
                // Retrofit may call back on a worker thread; the result is handled on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (user != null) {
                            onLoggedIn(user);
                        } else {
                            showLoginFailed();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoginFailed();
                    }
                });
            }
        });
    }

    /**
     * Stores the user and its company, then opens the main screen.
     */
    private void onLoggedIn(final User user) {
        // Runs on the UI thread, since it is only called from the runOnUiThread block; the
        // instance is closed in finally even if the transaction throws.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm transactionRealm) {
                    // Inserts the user, or overwrites the stored one with the same primary key, so
                    // logging in again does not duplicate it.
                    transactionRealm.copyToRealmOrUpdate(user);
                }
            });
        } finally {
            realm.close();
        }

        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes login from the back stack, so Back from the main screen leaves the app
        // instead of returning here.
        finish();
    }

    private void showLoginFailed() {
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
    }
}
