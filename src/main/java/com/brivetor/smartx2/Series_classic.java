/*
 * Browses a cached catalogue in three levels (series, then seasons, then episodes) and launches a
 * player activity for the chosen episode. LoadDataTask parses the cached JSON into two shared
 * arrays, one of series and season entries and one of episode entries, and then starts
 * LoadSeriesTask. Each level is built by matching the parent field of those entries against the id
 * chosen one level up. The filter tasks rebuild the shared item lists on the UI thread before
 * refreshing the adapters. Moving the selection over a row fills the details panel, and the back
 * key walks the levels back up before leaving.
 */
package com.brivetor.smartx2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import adapters.EpisodeAdapter;
import adapters.SeriesAdapter;
import database.DatabaseHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import models.EpisodeItem;
import models.SeriesItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
public class Series_classic extends Activity {
	
    // Copied from the launching intent in onCreate. Because these are static, each new instance
    // overwrites the values that every instance and its tasks read. packId is also the parent that
    // the search filter matches against.
    static String packId;
    // Replaces the xxxx token in an episode's ch string and is forwarded to the player as
    // ACTIVECODE.
    public static String activeCode;
    static String packName;
    // sVodUrl prefixes each episode ch value, while lVodUrl prefixes every logo and thumb path
    // built by the tasks.
    static String sVodUrl;
    static String lVodUrl;
    
	// One progress overlay per level; each task shows its overlay in onPreExecute and hides it in
	// onPostExecute.
	RelativeLayout seriesProgress;
	RelativeLayout seasonProgress;
	RelativeLayout episodeProgress;
	// Hidden while LoadDataTask parses the cache and shown again once it finishes.
	LinearLayout rightPanel;

    DatabaseHelper database;
    
	// Parent id that the first series load filters on; onCreate sets it to packId.
	String currentPack;
	// Holds the last query longer than two characters and starts empty. The submit handler
	// searches with this value rather than with the submitted text.
	String searchQuery = "";
	JsonParser jsonParser;
	// Set by LoadDataTask: the first object of the root's data array carries c_ser
	// (episodeEntries) and b_ser (seriesAndSeasonEntries). The filter tasks iterate these arrays,
	// so they rely on LoadDataTask having finished.
	JsonObject jsonRoot;
	JsonArray dataArray;
	JsonObject jsonData;
	JsonArray episodeEntries;
	JsonArray seriesAndSeasonEntries;

	// Backing list for the series list. LoadSeriesTask and SearchSeriesTask clear it and refill
	// it.
	ArrayList<SeriesItem> seriesItems;
	// shared by the series list and, once a series is opened, the season list
	SeriesAdapter seriesAdapter;
	
	// Backing list for the season adapter that is created on a series click; LoadSeasonTask
	// refills it.
	ArrayList<SeriesItem> seasonItems;
	
	// Backing list for the episode grid; PlayEpisodeTask reads it by the clicked position.
	ArrayList<EpisodeItem> episodeItems;
	EpisodeAdapter episodeAdapter;
	
	// serieLayout and seasonLayout swap places in one column, and movieDescLayout and
	// episodesLayout in the other; onKeyDown reverses each swap.
	LinearLayout serieLayout;
	LinearLayout seasonLayout;
	LinearLayout movieDescLayout;
	LinearLayout episodesLayout;
	

	SearchView searchView;
	GridView episodesGrid;
	ListView seriesList;
	ListView seasonList;
	
	TextView movieName;
	TextView rateText;
	
    TextView actorsText;
    TextView bouquetText;
    TextView descText;
    
	ImageView logoView;
	
	ImageView ratingStar1;
	ImageView ratingStar2;
	ImageView ratingStar3;
	ImageView ratingStar4;
	ImageView ratingStar5;
	// Rating of the row that last filled the panel, or 0 when its rate string did not parse.
	float rating;
	
