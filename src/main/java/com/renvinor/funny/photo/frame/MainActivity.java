/*
 * Shows a paging grid of photo thumbnails fetched one at a time from a web service, and opens a
 * preview screen when one is tapped. Each PhotoLoadTask posts an id, adds the single returned
 * photo to the list on the UI thread, and passes the returned id to loadIndex. loadIndex starts
 * the next fetch only while the end of the grid is visible; otherwise it sets pendingLoad so the
 * scroll listener resumes the chain. The static flags taskRunning, pendingLoad and stopAsyncTask,
 * plus destroyed, gate that chain, and refresh(false) pauses it for five seconds before paging can
 * resume.
 */
package com.renvinor.funny.photo.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.renvinor.funny.photo.imaging.ImageLoader;
import com.renvinor.promotion.lib.GsonHelper;

public class MainActivity extends Activity {

	GridView gridView;
	Display display;

	/**
	 * Rows shown by the grid: onProgressUpdate appends, refresh and its delayed runnable clear,
	 * and notifyDataSetChanged follows each change.
	 */
	ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
	ImageAdapter adapter;
	public ImageLoader imageLoader;

	ProgressDialog progressDialog;
	/**
	 * Updated by the scroll listener; loadIndex starts the next fetch only when visibleEnd >=
	 * totalItems, that is, when the grid is scrolled to its end.
	 */
	int visibleEnd, totalItems;
	/**
	 * Read once from preferences in onCreate and not updated when later ids are saved; loadIndex
	 * stops chaining when the service returns this same id.
	 */
	public static int startIndex;
	static MainActivity instance;
	public static boolean pendingLoad, stopAsyncTask;
	/**
	 * Id the scroll listener sends: "1" after refresh(true), "0" after a retry, otherwise the last
	 * id a successful fetch returned.
	 */
	String lastIndex;

	public static boolean taskRunning;
	boolean destroyed;

	HttpPost request;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		// loadIndex stores each id it starts a fetch for under this key, so a new launch resumes
		// from the last requested id.
		startIndex = AppUtils.getPrefInt("sStartingIndexKey", this);
		Log.d("check", "" + startIndex);

