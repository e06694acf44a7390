/*
 * Sends form-encoded POST requests to the page from Global.getParentalPage() to read and change
 * parental control status, the parental code, channel locks and on-demand ratings. Each static
 * method builds its own HttpClient and sends an action name, the subscriber credentials, the
 * device type and the device id, plus fields for that action. It then reads the body as a string
 * and shuts down the connection manager. Boolean methods look for a tag in the body and return
 * true only when the single character after it is "1". Two methods return the raw body text
 * instead, and no state is shared between calls.
 */
package org.calribex.mobile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class ParentalUtils {
	
	int deviceType = 8;
	
	/**
	 * Asks the server for parental control status. With a parental password it checks whether that
	 * code is valid by reading the value after <parentalCodeValid>; without one it reads the value
	 * after <parentalControlsEnabled>. Unlike the other methods here, it does not catch network or
	 * protocol exceptions, so they reach the caller.
	 */
	public static boolean getStatus(String parentalPassword, String ispId, String subscriberId, String password, int deviceType, String uniqueDeviceId)throws IOException, ClientProtocolException{
		
		// The tag picked here must match the request built below, since the parentalPassword field
		// is only added when this picks the code-validity tag.
		String inTag = parentalPassword!=null ? "<parentalCodeValid>" : "<parentalControlsEnabled>";
		
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(Global.getParentalPage());        
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);		        
	    nameValuePairs.add(new BasicNameValuePair("action", "getParentalControlStatus"));
	    nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
	    nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
	    nameValuePairs.add(new BasicNameValuePair("password", password));
	    nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
	    nameValuePairs.add(new BasicNameValuePair("deviceId", uniqueDeviceId));
	    
	    if( parentalPassword !=null )
	    	nameValuePairs.add(new BasicNameValuePair("parentalPassword", parentalPassword));
	    
	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        
		HttpResponse httpResponse = httpclient.execute(httppost);
			String response = EntityUtils.toString(httpResponse.getEntity());
			// The connection manager is shut down only after the body has been copied into a
			// string, because reading the entity needs the open connection.
			httpclient.getConnectionManager().shutdown();

			// Reads exactly one character after the tag. For "<a><parentalControlsEnabled>1…",
			// indexOf gives 3, and adding the tag length 25 gives 28, so substring(28, 29) is "1"
			// and the result is true. An empty body, a missing tag or a tag at position 0 yields
			// false, and a value such as "10" still counts as true because only its first
			// character is checked.
			return response.length()>0 && response.indexOf(inTag)>0 ? response.substring(response.indexOf(inTag)+inTag.length(),response.indexOf(inTag)+inTag.length()+1).equals("1") : false;
	}
	
	/**
	 * Sends disableParentalControl with the current parental code. A ClientProtocolException or
	 * IOException is caught and leaves responseText empty, so the method returns false instead of
	 * throwing.
	 */
	public static boolean disable(String parentalPassword, String ispId, String subscriberId, String password, int deviceType, String uniqueDeviceId)
	{
		// Starting from an empty string rather than null lets the length check in the return
		// statement run even when the request threw.
		String responseText = new String();
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(Global.getParentalPage());        
	    
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);		        
		    nameValuePairs.add(new BasicNameValuePair("action", "disableParentalControl"));
		    nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
		    nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
		    nameValuePairs.add(new BasicNameValuePair("password", password));
		    nameValuePairs.add(new BasicNameValuePair("parentalPassword", parentalPassword));
		    nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
		    nameValuePairs.add(new BasicNameValuePair("deviceId", uniqueDeviceId));
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    HttpResponse response = httpclient.execute(httppost);
		    responseText = EntityUtils.toString(response.getEntity());
		    
		}catch(ClientProtocolException e){} 
		 catch(IOException e){}
		// Reached after the normal path and after either caught exception, so the client is
		// released in both cases.
		httpclient.getConnectionManager().shutdown();

		// Same one-character parse as getStatus, applied to the <result> tag. For
		// "<r><result>1</result>" the tag starts at 3 and the value sits at 11, giving true; "0",
		// a missing tag or an empty body give false.
		return responseText.length()>0 && responseText.indexOf("<result>")>0 ? responseText.substring(responseText.indexOf("<result>")+"<result>".length(),responseText.indexOf("<result>")+"<result>".length()+1).equals("1") : false;
		
	}
	
	/**
	 * Sends enableParentalControl. Error handling and result parsing are the same as in disable.
	 */
	public static boolean enable(String parentalPassword, String ispId, String subscriberId, String password, int deviceType, String uniqueDeviceId)
	{
		String responseText = new String();
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(Global.getParentalPage());        
	    
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);		        
		    nameValuePairs.add(new BasicNameValuePair("action", "enableParentalControl"));
		    nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
		    nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
		    nameValuePairs.add(new BasicNameValuePair("password", password));
		    // Here the given parental password goes out under the newPassword field name, not
		    // parentalPassword.
		    nameValuePairs.add(new BasicNameValuePair("newPassword", parentalPassword));
		    nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
		    nameValuePairs.add(new BasicNameValuePair("deviceId", uniqueDeviceId));
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    HttpResponse response = httpclient.execute(httppost);
		    responseText = EntityUtils.toString(response.getEntity());
		    
		}catch(ClientProtocolException e){} 
		 catch(IOException e){}
		httpclient.getConnectionManager().shutdown();

		return responseText.length()>0 && responseText.indexOf("<result>")>0 ? responseText.substring(responseText.indexOf("<result>")+"<result>".length(),responseText.indexOf("<result>")+"<result>".length()+1).equals("1") : false;
		
	}
	
	/**
	 * Changes the parental code by sending the old code in parentalPassword and the replacement in
	 * newPassword, along with the subscriber credentials. It returns true only when "1" follows
	 * <result>, and a caught network error gives false.
	 */
	public static boolean setPassword(String oldPassword, String newPassword, String ispId, String subscriberId, String password, int deviceType, String uniqueDeviceId)
	{
		String responseText = new String();
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(Global.getParentalPage());        
	    
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);		        
		    nameValuePairs.add(new BasicNameValuePair("action", "setParentalControlCode"));
		    nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
		    nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
		    nameValuePairs.add(new BasicNameValuePair("password", password));
		    nameValuePairs.add(new BasicNameValuePair("parentalPassword", oldPassword));
		    nameValuePairs.add(new BasicNameValuePair("newPassword", newPassword));
		    nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
		    nameValuePairs.add(new BasicNameValuePair("deviceId", uniqueDeviceId));
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    HttpResponse response = httpclient.execute(httppost);
		    responseText = EntityUtils.toString(response.getEntity());
		    
		}catch(ClientProtocolException e){} 
		 catch(IOException e){}
		httpclient.getConnectionManager().shutdown();

		return responseText.length()>0 && responseText.indexOf("<result>")>0 ? responseText.substring(responseText.indexOf("<result>")+"<result>".length(),responseText.indexOf("<result>")+"<result>".length()+1).equals("1") : false;
		
	}
	
	/**
	 * Fetches channel locks with the getIptvChannelLocks action and returns the body unparsed.
	 * Because responseText starts as null, a caught ClientProtocolException or IOException makes
	 * this return null, so callers must check before parsing.
	 */
	public static String getChannelXml(String ispId, String subscriberId, String password, int deviceType, String uniqueDeviceId)
	{
		String responseText = null;
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(Global.getParentalPage());        
	    
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);		        
		    nameValuePairs.add(new BasicNameValuePair("action", "getIptvChannelLocks"));
		    nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
		    nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
		    nameValuePairs.add(new BasicNameValuePair("password", password));
		    // The device type is sent twice with the same value, once under device and once under
		    // deviceType.
		    nameValuePairs.add(new BasicNameValuePair("device", String.valueOf(deviceType)));
		    nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
		    nameValuePairs.add(new BasicNameValuePair("deviceId", uniqueDeviceId));
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    HttpResponse response = httpclient.execute(httppost);
		    responseText = EntityUtils.toString(response.getEntity());
		    
		}catch(ClientProtocolException e){} 
		 catch(IOException e){}
		httpclient.getConnectionManager().shutdown();

		return responseText;
	}
	
	/**
	 * Locks and unlocks channels in one request. The two channel strings are passed through into
	 * their own fields without any formatting here, so callers must supply them ready to send.
	 * Result parsing matches disable.
	 */
	public static boolean lockUnlockChannels(String parentalPassword, String channelsToLock, String channelsToUnlock, String ispId, String subscriberId, String password, int deviceType, String uniqueDeviceId)
	{
		String responseText = new String();
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(Global.getParentalPage());        
	    
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);		        
		    nameValuePairs.add(new BasicNameValuePair("action", "setIptvChannelLocks"));
		    nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
		    nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
		    nameValuePairs.add(new BasicNameValuePair("password", password));
		    nameValuePairs.add(new BasicNameValuePair("parentalPassword", parentalPassword));
		    nameValuePairs.add(new BasicNameValuePair("parentalControlChannelLock", channelsToLock));
		    nameValuePairs.add(new BasicNameValuePair("parentalControlChannelUnLock", channelsToUnlock));
		    nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
		    nameValuePairs.add(new BasicNameValuePair("deviceId", uniqueDeviceId));
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    HttpResponse response = httpclient.execute(httppost);
		    responseText = EntityUtils.toString(response.getEntity());
		    
		}catch(ClientProtocolException e){} 
		 catch(IOException e){}
		httpclient.getConnectionManager().shutdown();

		return responseText.length()>0 && responseText.indexOf("<result>")>0 ? responseText.substring(responseText.indexOf("<result>")+"<result>".length(),responseText.indexOf("<result>")+"<result>".length()+1).equals("1") : false;
		
	}
	
	/**
	 * Follows the same flow as getChannelXml with the getVodRatings action. It returns the body
	 * text, or null when a caught exception stopped the request.
	 */
	public static String getRatingsXml(String ispId, String subscriberId, String password, int deviceType, String uniqueDeviceId)
	{
		String responseText = null;
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(Global.getParentalPage());        
	    
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);		        
		    nameValuePairs.add(new BasicNameValuePair("action", "getVodRatings"));
		    nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
		    nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
		    nameValuePairs.add(new BasicNameValuePair("password", password));
		    nameValuePairs.add(new BasicNameValuePair("device", String.valueOf(deviceType)));
		    nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
		    nameValuePairs.add(new BasicNameValuePair("deviceId", uniqueDeviceId));
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    HttpResponse response = httpclient.execute(httppost);
		    responseText = EntityUtils.toString(response.getEntity());
		    
		}catch(ClientProtocolException e){} 
		 catch(IOException e){}
		httpclient.getConnectionManager().shutdown();

		return responseText;
	}
	
	/**
	 * Sends setVodRating with the rating as its decimal string, so 3 goes out as "3", together
	 * with the current parental code. Returns true only when <result> is followed by "1".
	 */
	public static boolean setParentalRating(String parentalPassword, int parentalRating, String ispId, String subscriberId, String password, int deviceType, String uniqueDeviceId)
	{
		String responseText = new String();
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(Global.getParentalPage());        
	    
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);		        
		    nameValuePairs.add(new BasicNameValuePair("action", "setVodRating"));
		    nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
		    nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
		    nameValuePairs.add(new BasicNameValuePair("password", password));
		    nameValuePairs.add(new BasicNameValuePair("parentalPassword", parentalPassword));
		    nameValuePairs.add(new BasicNameValuePair("parentalControlVodRating", String.valueOf(parentalRating)));
		    nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
		    nameValuePairs.add(new BasicNameValuePair("deviceId", uniqueDeviceId));
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    HttpResponse response = httpclient.execute(httppost);
		    responseText = EntityUtils.toString(response.getEntity());
		    
		}catch(ClientProtocolException e){} 
		 catch(IOException e){}
		httpclient.getConnectionManager().shutdown();

		return responseText.length()>0 && responseText.indexOf("<result>")>0 ? responseText.substring(responseText.indexOf("<result>")+"<result>".length(),responseText.indexOf("<result>")+"<result>".length()+1).equals("1") : false;
		
	}

}
