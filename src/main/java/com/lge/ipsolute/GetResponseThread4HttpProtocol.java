/*
 * Runs one authenticated HTTP GET off the UI thread and classifies its outcome. The three
 * parameters are the URL, user id and password, sent as a Basic Authorization header. The body is
 * collected line by line and returned, while the outcome is kept in m_nErrorCode. A 401 on two
 * tries, or an error body mentioning 1001–1004, means wrong credentials; exceptions map to
 * timeout, connection or generic codes. After completion, onPostExecute posts that code as a
 * string to the handler, if one was set.
 */
package com.lge.ipsolute;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

public class GetResponseThread4HttpProtocol extends AsyncTask<String, Void, ArrayList<String>>
{
	private HttpURLConnection conn = null;
	/**
	 * Zero means success and every failure is negative.
	 */
	public static final int ONVIF_OK 					= 0;
	public static final int ONVIF_ERROR_ETC				= -9;
	public static final int ONVIF_ERROR_CONNECTION		= -3;
	public static final int ONVIF_ERROR_TIMEOUT			= -2;
	public static final int ONVIF_ERROR_WRONG_IDPW		= -1;

	/**
	 * Written in doInBackground on the worker thread and read in onPostExecute on the UI thread.
	 * AsyncTask runs the second only after the first returns.
	 */
	int m_nErrorCode = ONVIF_OK;
	Handler handler = null;
	
	@Override
	protected ArrayList<String> doInBackground(String... urls) 
	 {
		int len = urls.length;
		// Needs at least three strings in the order URL, id, password. These reads happen before
		// the try, so fewer arguments fail outside the error mapping.
		String szUrl = urls[0];
		String szId = urls[1];
		String szPW = urls[2];
		
		ArrayList<String> responseStr=new ArrayList<String>();
		
		m_nErrorCode = ONVIF_OK;
		BufferedReader in = null;
		
		try{
	          URL url = new URL(szUrl);
	          conn = (HttpURLConnection) url.openConnection();
	          
	            // Credentials are joined as "id:password" and Base64-encoded, for example
	            // "admin:1234" becomes "YWRtaW46MTIzNA==". Base64.DEFAULT appends a newline, which
	            // the trim below strips from the header.
	            String authorizationHeader = "Basic " +
                    Base64.encodeToString(( szId + ":" + szPW ).getBytes("US-ASCII"), Base64.DEFAULT);
				
				conn.addRequestProperty("Authorization", authorizationHeader.trim());
	          // Twenty-second connect and read limits. Exceeding either raises
	          // SocketTimeoutException, which maps to ONVIF_ERROR_TIMEOUT.
	          conn.setConnectTimeout(20000);
	          conn.setReadTimeout(20000);
	          conn.connect();
	          
	          // A first 401 gets one more try. A second 401 returns the empty list with
	          // ONVIF_ERROR_WRONG_IDPW, and the finally block still closes the connection.
	          if( conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED ) {
	        	  conn.connect();
	    		  if( conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED ) {
		        	  m_nErrorCode = ONVIF_ERROR_WRONG_IDPW;
		        	  return responseStr;
	    		  }
	        }
	          
	          InputStream inputStream = conn.getInputStream();          
	          if(inputStream == null){
	            m_nErrorCode = ONVIF_ERROR_ETC;
	            return responseStr;
	          }
	          
	        	  String line="";
	        	  in = new BufferedReader(new InputStreamReader( inputStream ) );
	        	  // Each body line becomes one list element, with line breaks dropped.
	        	  while( (line = in.readLine()) != null ) {
	        		  responseStr.add( line );
	        	  }

	          // toString joins the lines as "[a, b, …]", so the searches below scan the whole
	          // body. "Error" together with any of 1001–1004 means wrong credentials; any other
	          // "Error" body leaves ONVIF_OK.
	          String strResponse = responseStr.toString();
	          
	          if( strResponse.indexOf("Error") >= 0 ) {
	        	  if(		strResponse.indexOf("1001") >= 0
	        			||	strResponse.indexOf("1002") >= 0
	        			||	strResponse.indexOf("1003") >= 0
	        			||	strResponse.indexOf("1004") >= 0 ) {
	        		  m_nErrorCode = ONVIF_ERROR_WRONG_IDPW;
	        	  }
	          }
	          
	        }catch(SocketTimeoutException e)
	        {
	        	m_nErrorCode = ONVIF_ERROR_TIMEOUT;
	        }
	        catch(ConnectException e)
	        {
	        	m_nErrorCode = ONVIF_ERROR_CONNECTION;
	        }
	        catch(ProtocolException e) {
	        	m_nErrorCode = ONVIF_ERROR_ETC;
	        }
	        catch(Exception e)
	        {
	        	// Every other failure lands here, including getInputStream throwing for an error
	        	// status.
	        	m_nErrorCode = ONVIF_ERROR_ETC;
	        }
			finally
			{
				try
				{
					// Runs on every path, including the early returns, so the reader and
					// connection are released.
					if( in != null )
						in.close();
					
					if( conn != null )
					{
				          conn.disconnect();
				          conn = null;
					}
				}catch(Exception e) { /** Nothing */ }
			}

	       return responseStr;
	 }

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	 @Override
	 protected void onPostExecute(ArrayList<String> response) 
	 {
		if( handler != null ) {
			Message message = new Message();
			// The code is sent as a decimal string, such as "-2" for a timeout, which the receiver
			// must parse. With no handler set, nothing is reported.
			message.obj = String.valueOf( m_nErrorCode );
			handler.sendMessage( message );
		}
	 }
}
