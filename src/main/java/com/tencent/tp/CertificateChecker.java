/*
 * Reads the first signing certificate of an installed package, parses it once and caches it, and
 * exposes its public key number and distinguished names as strings. Each getter calls
 * ensureCertificate, catches any Throwable, and returns null when the certificate can't be
 * obtained. When the package name is null, the default from DefaultValues is used instead.
 */
package com.tencent.tp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

public class CertificateChecker {
	private Context context;
	private String packageName;
	/**
	 * Null until loadCertificate succeeds; while it stays null, every getter call tries to load it
	 * again.
	 */
	private X509Certificate certificate;

	public CertificateChecker(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	private void ensureCertificate() throws Exception {
		if (certificate == null) {
			this.loadCertificate();
		}
	}

	private void loadCertificate() throws Exception {
		// A null name is replaced by the default and stored in the field; if the default is also
		// null, the method returns and certificate stays null.
		if (this.packageName == null) {
			this.packageName = DefaultValues.getDefaultPackageName();
			if (this.packageName == null) {
				return;
			}
		}
		// getPackageInfo throws for a package that isn't installed; the exception reaches the
		// getter, which catches it and returns null.
		PackageInfo packageInfo = context.getPackageManager()
				.getPackageInfo(this.packageName, PackageManager.GET_SIGNATURES);
		if (packageInfo != null) {
			Signature[] sigs = packageInfo.signatures;
			if ((sigs != null) && (sigs.length > 0)) {
				// Only the first signature is used, and any further signatures are ignored.
				byte[] cert = sigs[0].toByteArray();
				InputStream input = new ByteArrayInputStream(cert);
				// The certificate type is passed through StringUtils.decode, and the result is
				// cast to X509Certificate.
				CertificateFactory cf = CertificateFactory
						.getInstance(StringUtils.decode("S.509"));
				this.certificate = (X509Certificate) cf.generateCertificate(input);
			}
		}
	}

	public String getPublicKeyInfo() {
		String publicKey = null;
		try {
			ensureCertificate();
			if (this.certificate != null) {
				PublicKey pk = certificate.getPublicKey();
				String pkAlg = pk.getAlgorithm();
				// The algorithm name is matched by substring against two decoded markers: the
				// first branch returns the RSA modulus and the second the DSA prime p, each as a
				// decimal string. Any other algorithm leaves null, and a failed cast is caught
				// below.
				if ((pkAlg != null) && (pkAlg.indexOf(StringUtils.decode("MNV")) != -1)) {
					RSAPublicKey pubKey = (RSAPublicKey) pk;
					publicKey = pubKey.getModulus().toString();
				} else if ((pkAlg != null) && (pkAlg.indexOf(StringUtils.decode("YNV")) != -1)) {
					DSAPublicKey pubKey = (DSAPublicKey) pk;
					publicKey = pubKey.getParams().getP().toString();
				}
			}
		} catch (Throwable e) {
		}
		return publicKey;
	}

	public String getIssuerDn() {
		String issuerDn = null;
		try {
			ensureCertificate();
			if (this.certificate != null) {
				// Returns the issuer name in the string form of its Principal; getSubjectDn below
				// does the same for the subject.
				issuerDn = certificate.getIssuerDN().toString();
			}
		} catch (Throwable e) {
		}
		return issuerDn;
	}

	public String getSubjectDn() {
		String subjectDn = null;
		try {
			ensureCertificate();
			if (this.certificate != null) {
				subjectDn = certificate.getSubjectDN().toString();
			}
		} catch (Throwable e) {
		}
		return subjectDn;
	}
}
