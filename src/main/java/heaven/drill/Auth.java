/*
 * Gets an OAuth credential for the Google installed-application flow. It loads the client secrets
 * from the classpath and keeps credentials in a file data store under the user's home, with one
 * store per name the caller passes. When no credential is stored, it runs a browser sign-in whose
 * code comes back to a local receiver. The HTTP transport and JSON factory are public static
 * single instances that any class can share.
 */
package heaven.drill;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.store.DataStore;
import com.google.api.client.util.store.FileDataStoreFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Signs the user in with Google's OAuth flow for installed applications and keeps the credential
 * under the user's home, so later calls and later starts do not ask again.
 */
public class Auth {
    
    public static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    public static final JsonFactory JSON_FACTORY = new JacksonFactory();
    private static final String CREDENTIALS_DIRECTORY = ".oauth-credentials";
    
    /**
     * Returns the stored credential of the data store named credentialDatastore, or signs in
     * through the browser when there is none. With reauthorize the stored credential is deleted
     * first.
     */
    public static Credential authorize(List<String> scopes, String credentialDatastore, boolean reauthorize)
            throws IOException {
        // getResourceAsStream gives null when client_secrets.json is not on the classpath, and the
        // InputStreamReader then throws a NullPointerException before any sign-in starts.
        GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(JSON_FACTORY,
                new InputStreamReader(Auth.class.getResourceAsStream("/client_secrets.json"), "UTF-8"));
        
        FileDataStoreFactory fileDataStoreFactory = new FileDataStoreFactory(
                new File(System.getProperty("user.home"), CREDENTIALS_DIRECTORY));
        // Each datastore name is a separate store in the same folder, so callers passing different
        // names are signed in and stored separately.
        DataStore<StoredCredential> datastore = fileDataStoreFactory.getDataStore(credentialDatastore);
        if (reauthorize) {
            // Clearing before the flow is built means authorize finds no stored credential below
            // and runs the browser sign-in again.
            datastore.clear();
        }
        
        GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(HTTP_TRANSPORT, JSON_FACTORY,
                clientSecrets, scopes).setCredentialDataStore(datastore).build();
        LocalServerReceiver localReceiver = new LocalServerReceiver.Builder().setPort(8080).build();
        // For the user id "user", authorize returns the stored credential if there is one.
        // Otherwise it starts the receiver on localhost port 8080, prints the sign-in address,
        // waits for the code, exchanges it and stores the result.
        return new AuthorizationCodeInstalledApp(flow, localReceiver).authorize("user");
    }
}
