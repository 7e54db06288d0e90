package com.fenvera.ue3game;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Runs HTTP requests one at a time in arrival order. The head of the queue is the last element of
 * RequestList, and each finished request starts the next.
 */
public class UE3JavaHttpRequestHandler
{
	protected class UE3HttpRequest
	{
		public HttpRequestBase Request;
		public HttpResponse Response;
		public int RequestNumber;
		public String ContentString;
		public String [] headerNames;
		public String [] headerValues;
		
		public UE3HttpRequest()
		{
			Request = null;
			Response = null;
			RequestNumber = -1;
			ContentString = "";
			headerNames = null;
			headerValues = null;
		}
	}
	Context mContext;
	/**
	 * Never assigned in this class.
	 */
	public static UE3JavaHttpRequestHandler Instance = null;
	private Handler mHandler;
	/**
	 * Static, so every handler instance shares one queue and one shutdown flag.
	 */
	private static LinkedList<UE3HttpRequest> RequestList = new LinkedList<UE3HttpRequest>();
	private static boolean bAppShutdown = false; 		//Shutdown request happened
	
	public UE3JavaHttpRequestHandler(Context context)
	{
		mHandler = new Handler(Looper.getMainLooper() );
		mContext = context;
	}
	
	public void OnDestroy()
	{
		bAppShutdown = true;
	}
	