	// Sets the text to rate + "/10", so 7 reads "7.0/10", or to a string resource when rate is
	// exactly 0. The stars use two points per full star: [2k, 2k+1) gives k full stars, and [2k+1,
	// 2k+2) adds a half star. For 7.5 the stars are full, full, full, half, empty. Values of 10 or
	// more fill all five stars. Negative values and NaN fail every comparison and leave all five
	// empty.
	private void showRating(float rate)
	{
        if(rate != 0)
        {
        	rateText.setText(rate + "/10");
        }
        else
        	rateText.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));
        
		// 0 - 1
		if( (rate >= 0) && (rate < 1))
		{
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		// 1 - 2
        else if( (rate >= 1) && (rate < 2))
        {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
		// 2 - 3
        else if( (rate >= 2) && (rate < 3))
        {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
		// 3 - 4
        else if( (rate >= 3) && (rate < 4))
        {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
		// 4 - 5
        else if( (rate >= 4) && (rate < 5))
        {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
		// 5 - 6
        else if( (rate >= 5) && (rate < 6))
        {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
		// 6 - 7
        else if( (rate >= 6) && (rate < 7))
        {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
		// 7 - 8
        else if( (rate >= 7) && (rate < 8))
        {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
		// 8 - 9
        else if( (rate >= 8) && (rate < 9))
        {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
		// 9 - 10
        else if( (rate >= 9) && (rate < 10))
        {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
        }
		// 10 more
        else if(rate >= 10)
        {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
        }
		// negative or not a number
        else
        {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
	}
	
	// Asks the input method service to show the soft keyboard for the given view, and does nothing
	// if the service is unavailable.
	private void showKeyboard(View view) {
		InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputMethodManager!=null) {
			inputMethodManager.showSoftInput(view, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView. The window is also made fullscreen
		// and kept awake while this screen shows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.series_classic);

		// LoadEpisodesTask uses this to look up saved playback progress for each episode id.
		database = new DatabaseHelper(this);
		
		rightPanel = (LinearLayout) findViewById(R.id.right);
		
		serieLayout = (LinearLayout) findViewById(R.id.lin_serie);
		seasonLayout = (LinearLayout) findViewById(R.id.lin_season);
		
		movieDescLayout = (LinearLayout) findViewById(R.id.lin_movie_desc);
		episodesLayout = (LinearLayout) findViewById(R.id.lin_movie_episodes);
		
		searchView = (SearchView) findViewById(R.id.movies_search);
		episodesGrid = (GridView) findViewById(R.id.gridview_movies);
		seriesList = (ListView) findViewById(R.id.listview_series);
		seasonList = (ListView) findViewById(R.id.listview_season);
		movieName = (TextView) findViewById(R.id.movie_name);
		rateText = (TextView) findViewById(R.id.movie_rate_number);
        actorsText = (TextView) findViewById(R.id.movie_actors);
        bouquetText = (TextView) findViewById(R.id.movie_bouq);
        descText = (TextView) findViewById(R.id.movie_desc);
		logoView = (ImageView) findViewById(R.id.logo);
		ratingStar1 = (ImageView) findViewById(R.id.movie_rating_star_01);
		ratingStar2 = (ImageView) findViewById(R.id.movie_rating_star_02);
		ratingStar3 = (ImageView) findViewById(R.id.movie_rating_star_03);
		ratingStar4 = (ImageView) findViewById(R.id.movie_rating_star_04);
		ratingStar5 = (ImageView) findViewById(R.id.movie_rating_star_05);
		// The launching intent must carry an extras bundle. The pack id, pack name, both URL
		// prefixes and the active code go into the static fields for the tasks and the player
		// intent.
		Intent i = getIntent();
        activeCode = i.getExtras().getString("ACTIVECODE");
        String userID = i.getExtras().getString("UID");
        String serial = i.getExtras().getString("SERIAL");
        String model = i.getExtras().getString("MODEL");
        packId = i.getExtras().getString("PACK_ID");
        String msg = i.getExtras().getString("MSG");
        sVodUrl = i.getExtras().getString("S_VOD");
        lVodUrl = i.getExtras().getString("L_VOD");
        packName = i.getExtras().getString("PACK_NAME");
        
        seriesProgress = (RelativeLayout) findViewById(R.id.progressbar_serie);
        seasonProgress = (RelativeLayout) findViewById(R.id.progressbar_seasson);
        episodeProgress = (RelativeLayout) findViewById(R.id.progressbar_episodes);
		
        currentPack = packId;
        bouquetText.setText(packName);
		// The three lists are created once here and afterwards only cleared and refilled, so each
		// adapter is always handed the same list object.
		seriesItems = new ArrayList<SeriesItem>();
		seasonItems = new ArrayList<SeriesItem>();
		episodeItems = new ArrayList<EpisodeItem>();
		// This adapter stays on seriesList even after a series click reassigns the seriesAdapter
		// field to the season adapter.
		seriesAdapter = new SeriesAdapter(this, R.layout.row_series, seriesItems);
		seriesList.setAdapter(seriesAdapter);

		movieName.setSelected(true);
		
		// Parsing runs off the UI thread. The series list fills only when that task finishes and
		// starts LoadSeriesTask.
		new LoadDataTask().execute();
		
		// Fires as the selection moves between rows and shows the selected series in the details
		// panel. A rate that does not parse as a float falls back to 0, which shows the
		// placeholder rating text and five empty stars.
		seriesList.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,
					int position, long arg3) {
		        try
		        {
		        	rating = Float.parseFloat(seriesItems.get(position).getRate());
		        	showRating(rating);
		        }
		        catch(Exception e)
		        {
		        	rating = 0;
		        	showRating(rating);
		        }
				movieName.setText(seriesItems.get(position).getName());
           	 	actorsText.setText(seriesItems.get(position).getActors());
           	 	descText.setText(seriesItems.get(position).getDescription());
				// Picasso shows logo_out until the image arrives; both callbacks do nothing.
				Picasso.with(getBaseContext()).load(seriesItems.get(position).getLogo()).placeholder(R.drawable.logo_out).into(logoView, new Callback() {
	                @Override
	                public void onSuccess() {
	                	
	                }

	                @Override
	                public void onError() {
	                	
	                }
	            });
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// A click opens the season level. A new adapter over seasonItems is bound to seasonList
		// and stored in seriesAdapter, the series column is hidden, and LoadSeasonTask collects
		// the entries whose parent is the clicked series id. Its "1" argument keeps the seasons in
		// file order, because only "2" sorts.
		seriesList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id){
				seriesAdapter = new SeriesAdapter(getBaseContext(), R.layout.row_series, seasonItems);
				seasonList.setAdapter(seriesAdapter);
				
				serieLayout.setVisibility(View.GONE);
				seasonLayout.setVisibility(View.VISIBLE);
				
				new LoadSeasonTask().execute(seriesItems.get(clickedPosition).getId(), "1");
		    }
		});
		
		// Works like the series selection handler but reads from seasonItems.
		seasonList.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,
					int position, long arg3) {
		        try
		        {
		        	rating = Float.parseFloat(seasonItems.get(position).getRate());
		        	showRating(rating);
		        }
		        catch(Exception e)
		        {
		        	rating = 0;
		        	showRating(rating);
		        }
				movieName.setText(seasonItems.get(position).getName());
           	 	actorsText.setText(seasonItems.get(position).getActors());
           	 	descText.setText(seasonItems.get(position).getDescription());
				Picasso.with(getBaseContext()).load(seasonItems.get(position).getLogo()).placeholder(R.drawable.logo_out).into(logoView, new Callback() {
	                @Override
	                public void onSuccess() {
	                	
	                }

	                @Override
	                public void onError() {
	                	
	                }
	            });
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// A click opens the episode grid for the season and copies its fields into the selected*
		// fields, which PlayEpisodeTask later sends as GLOBAL_PACK_* extras. The adapter must be
		// bound here before LoadEpisodesTask starts, because that task's onPreExecute calls
		// episodeAdapter.clear().
		seasonList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id){
				  
				episodeAdapter = new EpisodeAdapter(getBaseContext(), R.layout.row_episode, episodeItems);
				episodesGrid.setAdapter(episodeAdapter);
				
				movieDescLayout.setVisibility(View.GONE);
				episodesLayout.setVisibility(View.VISIBLE);
				
				selectedPackId = seasonItems.get(clickedPosition).getId();
				selectedName = seasonItems.get(clickedPosition).getName();
				selectedLogo = seasonItems.get(clickedPosition).getLogo();
				selectedParent = seasonItems.get(clickedPosition).getParent();
				selectedType = seasonItems.get(clickedPosition).getType();
				selectedMain = seasonItems.get(clickedPosition).getMain();
				selectedAffich = seasonItems.get(clickedPosition).getAffich();
				selectedRate = seasonItems.get(clickedPosition).getRate();
				selectedDesc = seasonItems.get(clickedPosition).getDescription();
				selectedActors = seasonItems.get(clickedPosition).getActors();
				selectedThumb = seasonItems.get(clickedPosition).getThumb();
				
				new LoadEpisodesTask().execute(seasonItems.get(clickedPosition).getId());
		    }
		});
		
		// Shows a toast with the episode name and passes the position, as a string, to
		// PlayEpisodeTask, which builds and starts the player intent.
		episodesGrid.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id){
				Toast.makeText(getBaseContext(), ""+ getResources().getString(R.string.you_are_watching) +" " + episodeItems.get(clickedPosition).getName(), Toast.LENGTH_SHORT).show();
				new PlayEpisodeTask().execute(clickedPosition+"");
		    }
		});
		
		// The search view does not take focus by itself. When its query field does gain focus, the
		// keyboard is requested for the focused view.
		searchView.setFocusable(false);
		searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					showKeyboard(v.findFocus());
				}
			}
		});
		
		// Every change longer than two characters is stored in searchQuery and searched at once.
		// Submit searches with searchQuery instead of q: deleting "abcd" back to "ab" and
		// submitting still searches "abcd". With nothing stored, the empty query matches every
		// name under packId.
		searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener()
		{
		    @Override
		    public boolean onQueryTextSubmit(String q) {
		    	new SearchSeriesTask().execute(packId, searchQuery);
		        return false;
		    }

		    @Override
		    public boolean onQueryTextChange(String newText) {
		        if(newText.length()>2) {
		        	// search should start from 3 characters and more
	                searchQuery = newText;
	            	new SearchSeriesTask().execute(packId, searchQuery);
	            }
		        return false;
		    }
		});
	}
	
	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
	    // Back moves up one level at a time: from the episode grid to the details, from seasons to
	    // series, and only from the series level does it leave the activity. The back key always
	    // returns false; other keys get the default handling.
	    switch (key) {
	        case KeyEvent.KEYCODE_BACK:
	        	
	            if (episodesLayout.getVisibility() == View.VISIBLE) {
	            	episodesLayout.setVisibility(View.GONE);
	            	movieDescLayout.setVisibility(View.VISIBLE);
	            	
	            } else if (seasonLayout.getVisibility() == View.VISIBLE) {
	            	seasonLayout.setVisibility(View.GONE);
	            	serieLayout.setVisibility(View.VISIBLE);

	            } else {
	                onBackPressed();
	            }

	             return false;
	    }
	    
		return super.onKeyDown(key, event);
	}

	// Fills seriesItems with every series and season entry whose parent equals params[0],
	// optionally sorts them, and shows the first one in the panel. The list is sorted only when
	// params[1] is "2"; LoadDataTask passes currentPack and "2".
	public class LoadSeriesTask extends AsyncTask<String, String, String[]> {
		protected void onPreExecute() {
			seriesProgress.setVisibility(View.VISIBLE);
			seriesItems.clear();
		}

		@Override
		protected void onProgressUpdate(String... values) {

		}

		@Override
		protected String[] doInBackground(final String... params) {
			// The filtering is posted to the UI thread, so the list only changes there. The
			// runnable is queued on the main looper before doInBackground returns, so it runs
			// before onPostExecute reads the filled list.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						final Iterator<JsonElement> serieItr = seriesAndSeasonEntries.iterator();
						while (serieItr.hasNext()) {
							JsonObject foundObj = serieItr.next().getAsJsonObject();
							if(foundObj.get("parent").getAsString().equals(params[0])){

								final SeriesItem c = new SeriesItem();
								// A missing or non-string field makes getAsString throw. Setters
								// that already ran keep their values, and actors and description
								// are reset to empty strings.
								try{
									c.setId(foundObj.get("id").getAsString());
									c.setName(foundObj.get("name").getAsString());
									c.setLogo(lVodUrl + foundObj.get("logo").getAsString());
									c.setThumb(lVodUrl + foundObj.get("thumb").getAsString());
									c.setType(foundObj.get("type").getAsString());
									c.setParent(foundObj.get("parent").getAsString());
									c.setMain(foundObj.get("main").getAsString());
									c.setAffich(foundObj.get("affich").getAsString());
									c.setRate(foundObj.get("rate").getAsString());
									c.setDescription(foundObj.get("description").getAsString());
									c.setActors(foundObj.get("actor").getAsString());
								}catch(Exception e){
									c.setActors("");
									c.setDescription("");
								}
								
								Log.v("c_serie_name", foundObj.get("name").getAsString());
								seriesItems.add(c);
							}
						}
					
					} catch (JsonParseException e) {
						e.getLocalizedMessage();
					}
				}
			});
			// params goes back unchanged so that onPostExecute can read the sort flag in
			// params[1].
			return params;
		}

		@Override
		protected void onPostExecute(String[] params) {
			seriesProgress.setVisibility(View.GONE);
			if (params != null) {
					Log.v("type_is", params[1]);
					if(params[1].equals("2")){
						// Sorts in descending numeric id order: for ids 5 and 9, compare(5, 9)
						// returns 1, so 9 comes first. Every id must parse as an integer, or
						// Integer.valueOf throws.
						Collections.sort(seriesItems, new Comparator<SeriesItem>() {
							@Override
							public int compare(SeriesItem a, SeriesItem b) {
								int compare;

								int a1 = Integer.valueOf(a.getId());
								int a2 = Integer.valueOf(b.getId());

								compare = a2 > a1 ? 1 : a2 < a1 ? -1 : 0;
								return compare;

							}
						});
					}
					seriesAdapter.notifyDataSetChanged();
					// Each read of item 0 has its own try. An empty result makes get(0) throw, so
					// the panel shows rating 0 and Undefined texts, and the logo load is skipped.
					try
					{
		            	rating = Float.parseFloat(seriesItems.get(0).getRate());
		            	showRating(rating);
					}
					catch(Exception e)
					{
		            	rating = 0;
		            	showRating(rating);
					}
					
					try
					{
		            	movieName.setText(seriesItems.get(0).getName());
					}
					catch(Exception e)
					{
						movieName.setText("Undefined");
					}
					
					try
					{
		            	actorsText.setText(seriesItems.get(0).getActors());
					}
					catch(Exception e)
					{
						actorsText.setText("Undefined");
					}
					
					try
					{
		            	descText.setText(seriesItems.get(0).getDescription());
					}
					catch(Exception e)
					{
						descText.setText("Undefined");
					}
					
					if (!seriesItems.isEmpty()) {
		                Picasso.with(getBaseContext()).load(seriesItems.get(0).getLogo()).placeholder(R.drawable.logo_out).into(logoView, new Callback() {
			                @Override
			                public void onSuccess() {
			                	
			                }

			                @Override
			                public void onError() {
			                	
			                }
			            });
					}
			}

		}
	}
	
	// Runs the same filter as LoadSeriesTask but writes into seasonItems, with params[0] as the
	// series id.
	public class LoadSeasonTask extends AsyncTask<String, String, String[]> {
		protected void onPreExecute() {
			seasonProgress.setVisibility(View.VISIBLE);
			seasonItems.clear();
		}

		@Override
		protected void onProgressUpdate(String... values) {

		}

		@Override
		protected String[] doInBackground(final String... params) {
			runOnUiThread(new Runnable() {
				public void run() {
					// cleared here as well: when two loads start before either fills, the later
					// one's rows replace the earlier one's
					seasonItems.clear();
					try {
						final Iterator<JsonElement> serieItr = seriesAndSeasonEntries.iterator();
						while (serieItr.hasNext()) {
							JsonObject foundObj = serieItr.next().getAsJsonObject();
							if(foundObj.get("parent").getAsString().equals(params[0])){

								final SeriesItem c = new SeriesItem();
								try{
									c.setId(foundObj.get("id").getAsString());
									c.setName(foundObj.get("name").getAsString());
									c.setLogo(lVodUrl + foundObj.get("logo").getAsString());
									c.setThumb(lVodUrl + foundObj.get("thumb").getAsString());
									c.setType(foundObj.get("type").getAsString());
									c.setParent(foundObj.get("parent").getAsString());
									c.setMain(foundObj.get("main").getAsString());
									c.setAffich(foundObj.get("affich").getAsString());
									c.setRate(foundObj.get("rate").getAsString());
									c.setDescription(foundObj.get("description").getAsString());
									c.setActors(foundObj.get("actor").getAsString());
								}catch(Exception e){
									c.setActors("");
									c.setDescription("");
								}
								
								Log.v("c_serie_name", foundObj.get("name").getAsString());
								seasonItems.add(c);
							}
						}
					
					} catch (JsonParseException e) {
						e.getLocalizedMessage();
					}
				}
			});
			return params;
		}

		@Override
		protected void onPostExecute(String[] params) {
			seasonProgress.setVisibility(View.GONE);
			Log.v("type_is", params[1]);
			// Only "2" sorts, using the same descending id comparator as the series load; the
			// season click passes "1".
			if(params[1].equals("2")){
				Collections.sort(seasonItems, new Comparator<SeriesItem>() {
				   @Override
				   public int compare(SeriesItem a, SeriesItem b) {
				       int compare;
	
				       int a1 = Integer.valueOf(a.getId());
				       int a2 = Integer.valueOf(b.getId());
	
				       compare = a2 > a1 ? 1 : a2 < a1 ? -1 : 0;
				       return compare;
	
				   }
				});
			}
			// At this point seriesAdapter holds the season adapter set by the series click
			// handler, so this call refreshes seasonList.
			seriesAdapter.notifyDataSetChanged();		
			// Fills the panel from the first season, with the same empty-list fallbacks as the
			// series load.
			try
			{
            	rating = Float.parseFloat(seasonItems.get(0).getRate());
            	showRating(rating);
			}
			catch(Exception e)
			{
            	rating = 0;
            	showRating(rating);
			}
			
			try
			{
            	movieName.setText(seasonItems.get(0).getName());
			}
			catch(Exception e)
			{
				movieName.setText("Undefined");
			}
			
			try
			{
            	actorsText.setText(seasonItems.get(0).getActors());
			}
			catch(Exception e)
			{
				actorsText.setText("Undefined");
			}
			
			try
			{
            	descText.setText(seasonItems.get(0).getDescription());
			}
			catch(Exception e)
			{
				descText.setText("Undefined");
			}
        	
			if (!seasonItems.isEmpty()) {
				Picasso.with(getBaseContext()).load(seasonItems.get(0).getLogo()).placeholder(R.drawable.logo_out).into(logoView, new Callback() {
		                @Override
		                public void onSuccess() {
		                	
		                }

		                @Override
		                public void onError() {
		                	
		                }
		            });
			}

		}
	}	

	// Fills episodeItems with the c_ser entries whose parent equals the season id in params[0],
	// attaches saved progress from the database, and sorts them by id in ascending order.
	public class LoadEpisodesTask extends AsyncTask<String, String, String[]> {
		protected void onPreExecute() {
			episodeProgress.setVisibility(View.VISIBLE);
			episodeAdapter.clear();
		}

		@Override
		protected void onProgressUpdate(String... values) {

		}

		@Override
		protected String[] doInBackground(final String... params) {
			runOnUiThread(new Runnable() {
				public void run() {
					// cleared here as well: when two loads start before either fills, the later
					// one's rows replace the earlier one's
					episodeItems.clear();
					try {
						final Iterator<JsonElement> serieItr = episodeEntries.iterator();
						while (serieItr.hasNext()) {
							JsonObject foundObj = serieItr.next().getAsJsonObject();
							if(foundObj.get("parent").getAsString().equals(params[0])){

								final EpisodeItem c = new EpisodeItem();
								c.setId(foundObj.get("id").getAsString());
								c.setName(foundObj.get("name").getAsString());
								c.setParent(foundObj.get("parent").getAsString());
								// ch gets the sVodUrl prefix, while logo and thumb get lVodUrl.
								c.setCh(sVodUrl + foundObj.get("ch").getAsString());
								c.setGenre(foundObj.get("genre").getAsString());
								c.setDesc(foundObj.get("desc").getAsString());
								c.setActors(foundObj.get("actors").getAsString());
								c.setDate(foundObj.get("date").getAsString());
								c.setDatea(foundObj.get("datea").getAsString());
								c.setLogo(lVodUrl + foundObj.get("logo").getAsString());
								c.setThumb(lVodUrl + foundObj.get("thumb").getAsString());
								
								// An episode with stored progress gets watched_classic and a
								// percentage of cursor column 2 over column 3. The integer
								// division runs before Math.round, so 1234 of 5000 gives 24, not
								// 25. If there are several rows, the last one wins. Without stored
								// progress the episode gets watched_empty and 0.
								if(database.countProgress(foundObj.get("id").getAsString()) != 0){
									Cursor progressCursor = database.getProgress(foundObj.get("id").getAsString());
									while (progressCursor.moveToNext()) {
										int viewed = Math.round(Integer.parseInt(progressCursor.getString(2)) * 100 / Integer.parseInt(progressCursor.getString(3)));
										c.setWatchedIcon(R.drawable.watched_classic);
										c.setProgress(viewed);
									}
									// Closed after reading, so each episode's lookup releases its
									// own cursor.
									progressCursor.close();
								}
								else{
									c.setWatchedIcon(R.drawable.watched_empty);
									c.setProgress(0);
								}
								
								episodeItems.add(c);
							}
						}
					
					} catch (JsonParseException e) {
						e.getLocalizedMessage();
					}
				}
			});
			return params;
		}

		@Override
		protected void onPostExecute(String[] params) {
			episodeProgress.setVisibility(View.GONE);
			// Sorts in ascending numeric order: ids 3, 10, 2 become 2, 3, 10, where a string sort
			// would give 10, 2, 3.
			Collections.sort(episodeItems, new Comparator<EpisodeItem>() {
			   @Override
			   public int compare(EpisodeItem a, EpisodeItem b) {
			       return Integer.valueOf(a.getId()).compareTo(Integer.valueOf(b.getId()));
			   }
			});
			if (params != null) {

					episodeAdapter.notifyDataSetChanged();		
			}
			// Moves focus to the grid so that key navigation continues among the episodes.
			episodesGrid.requestFocus();
		}
	}
	
	// Works like LoadSeriesTask but also requires the name to contain params[1], comparing both in
	// lower case. Both callers pass packId as params[0], so search covers the top series level.
	// Results are not sorted and keep file order.
	public class SearchSeriesTask extends AsyncTask<String, String, String[]> {
		protected void onPreExecute() {
			seriesProgress.setVisibility(View.VISIBLE);
			seriesItems.clear();
		}

		@Override
		protected void onProgressUpdate(String... values) {

		}

		@Override
		protected String[] doInBackground(final String... params) {
			runOnUiThread(new Runnable() {
				public void run() {
					// cleared here as well: when two searches start before either fills, the later
					// one's results replace the earlier one's
					seriesItems.clear();
					try {
						final Iterator<JsonElement> serieItr = seriesAndSeasonEntries.iterator();
						while (serieItr.hasNext()) {
							JsonObject foundObj = serieItr.next().getAsJsonObject();
							if(foundObj.get("parent").getAsString().equals(params[0])){
								if (foundObj.get("name").getAsString().toLowerCase().contains(params[1].toLowerCase())) {

									final SeriesItem c = new SeriesItem();
									c.setId(foundObj.get("id").getAsString());
									c.setName(foundObj.get("name").getAsString());
									c.setLogo(lVodUrl + foundObj.get("logo").getAsString());
									c.setThumb(lVodUrl + foundObj.get("thumb").getAsString());
									c.setType(foundObj.get("type").getAsString());
									c.setParent(foundObj.get("parent").getAsString());
									c.setMain(foundObj.get("main").getAsString());
									c.setAffich(foundObj.get("affich").getAsString());
									c.setRate(foundObj.get("rate").getAsString());
									c.setDescription(foundObj.get("description").getAsString());
									c.setActors(foundObj.get("actor").getAsString());
									
									Log.v("b_ser_name", foundObj.get("name").getAsString());
									seriesItems.add(c);
								}
							}
						}
						Log.v("b_ser_name", "*****");
						
					} catch (JsonParseException e) {
						e.getLocalizedMessage();
					}
				}
			});
			return params;
		}

		@Override
		protected void onPostExecute(String[] params) {
			// Refreshes the adapter that seriesList actually holds, which stays the series adapter
			// even after the field points at the season adapter.
			seriesProgress.setVisibility(View.GONE);
	
			((SeriesAdapter) seriesList.getAdapter()).notifyDataSetChanged();
		}
	}
	
	// Builds the player intent from the selected season fields and the episode at position
	// params[0], then starts VOD_player_serie_2. It returns null and does nothing afterwards.
	public class PlayEpisodeTask extends AsyncTask< String, String, Integer > {

		  @Override
		  protected void onPreExecute( ) {

		     super.onPreExecute();
		  }

		  @Override
		  protected Integer doInBackground( String... params ) {
			  Intent player =new Intent(getBaseContext(), VOD_player_serie_2.class);

	            player.putExtra("GLOBAL_PACK_ID", selectedPackId);
	            player.putExtra("GLOBAL_PACK_NAME", selectedName);
	            player.putExtra("GLOBAL_PACK_LOGO", selectedLogo);
	            player.putExtra("GLOBAL_PACK_PARENT", selectedParent);
	            player.putExtra("GLOBAL_PACK_TYPE", selectedType);
	            player.putExtra("GLOBAL_PACK_MAIN", selectedMain);
	            player.putExtra("GLOBAL_PACK_AFFICH", selectedAffich);
	            player.putExtra("GLOBAL_PACK_RATE", selectedRate);
	            player.putExtra("GLOBAL_PACK_DESCRIPTION", selectedDesc);
	            player.putExtra("GLOBAL_PACK_ACTORS", selectedActors);
	            player.putExtra("GLOBAL_PACK_THUMB", selectedThumb);
	            
	            player.putExtra("ID", episodeItems.get(Integer.parseInt(params[0])).getId());
	            player.putExtra("NAME", episodeItems.get(Integer.parseInt(params[0])).getName());
	            player.putExtra("PARENT", episodeItems.get(Integer.parseInt(params[0])).getParent());
	            // String.replace swaps every xxxx in the prefixed ch string for activeCode.
	            player.putExtra("CH", episodeItems.get(Integer.parseInt(params[0])).getCh().replace("xxxx", activeCode));
	            player.putExtra("GENRE", episodeItems.get(Integer.parseInt(params[0])).getGenre());
	            player.putExtra("DESC", episodeItems.get(Integer.parseInt(params[0])).getDesc());
	            player.putExtra("ACTORS", episodeItems.get(Integer.parseInt(params[0])).getActors());
	            player.putExtra("DATE", episodeItems.get(Integer.parseInt(params[0])).getDate());
	            player.putExtra("DATEA", episodeItems.get(Integer.parseInt(params[0])).getDatea());
	            player.putExtra("LOGO", episodeItems.get(Integer.parseInt(params[0])).getLogo());
	            player.putExtra("THUMB", episodeItems.get(Integer.parseInt(params[0])).getThumb());
	            // TRAILER, RATE and LANG carry their own key names as their values.
	            player.putExtra("TRAILER", "TRAILER");
	            player.putExtra("RATE", "RATE");
	            player.putExtra("LANG", "LANG");
	            // The clicked position goes back out as a decimal string under SELECTED_ID.
	            player.putExtra("SELECTED_ID", ""+Integer.parseInt(params[0]));
	            player.putExtra("S_VOD", sVodUrl);
	            player.putExtra("L_VOD", lVodUrl);
	            player.putExtra("ACTIVECODE", activeCode);
	            
				startActivity(player);
		     return null;
		  }

		  @Override
		  protected void onPostExecute( Integer result ) {
		     super.onPostExecute(result);
		  }

		}
	
	// Parses the cached series file once into the shared arrays and then starts the first series
	// load. A missing or malformed file is only logged, and the arrays are left empty.
	public class LoadDataTask extends AsyncTask<String, String, Integer> {
	    /**
	     * Only the progress overlay shows while the file is parsed; the right panel stays hidden
	     * until onPostExecute.
	     */
	    protected void onPreExecute() {
	    	seriesProgress.setVisibility(View.VISIBLE);
	    	rightPanel.setVisibility(View.GONE);

	         super.onPreExecute();
	    }

	    @Override
	    protected Integer doInBackground(String... params) {

	    	try {
	    		jsonParser = new JsonParser();
				jsonRoot = jsonParser.parse(readCachedJson("getall_ser")).getAsJsonObject();
				dataArray = jsonRoot.getAsJsonArray("data"); 
				// An empty data array makes get(0) throw, and the catch below then installs empty
				// arrays.
				jsonData =  dataArray.get(0).getAsJsonObject();
				episodeEntries = jsonData.getAsJsonArray("c_ser");
				seriesAndSeasonEntries = jsonData.getAsJsonArray("b_ser");
			} catch (RuntimeException e) {
				Log.v("JsonParseException", e.getLocalizedMessage());
				episodeEntries = new JsonArray();
				seriesAndSeasonEntries = new JsonArray();
			}
	   		return null;
	     }

	     @Override
	     protected void onPostExecute(Integer Result) {
	    	seriesProgress.setVisibility(View.GONE);
	    	rightPanel.setVisibility(View.VISIBLE);

			// Starts the first series load only after parsing. The "2" flag lists the series from
			// highest id to lowest.
			new LoadSeriesTask().execute(currentPack, "2");
			
	        super.onPostExecute(Result);

	     }

	}
	
	// Reads the file named fileName plus ".json" in the app's files directory with a single read
	// into a buffer sized by available(), and decodes it as UTF-8. On an IOException it prints the
	// stack trace and returns null.
	public String readCachedJson(String fileName) {
		try {
			File f = new File(getApplicationContext().getFilesDir().getPath() + "/" + fileName + ".json");

			FileInputStream is = new FileInputStream(f);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
	
    // The season click handler copies these from the clicked season, and PlayEpisodeTask reads
    // them. They always hold the last season clicked.
    public String selectedPackId;
    public String selectedName;
    public String selectedLogo;
    public String selectedParent;
    public String selectedType;
    public String selectedMain;
    public String selectedAffich;
    public String selectedRate;
    public String selectedDesc;
    public String selectedActors;
    public String selectedThumb;
}