		display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);

		// Created visible and dismissed at once, so refresh(false) can show the same dialog again
		// later.
		progressDialog = ProgressDialog.show(this, "Please wait ...",
				"Refreshing ...", true);
		progressDialog.dismiss();
		progressDialog.setCancelable(true);

		imageLoader = new ImageLoader(this);
		progressDialog.setCancelable(false);

		stopAsyncTask = false;
		instance = this;
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		adapter = new ImageAdapter(MainActivity.this, photos);
		gridView.setAdapter(adapter);
		photos.clear();
		Button retry = (Button) findViewById(R.id.button1);
		retry.setTextSize(18);
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"iskpotab.ttf");
		retry.setTypeface(typeFace);
		retry.setOnClickListener(retryListener);
		// Must be true here so refresh takes the immediate-fetch branch and fetched photos get
		// published.
		taskRunning = true;

		// internet check
		if (AppUtils.isNetworkAvailable(MainActivity.this)) {
			refresh(taskRunning);
		} else {
			showNetworkDialog(MainActivity.this);
		}
		// Cleared after the first fetch starts so the scroll listener does not launch a second
		// one; loadIndex or a failed fetch sets it again.
		pendingLoad = false;

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				// Keeps loadIndex and the scroll listener from starting fetches while the preview
				// is open; loadIndex then sets pendingLoad instead, and onResume clears this flag
				// so the next scroll resumes paging.
				MainActivity.stopAsyncTask = true;
				Intent intent = new Intent(
						MainActivity.this.getApplicationContext(),
						MiddleImageActivity.class);
				intent.putExtra("url", photos.get(pos).middleImageUrl);
				intent.putExtra("urlOfFullImage", photos.get(pos).fullImageUrl);
				intent.putExtra("ImageNameKey", photos.get(pos).imageName);
				startActivity(intent);
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 6, visibleItemCount 4 and totalItemCount 10, visibleEnd is
				// 10, so the end counts as reached; an empty grid (0, 0, 0) counts as reached too.
				visibleEnd = firstVisibleItem + visibleItemCount;
				totalItems = totalItemCount;

				if (visibleEnd >= totalItemCount) {
					if (taskRunning && pendingLoad) {
						if (!stopAsyncTask) {
							// Cleared before execute so the many onScroll calls that follow start
							// only one task.
							pendingLoad = false;
							new PhotoLoadTask().execute(new String[] { ""+lastIndex });
						}
					}
				}
			}
		});
	}

	/**
	 * Not cancellable, so the user must pick a button: "yes" opens the system settings screen and
	 * "No" only closes the dialog; neither retries the load.
	 */
	public final void showNetworkDialog(Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		alertDialog.setTitle("Network Connection Problem");

		alertDialog.setMessage("Click yes to exit!");

		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);

			}
		});

		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.create().show();
	}

	public View.OnClickListener retryListener = new View.OnClickListener() {
		public void onClick(View v) {
			// retry
			if (AppUtils.isNetworkAvailable(MainActivity.this)) {
				// Passing false takes the delayed-restart branch of refresh instead of fetching at
				// once.
				refresh(false);
				adapter.imageLoader.reset();
			} else {
				showNetworkDialog(MainActivity.this);
			}
		}
	};

	public final void refresh(final boolean taskStatus) {

		photos.clear();

		if (taskStatus) {
			new PhotoLoadTask().execute(new String[] { ""+startIndex });
			lastIndex = 1 + "";
		} else {
			// Clearing taskRunning makes in-flight fetches drop their photo and keeps loadIndex
			// and the scroll listener from chaining until the runnable restores it 5000 ms later.
			taskRunning = false;
			progressDialog.setCancelable(false);
			progressDialog.show();
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					photos.clear();
					adapter.notifyDataSetChanged();
					// Paging after a retry continues from index "0" once the scroll listener picks
					// up the pending load, also when the chain had already ended.
					lastIndex = 0 + "";
					pendingLoad = true;
					progressDialog.setCancelable(true);
					progressDialog.dismiss();
					taskRunning = true;
				}
			}, 5000);
		}
	}

	@Override
	public void onDestroy() {
		// Checked by onPostExecute so no fetch is chained after the activity is gone.
		destroyed = true;
		progressDialog.dismiss();
		adapter.imageLoader.shutdown();
		gridView.setAdapter(null);
		super.onDestroy();
	}

	/**
	 * Raw AsyncTask: execute(new String[]{...}) passes the array itself as the varargs, so
	 * doInBackground can cast params back to String[], and num[0] is the id to send.
	 */
	final class PhotoLoadTask extends AsyncTask {
		
		protected String doInBackground(Object... params) {
			return fetchPhotos((String[]) params);
		}

		// Adds the fetched photo on the UI thread, where the grid reads the list.
		protected void onProgressUpdate(Object... photo) {
			photos.add((PhotoItem) photo[0]);
			adapter.notifyDataSetChanged();
		}

		protected void onPostExecute(Object result) {
			String lastIndx = (String) result;
			super.onPostExecute(lastIndx);
			// A destroyed grid chains no further fetch; a failed one leaves it to the next scroll.
			if (destroyed) {
				return;
			} else if (lastIndx == null) {
				pendingLoad = true;
			} else {
				// A successful fetch returns the id it received, which becomes the index for the
				// next request.
				loadIndex(lastIndx);
			}
		}

		/**
		 * Returns the id from the response, or null if the request or parsing throws, so that the
		 * scroll listener asks for the same index again.
		 */
		private String fetchPhotos(String... num) {
            // A new client per fetch; its connection manager is shut down in finally on both
            // success and failure.
            HttpClient httpClient=new DefaultHttpClient();

			// Display height in pixels picks the URL: up to 450 uses ldpi, 451 to 519 mdpi, 520
			// and above hdpi; a 480-pixel display gets the mdpi URL.
			try {
                // service URL depends on the screen height
                if(display.getHeight()<=450){
                    request = new HttpPost(AppUtils.ldpiServiceUrl);
                }
                else if(display.getHeight()>450 && display.getHeight()<520){
                    request= new HttpPost(AppUtils.mdpiServiceUrl);
                }
                else{
                    request = new HttpPost(AppUtils.hdpiServiceUrl);
                }
				List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
				// The service receives a single form field, AppUtils.idKey, holding the previous
				// id, and its answer is parsed as one photo.
				nameValuePairs.add(new BasicNameValuePair(AppUtils.idKey,num[0]));
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse response=httpClient.execute(request);
				HttpEntity entity=response.getEntity();
				String jsonResponseString= EntityUtils.toString(entity,HTTP.UTF_8);

				PhotoResponse photoResponse= (PhotoResponse) GsonHelper.parseJson(jsonResponseString, PhotoResponse.class);

				String id = photoResponse.getId();
				String url = photoResponse.getThumbnailUrl();
				String urlOfMiddleImage=photoResponse.getMiddleImageUrl();
				String urlOfFullImage=photoResponse.getFullImageUrl();
				String imageName=photoResponse.getImageName();

				// Skipped while refresh(false) has cleared taskRunning, so a photo fetched during
				// a retry is not added; the thumbnail is loaded here, on the background thread,
				// before publishing.
				if (MainActivity.taskRunning) {
					publishProgress(new PhotoItem(id, id, imageLoader.loadImage(url),urlOfMiddleImage,urlOfFullImage,imageName));
				}

				// Written only on success; after a failure the field keeps the earlier id, which
				// the scroll listener then sends again.
				lastIndex = id;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return lastIndex;
		}
	}

	/**
	 * new_index must be a decimal integer string, or parseInt throws on the UI thread. If it
	 * equals startIndex the chain stops, with neither a fetch nor pendingLoad set. Otherwise a
	 * fetch starts only at the grid's end with paging active, else pendingLoad hands over to the
	 * scroll listener. Example: startIndex 5 and a returned "7" at the grid's end fetches "7"; a
	 * returned "5" ends paging.
	 */
	public final void loadIndex(String new_index) {
		int new_index_int = Integer.parseInt(new_index);

		if (startIndex != new_index_int) {
			if (taskRunning && visibleEnd >= totalItems
					&& Integer.parseInt(new_index) != startIndex && !stopAsyncTask) {
				if (AppUtils.isNetworkAvailable(MainActivity.this)) {
					new PhotoLoadTask().execute(new String[] { new_index });
					Log.d("check", new_index + " put");
					// Saved so the next launch starts from this id.
					AppUtils.setPrefInt(new_index_int,"sStartingIndexKey", this);
				} else {
					showNetworkDialog(MainActivity.this);
				}

			} else {
				pendingLoad = true;
			}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("check", " FUNNY taskRunning " + taskRunning);
		Log.d("check", " FUNNY  stopAsyntask " + stopAsyncTask);
		Log.d("check", " taskStatus " + pendingLoad);
		// Clears the flag set when a photo was opened, so returning to the grid lets the scroll
		// listener page again.
		if (stopAsyncTask) {
			stopAsyncTask = false;
		}
	}
}
