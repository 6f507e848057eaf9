/*
 * Builds two trust managers with the default algorithm: one from the platform's trust store and
 * one from the supplied KeyStore. Each check tries them in that order and accepts as soon as one
 * does. getAcceptedIssuers returns the union of their issuers. getTrustManagers wraps the result
 * in the array form that SSLContext.init takes.
 */
package com.jallenia.pushservice.sdk.global;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A TrustManager which accepts a certificate chain if either the system's default
 * trust managers or the trust managers built from the given key store trust it.
 */
public class CompositeX509TrustManager implements X509TrustManager {

	private List<X509TrustManager> mTrustManagers = null;;

	public CompositeX509TrustManager(final KeyStore store) {

		mTrustManagers = new ArrayList<X509TrustManager>();

		// A null KeyStore makes the factory use the system default trust store. If that manager
		// cannot be built it is left out and only the custom one remains.
		X509TrustManager builtInTrustManager = getTrustManager(TrustManagerFactory.getDefaultAlgorithm(), null);
		if (builtInTrustManager != null) {
			mTrustManagers.add(builtInTrustManager);
		}

		// If store is null this adds a second default manager. If both builds fail the list is
		// empty and every check throws.
		X509TrustManager customTrustManager = getTrustManager(TrustManagerFactory.getDefaultAlgorithm(), store);
		if (customTrustManager != null) {
			mTrustManagers.add(customTrustManager);
		}

	}

	public static TrustManager[] getTrustManagers(final KeyStore store) {
		return new TrustManager[] { new CompositeX509TrustManager(store) };
	}

	private static X509TrustManager getTrustManager(String algorithm, KeyStore store) {
		X509TrustManager trustManager = null;
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
			// Only the first returned manager is used. A non-X509 one causes a ClassCastException
			// that is caught below, so the method returns null.
			trustManagerFactory.init(store);
			TrustManager tm[] = trustManagerFactory.getTrustManagers();
			if (tm != null && tm.length > 0) {
				TrustManager tManager = tm[0];
				trustManager = (X509TrustManager) tManager;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return trustManager;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
		// The first manager that accepts ends the check. Each rejection is swallowed, so only the
		// generic exception below reaches the caller and the individual causes are lost.
		for (X509TrustManager trustManager : mTrustManagers) {
			try {
				trustManager.checkClientTrusted(x509Certificates, s);
				return;
			} catch (CertificateException e) {
			}
		}
		throw new CertificateException("None of the TrustManagers trust this client certificate chain");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
		for (X509TrustManager trustManager : mTrustManagers) {
			try {
				trustManager.checkServerTrusted(x509Certificates, s);
				return;
			} catch (CertificateException e) {
			}
		}
		throw new CertificateException("None of the TrustManagers trust this server certificate chain");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Issuers are collected from every manager, and duplicates are kept when both trust the
		// same CA.
		List<X509Certificate> certificates = new ArrayList<X509Certificate>();
		for (X509TrustManager trustManager : mTrustManagers) {
			Collections.addAll(certificates, trustManager.getAcceptedIssuers());
		}

		X509Certificate[] array = certificates.toArray(new X509Certificate[certificates.size()]);
		return array;
	}
}
