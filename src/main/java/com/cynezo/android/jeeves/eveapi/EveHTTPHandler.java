/*
 * Sends EVE API requests over HTTP and turns each reply into an EveResponse. getResponse routes
 * portrait, corporation logo and message-of-the-day requests to a GET of the URL in their page,
 * and every other request to a form-encoded POST of its parameters to that page under the
 * configured API URL. Replies with status 200 are read in full, parsed with EveAPI.parse and keep
 * their raw bytes. Other statuses, checked I/O failures and exceptions while parsing come back as
 * error responses instead of being thrown. All requests share one thread-safe connection manager
 * built on a class-wide http and https scheme registry, which destroy shuts down.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.net.Uri;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.EveAPI;
import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.character.PortraitRequest;
import com.cynezo.android.eve.api.corporation.CorporationLogoRequest;
import com.cynezo.android.eve.api.server.MessageOfTheDayRequest;
import com.cynezo.android.jeeves.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class EveHTTPHandler extends EveAPIHandler {
    private static final String LOG = "Jeeves.Net";

    // socket factory backed by its own TLS context using the platform's default trust managers
    public static class NoCheckSSLSocketFactory extends SSLSocketFactory {
        /**
         * Both createSocket overrides take their sockets from this context rather than from the
         * keystore given to the constructor.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public NoCheckSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            sslContext.init(null, tmf.getTrustManagers(), null);
        }

        /**
         * Layers TLS from this context over an existing socket; autoClose decides whether closing
         * the TLS socket also closes the one underneath.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * Built once in the static block and shared by the connection manager of every handler
     * instance.
     */
    private static final SchemeRegistry schemeRegistry;

    private String apiURL;

    /**
     * Socket read timeout in milliseconds, set on the manager's params and again on each client's
     * params.
     */
    private int connectionTimeout = 60000;
    private ThreadSafeClientConnManager connectionManager;

    static {
        schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // If any step of the https setup throws, the error is only printed and the registry keeps
        // just the http scheme.
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream initialises an empty keystore to hand to the factory.
            keyStore.load(null, null);
            SSLSocketFactory sf = new NoCheckSSLSocketFactory(keyStore);
            // The browser-compatible verifier lets a wildcard certificate match subdomains at any
            // depth.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            schemeRegistry.register(new Scheme("https", sf, 443));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    protected EveHTTPHandler(Context c, String apiURL) {
        super(c);

        // A null, empty or whitespace-only apiURL is rejected with IllegalArgumentException before
        // any state is set.
        Validate.isTrue(StringUtils.isNotBlank(apiURL), "apiURL parameter cannot be null.");

        this.apiURL = apiURL;

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(params, connectionTimeout);

        // One pooled, thread-safe manager per handler, reused by every DefaultHttpClient the
        // request methods build.
        connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
    }

    /**
     * Parameters with blank values are left out, so {a=1, b=" "} posts only a=1; values are
     * form-encoded as UTF-8.
     */
    private HttpEntity createPostParams(EveRequest request) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        Map<String, String> params = request.getParameters();

        for (String name : params.keySet()) {
            if (StringUtils.isNotBlank(params.get(name)))
                list.add(new BasicNameValuePair(name, params.get(name)));
        }
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(list, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available
            throw new RuntimeException(e);
        }
        return entity;
    }

    /**
     * Closes the manager and its pooled connections; a failure is logged rather than thrown.
     */
    @Override
    public final void destroy() {
        try {
            connectionManager.shutdown();
        } catch (Exception e) {
            Log.e(LOG, e.getLocalizedMessage());
        }
    }

    private final EveResponse doEveAPIPostRequest(EveRequest request, String server, String page) {
        EveResponse response = null;

        try {
            URL url = new URL(server);
            String path;

            // Joins the server path and the page with one slash after stripping their leading
            // slashes. A server path of /api and a page of /x.aspx give api/x.aspx, and a server
            // with no path gives x.aspx.
            if (StringUtils.isBlank(url.getPath())) {
                path = StringUtils.removeStart(page, "/");
            } else {
                path = StringUtils.removeStart(url.getPath(), "/") + "/" + StringUtils.removeStart(page, "/");
            }

            // Query and fragment are null, so parameters travel only in the POST body and any
            // query on the server URL is dropped.
            URI uri = new URI(url.getProtocol(), url.getAuthority(), "/" + path, null, null);

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(params, connectionTimeout);
            // Each call builds a client on the shared manager, so connections are pooled across
            // requests.
            HttpClient client = new DefaultHttpClient(connectionManager, params);

            HttpPost post = new HttpPost(uri);
            post.setEntity(createPostParams(request));
            post.addHeader("content-type", eveR(R.string.eve_api_contentType));
            HttpResponse httpResponse = client.execute(post);

            // A missing status line becomes -1 and is reported, like any non-200 status, as an
            // IOException response; its body is consumed, which releases the connection.
            int status = (httpResponse.getStatusLine() == null) ? -1 : httpResponse.getStatusLine().getStatusCode();

            if (status == -1 || status != 200) {
                if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
                response = EveResponse.create(new IOException(uri + ": HTTP status " + status));
            } else {
                response = parseResponse(request, httpResponse);
            }
        } catch (URISyntaxException ex) {

            // A malformed server URL throws MalformedURLException, which is an IOException, so it
            // reaches the last catch rather than this one. All three catches turn the exception
            // into the response's error.
            if (Log.w(LOG))
                Log.w(LOG, ex.getLocalizedMessage());

            response = EveResponse.create(ex);
        } catch (ClientProtocolException e) {

            if (Log.w(LOG))
                Log.w(LOG, e.getLocalizedMessage());

            response = EveResponse.create(e);
        } catch (IOException e) {
            if (Log.w(LOG))
                Log.w(LOG, e.getLocalizedMessage());

            response = EveResponse.create(e);
        }
        return response;
    }

    private final EveResponse doHTTPGetRequest(EveRequest request, Uri uri) {
        EveResponse response = null;

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(params, connectionTimeout);

        HttpClient client = new DefaultHttpClient(connectionManager, params);
        HttpGet get;
        HttpHost host;

        try {
            host = new HttpHost(uri.getHost());
            get = new HttpGet(uri.toString());

            HttpResponse httpResponse = client.execute(host, get);
            // A missing status line becomes -1 and lands in the else branch; unlike the POST path,
            // the error text leaves out the URI.
            int status = (httpResponse.getStatusLine() == null) ? -1 : httpResponse.getStatusLine().getStatusCode();

            if (status == 200) {
                response = parseResponse(request, httpResponse);
            } else {
                if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
                response = EveResponse.create(new IOException("HTTP " + status));
            }
        } catch (ClientProtocolException e) {
            if (Log.w(LOG))
                Log.w(LOG, e.getLocalizedMessage());

            response = EveResponse.create(e);
        } catch (IOException e) {
            if (Log.w(LOG))

                Log.w(LOG, e.getLocalizedMessage());

            response = EveResponse.create(e);
        }
        return response;
    }

    private final EveResponse doHTTPRequest(EveRequest request) {
        // A null request yields null, not an error response.
        if (request == null) {
            return null;
        } else if (request instanceof PortraitRequest) {
            return doHTTPGetRequest(request, Uri.parse(request.getPage()));
        } else if (request instanceof CorporationLogoRequest) {
            return doHTTPGetRequest(request, Uri.parse(request.getPage()));
        } else if (request instanceof MessageOfTheDayRequest) {
            return doHTTPGetRequest(request, Uri.parse(request.getPage()));
        }

        return doEveAPIPostRequest(request, apiURL, request.getPage());
    }

    @Override
    public final EveResponse getResponse(EveRequest request) {
        return doHTTPRequest(request);
    }

    private EveResponse parseResponse(EveRequest request, HttpResponse response) {
        HttpEntity entity = response.getEntity();

        try {

            // The body is buffered once so the same bytes can be parsed and kept with setContent,
            // which EveCacheHandler writes to its cache.
            byte[] data = readFully(response);

            // Without a charset argument the reader decodes with the platform default charset.
            java.io.Reader reader = new java.io.InputStreamReader(new java.io.ByteArrayInputStream(data));

            EveResponse eveResponse = EveAPI.parse(request, reader);

            eveResponse.setContent(data);

            return eveResponse;
        } catch (IOException e) {
            if (Log.w(LOG)) {
                Log.w(LOG, e.getLocalizedMessage());
            }
            return EveResponse.create(e);
        } catch (Exception e) {
            if (Log.w(LOG)) {
                Log.w(LOG, e.getLocalizedMessage(), e);
            }
            return EveResponse.create(e);
        } finally {
            // Consuming the entity returns the connection to the pool; an IOException from it is
            // ignored so it cannot replace the result.
            try {
                entity.consumeContent();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the whole entity body as bytes, or null after logging when reading fails.
     */
    private static byte[] readFully(HttpResponse httpResponse) {
        HttpEntity entity = httpResponse.getEntity();

        try {
            InputStream in = entity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            if (Log.w(LOG)) {
                Log.w(LOG, e.getLocalizedMessage(), e);
            }
            return null;
        } finally {
            try {
                entity.consumeContent();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Changes the base for later POST requests only; GET requests use the full URL in their page.
     * Blank values are rejected as in the constructor.
     */
    public final void setAPI(String apiURL) {
        Validate.isTrue(StringUtils.isNotBlank(apiURL), "apiURL parameter cannot be null.");

        this.apiURL = apiURL;
    }
}
