/*
 * Runs the token refresh service against a local test server and checks that the current push
 * token ends up registered under the logged-in user.
 */
package es.fenvedor.intratimeroute.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.host.ApiServer;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void aRefreshedPushTokenIsRegisteredForTheLoggedInUser() throws Exception {
        ApiServer server = ApiServer.start(0);
        // Set before any ApiClient is built, because the client reads the base URL only in its
        // constructor.
        System.setProperty(ApiClient.API_URL_PROPERTY, server.url());
        try {
            // A synchronous login returns a real user with its session token, stored below so the
            // service can find it.
            final User user = new ApiClient().getApiService().login("ana", "ana-2018").execute().body();
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(user);
                }
            });
            realm.close();

            Robolectric.buildService(MyFirebaseInstanceIDService.class,
                    new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);

            String pushToken = FirebaseInstanceId.getInstance().getToken();
            // The registration may complete after startCommand returns, so the test polls for up
            // to 500 × 20 ms, about ten seconds.
            for (int i = 0; i < 500 && !server.pushTokens().containsKey(pushToken); i++) {
                Thread.sleep(20);
            }
            assertEquals("ana", server.pushTokens().get(pushToken));
        } finally {
            server.stop();
        }
    }
}
