/*
 * Verifies a Base64 SHA1withRSA signature over a string's UTF-8 bytes against a Base64,
 * X.509-encoded RSA public key.
 */
package com.zalbezo.needs.trade;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class RSAUtils {
	public static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	
	/**
	 * Returns the result of Signature.verify, and logs the content, the signature and the outcome
	 * first. It returns false when any of the caught key-spec, algorithm, key, signature or
	 * encoding exceptions is thrown.
	 */
	public static boolean verifyAlipayNotify(String src, String sign,
			String keyString) {		

		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubkey = keyFactory
					.generatePublic(new X509EncodedKeySpec(Base64.decode(keyString,Base64.DEFAULT))); 

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS); 
			
			signature.initVerify(pubkey);
			signature.update(src.getBytes("utf-8"));
			
			Log.i("Result", "content :   "+src);
			Log.i("Result", "sign:   "+sign);
			boolean bverify = signature.verify(Base64.decode(sign,Base64.DEFAULT));
			Log.i("Result", "bverify = "+bverify);
			return bverify;

		}
		catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		catch (SignatureException e) {
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

}
