package com.andreabaccega.weblib.requests;

import android.os.Handler;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Classe usata per fare connessioni internet
 * 
 *
 */
public abstract  class MakeRequest implements Runnable
{
	//client http statico condiviso tra le richieste
	private static DefaultHttpClient httpClient=null;
	
	//l'uri dove connetterci
	protected URI _httpuri;
	//la stringa dove connetterci
	protected String _tourl;
	//l'entity dove conterremo i dati da post da passare a create entity oppure dentro l'url
	protected UrlEncodedFormEntity _entity;
	
	//il debug, se true mostra eventuali debuguing
	private boolean debug = false;
	
	//come l'esecuzione deve essere fatta? su un thread a parte?
	protected boolean asynchronous = true;
	
	//l'handler usato per l'esecuzione in asyncrono
	protected Handler _handler;
	
	//mantiene in memoria l'ultimo risultato recuperato
	protected String latestRetrievedContent = null;
	//mantiene in memoria l'ultimo risultato recuperato in bytes
	protected byte[] latestRetrievedContentBytes = null;
	
	//il bassicheader usato per la creazioned ei dati da passare
	private BasicHeader _bashead;
	
	//utilizzata per mantenere il thread della richiesta quando e' in asyncrono per poterlo richiamare dopo
	private Thread requestThread;
	
	//puo' contenere un client privato non replicato
	private DefaultHttpClient nhc = null;
	
	//questa variabile sara usata per ottenere i dati dopo l'esecuzione
	protected HttpResponse httpResponse = null;
	
	/**
	 * addHeader appends, so duplicates are kept and SimpleGetRequest sends them in insertion
	 * order.
	 */
	protected ArrayList<BasicHeader> _headers = new ArrayList<BasicHeader>();
	
	
	
	/**
	 * setta un client non replicato solo per questa richiesta
	 */
	public MakeRequest useHttpClient(DefaultHttpClient nhc)
	{
		this.nhc=nhc;
		return this;
	}
	
	/**
	 * A private client set with useHttpClient takes precedence. The shared client is built on
	 * first use and then reused by every request without one.
	 */
	public HttpClient getHttpClient()
	{
		HttpClient tmpClient = null;
		
		if(nhc!=null)
		{
			if(isDebug())
				Log.d("getHttpClient", "private");
			tmpClient = nhc;
		}else synchronized (MakeRequest.class) // un solo client anche con piu' thread
		{
			if(isDebug())
				Log.d("getHttpClient", "static");
			if(httpClient==null)
			{
				//una sola istanza del client condivisa e thread safe
				 // sets up parameters
		        HttpParams params = new BasicHttpParams();
		        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		        // ISO-8859-1 is the default content charset, and Expect: 100-continue makes
		        // request bodies wait for the server's go-ahead.
		        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		        HttpProtocolParams.setUseExpectContinue(params, true);


		        // registers schemes for both http and https
		        SchemeRegistry schReg = new SchemeRegistry();
		        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		        // The thread-safe manager lets the single shared client be used from several
		        // request threads.
		        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

		        httpClient =new DefaultHttpClient(conMgr, params);
			}
			tmpClient = httpClient;
		}
		return tmpClient;
	}
	
	
	/**
	 * imposta l'url dove connettersi
	 * @param url
	 * @return
	 */
	public MakeRequest setUrl(String url)
	{
		this._tourl=url;
		return this;
	}
	
	/***
	 * Aggiunge una nuova key e un suo valore nella request
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public abstract MakeRequest addData(String key,String value);
	
	
	public MakeRequest addHeader(String nome, String valore)
	{
		// _bashead keeps only the last header added. The full list is _headers.
		this._bashead = new BasicHeader(nome,valore);
		_headers.add(_bashead);
		return this;
	}
	
	/**
	 * resetta gli headers
	 * @return
	 */
	public MakeRequest resetHeader()
	{
		// Replaces the list instead of clearing it, so only later addHeader calls are sent.
		this._headers=new ArrayList<BasicHeader>();
		return this;
	}
	
	public MakeRequest setHandler(Handler h)
	{
		this._handler=h;
		return this;
	}
	
	/**
	 * Esegue la richiesta, su un thread a parte se asyncrona
	 */
	public final MakeRequest doRequest()
	{
		// Asynchronous mode starts a new thread on every call. Synchronous mode runs on the
		// caller's thread, and results are read afterwards through getLatestResult.
		if(isAsynchronous())
		{
			requestThread = new Thread(this);
			requestThread.start();	
		}
		else
		{
			this.run();
		}
		return this;
	}
	
	/**
	 * Restituisce il thread della request
	 * 
	 * @return il thread che sta eseguendo la request, se e' cambiato asyncrono in run() prima di fare setAsynchronous(true) non restituira' nulla, ma restituira' null
	 */
	public final Thread getThread()
	{
		// This is null in synchronous mode, and also before doRequest has run.
		return isAsynchronous() ? requestThread : null;
	}
	
	
	/**
	 * Restituisce il risultato se non e' andato tutto a buon fine restituirà una null string
	 */
	public final String getLatestResult(){return latestRetrievedContent;}
	
	
	
	/**
	 * Restituisce il risultato se non e' andato tutto a buon fine restituirà un null ref
	 */
	public final byte[] getLatestResultInBytes(){return latestRetrievedContentBytes;}
	
	/**
	 * The base run does nothing; subclasses perform the transfer.
	 */
	@Override
	public void run()
	{
		
	}
	
	/**
	 * imposta se la richiesta deve essere eseguita su un thread a parte
	 */
	public MakeRequest setAsynchronous(boolean as){this.asynchronous=as;return this;}
	/**
	 * @return true se la richiesta e' asyncrona
	 */
	public boolean isAsynchronous() {
		return asynchronous;
	}
	
	
	
	
	/**
	 * setta il debuging e stampa in run time dei debugger
	 */
	public MakeRequest setDebug(boolean nd){this.debug=nd;return this;}
	/**
	 * @return the isDebug
	 */
	public boolean isDebug() {
		return debug;
	}
	public final void setHttpResponse(HttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}
	public final HttpResponse getHttpResponse() {
		return httpResponse;
	}
	
	
	/**
	 * Setta se deve andare a redirecting.
	 * @param follow se impostato a true fara' in modo di andare ad ogni redirect fornitoci
	 * @return
	 */
	public final MakeRequest followRedirects(boolean follow) {
		// This changes the parameters of whichever client getHttpClient returns. On the shared
		// client, it affects every request that uses it.
		HttpClientParams.setRedirecting(getHttpClient().getParams(), follow);
		return this;
	}
	
	public final void debugHttpResponse(HttpResponse resp) {
		if(isDebug())
		{
			Header[] headers;
			Log.d("HTTP_STATUS", ""+resp.getStatusLine().getStatusCode());
			headers=resp.getAllHeaders();
			for(Header h:headers)
			{
				Log.d("HEADER", h.getName()+": "+h.getValue());
			}	
		}
		
	}
	
	/**
	 * funzione che resetta l'http client statico.
	 * utile quando cambia la connessione internet e si ha la necessita di resettare il client statico
	 */
	public final MakeRequest resetHttpClient() {
		// This also drops any private client set with useHttpClient, shuts down the old shared
		// one's connections, and rebuilds the shared one immediately.
		nhc = null;
		synchronized (MakeRequest.class) {
			if(httpClient!=null)
				httpClient.getConnectionManager().shutdown();
			httpClient=null;
		}
		getHttpClient();
		return this;
	}
	
	
	
	
	
}
