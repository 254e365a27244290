/*
 * Sends the pairs gathered by SimplePostRequest.addData as multipart/form-data instead of a
 * URL-encoded form. It overrides only createRequest, so sending and result handling come from the
 * base classes.
 */
package com.andreabaccega.weblib.requests;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Post multipart/form-data: ogni addData e' una parte di testo
 */
public class MultipartRequest extends SimplePostRequest
{
	@Override
	protected HttpRequestBase createRequest(URI uri) throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(uri);
		MultipartEntity entity = new MultipartEntity();
		// One text part per pair, in the order they were added. A repeated key gives repeated
		// parts.
		for (BasicNameValuePair x : _data)
			entity.addPart(x.getName(), new StringBody(x.getValue()));
		post.setEntity(entity);
		return post;
	}
}
