/*
 * Stand-in for the ad service's banner sizes (not the real SDK).
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
