package com.andreabaccega.postetracking.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.andreabaccega.postetracking.Pacco;
import com.andreabaccega.weblib.requests.SimplePostRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe usata per fare richieste al server e poi parsarle
 * 
 */
public class NetModel {
	
	/**
	 * onStart is called before the request is sent; onEnd gets parsingOk false and a null pacco on
	 * every failure, and true with the filled pacco otherwise.
	 */
	public interface TrackingCallbacks{
		public void onStart();
		//il pacco sarà tutte info parsate
		public void onEnd(boolean parsingOk,Pacco pacco);
	}
	
	
	
	
	
	/**
	 * Metodo usato per il tracking del pacco
	 * 
	 * @param pacco
	 * @param trackingCbacks
	 */
	public static void getTrackingInfo(final Pacco pacco,final TrackingCallbacks trackingCbacks)
	{
		//costruisco la classe
		final SimplePostRequest request = new SimplePostRequest();
		//verifico il tipo di spedizione per costruire la richiesta con i valori della pagina poste italiane
		switch (pacco.tipoSpedizione)
		{
			// The five ActionCore cases differ only in PRODOTTO and send the code as ID_LDV;
			// HomeBox and PaccoCelere3 send it as ldv instead.
			case PaccoCelere1Plus:
				request.addData("Action", "ActionCore")
					.addData("ID_LDV", pacco.codiceTracking)
					.addData("Method", "Tracking")
					.addData("SessionId", "-1")
					.addData("ldv", "null")
					.addData("PRODOTTO", "PACCO1");
				break;
			case PostaCelere1Plus:
				request.addData("Action", "ActionCore")
					.addData("ID_LDV", pacco.codiceTracking)
					.addData("Method", "Tracking")
					.addData("SessionId", "-1")
					.addData("ldv", "null")
					.addData("PRODOTTO", "POSTA1");
				break;
			case PaccoCelereInternazionale:
				request.addData("Action", "ActionCore")
					.addData("ID_LDV", pacco.codiceTracking)
					.addData("Method", "Tracking")
					.addData("SessionId", "-1")
					.addData("ldv", "null")
					.addData("PRODOTTO", "PACCO");
				break;
			case PaccoCelereMaxi:
				request.addData("Action", "ActionCore")
					.addData("ID_LDV", pacco.codiceTracking)
					.addData("Method", "Tracking")
					.addData("SessionId", "-1")
					.addData("ldv", "null")
					.addData("PRODOTTO", "POSTA");
				break;
			case Ems:
				request.addData("Action", "ActionCore")
					.addData("ID_LDV", pacco.codiceTracking)
					.addData("Method", "Tracking")
					.addData("SessionId", "-1")
					.addData("ldv", "null")
					.addData("PRODOTTO", "EMS");
				break;
			case HomeBox:
				request.addData("Action", "ActionTracking")
					.addData("ID_LDV", "null")
					.addData("Method", "TrackingHB")
					.addData("SessionId", "-1")
					.addData("PRODOTTO", "HOMEBOX")
					.addData("ldv",pacco.codiceTracking);
				break;
			case PaccoCelere3:
				request.addData("Action", "ActionTracking")
					.addData("ID_LDV", "null")
					.addData("Method", "Tracking")
					.addData("SessionId", "-1")
					.addData("ldv", pacco.codiceTracking)		
					.addData("PRODOTTO", "null");
				break;
			// No form fields are added here, but the request below is still sent.
			default:
				break;
		}
		
		//setto l'url di base
		request.setUrl("http://javapc.poste.it/trackingPacchi");
		//imposto che la richiesta deve essere fatta in modo asyncrono su un thread diverso
		request.setAsynchronous(true);
		//attivo il logging di debug
		request.setDebug(true);
		
		// A Handler built without a Looper binds to the calling thread, so this method must be
		// called from a thread with a Looper, and the callbacks run there.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
			if(request.getLatestResult()!=null)
				Log.d("RESULT",request.getLatestResult());
				//e' fallito l'host?
				if(msg.what==-1){
					// The request thread sends what -1 for any URI, connection or read failure.
					trackingCbacks.onEnd(false, null);
				}else{
					//recupero il risultato
					String result = request.getLatestResult();
					//recupero la posizione del numero di spedizione all'interno della pagina
					int codeStart =result.indexOf(pacco.codiceTracking);
					//se non ho trovato il numero di spedizione
					if(codeStart==-1)
						trackingCbacks.onEnd(false,null);
					else{
						// Offsets are relative: tabellaStart counts from codeStart, tabellaStop from
						// codeStart+tabellaStart. With the code at 100, "<table" 20 chars later and
						// "</table>" at 500, this gives 20 and 380, and substring(120,500) leaves
						// out the closing tag.
						int tabellaStart = result.substring(codeStart).indexOf("<table");
						//vedo quando si ferma
						int tabellaStop=result.substring(codeStart+tabellaStart).indexOf("</table>");
						if(tabellaStart==-1 || tabellaStop==-1){
							trackingCbacks.onEnd(false, null);
						}else{
							//estraggo solamente la tabella
							String definitivo = result.substring(codeStart+tabellaStart,codeStart+tabellaStart+tabellaStop);
							//pulisco la tabella dal grassetto
							definitivo = definitivo.replaceAll("<b>", "");
							// Each capture stops at the first '<', so a bold tag inside a font
							// cell would otherwise cut the value to an empty string.
							definitivo = definitivo.replaceAll("</b>", "");
							
							//definisco l'espressione regolare per il pars
							Pattern p = Pattern.compile("tr bgcolor=\"#e8f404\">.*?<font .*?>(.*?)<.font>.*?<font .*?>(.*?)<.font>.*?<font .*?>(.*?)<.font>",Pattern.DOTALL);
							//applico al pattern la stringa che deve essere parsa la stringa la quale e la definitivo
							Matcher m = p.matcher(definitivo);
							//vedo se ha trovato qualcosa
							boolean b = m.find();
							// Steps are added to the caller's pacco in page order, and that same
							// object is handed to onEnd.
							if(b){
							do
							{
								if(m.groupCount()==3)
								{
									pacco.addPassaggio(m.group(1),m.group(2),m.group(3));
								}
							}while (m.find());
								trackingCbacks.onEnd(true, pacco);
							}
							else
								trackingCbacks.onEnd(false, null);
						}
					}
				}
			}
		};
		//imposto l'handler che processa il risultato, quando torna il risultato la funzione viene eseguita nel thread principale
		request.setHandler(handler);
		// This runs before doRequest, so onStart always comes before onEnd.
		trackingCbacks.onStart();
		//richiedo il tracking
		request.doRequest();
	}
}
