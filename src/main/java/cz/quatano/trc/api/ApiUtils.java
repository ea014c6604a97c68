/*
 * Builds the networking objects. An OkHttp client gets a TLS context whose trust anchors and
 * client keys come from a BKS store bundled as a raw resource. A single shared Picasso downloads
 * over that client. ApiServer proxies attach fixed and caller-supplied headers to every request
 * and parse Date fields from millisecond values. Helpers turn a RetrofitError into a short message
 * and build the Token header from the app's current device login.
 */
package cz.quatano.trc.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.model.DeviceLogin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ApiUtils {

    private static Picasso picasso;
    private static final String TAG = "ApiUtils";


    /**
     * Synchronized so concurrent first calls cannot both see null and build two Picasso instances.
     * Later calls return the cached one. This needs App.getInstance() to be available.
     */
    public static synchronized  Picasso picasso() {
        if (picasso == null) {
            OkHttpClient client = getClient();

            OkHttpDownloader downloader = new OkHttpDownloader(client);
            picasso = new Picasso.Builder(App.getInstance())
                    .downloader(downloader)
                    .build();
        }
        return picasso;
    }
        /**
         * Creates a new client and reloads the keystore on every call. Each server() call
         * therefore gets its own client. The one store serves as both trust store and key store,
         * opened with the same password. If any step throws, the stack trace is printed and the
         * client is returned without the custom socket factory.
         */
        private static OkHttpClient getClient () {
            OkHttpClient client = new OkHttpClient();

            try {

                String passwordString = "KEYSTORE_PASSWORD";
                KeyStore keyStore = getLocalTrustStore(App.getInstance(), R.raw.truststore, passwordString);
                SSLContext context = SSLContext.getInstance("TLS");

                TrustManagerFactory tmf = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());

                tmf.init(keyStore);
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, passwordString.toCharArray());

                context.init(keyManagerFactory.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());

                client.setSslSocketFactory(context.getSocketFactory());
            } catch (Exception e){
                e.printStackTrace();

            }

            return client;
        }

    public static ApiServer server() {
        return server(new HashMap<String, String>());
    }

    /**
     * The headers map is read inside intercept, once per request, not copied here. A later change
     * to the map therefore shows up in later requests. The fixed headers are added before the
     * caller's entries. Logging is discarded through an empty Log with level NONE. The endpoint
     * comes from the trc.endpoint system property when it is set, with a built-in default
     * otherwise.
     */
    public static ApiServer server(final Map<String, String> headers) {
        // dates arrive as millisecond strings
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new JsonDateDeserializer())
                .create();

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Version", "#PA");
                request.addHeader("VersionCode", "421");
                request.addHeader("Accept-Language", Locale.getDefault().getLanguage());
                request.addHeader("Accept", "application/json");
                request.addHeader("Accept-Charset", "utf-8");
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.get(key));
                }
            }
        };

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setConverter(new GsonConverter(gson))
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String s) {
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(System.getProperty("trc.endpoint", "https://service.example"))
                .setClient(new OkClient(getClient()))
                .setRequestInterceptor(requestInterceptor)
                .build();
        return restAdapter.create(ApiServer.class);
    }

    public static String resolveError(RetrofitError error) {
        String errorText;

        // For HTTP errors the status goes into the text, so a 404 reply gives "Server error -
        // 404". UNEXPECTED errors are rethrown to the caller rather than turned into text.
        switch (error.getKind()) {
            case HTTP:
                errorText = "Server error - " + error.getResponse().getStatus();
                break;
            case NETWORK:
                errorText = "Network error";
                break;
            case CONVERSION:
                errorText = "Parse error";
                break;
            case UNEXPECTED:
                throw error;
            default:
                errorText = error.getMessage();
        }

        return errorText;
    }

    @NonNull
    public static Map<String, String> getDeviceTokenHeader() {
        Map<String, String> headers = new HashMap<>();

        DeviceLogin dl = App.getInstance().deviceLogin;
        String token = dl.getToken();


        if (!(dl instanceof App.EmptyDeviceLogin)) {
            if (token != null) {
                headers.put("Token", token);
            }
        }
        return headers;
    }

    public static class JsonDateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
            // The value is read as text, so both "1500" and 1500 become a Date 1500 ms after the
            // epoch. A non-numeric value throws NumberFormatException.
            long milliSeconds = Long.parseLong(jsonElement.getAsJsonPrimitive().getAsString());
            return new Date(milliSeconds);
        }
    }

    private static KeyStore getLocalTrustStore(Context context, int id, String password) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore localTrustStore = KeyStore.getInstance("BKS");
        InputStream in = context.getResources().openRawResource(id);
        localTrustStore.load(in, password.toCharArray());
        // The stream is closed only after a successful load. If load throws, the exception passes
        // through without this close.
        in.close();
        return localTrustStore;
    }

}
