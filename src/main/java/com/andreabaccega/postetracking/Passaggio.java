/*
 * Holds one step of a shipment as three public strings, data, stato and stazione, filled in by the
 * page parser.
 */
package com.andreabaccega.postetracking;

import java.io.Serializable;

/**
 * Un passaggio della spedizione; Serializable, cosi' Parcel.writeArray lo porta dentro il Pacco.
 */
public class Passaggio implements Serializable {
	private static final long serialVersionUID = 1L;
	public String data;
	public String stato;
	public String stazione;
}
