/*
 * Stand-in for the ad SDK's AdSize: only the size that Configuracion asks for.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize IAB_MRECT = new AdSize();
}
