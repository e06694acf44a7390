/*
 * Downloads three video-on-demand lists (new releases, recommended and most viewed) and writes
 * each entry into the local database through DatabaseHandler. Each start runs three AsyncTasks
 * strictly in sequence, because each task's onPostExecute launches the next, so within one chain
 * SliderParser, RecommendedParser and MostViewedParser never overlap. All three parse the same
 * response shape, data.contentList, into GridItems. They share the service's Gson instance and
 * database helper, which onStartCommand must set before the chain begins. The request URLs are
 * fixed when the service object is built, from the account values DemoApplication holds at that
 * moment.
 */
package vod;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.DatabaseHandler;

public class SyncService extends Service {
	/**
	 * Shared query suffix for all three requests; it starts with '&', so it can follow any
	 * existing query text. User name and password are URI-encoded, and the other values are
	 * inserted as they are. Being final fields, these strings capture the account held by
	 * DemoApplication when this Service instance is created.
	 */
	final String param="&subscriber=" +Uri.encode(DemoApplication.getInstance().getUsername())+
			"&provider="+DemoApplication.getInstance().getProvider()+"&password="+Uri.encode(DemoApplication.getInstance().getPassword())+"&device=8" +
			"&deviceid="+DemoApplication.getInstance().getDevice()+"&version=-1&format=json";
	/**
	 * getHost() is joined directly before "api/", so its value must end with a path separator for
	 * the URL to be well formed.
	 */
	final String new_releases_url="https://"+ DemoApplication.getInstance().getHost()+"api/client/vodnewreleases.ashx?"+param;
    final String recommended_url="https://"+DemoApplication.getInstance().getHost()+"api/client/vodrecommendedcontentlist.ashx?"+param;
    /**
     * This request also asks for count=5; with param appended, the query reads
     * "?&count=5&subscriber=...".
     */
    final String most_viewed_url="https://"+DemoApplication.getInstance().getHost()+"api/client/vodmostviewed.ashx?&count=5"+param;
    String TAG=SyncService.class.getSimpleName();
    Gson gson;
    DatabaseHandler handler;
    URL urlObj;
    HttpURLConnection conn;
    DataOutputStream wr;
    StringBuilder sbParams;
    String paramsString;
    String charset = "UTF-8";
	StringBuilder result=new StringBuilder();
	JSONObject jObj=null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "Service started");
		// Gson and the database helper are created here, before startSync, because the background
		// tasks use both fields and would fail if they were still null.
		gson=new Gson();
		handler=DatabaseHandler.getHelper(this);
		startSync();
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// this method again. Every call, repeated or not, starts a fresh sync chain of its own.
		return START_STICKY;
	}

	
	 public void startSync(){
			// From Honeycomb on, execute() uses a serial executor shared by the app's AsyncTasks,
			// so the thread pool is requested explicitly. The "" argument is ignored by
			// doInBackground.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new SliderParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}else{
				new SliderParser().execute();
			}
		}
	 
	 /**
	  * First step of the chain: fetches new releases and saves each one through syncSliderData
	  * with the "slider" label.
	  */
	 private class SliderParser extends AsyncTask<String,String,String>{

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
	        
		@Override
		protected String doInBackground(String... params) {
			
			JSONParser jsonParser=new JSONParser();
			// A null result from JSONParser skips parsing entirely; the chain still moves on in
			// onPostExecute.
			JSONObject json=jsonParser.getJSONFromUrl(new_releases_url);
			try{
				if(json!=null){
					JSONObject jsonObject;
					JSONObject data=json.getJSONObject("data");
				
					// The response must have data.contentList. A missing key throws JSONException,
					// which is caught below and ends this step before anything is saved.
					JSONArray jsonArray=data.getJSONArray("contentList");
					Log.e("Json array", data.toString());
					
					if(jsonArray!=null){
						for(int i=0;i<jsonArray.length();i++){
							 jsonObject=jsonArray.getJSONObject(i);
							 JSONArray imageArray=jsonObject.getJSONArray("images");
							 GridItems items=new GridItems();
							 JSONArray arrJson = jsonObject.getJSONArray("categoryIds");
							 // "episode" must parse as an integer; a non-numeric value throws
							 // NumberFormatException, which stops the parse like a JSONException.
							 if(Integer.parseInt(jsonObject.getString("episode"))>0){
								 // Non-ASCII characters are deleted rather than replaced, e.g.
								 // "Café" becomes "Caf".
								 items.setTitle(jsonObject.getString("name").replaceAll("[^\\p{ASCII}]", ""));
							 }else{
								 items.setTitle(jsonObject.getString("name").replaceAll("[^\\p{ASCII}]", ""));
							 }
							
							 items.setImage_url(Constant.getImage(imageArray));
							 items.setId(jsonObject.getString("id"));
							 items.setDescription(jsonObject.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
							 items.setDirector(jsonObject.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
							 items.setTime(jsonObject.getString("runTime"));
							 items.setYear(jsonObject.getString("releaseYear"));
							 items.setCast(jsonObject.getString("actors"));
							 items.setTokens(jsonObject.getString("tokens"));
							 items.setSub_time(jsonObject.getString("subscriptionTime"));
							 // The "rated" key goes to setRating and the "rating" key to setRated;
							 // TvShowAdapter's lock check reads getRated, so it sees the "rating"
							 // value.
							 items.setRating(jsonObject.getString("rated"));
							 items.setRated(jsonObject.getString("rating"));
							 items.setHasTrailer(jsonObject.getString("hasTrailer"));
							 String[] cat_ids = new String[arrJson.length()];
							 
							
							 ArrayList<CategoryIds> categoryIds=new ArrayList<>();
							 // Each category id string is wrapped in a CategoryIds object. The
							 // list is kept on the item and is also stored as a Gson JSON string
							 // through setCategories.
							 for(int j=0;j<arrJson.length();j++) {
								 cat_ids[j] = (arrJson.getString(j));
								 CategoryIds cats=new CategoryIds();
								 cats.setId(cat_ids[j]);
								 categoryIds.add(cats);
								 
							 }
							 items.setCategoryIds(categoryIds);
							 items.setCategories(gson.toJson(categoryIds));
							 // season, episodeTitle and intro are optional and left unset when
							 // absent, while every key read with getString above is required.
							 if(jsonObject.has("season")){
								 items.setSeason(jsonObject.getString("season"));
							 }
							 if(jsonObject.has("episode")){
								 items.setEpisode(jsonObject.getString("episode"));
							 }
							 if(jsonObject.has("episodeTitle")){
								 items.setEpisodetitle(jsonObject.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
							 }
							 if(jsonObject.has("intro")){
								 items.setIntro(jsonObject.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
							 }
							 items.setLocked(jsonObject.getString("locked"));
							 // Each item is written as soon as it is parsed, so an exception on a
							 // later element leaves the earlier ones saved and skips the rest of
							 // the list.
							 handler.syncSliderData(items, DemoApplication.getInstance().getUsername(), "slider", items.getId());
							
						}
						
						
					}
								
				}
				
			}catch(JSONException | NumberFormatException e){
			
			}
			// The result is always null and onPostExecute ignores it. A JSONException or
			// NumberFormatException lands in the empty catch above, so the next step runs whether
			// or not this one parsed anything.
			return null;
		}

		// Chain the next sync step once new releases are done.
		@Override
		protected void onPostExecute(String file_url) {
			// onPostExecute runs on the main thread after doInBackground returns, so the
			// recommended step follows every slider attempt.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new RecommendedParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}else{
				new RecommendedParser().execute();
			}
		}
	
	 }
	 
	 /**
	  * Second step: fetches recommended content, maps it like SliderParser and saves it with the
	  * "recommended" label.
	  */
	 private class RecommendedParser extends AsyncTask<String,String,String>{

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
	        
		@Override
		protected String doInBackground(String... params) {
			
			JSONParser jParser=new JSONParser();
			JSONObject object=jParser.getJSONFromUrl(recommended_url);
			try{
			   if(object!=null){
				   // The status value is discarded; the call only requires the key to exist, and a
				   // response without it throws and ends this step.
				   object.getString("status");
				   JSONObject data=object.getJSONObject("data");
				   JSONArray jsonArray=data.getJSONArray("contentList");
				   // optJSONArray on the same key returns the array already read above, so this
				   // guard skips the loop when contentList is empty.
				   JSONArray jArray =data.optJSONArray("contentList");
				if(jArray.length()>0){
				for (int i = 0; i < jsonArray.length(); i++) {
					 JSONObject jsonObject=jsonArray.getJSONObject(i);
					 JSONArray imageArray=jsonObject.getJSONArray("images");
					 JSONArray arrJson = jsonObject.getJSONArray("categoryIds");
					 GridItems items=new GridItems();
					 if(Integer.parseInt(jsonObject.getString("episode"))>0){
						 items.setTitle(jsonObject.getString("name").replaceAll("[^\\p{ASCII}]", ""));
					 }else{
						 items.setTitle(jsonObject.getString("name").replaceAll("[^\\p{ASCII}]", ""));
					 }
						
					 items.setId(jsonObject.getString("id"));
					 items.setDescription(jsonObject.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
					 items.setDirector(jsonObject.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
					 items.setTime(jsonObject.getString("runTime"));
					 items.setYear(jsonObject.getString("releaseYear"));
					 items.setCast(jsonObject.getString("actors"));
					 items.setTokens(jsonObject.getString("tokens"));
					 items.setSub_time(jsonObject.getString("subscriptionTime"));
					 items.setRating(jsonObject.getString("rated"));
					 items.setImage_url(Constant.getImage(imageArray));
					 items.setRated(jsonObject.getString("rating"));
					 items.setHasTrailer(jsonObject.getString("hasTrailer"));
					 items.setLocked(jsonObject.getString("locked"));
					 if(jsonObject.has("season")){
						 items.setSeason(jsonObject.getString("season"));
					 }
					 if(jsonObject.has("episode")){
						 items.setEpisode(jsonObject.getString("episode"));
					 }
					 if(jsonObject.has("episodeTitle")){
						 items.setEpisodetitle(jsonObject.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
					 }
					 if(jsonObject.has("intro")){
						 items.setIntro(jsonObject.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
					 }
					
					
					 String[] cat_ids = new String[arrJson.length()];
					 ArrayList<CategoryIds> categoryIds=new ArrayList<>();
					 	 // cat_ids has arrJson.length() slots, so this bound is the same one the
					 	 // other two steps use.
					 	 for(int j=0;j<cat_ids.length;j++) {		 
							 cat_ids[j] = (arrJson.getString(j));
							 CategoryIds cats=new CategoryIds();
							 cats.setId(cat_ids[j]);
							 categoryIds.add(cats);
						 }
					 items.setCategories(gson.toJson(categoryIds));
					 	items.setCategoryIds(categoryIds);
					 	handler.syncRecommendedData(items, DemoApplication.getInstance().getUsername(), "recommended", items.getId());
						
				}
			  }
		   }
			}catch(JSONException | NumberFormatException e){
				
			}
			return null;
		}
		
		// Chain the next sync step once recommendations are done.
		@Override
		protected void onPostExecute(String file_url) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				// Starts the final step only after recommendations have been processed, so the
				// three requests never run at the same time.
				new MostViewedParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}else{
				new MostViewedParser().execute();
			}
		}
	
	 }
	 
	 /**
	  * Last step: fetches the most viewed titles, with the URL asking for count=5, and saves each
	  * through syncMostviewed.
	  */
	 private class MostViewedParser extends AsyncTask<String,String,String>{

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
	        
			@Override
			protected String doInBackground(String... params) {
				JSONParser jParser=new JSONParser();
				JSONObject object=jParser.getJSONFromUrl(most_viewed_url);
				try{
				   if(object!=null){
					   object.getString("status");
					   JSONObject data=object.getJSONObject("data");
					   JSONArray jsonArray=data.getJSONArray("contentList");
					   JSONArray jArray =data.optJSONArray("contentList");

					if(jArray.length()>0){
					for (int i = 0; i < jsonArray.length(); i++) {
						 JSONObject jsonObject=jsonArray.getJSONObject(i);
						 JSONArray imageArray=jsonObject.getJSONArray("images");
						 JSONArray arrJson = jsonObject.getJSONArray("categoryIds");
						 GridItems items=new GridItems();
						 // Same field mapping as the other steps, in a different order. All reads
						 // come before the database call, so the order has no effect on what is
						 // saved.
						 items.setImage_url(Constant.getImage(imageArray));
						
						 String[] cat_ids = new String[arrJson.length()];
						 ArrayList<CategoryIds> categoryIds=new ArrayList<>();
						 for(int j=0;j<arrJson.length();j++) {		 
							 cat_ids[j] = (arrJson.getString(j));
							 CategoryIds cats=new CategoryIds();
							 cats.setId(cat_ids[j]);
							 categoryIds.add(cats);
						 }
						 items.setCategoryIds(categoryIds);
						 items.setCategories(gson.toJson(categoryIds));
						 if(Integer.parseInt(jsonObject.getString("episode"))>0){
							 items.setTitle(jsonObject.getString("name").replaceAll("[^\\p{ASCII}]", ""));
						 }else{
							 items.setTitle(jsonObject.getString("name").replaceAll("[^\\p{ASCII}]", ""));
						 }
							
						 items.setCast(jsonObject.getString("actors"));
						 items.setId(jsonObject.getString("id"));
						 items.setDescription(jsonObject.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
						 items.setDirector(jsonObject.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
						 items.setTime(jsonObject.getString("runTime"));
						 items.setYear(jsonObject.getString("releaseYear"));
						 items.setTokens(jsonObject.getString("tokens"));
						 items.setSub_time(jsonObject.getString("subscriptionTime"));
						 items.setRating(jsonObject.getString("rated"));
						 items.setRated(jsonObject.getString("rating"));
						 items.setHasTrailer(jsonObject.getString("hasTrailer"));
						 items.setLocked(jsonObject.getString("locked"));
						 if(jsonObject.has("season")){
							 items.setSeason(jsonObject.getString("season"));
						 }
						 if(jsonObject.has("episode")){
							 items.setEpisode(jsonObject.getString("episode"));
						 }
						 if(jsonObject.has("episodeTitle")){
							 items.setEpisodetitle(jsonObject.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
						 }
						 if(jsonObject.has("intro")){
							 // Unlike the other two steps, intro is stored here without removing
							 // non-ASCII characters.
							 items.setIntro(jsonObject.getString("intro"));
						 }
						 handler.syncMostviewed(items, DemoApplication.getInstance().getUsername(), "mostviewed", items.getId());

					}
				  }
			   }
			}catch(JSONException | NumberFormatException e){
				
			}
			return null;
		}

			/**
			 * Nothing follows the most-viewed step, and the service is not stopped here, so it
			 * stays started after the chain ends.
			 */
			@Override
			protected void onPostExecute(String file_url) {
			}
		
		 }


}
