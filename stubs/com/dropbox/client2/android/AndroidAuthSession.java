/*
 * Stand-in for the Dropbox Android SDK's AndroidAuthSession (com.dropbox.client2.android is not served
 * on Maven Central; the rest of com.dropbox.client2 comes from org.syncloud:dropbox-client).
 * A plain sign-in stand-in: the browser sign-in with Dropbox is not rebuilt; starting it hands the app
 * a new access token pair, which finishAuthentication() links to the session (the result is kept for
 * the whole app, as the SDK's sign-in activity keeps it). A session built with a stored token pair is
 * linked. When the setting dropbox.url is set (the loopback file store of stubs/localservers), the
 * SDK's requests to the Dropbox hosts go there.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.net.URI;
import java.util.UUID;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

public class AndroidAuthSession extends AbstractSession {

	/** The token pair of the sign-in that was started and not finished yet. */
	private static AccessTokenPair pending;

	private HttpClient localClient;
	private String localUrl;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		super(appKeyPair, type, accessTokenPair);
	}

	/** Stands for the sign-in page: the user signs in at once and the app gets a new token pair. */
	public void startAuthentication(Context context) {
		synchronized (AndroidAuthSession.class) {
			// The real SDK opens the Dropbox sign-in here; this stub opens nothing and makes a
			// random token pair at once.
			pending = new AccessTokenPair(UUID.randomUUID().toString().replace("-", ""),
					UUID.randomUUID().toString().replace("-", ""));
		}
	}

	public boolean authenticationSuccessful() {
		synchronized (AndroidAuthSession.class) {
			return pending != null;
		}
	}

	public String finishAuthentication() throws IllegalStateException {
		synchronized (AndroidAuthSession.class) {
			if (pending == null) {
				throw new IllegalStateException("No Dropbox sign-in has completed");
			}
			setAccessTokenPair(pending);
			pending = null;
			// The real SDK returns the user's uid from the sign-in; this stub returns a number
			// taken from the token key's hash.
			return String.valueOf(Math.abs(getAccessTokenPair().key.hashCode()));
		}
	}

	@Override
	public synchronized HttpClient getHttpClient() {
		final String url = System.getProperty("dropbox.url");
		if (url == null) {
			return super.getHttpClient();
		}
		if (localClient == null || !url.equals(localUrl)) {
			URI uri = URI.create(url);
			final HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), "http");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			BasicHttpParams params = new BasicHttpParams();
			localClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params) {
				@Override
				protected org.apache.http.conn.routing.HttpRoutePlanner createHttpRoutePlanner() {
					// Every Dropbox host is served by the one loopback store.
					return (target, request, context) -> new HttpRoute(host);
				}
			};
			localUrl = url;
		}
		return localClient;
	}
}
