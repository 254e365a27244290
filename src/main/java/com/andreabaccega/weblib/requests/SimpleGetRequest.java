/*
 * Performs an HTTP GET with the client chosen by getHttpClient and keeps the body both as bytes
 * and as a String. run builds the request through createRequest, adds the stored headers, executes
 * it and reads the entity. In asynchronous mode every failure sends message what -1 and success
 * posts the body. In synchronous mode a failure leaves latestRetrievedContent null. Either way run
 * stops at the first error.
 */
package com.andreabaccega.weblib.requests;

import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

public class SimpleGetRequest extends MakeRequest
{

	@Override
	public void run()
	{
		//con questo si sincronizzano tutte le request
		HttpClient httpClient = getHttpClient();
		// Every run from this class locks the client object, so requests sharing one client go
		// through it one at a time.
		synchronized (httpClient)
		{
			//creo la richiesta
					HttpRequestBase _httprequest=null;
					// i byte della richiesta precedente non valgono per questa
					latestRetrievedContentBytes=null;
					try {
						_httpuri =  new URI(_tourl);
						_httprequest = createRequest(_httpuri);
						if(isDebug())
							Log.d("PDURL",_tourl);
						for(int i =0;i<_headers.size();i++)
							_httprequest.addHeader(_headers.get(i));
					} catch (URISyntaxException | UnsupportedEncodingException e1) {
						if(isDebug())
							Log.e("TAG", "Problemi con La uri di autentificati"+_tourl);
						// An asynchronous caller learns of the failure only from message -1. A
						// synchronous caller sees null from getLatestResult.
						if(isAsynchronous())
						_handler.sendEmptyMessage(-1);
						else
						latestRetrievedContent=null;
						return;
					}
		
					
					//eseguo la query
					httpResponse=null;
					try {
						httpResponse= getHttpClient().execute(_httprequest);
						
						//DEBUG INFOS ON RETRIEVE()
						debugHttpResponse(httpResponse);
					} catch (ClientProtocolException e) {
						Log.e("TAG", "Problemi in connessione internet");
						if(isAsynchronous())
						_handler.sendEmptyMessage(-1);
						else
							latestRetrievedContent=null;
						return;
					} catch (IOException e) {
						Log.e("TAG", "Problemi di IO");
						if(isAsynchronous())
						_handler.sendEmptyMessage(-1);
						else
						latestRetrievedContent=null;
						return;
					}
					
					//ora provo a recuperare la pagina postetracking all'interno dell variabile response e' contenuto l'html
					try {
						latestRetrievedContentBytes=EntityUtils.toByteArray(httpResponse.getEntity());
						// The bytes are decoded with the platform default charset, not with any
						// charset named in the response headers.
						latestRetrievedContent = new String(latestRetrievedContentBytes);
					} catch (IllegalStateException e) {
						Log.e("TAG", "Problema con la ricezione del contenuto da internet");
						if(isAsynchronous())
						_handler.sendEmptyMessage(-1);
						else
						latestRetrievedContent=null;
						return;
					} catch (IOException e) {
						Log.e("TAG", "Problema con l'io della ricezione da internet");
						if(isAsynchronous())
						_handler.sendEmptyMessage(-1);
						else
						latestRetrievedContent=null;
						return;
					}
				
					if(isAsynchronous())
					{
						// Message.obtain leaves what at 0, which the handlers treat as success
						// because they only test for -1. The body travels in obj.
						Message toSend=Message.obtain();
						toSend.obj=latestRetrievedContent;
						toSend.arg1=1;
						_handler.sendMessage(toSend);
					}
		}
	}

	/**
	 * crea la richiesta per l'uri; le sottoclassi la fanno post
	 */
	protected HttpRequestBase createRequest(URI uri) throws UnsupportedEncodingException {
		// A subclass can override this to reuse run with another request method.
		return new HttpGet(uri);
	}

	/**
	 * Pairs passed here are dropped, so any query parameters must already be in the URL given to
	 * setUrl, as ShortenUrl does.
	 */
	@Override
	public MakeRequest addData(String key, String value) {
		// questo metodo non fa nulla
		return this;
	}
}
