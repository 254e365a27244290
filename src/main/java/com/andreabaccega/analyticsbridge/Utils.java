/*
 * Helpers for building hits: a non-negative random number, an integer hash of a domain string, and
 * a page path made from a title.
 */
package com.andreabaccega.analyticsbridge;

import java.util.Locale;

public class Utils {

	/**
	 * @return un valore casuale di 32 bit, positivo
	 */
	public static long generate32bitRandom() {
		// Math.random() lies in [0,1), so the result runs from 0 up to Integer.MAX_VALUE, reached
		// by rounding.
		return Math.round(Math.random() * Integer.MAX_VALUE);
	}

	/**
	 * L'hash del dominio che urchin mette in testa a __utma e __utmz
	 */
	public static int generateHash(String domain) {
		// A null or empty domain gives 1.
		int hash = 1;
		if (domain != null && domain.length() > 0) {
			hash = 0;
			for (int i = domain.length() - 1; i >= 0; i--) {
				int c = domain.charAt(i);
				// The shift is kept to 28 bits. For "a" (97): 0 + 97 + (97 << 14) = 1589345, which
				// is below bit 21, so high is 0 and the fold is skipped.
				hash = ((hash << 6) & 0xfffffff) + c + (c << 14);
				int high = hash & 0xfe00000;
				if (high != 0)
					hash = hash ^ (high >> 21);
			}
		}
		return hash;
	}

	/**
	 * Il percorso della pagina fatto dal titolo: "Home Page" diventa "/home-page"
	 */
	public static String generateUrlFromTitle(String title) {
		return "/" + title.trim().toLowerCase(Locale.ENGLISH).replaceAll("\\s+", "-");
	}
}
