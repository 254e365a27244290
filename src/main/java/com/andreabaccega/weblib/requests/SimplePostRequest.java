/*
 * Gathers form fields through addData and builds an HttpPost with a URL-encoded body from them
 * when the request is created. Everything else comes from SimpleGetRequest.
 */
package com.andreabaccega.weblib.requests;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * Richiesta post di un form: stesse regole di successo e fallimento di SimpleGetRequest
 */
public class SimplePostRequest extends SimpleGetRequest
{
	//i campi del form, nell'ordine in cui sono aggiunti
	protected ArrayList<BasicNameValuePair> _data = new ArrayList<BasicNameValuePair>();

	@Override
	protected HttpRequestBase createRequest(URI uri) throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(uri);
		// The entity is built when the request is created, so every field added before doRequest
		// is included. It is also stored in the inherited _entity.
		_entity = new UrlEncodedFormEntity(_data);
		post.setEntity(_entity);
		return post;
	}

	@Override
	public MakeRequest addData(String key, String value) {
		_data.add(new BasicNameValuePair(key, value));
		return this;
	}
}
