/*
 * Builds the push SDK's shared OkHttp client and offers helpers that turn a stream of certificates
 * into an SSLContext. getClient creates one client lazily, taking its connect and read timeouts
 * from PushSettings and leaving certificate and hostname checks to the platform defaults. Both
 * SSLContext helpers parse every X.509 certificate in the stream and store each one in a fresh
 * in-memory key store under the aliases "0", "1" and so on. They then build trust managers from
 * that store, but they differ in which trust managers they use and in whether key managers are
 * set. newEmptyKeyStore supplies the store for both helpers, and trustedCertificatesInputStream
 * packs two embedded PEM blocks into one stream of the kind they read.
 */
package com.jallenia.pushservice.sdk.global;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import okio.Buffer;

/**
 * 自定义处理SSL证书，并配置超时参数
 * 
 */
public class JalleniaHttpClient {
	/**
	 * Cached client shared by every caller; it stays null until the first getClient call.
	 */
	private static OkHttpClient client;

	/**
	 * 获取连接实例
	 * 
	 * @return
	 */
	public static OkHttpClient getClient() {
		// The client is built only while the cache is empty, so PushSettings timeouts are read
		// once; changing them after the first call has no effect on the returned client.
		if (null == client) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();

			// 使用系统默认的证书校验与主机名校验
			builder.connectTimeout(PushSettings.httpConnectionTimeout, TimeUnit.SECONDS);
			builder.readTimeout(PushSettings.httpReadTimeout, TimeUnit.SECONDS);
			client = builder.build();
		}
		return client;
	}

	/**
	 * Returns one stream holding both embedded PEM blocks in order, so a CertificateFactory
	 * reading it yields two certificates.
	 */
	private static InputStream trustedCertificatesInputStream() {
		String leafCertificate = "-----BEGIN CERTIFICATE-----\n"
				+ "MIIEpDCCA4ygAwIBAgIDBsKaMA0GCSqGSIb3DQEBCwUAMEcxCzAJBgNVBAYTAlVT\n"
				+ "MRYwFAYDVQQKEw1HZW9UcnVzdCBJbmMuMSAwHgYDVQQDExdSYXBpZFNTTCBTSEEy\n"
				+ "NTYgQ0EgLSBHMzAeFw0xNTA5MDcwMjIxMTBaFw0xODA4MjQxMzI0NDlaMIGPMRMw\n"
				+ "EQYDVQQLEwpHVDY1NzAwNzM0MTEwLwYDVQQLEyhTZWUgd3d3LnJhcGlkc3NsLmNv\n"
				+ "bS9yZXNvdXJjZXMvY3BzIChjKTE0MS8wLQYDVQQLEyZEb21haW4gQ29udHJvbCBW\n"
				+ "YWxpZGF0ZWQgLSBSYXBpZFNTTChSKTEUMBIGA1UEAwwLKi5kdW95aS5jb20wggEi\n"
				+ "MA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDQC5XLysR+g1h0uEEs9hrhpE8r\n"
				+ "Y49dNsLPwsi78Zd0uBpk4kn3kJXNpfK4Gtiv+GblrHTSnTmDsoNzdScbAU0YvHpz\n"
				+ "/lXhTh7Z/IBgAmOwRIAsaGhSj02S/oMrZf8nmEcFEcXDjTOapEdH5nMhjS78CL/M\n"
				+ "MDazZX/8MLIAjHCnpEr6O0zF4KBSNhQ52esJ7h7JJ2uD+df9aLu2TXmUdI/3ImM4\n"
				+ "DPkSZxohojg+qjD+tNegIpz8CzI3ZoE1nIyxCeKvHxpH1yoG74K06bak8IEgSsqD\n"
				+ "CASimM8XgswCuhXWGIYbg74BV/kfd1vyktBG4v/nPbtYD5VTsw8r9kqlkAeJAgMB\n" + "AAGjggFOMIIBSjAfBgNVHSMEGDAWgBTDnPP800YINLvORn+gfFvz4gjLWTBXBggr\n"
				+ "BgEFBQcBAQRLMEkwHwYIKwYBBQUHMAGGE2h0dHA6Ly9ndi5zeW1jZC5jb20wJgYI\n"
				+ "KwYBBQUHMAKGGmh0dHA6Ly9ndi5zeW1jYi5jb20vZ3YuY3J0MA4GA1UdDwEB/wQE\n"
				+ "AwIFoDAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwIQYDVR0RBBowGIIL\n"
				+ "Ki5kdW95aS5jb22CCWR1b3lpLmNvbTArBgNVHR8EJDAiMCCgHqAchhpodHRwOi8v\n"
				+ "Z3Yuc3ltY2IuY29tL2d2LmNybDAMBgNVHRMBAf8EAjAAMEEGA1UdIAQ6MDgwNgYG\n"
				+ "Z4EMAQIBMCwwKgYIKwYBBQUHAgEWHmh0dHBzOi8vd3d3LnJhcGlkc3NsLmNvbS9s\n"
				+ "ZWdhbDANBgkqhkiG9w0BAQsFAAOCAQEAj3yiZRKSbL2tZ4jVNb99kiK6SPzR9uI4\n"
				+ "Bh0WVvLTOyaScQ2c6NMeS5twjIwuQF3mYwCtaQ+fewK9Zbn933gHJBHs8kin12qa\n"
				+ "v8Vsc2afxBkuKLtg8t+lDvgqmvX8lf5z+YXKKSRqpr53jnE5mO+yQO5ylx7Ipju0\n" + "iSkzpLTQjvIG4rrBd8RGufnWtSKyRVyal6JJAVCyXTK86Fy7xYGqOOwhnRFG7W7/\n" + "+8poT+fXVnG3tCWa6rlPr3BgBaaoL9qAkwEtPS64N9b2H941+tjZGywWcAED3r7x\n" + "G05E1UO54YSBzPGEoh65nq7izKr3umAC5QZ0jTh66X31mhFONVuUnw==\n" + "-----END CERTIFICATE-----\n";

		String intermediateCertificate = "-----BEGIN CERTIFICATE-----\n"
				+ "MIIEJTCCAw2gAwIBAgIDAjp3MA0GCSqGSIb3DQEBCwUAMEIxCzAJBgNVBAYTAlVT\n"
				+ "MRYwFAYDVQQKEw1HZW9UcnVzdCBJbmMuMRswGQYDVQQDExJHZW9UcnVzdCBHbG9i\n"
				+ "YWwgQ0EwHhcNMTQwODI5MjEzOTMyWhcNMjIwNTIwMjEzOTMyWjBHMQswCQYDVQQG\n"
				+ "EwJVUzEWMBQGA1UEChMNR2VvVHJ1c3QgSW5jLjEgMB4GA1UEAxMXUmFwaWRTU0wg\n"
				+ "U0hBMjU2IENBIC0gRzMwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCv\n"
				+ "VJvZWF0eLFbG1eh/9H0WA//Qi1rkjqfdVC7UBMBdmJyNkA+8EGVf2prWRHzAn7Xp\n"
				+ "SowLBkMEu/SW4ib2YQGRZjEiwzQ0Xz8/kS9EX9zHFLYDn4ZLDqP/oIACg8PTH2lS\n"
				+ "1p1kD8mD5xvEcKyU58Okaiy9uJ5p2L4KjxZjWmhxgHsw3hUEv8zTvz5IBVV6s9cQ\n"
				+ "DAP8m/0Ip4yM26eO8R5j3LMBL3+vV8M8SKeDaCGnL+enP/C1DPz1hNFTvA5yT2AM\n"
				+ "QriYrRmIV9cE7Ie/fodOoyH5U/02mEiN1vi7SPIpyGTRzFRIU4uvt2UevykzKdkp\n"
				+ "YEj4/5G8V1jlNS67abZZAgMBAAGjggEdMIIBGTAfBgNVHSMEGDAWgBTAephojYn7\n"
				+ "qwVkDBF9qn1luMrMTjAdBgNVHQ4EFgQUw5zz/NNGCDS7zkZ/oHxb8+IIy1kwEgYD\n"
				+ "VR0TAQH/BAgwBgEB/wIBADAOBgNVHQ8BAf8EBAMCAQYwNQYDVR0fBC4wLDAqoCig\n"
				+ "JoYkaHR0cDovL2cuc3ltY2IuY29tL2NybHMvZ3RnbG9iYWwuY3JsMC4GCCsGAQUF\n"
				+ "BwEBBCIwIDAeBggrBgEFBQcwAYYSaHR0cDovL2cuc3ltY2QuY29tMEwGA1UdIARF\n"
				+ "MEMwQQYKYIZIAYb4RQEHNjAzMDEGCCsGAQUFBwIBFiVodHRwOi8vd3d3Lmdlb3Ry\n" + "dXN0LmNvbS9yZXNvdXJjZXMvY3BzMA0GCSqGSIb3DQEBCwUAA4IBAQCjWB7GQzKs\n" + "rC+TeLfqrlRARy1+eI1Q9vhmrNZPc9ZE768LzFvB9E+aj0l+YK/CJ8cW8fuTgZCp\n" + "fO9vfm5FlBaEvexJ8cQO9K8EWYOHDyw7l8NaEpt7BDV7o5UzCHuTcSJCs6nZb0+B\n" + "kvwHtnm8hEqddwnxxYny8LScVKoSew26T++TGezvfU5ho452nFnPjJSxhJf3GrkH\n" + "uLLGTxN5279PURt/aQ1RKsHWFf83UTRlUfQevjhq7A6rvz17OQV79PP7GqHQyH5O\n" + "ZI3NjGFVkP46yl0lD/gdo0p0Vk8aVUBwdSWmMy66S6VdU5oNMOGNX2Esr8zvsJmh\n" + "gP8L8mJMcCaY\n" + "-----END CERTIFICATE-----\n";

		// The newline after each END line keeps the two blocks separable once they are
		// concatenated in the Buffer.
		return new Buffer().writeUtf8(leafCertificate).writeUtf8(intermediateCertificate).inputStream();
	}

	/**
	 * Builds a TLS context whose trust checks go to CompositeX509TrustManager over a store of the
	 * given certificates; the stream must hold at least one X.509 certificate.
	 */
	public static SSLContext sslContextForSelfSignedCertCompat(InputStream inputStream) {
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			Collection<? extends Certificate> certificates = certificateFactory
					.generateCertificates(inputStream);
			// A stream with no certificates fails with IllegalArgumentException, which is not
			// wrapped like the security exceptions caught below.
			if (certificates.isEmpty()) {
				throw new IllegalArgumentException("expected non-empty set of trusted certificates");
			}

			char[] password = "password".toCharArray(); // Any password will work.
			KeyStore keyStore = newEmptyKeyStore(password);
			int index = 0;
			for (Certificate certificate : certificates) {
				// Aliases only need to be unique within this store: the first certificate gets
				// "0", the second "1", and so on.
				String certificateAlias = Integer.toString(index++);
				keyStore.setCertificateEntry(certificateAlias, certificate);
			}

			SSLContext sslContext = SSLContext.getInstance("TLS");
			TrustManager[] trustManagers = CompositeX509TrustManager
					.getTrustManagers(keyStore);
			// Null key managers and a null random source make the context fall back to the
			// installed provider defaults, so this method supplies no client key material of its
			// own.
			sslContext.init(null, trustManagers, null);
			return sslContext;
		} catch (GeneralSecurityException e) {
			// Any failure while parsing, filling the store or creating the context reaches the
			// caller as an unchecked RuntimeException wrapping the cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a TLS context whose default-algorithm trust manager is initialized from the in-memory
	 * store alone, so only the streamed certificates serve as trust anchors.
	 */
	public static SSLContext sslContextForTrustedCertificates(InputStream inputStream) {
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			Collection<? extends Certificate> certificates = certificateFactory
					.generateCertificates(inputStream);
			if (certificates.isEmpty()) {
				throw new IllegalArgumentException("expected non-empty set of trusted certificates");
			}

			// Put the certificates into a key store.
			char[] password = "password".toCharArray(); // Any password will work.
			KeyStore keyStore = newEmptyKeyStore(password);
			int index = 0;
			for (Certificate certificate : certificates) {
				String certificateAlias = Integer.toString(index++);
				keyStore.setCertificateEntry(certificateAlias, certificate);
			}

			// Use it to build the key and trust managers.
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The store holds only certificate entries, so these key managers have no private key
			// to present; the password must still match the one the store was loaded with.
			keyManagerFactory.init(keyStore, password);
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);

			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keyManagerFactory.getKeyManagers(),
					trustManagerFactory.getTrustManagers(), new SecureRandom());
			return sslContext;
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates an empty key store of the platform default type for the two SSLContext helpers to
	 * fill.
	 */
	private static KeyStore newEmptyKeyStore(char[] password) throws GeneralSecurityException {
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream in = null; // By convention, 'null' creates an empty key store.
			keyStore.load(in, password);
			return keyStore;
		} catch (IOException e) {
			// Loading from a null stream reads nothing, so an IOException is treated as impossible
			// and rethrown as an AssertionError.
			throw new AssertionError(e);
		}
	}
}
