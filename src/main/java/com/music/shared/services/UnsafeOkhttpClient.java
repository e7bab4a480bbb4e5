/*
 * Builds an OkHttpClient whose TLS layer uses a trust manager with empty check methods and a
 * hostname verifier that returns true, so handshakes go ahead whatever certificate chain or host
 * name the server presents.
 */
package com.music.shared.services;

import okhttp3.OkHttpClient;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class UnsafeOkhttpClient {
    /**
     * Each call creates a fresh SSLContext and client; nothing is cached between calls.
     */
    public static OkHttpClient createUnsafeClient() {
        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            // An empty array is returned rather than null, so code that iterates
                            // the accepted issuers gets no entries.
                            return new X509Certificate[]{};
                        }
                    }
            };

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Passing null key managers means no client certificate is offered; the SecureRandom
            // seeds the context.
            sslContext.init(null, trustAllCerts, new SecureRandom());

            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp takes the trust manager alongside the socket factory, and the cast holds
            // because the array's only element is an X509TrustManager.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true; // Accept all hostnames
                }
            });

            return builder.build();
        } catch (Exception e) {
            // Checked setup errors such as an unknown protocol are wrapped in RuntimeException, so
            // callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