	public boolean ProcessRequest(String url, String verb, final String content, 
									String [] headerNames, String [] headerValues, int requestNumber)
	{
		try
		{
			URL UrlObject = new URL(url);
			String formattedUrlString;
			try
			{
				// A URL that is already a valid URI is sent as given, so its percent escapes stay.
				formattedUrlString = new URI(url).toURL().toString();
			}
			catch (URISyntaxException e)
			{
				// Rebuilding through the multi-argument URI constructor percent-encodes characters
				// such as spaces that a raw URL string may contain.
				formattedUrlString = new URI(UrlObject.getProtocol(), UrlObject.getUserInfo(), UrlObject.getHost(), 
						UrlObject.getPort(), UrlObject.getPath(), UrlObject.getQuery(), UrlObject.getRef()).toURL().toString();
			}
			
			// Log our request just to note we got it, with pertinent information.
			Logger.LogOut("HTTP Request to URL: " + formattedUrlString);
			Logger.LogOut("Verb: " + verb + "\n" + "Content: " + content);
			
			final UE3HttpRequest newRequest = new UE3HttpRequest();
			
			//If-elseif-else chain to determine what request type we are processing
			if(verb.equalsIgnoreCase("get"))
			{
				newRequest.Request = new HttpGet(formattedUrlString);
			}
			else if(verb.equalsIgnoreCase("post"))
			{
				newRequest.Request = new HttpPost(formattedUrlString);

				// set the entity if we have one in the delegate data.
				if (content!= null && content.length() > 0)
					{
					try
					{
						StringEntity sEntity = new StringEntity(content);
						((HttpPost)newRequest.Request).setEntity(sEntity);
					}
					catch(Exception e)
					{
						Logger.ReportException("Error occurred while setting request payload. ", e);
					}
				}
				
			}
			else if(verb.equalsIgnoreCase("put"))
			{
				newRequest.Request = new HttpPut(formattedUrlString);
				// set the entity if we have one in the delegate data.
				if (content!= null && content.length() > 0)
				{
					try
					{
						StringEntity sEntity = new StringEntity(content);
						( (HttpPut) newRequest.Request).setEntity(sEntity);
					}
					catch(Exception e)
					{
						Logger.ReportException("Error occurred while setting request payload. ", e);
					}
				}
			}
			else if(verb.equalsIgnoreCase("delete"))
			{
				newRequest.Request = new HttpDelete(formattedUrlString);
			}
			else if(verb.equalsIgnoreCase("options"))
			{
				newRequest.Request = new HttpOptions(formattedUrlString);
			}
			else if(verb.equalsIgnoreCase("trace"))
			{
				newRequest.Request = new HttpTrace(formattedUrlString);
			}
			else if(verb.equalsIgnoreCase("head"))
			{
				newRequest.Request = new HttpHead(formattedUrlString);
			}
			else
			{
				Logger.LogOut("Unknown HTTP request type: " + verb);
				return false;
			}
			
			//Setup headers
			for(int i = 0; i < headerNames.length; i++)
			{
				newRequest.Request.addHeader(headerNames[i], headerValues[i]);
				Logger.LogOut("Header" + i + ": " + headerNames[i] + ", " + headerValues[i]);
			}
			
			//assign new request a unique request number
			newRequest.RequestNumber = requestNumber;
			
			//start thread which, when done, will invoke UE3 callback
			if(newRequest.Request != null)
			{
				synchronized(RequestList)
				{
					RequestList.addFirst(newRequest);
					// A request starts right away only if it is alone in the queue. Otherwise it
					// waits for onPostExecute of the request ahead of it. With duplicate numbers,
					// this test can start a request twice.
					if(requestNumber == RequestList.peekLast().RequestNumber)
					{
						// AsyncTask.execute is posted to the main looper, because it must be
						// called from the UI thread.
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								new ResponseHandler(mContext).execute(newRequest);
							}
						});
					} //End if(requestNumber == RequestList.peekLast().RequestNumber) 
				}//End synchronize block
			}//End if newRequest != null
			
		} //End try block
		catch (Exception e)
		{
			Logger.LogOut("Exception creating http request: " + e);
			return false;
		}
		
		return true;
		
	}//End processRequest
	
	
	//Sub Class to handle constructing the response almost exclusively in the background
	protected class ResponseHandler extends AsyncTask<UE3HttpRequest, Void, UE3HttpRequest>
	{
		private Context mContext = null;
		public int RequestNumber =0;
		
		public ResponseHandler(Context context)
		{
			mContext = context;
		}
		
		//Runs on a background thread, not necessarily the UI thread
		@Override
		protected UE3HttpRequest doInBackground(UE3HttpRequest... params)
		{
			// TODO Improve UE packaging code to limit byte array copies and reallocation
			if(params[0] != null)
			{
				HttpClient httpClient = null;
				try
				{
					// set up common parameters for connection manager
					BasicHttpParams httpParams = new BasicHttpParams();
					// 15000 ms to connect and 5000 ms between received bytes. A timeout leaves
					// Response null, which is reported as status 0.
					HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
					HttpConnectionParams.setSoTimeout(httpParams, 5000);

					httpClient = new DefaultHttpClient(httpParams);
					// A new client is made for each request and shut down once its response is read,
					// so no connections are reused.
					params[0].Response = httpClient.execute(params[0].Request);			//TODO - change to non deprecated version
				}
				catch(Exception e)
				{
					Logger.ReportException("HTTP Request failed ", e);
				}
				
				byte[] bytes = null;
				try
				{
					if(params[0].Response == null)
					{
						// Response is null, indicating failure.
						// We still need to send an HttpCompletionCallback to do proper cleanup at the UE3 level.
						// Set empty HeaderNames and Values, and no content string
						params[0].headerNames = new String [1];
						params[0].headerValues = new String [1];

						params[0].headerNames[0] = "";
						params[0].headerValues[0] = "";
					}
					else
					{
						Header [] httpHeaders = params[0].Response.getAllHeaders();
						// If the response has no headers, headerNames and headerValues stay null.
						if(httpHeaders != null && httpHeaders.length>0)
						{
							params[0].headerNames = new String [httpHeaders.length];	
							params[0].headerValues = new String [httpHeaders.length];		
							for(int i = 0; i < httpHeaders.length; i++)
							{
								params[0].headerNames[i] = httpHeaders[i].getName();
								params[0].headerValues[i] = httpHeaders[i].getValue();
							}// End for Loop through all headers
						} //End if(httpHeaders != null
						
						List<Byte> ResponseData = new ArrayList<Byte>();
						// Throws when the response has no entity, such as for HEAD. The catch
						// leaves ContentString empty.
						InputStream response_inputStream = params[0].Response.getEntity().getContent();
						
						if(response_inputStream != null)
						{
							// Reads one byte at a time into boxed Bytes. This works, but memory
							// use grows with the whole response size.
							int ByteRead = response_inputStream.read(); //returns -1 at end of stream
							while (ByteRead != -1)
							{
								//read in each data byte
								ResponseData.add((byte)ByteRead);
								ByteRead = response_inputStream.read();
							}//End while
							if( !ResponseData.isEmpty())
							{
								bytes = new byte[ResponseData.size()];
								for(int i = 0; i < ResponseData.size(); i++)
								{
									bytes[i] = ResponseData.get(i);
								}
							}//Convert ResponseData list to a byte array
						} //End if(response_inputStream != null)
					}//End else
				}//End try
				catch(Exception e)
				{
					Logger.ReportException("Exception occurred while processing HTTP response: " , e);
				}
				if(httpClient != null)
				{
					httpClient.getConnectionManager().shutdown();
				}
				if(bytes != null)
				{
					// Decoded with the platform default charset; the response's Content-Type
					// charset is ignored.
					params[0].ContentString = new String(bytes);
				}
			} //End null check
			return params[0];
		}
        

		//Called on the UI thread - not always the one that called creator
		@Override
		protected void onPostExecute(UE3HttpRequest params)
		{
			// After shutdown, no native callback is made and the queue is not advanced, so
			// requests still queued are never run.
			if(bAppShutdown)
			{
				return;  //Do not attempt to proceed further if shutdown has been called
				//This most likely will be the case if native class has been destroyed but there are still outstanding
				//HttpResponses trying to be executed.
			}
			try
			{
				if(params.Response != null)
				{
					Logger.LogOut("HTTP Response status: " + params.Response.getStatusLine().getStatusCode() + " from URL: "
							+ params.Request.getURI().toString());
					//Make the native call with response data
					UE3JavaApp.NativeCallback_ProcessHttpResponse(params.Response.getStatusLine().getStatusCode(),
							params.headerNames, params.headerValues, params.ContentString, params.RequestNumber);
				}
				else
				{
					// The response was null, indicating failure. Call the native callback anyway, 
					// with status code 0 and empty content.
					Logger.LogOut("Error: HTTPRequest failed");
					UE3JavaApp.NativeCallback_ProcessHttpResponse(0, params.headerNames, params.headerValues,
						"", params.RequestNumber);
				}
				
				//Remove the finished request and start the next one
				synchronized(RequestList)
				{
					UE3HttpRequest RequestToRemove = RequestList.pollLast();
					
					//This check should always succeed
					if(RequestToRemove.RequestNumber == params.RequestNumber)
					{
						final UE3HttpRequest NextRequest = RequestList.peekLast();
						if(NextRequest != null)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									new ResponseHandler(mContext).execute(NextRequest);
								}
							});//End new runnable
						}//End if NextRequest != null
					}
					else
					{
						// After a mismatch the head is already gone and nothing is started, so the
						// queue stalls until the catch clears it.
						Logger.LogOut("Error: HttpRequest list invalid. HttpRequests will no longer be processed");
					}
				}//End synchronization block
			}//End try block
			catch(Exception e)
			{
				Logger.ReportException("Exception occurred while processing HTTP Response: ", e);
				Logger.LogOut("HttpRequest list cleared");
				synchronized(RequestList)
				{
					//clear outstanding requests
					RequestList.clear();
				}
			}//End catch block
		}//End Post Execute
	}
}
