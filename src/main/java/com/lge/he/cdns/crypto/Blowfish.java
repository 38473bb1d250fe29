/*
 * Declares native encrypt and decrypt routines over a slice of a byte array.
 */
package com.lge.he.cdns.crypto;

public class Blowfish {

	public static native byte[] encrypt(byte[] src, int srcOff, int srcLen);

	public static native byte[] decrypt(byte[] src, int srcOff, int srcLen);

}
