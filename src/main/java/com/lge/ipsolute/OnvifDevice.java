/*
 * Holds one device's address and credentials and derives a password digest from them.
 * encryptPassword takes a SHA-1 hash over the nonce text, a fresh UTC timestamp and the password,
 * and Base64-encodes the result. The nonce is created lazily and reused until createNonce is
 * called again, so the digest and getEncryptedNonce describe the same nonce. getLastUTCTime
 * returns the timestamp that went into the latest digest.
 */
package com.lge.ipsolute;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class OnvifDevice {
	public String Password;
	public String EncryptedPassword;
	public String Nonce;
	public char[] ArrayNonce = new char[3];
	public String Timestamp;
	public String Host;
	public String Http;
	public String Id;
	
	public OnvifDevice (DeviceInfo d) {
		Host = d.getHost();
		Http = d.getHttp();
		Id = d.getId();
		Password = d.getPassword();
	}	
	public String getEncryptedPassword() {
		return encryptPassword();
	}
	/**
	 * Every call takes a fresh timestamp but reuses the nonce once created. getLastUTCTime returns
	 * the timestamp used in the latest digest, encoded in standard Base64 without a newline.
	 */
	public String encryptPassword() {
		// Order matters: nonce, then timestamp, then password, hashed as bytes in the platform
		// default charset.
		String NoncePlusDateTimePlusPassword = getNonce()+getUTCTime() + Password;
		byte[] b1 = null;
		try
		{
			MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
            digest.reset();
            digest.update(NoncePlusDateTimePlusPassword.getBytes());
            b1 = digest.digest(); 
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			// On failure it returns null, and EncryptedPassword keeps its previous value.
			return null;
		}        
		EncryptedPassword = Base64.encodeToString(b1, Base64.NO_WRAP);
		return EncryptedPassword;
	}
	public String getNonce() {
		if( Nonce == null ) {
			createNonce();
		}
		return Nonce;
	}
	/**
	 * Ten random bytes become a 20-character uppercase hex nonce that replaces the current one, so
	 * later digests use it.
	 */
	public void createNonce() {
		SecureRandom r = new SecureRandom();
		Nonce = bytesToHex(r.generateSeed(10));
	}
	/**
	 * Each byte becomes two uppercase hex digits, high nibble first; for example, 0x0F and 0xA0
	 * give "0FA0".
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	public String getUTCTime() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(new SimpleTimeZone(2, "UTC"));
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		Timestamp = f.format(cal.getTime());
		return Timestamp;
	}
	
	/**
	 * Encodes the hex text of the nonce, not the random bytes it came from, in Base64 without a
	 * line break.
	 */
	public String getEncryptedNonce() {
		if( Nonce == null ) {
			createNonce();
		}	
		return Base64.encodeToString(Nonce.getBytes(), Base64.NO_WRAP);		
	}
	
	public String getLastUTCTime() {
		return Timestamp;
	}
}
