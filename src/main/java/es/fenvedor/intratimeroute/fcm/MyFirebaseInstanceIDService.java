/*
 * When Firebase reports a refreshed instance token, reads the current token from
 * FirebaseInstanceId and hands it to a new TokenRegistrationTask, which is started with execute().
 */
package es.fenvedor.intratimeroute.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import es.fenvedor.intratimeroute.service.sync.TokenRegistrationTask;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        registerToken(refreshedToken);
    }

    private void registerToken(String refreshedToken) {
        new TokenRegistrationTask(refreshedToken).execute();
    }
}
