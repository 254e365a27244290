package com.andreabaccega.glowfoto;

import android.content.Context;
import android.util.Log;

import com.andreabaccega.weblib.requests.MultipartRequest;
import com.andreabaccega.weblib.requests.SimpleGetRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Uploader {

	/**
	 * recupera dal server l'url di upload e vi invia la richiesta
	 * con la dimensione della miniatura
	 * @param path
	 * @param dim dimensione della miniatura (100, 200, 300 o 400)
	 * @param context
	 * @return true se il server ha restituito un url di upload
	 */
	public static boolean upload(String path ,int dim, Context context){
		// Only 100, 200, 300 and 400 pass; any other size returns false before any request is
		// made.
		switch (dim) {
		case 100:
		case 200:
		case 300:
		case 400:
			break;

		default:
			return false;
			
		}
		
		boolean toRet=false;

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();  
		// niente DOCTYPE, quindi niente entità esterne
		try {
			// Rejecting any DOCTYPE keeps external entities out. Parsers lacking this feature
			// throw here, and parsing continues with their defaults.
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// opzione non supportata da questo parser
		}
		// Dobbiamo creare un DocumentBuilder che contenga un parse del XML
		DocumentBuilder docBuilder;
		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();
			//Qui dentro ci sarà il path ad upload.php
			SimpleGetRequest getServer = new SimpleGetRequest();
			getServer.setAsynchronous(false);
			getServer.setUrl("http://www.glowfoto.com/getserverxml.php");
			getServer.doRequest();
			String result= getServer.getLatestResult();
			Document data =  docBuilder.parse(new ByteArrayInputStream(result.getBytes("UTF-8")));
			//cerco il tag uploadform
			NodeList uploadForms = data.getElementsByTagName("uploadform");
			if(uploadForms != null && uploadForms.getLength() > 0){
				// Assumes uploadform has a child text node; an empty element yields null and
				// throws.
				String uploadUrl = uploadForms.item(0).getFirstChild().getNodeValue();
			
				MultipartRequest postPhoto = new MultipartRequest();
				postPhoto.setUrl(uploadUrl);
				postPhoto.setAsynchronous(false);
				postPhoto.addData("type", "file");
				postPhoto.addData("thumbsize", Integer.toString(dim));
			
				postPhoto.doRequest();
				
				Log.d("TEST", postPhoto.getLatestResult());
				
				
				// True means an upload URL was found and the post was sent; the post's response is
				// only logged.
				toRet = true;
			}else{
				toRet = false;
			}
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return toRet;
	}
}
