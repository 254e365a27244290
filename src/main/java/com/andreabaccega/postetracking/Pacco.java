/*
 * Holds one tracked parcel: its code, its shipment type and its tracking steps in the order they
 * were added. The enum converts types to and from spinner positions, and the class is Parcelable
 * so it can travel in an Intent extra. writeToParcel and the private constructor must keep the
 * same field order: code, then type as an int, then the steps array.
 */
package com.andreabaccega.postetracking;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Pacco  implements Parcelable{
	public enum MetodiDiSpedizione {PostaCelere1Plus,PaccoCelere1Plus,PaccoCelereMaxi,PaccoCelere3,PaccoCelereInternazionale,Ems,HomeBox;
	
	/**
	 * funzione per prendere i valori dallo spinner passandogli la posizione
	 * @param selected posizione selezionata nello spinner
	 * @return
	 */
	public static MetodiDiSpedizione getFromSpinner(int selected){
		// Positions 0 to 6 follow enum order. Any other position falls back to PaccoCelere1Plus,
		// which is position 1, unlike key, which falls back to position 0.
		MetodiDiSpedizione metodoScelto;
		switch (selected) {
		case 0:
			metodoScelto = MetodiDiSpedizione.PostaCelere1Plus;
			break;

		case 1:
			metodoScelto = MetodiDiSpedizione.PaccoCelere1Plus;
			break;

		case 2:
			metodoScelto = MetodiDiSpedizione.PaccoCelereMaxi;
			break;
		case 3:
			metodoScelto = MetodiDiSpedizione.PaccoCelere3;
			break;
		case 4:
			metodoScelto = MetodiDiSpedizione.PaccoCelereInternazionale;
			break;
		case 5:
			metodoScelto = MetodiDiSpedizione.Ems;
			break;
		case 6:
			metodoScelto = MetodiDiSpedizione.HomeBox;
			break;

		default:
			metodoScelto = MetodiDiSpedizione.PaccoCelere1Plus;
			break;
		}
		return metodoScelto;

	}
	
	//hashing
	public static int hash(MetodiDiSpedizione x){
		// Inverse of getFromSpinner and key: it returns the spinner position, e.g. Ems gives 5.
		// None of the seven constants reaches the default branch.
		switch (x) {
		case PostaCelere1Plus:
			return 0;
		case PaccoCelere1Plus:
			return 1;
		case PaccoCelereMaxi:
			return 2;
		case PaccoCelere3:
			return 3;
		case PaccoCelereInternazionale:
			return 4;
		case Ems:
			return 5;
		case HomeBox:
			return 6;

		default:
			return 0;
		}
	}
	
	//x il salvataggio x la key
	public static MetodiDiSpedizione key(int hashSp){
		// Same table as getFromSpinner, used for a stored position; out-of-range values such as 7
		// or -1 give PostaCelere1Plus.
		switch (hashSp) {
		case 0:
			return MetodiDiSpedizione.PostaCelere1Plus;
		case 1:
			return MetodiDiSpedizione.PaccoCelere1Plus;
		case 2:
			return MetodiDiSpedizione.PaccoCelereMaxi;
		case 3:
			return MetodiDiSpedizione.PaccoCelere3;
		case 4:
			return MetodiDiSpedizione.PaccoCelereInternazionale;
		case 5:
			return MetodiDiSpedizione.Ems;
		case 6:
			return MetodiDiSpedizione.HomeBox;

		default:
			return MetodiDiSpedizione.PostaCelere1Plus;
		}
	}
	
	
	}

	public MetodiDiSpedizione tipoSpedizione;
	public String codiceTracking;
	/**
	 * Starts empty, so a parcel without a steps array still leaves an empty list.
	 */
	private ArrayList<Passaggio> passaggi = new ArrayList<Passaggio>();

	public Pacco(String trackingCode, MetodiDiSpedizione tipoSped) {
		this.codiceTracking = trackingCode;
		this.tipoSpedizione = tipoSped;
	}

	public void addPassaggio(String data, String stato, String stazione){
		Passaggio tmp = new Passaggio();
		tmp.data = data;
		tmp.stato = stato;
		tmp.stazione = stazione;
		passaggi.add(tmp);
	}

	/**
	 * Returns the list itself, so callers can change this object's steps.
	 */
	public ArrayList<Passaggio> getPassaggi() {
		return passaggi;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(codiceTracking);

		//scrivo l'hash dei metodi di spedizione
		switch (tipoSpedizione) {
		case PostaCelere1Plus:
			// Codes here are one more than hash, e.g. Ems is written as 6 while hash gives 5; the
			// parcel constructor reads this same 1-to-7 scheme.
			dest.writeInt(1);
			break;
		case PaccoCelere1Plus:
			dest.writeInt(2);
			break;
		case PaccoCelereMaxi:
			dest.writeInt(3);
			break;
		case PaccoCelere3:
			dest.writeInt(4);
			break;
		case PaccoCelereInternazionale:
			dest.writeInt(5);
			break;
		case Ems:
			dest.writeInt(6);
			break;
		case HomeBox:
			dest.writeInt(7);
			break;
		}
		dest.writeArray(passaggi.toArray());
	}

	/**
	 * Costruttore usato dal parcelable
	 * @param in
	 */
	private Pacco(Parcel in){
		codiceTracking = in.readString();
		int tmp = in.readInt();
		// A value outside 1 to 7 matches no case and leaves tipoSpedizione null.
		switch (tmp) {
		case 1:
			tipoSpedizione = MetodiDiSpedizione.PostaCelere1Plus;
			break;
		case 2:
			tipoSpedizione = MetodiDiSpedizione.PaccoCelere1Plus;
			break;
		case 3:
			tipoSpedizione = MetodiDiSpedizione.PaccoCelereMaxi;
			break;
		case 4:
			tipoSpedizione = MetodiDiSpedizione.PaccoCelere3;
			break;
		case 5:
			tipoSpedizione = MetodiDiSpedizione.PaccoCelereInternazionale;
			break;
		case 6:
			tipoSpedizione = MetodiDiSpedizione.Ems;
			break;
		case 7:
			tipoSpedizione = MetodiDiSpedizione.HomeBox;
			break;

		}

		// If StaticFields.ctx is still null this throws; ShowTracking sets it just before reading
		// the extra.
		Object[] passaggiArray = in.readArray(StaticFields.ctx.getClassLoader());
		if(passaggiArray!=null){
			passaggi = new ArrayList<Passaggio>();
			for (int i = 0; i < passaggiArray.length; i++) {
				passaggi.add((Passaggio)passaggiArray[i]);

			}

		}
	}

	/**
	 * CREATOR SERVE PER CREARE OGGETTI DI QUESTO TIPO COLLEGANDO LA SCRITTURA
	 */
	public static final Parcelable.Creator<Pacco> CREATOR = new Parcelable.Creator<Pacco>() {
		public Pacco createFromParcel(Parcel in) {
			return new Pacco(in);
		}

		public Pacco[] newArray(int size) {
			return new Pacco[size];
		}
	};
}
