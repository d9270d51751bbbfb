package com.dranorio.special.pad;

import java.security.KeyStore;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host quirk: OkHttp 3.2 (Qiniu's SDK) finds its trust manager by reflection into the TLS classes,
 * which fails under Robolectric on Java 17; it gets the platform's default one, as on a device.
 */
@Implements(className = "okhttp3.internal.Platform$Android", isInAndroidSdk = false)
public class ShadowOkHttpAndroidPlatform {
	@Implementation
	public X509TrustManager trustManager(SSLSocketFactory factory) throws Exception {
		// Initialising with a null KeyStore gives the platform's default trust store. The first
		// manager of the default algorithm is the X509 one. The factory argument is not used.
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init((KeyStore) null);
		return (X509TrustManager) trust.getTrustManagers()[0];
	}
}
