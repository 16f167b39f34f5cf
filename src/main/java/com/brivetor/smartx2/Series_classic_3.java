/*
 * Runs a remote-driven browser for a series catalogue read from a cached JSON file, in three
 * panels: series, their seasons, and episodes. onCreate reads intent extras into shared fields and
 * starts LoadDataTask, which parses the file into two JSON arrays and then starts SeriesLoadTask
 * to fill the series list for the pack id. Clicks, selection changes and D-pad or back keys switch
 * panel visibility, refresh the detail area through setRating, and start SeasonLoadTask or
 * EpisodeLoadTask, which filter those arrays by their "parent" field into the shared lists behind
 * the adapters. An episode click starts PlayEpisodeTask, which hands the chosen season or series
 * fields and the episode's fields to the player activity. navState and the visibility of the four
 * layouts together record which panel is active.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import database.DatabaseHelper;

import adapters.EpisodeAdapter;
import adapters.SeriesAdapter;

import models.EpisodeItem;
import models.SeriesItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class Series_classic_3 extends Activity {

    /**
     * The combined visibility of these four layouts encodes the panel. Series: only
     * movieDescLayout is shown. Seasons: seasonEpisodesLayout and seasonLayout are shown.
     * Episodes: seasonEpisodesLayout and movieEpisodesLayout are shown, and seasonLayout stays
     * visible only when the episodes belong to a season. onKeyDown reads these visibilities to
     * decide where back and right lead.
     */
    LinearLayout seasonEpisodesLayout, seasonLayout, movieDescLayout , movieEpisodesLayout ;
    RelativeLayout serieProgress,seasonProgress,episodesProgress;
    LinearLayout rightLayout;
    /**
     * 1 means series, 2 seasons and 3 episodes. It is written by onCreate, onKeyDown,
     * SeasonLoadTask.onPreExecute and EpisodeLoadTask.onPreExecute, and read only by the D-pad
     * left branch of onKeyDown.
     */
    int navState=0;
    ListView seriesListView,episodeListView ,seasonListView;
    /**
     * The loader tasks clear and refill these lists in place, and the adapters wrap the same list
     * objects. That is why each task ends by notifying an adapter instead of building a new one.
     */
    ArrayList<SeriesItem> seriesList,seasonList;
    ArrayList<EpisodeItem> episodeList;
    ImageView ratingStar1 , ratingStar2 ,ratingStar3,ratingStar4, ratingStar5;
    ImageView logoImage;
    /**
     * Set from the "ACTIVECODE" extra in onCreate. PlayEpisodeTask splices it into each stream
     * address and also passes it on to the player.
     */
    public  static  String activeCode;
    /**
     * Set from intent extras in onCreate. lVodUrl is prefixed to every logo and thumb path, and
     * sVodUrl to every episode "ch" path, so list items already hold full addresses.
     */
    static  String sVodUrl,lVodUrl,packName,packId;
    /**
     * Holds the pack id that SeriesLoadTask matches against each entry's "parent". Series are
     * entries whose parent is this id, and seasons are entries whose parent is a series id.
     */
    String seriesPackId;
    /**
     * Reassigned to a seasons adapter whenever the seasons panel opens. From then on it wraps
     * seasonList, and SeasonLoadTask notifies through it.
     */
    SeriesAdapter seriesAdapter;
    EpisodeAdapter episodeAdapter;
    SearchView moviesSearch;
    TextView nameText,rateText,bouquetText,actorsText,descText;
    /**
     * Last rating passed to setRating. Any parse failure stores 0, which makes the rating text
     * fall back to the string resource.
     */
    float currentRate;

    /**
     * Maps a 0 to 10 score onto five stars, where each whole point adds half a star. Only the
     * integer band matters. For example, 7.4 falls in the 7 to 8 band and shows three full stars,
     * one half star and one empty star. The text shows the float as written by Java, so 8 displays
     * as "8.0/10".
     */
    private void setRating(float currentRate) {

        // Exactly 0, which is also the fallback for unparsable rates, shows the resource string
        // instead of "0.0/10".
        if ( currentRate != 0  ){
            rateText.setText(""+currentRate+"/10");
        }else {
            rateText.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));
        }
        // The bands are half-open, so a boundary value goes to the higher band. A score of 2.0
        // shows one full star, while 1.99 shows one half star.
        if(currentRate >= 0 && currentRate < 1){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }else if(currentRate >= 1 && currentRate < 2){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }else if(currentRate >= 2 && currentRate < 3){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }else if(currentRate >= 3 && currentRate < 4){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }else if(currentRate >= 4 && currentRate < 5){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }else if(currentRate >= 5 && currentRate < 6){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }else if(currentRate >= 6 && currentRate < 7){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }else if(currentRate >= 7 && currentRate < 8){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }else if(currentRate >= 8 && currentRate < 9){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }else if(currentRate >= 9 && currentRate < 10){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
        }else if(currentRate >= 10 ){
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
        }else {
            // negative or not-a-number rates show no stars
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
    }

    /**
     * Asks the input method service to show the soft keyboard for the given view, with no flags.
     * When the service lookup returns null, nothing happens.
     */
    private void showKeyboard(View v){

        InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != ims) {
            ims.showSoftInput(v, 0);
        }
    }

    /**
     * Created in onCreate and queried once per listed episode by EpisodeLoadTask to find saved
     * watch progress.
     */
    DatabaseHelper dbHelper;

    /**
     * Builds the path "<filesDir>/<fileName>.json" and reads the whole file into memory. The
     * buffer is sized from available() and filled with a single read, then decoded as UTF-8. For
     * example, "getall_ser" reads files/getall_ser.json. Any IOException, such as a missing file,
     * returns null, so callers must cope with a null result.
     */
    public String readJsonFile(String fileName) {
        String json = null;

        try {
            File cachedJsonFile = new File(getApplicationContext().getFilesDir().getPath() + "/"+ fileName+".json");
            InputStream is = new FileInputStream(cachedJsonFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Parse results shared across tasks. LoadDataTask writes them on a background thread. The
     * other tasks read them only on the UI thread, after LoadDataTask's onPostExecute has chained
     * SeriesLoadTask.
     */
    JsonParser jsonLoader;
    JsonObject rootObject;
    JsonObject dataObject;
    JsonArray dataArray;
    JsonArray episodeEntries;
    JsonArray seriesAndSeasonEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView. The fullscreen
        // and keep-screen-on flags apply to the whole activity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.series_classic_3);
        // Starts on the series panel, which matches the layout state that the back and left keys
        // restore.
        navState = 1;

        dbHelper=new DatabaseHelper(this);
        rightLayout = (LinearLayout) findViewById(R.id.right);

        seasonEpisodesLayout = (LinearLayout) findViewById(R.id.lin_movie_season_episodes);

        LinearLayout linSerie = (LinearLayout) findViewById(R.id.lin_serie);

        seasonLayout = (LinearLayout) findViewById(R.id.lin_season);
        movieDescLayout = (LinearLayout) findViewById(R.id.lin_movie_desc);
        movieEpisodesLayout = (LinearLayout) findViewById(R.id.lin_movie_episodes);

        moviesSearch=(SearchView)findViewById(R.id.movies_search);
        episodeListView = (ListView) findViewById(R.id.listview_episodes);
        seriesListView=(ListView)findViewById(R.id.listview_series);
        seasonListView=(ListView)findViewById(R.id.listview_season);

        nameText=(TextView)findViewById(R.id.movie_name);
        rateText=(TextView)findViewById(R.id.movie_rate_number);
        actorsText=(TextView)findViewById(R.id.movie_actors);
        bouquetText=(TextView)findViewById(R.id.movie_bouq);
        descText=(TextView)findViewById(R.id.movie_desc);
        logoImage = (ImageView) findViewById(R.id.logo);
        ratingStar1 = (ImageView) findViewById(R.id.movie_rating_star_01);
        ratingStar2 = (ImageView) findViewById(R.id.movie_rating_star_02);
        ratingStar3 = (ImageView) findViewById(R.id.movie_rating_star_03);
        ratingStar4 = (ImageView) findViewById(R.id.movie_rating_star_04);
        ratingStar5 = (ImageView) findViewById(R.id.movie_rating_star_05);
        Intent i=getIntent();
        activeCode=i.getExtras().getString("ACTIVECODE");
        String uid = i.getExtras().getString("UID");
        String serial = i.getExtras().getString("SERIAL");
        String model = i.getExtras().getString("MODEL");
        packId=i.getExtras().getString("PACK_ID");
        String msg = i.getExtras().getString("MSG");
        sVodUrl= i.getExtras().getString("S_VOD");
        lVodUrl = i.getExtras().getString("L_VOD");
        packName = i.getExtras().getString("PACK_NAME");
        serieProgress=(RelativeLayout)findViewById(R.id.progressbar_serie);
        seasonProgress=(RelativeLayout)findViewById(R.id.progressbar_seasson);
        episodesProgress=(RelativeLayout)findViewById(R.id.progressbar_episodes);
        // Copied from the "PACK_ID" extra. The initial load filters by seriesPackId, while
        // searches filter by packId; both hold the same value.
        seriesPackId=packId;
        bouquetText.setText(packName);
        seriesList=new ArrayList<SeriesItem>();
        seasonList=new ArrayList<SeriesItem>();
        episodeList=new ArrayList<EpisodeItem>();
        // These indices track the highlighted rows for the D-pad right key. Only the selection
        // listeners update them, so they start at 0, the first row.
        selectedSeriesIndex=0;
        selectedSeasonIndex=0;
        seriesAdapter=new SeriesAdapter(Series_classic_3.this, R.layout.row_series, seriesList);
        seriesListView.setAdapter(seriesAdapter);
        nameText.setSelected(true);
        // Starts the load chain: LoadDataTask parses the file, then its onPostExecute starts
        // SeriesLoadTask with flag "2", which sorts the series list.
        new LoadDataTask().execute();

        // Fires when the highlight moves, as with the D-pad. It returns the layout to the
        // series-only state and shows the highlighted series in the detail area. The rate arrives
        // as a string: "6.5" gives three full stars, while a null or non-numeric rate throws, is
        // caught, and gives 0.
        seriesListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                movieDescLayout.setVisibility(View.VISIBLE);
                seasonEpisodesLayout.setVisibility(View.GONE);
                seasonLayout.setVisibility(View.GONE);
                movieEpisodesLayout.setVisibility(View.GONE);
                selectedSeriesIndex=position;
                try {
                    currentRate =Float.parseFloat(seriesList.get(position).getRate());
                    setRating(currentRate);
                }catch (Exception e){
                    currentRate =0;
                    setRating(currentRate);
                }

                nameText.setText(seriesList.get(position).getName());

                actorsText.setText(seriesList.get(position).getActors());
                descText.setText(seriesList.get(position).getDescription());
                // Picasso shows the placeholder until the logo loads. Both callbacks are empty, so
                // a failed load just leaves the placeholder in place.
                Picasso.with(getBaseContext())
                        .load(seriesList.get(position).getLogo())
                        .placeholder(R.drawable.logo_out)
                        .into(Series_classic_3.this.logoImage, new Callback() {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A click on a series routes by its type: type "1" goes straight to its episodes, and any
        // other type loads its seasons.
        seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // type "1" series have their episodes directly, others go through seasons
                if (seriesList.get(position).getType().equals("1")){
                    movieDescLayout.setVisibility(View.GONE);
                    seasonEpisodesLayout.setVisibility(View.VISIBLE);
                    seasonLayout.setVisibility(View.GONE);
                    movieEpisodesLayout.setVisibility(View.VISIBLE);
                    // A new adapter is set before EpisodeLoadTask runs, because that task's
                    // onPreExecute clears the list through episodeAdapter. It must already exist
                    // and be bound to episodeListView.
                    episodeAdapter=new EpisodeAdapter(getBaseContext(), R.layout.row_episode, episodeList);
                    episodeListView.setAdapter(episodeAdapter);

                    // These fields are the context that PlayEpisodeTask sends as GLOBAL_PACK_*
                    // extras. For a type "1" series they describe the series itself, and for a
                    // season they describe the season.
                    selectedId=seriesList.get(position).getId();
                    selectedName=seriesList.get(position).getName();
                    selectedLogo=seriesList.get(position).getLogo();
                    selectedParent=seriesList.get(position).getParent();
                    selectedType=seriesList.get(position).getType();
                    selectedMain=seriesList.get(position).getMain();
                    selectedAffich=seriesList.get(position).getAffich();
                    selectedRate=seriesList.get(position).getRate();
                    selectedDescription=seriesList.get(position).getDescription();
                    selectedActors=seriesList.get(position).getActors();
                    selectedThumb=seriesList.get(position).getThumb();
                    // The series id is passed as the parent to match, because a type "1" series
                    // owns its episodes directly.
                    new EpisodeLoadTask().execute(seriesList.get(position).getId());
                }else {

                    // The seasons list view gets a fresh adapter over the shared seasonList, and
                    // the seriesAdapter field now points at it.
                    seriesAdapter=new SeriesAdapter(getBaseContext(), R.layout.row_series, seasonList);
                    seasonListView.setAdapter(seriesAdapter);
                    movieDescLayout.setVisibility(View.GONE);
                    seasonEpisodesLayout.setVisibility(View.VISIBLE);
                    seasonLayout.setVisibility(View.VISIBLE);
                    movieEpisodesLayout.setVisibility(View.GONE);
                    // The flag "1" tells SeasonLoadTask not to sort, so seasons stay in file
                    // order. Only the flag "2" triggers a sort.
                    new SeasonLoadTask().execute(seriesList.get(position).getId(),"1");
                }


            }
        });
        // Moving the highlight over seasons keeps the seasons panel open, hides the episodes, and
        // shows the season's own rate, name, actors, description and logo.
        seasonListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                movieDescLayout.setVisibility(View.GONE);
                seasonEpisodesLayout.setVisibility(View.VISIBLE);
                seasonLayout.setVisibility(View.VISIBLE);
                movieEpisodesLayout.setVisibility(View.GONE);
                // Remembered so that the D-pad right key can open this season's episodes without a
                // click.
                selectedSeasonIndex=position;
                try {

                    currentRate = Float.parseFloat(seasonList.get(position).getRate());
                    setRating(currentRate);
                }catch (Exception e){
                    currentRate = 0;
                    setRating(currentRate);
                }
                nameText.setText(seasonList.get(position).getName());
                actorsText.setText(seasonList.get(position).getActors());
                descText.setText(seasonList.get(position).getDescription());
                Picasso.with(getBaseContext())
                        .load(seasonList.get(position).getLogo())
                        .placeholder(R.drawable.logo_out)
                        .into(Series_classic_3.this.logoImage, new Callback() {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the episodes of the clicked season. It captures the season's fields for playback
        // and passes the season id as the parent that episode entries must match.
        seasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                movieDescLayout.setVisibility(View.GONE);
                seasonEpisodesLayout.setVisibility(View.VISIBLE);
                seasonLayout.setVisibility(View.VISIBLE);
                movieEpisodesLayout.setVisibility(View.VISIBLE);
                episodeAdapter=new EpisodeAdapter(getBaseContext(), R.layout.row_episode, episodeList);
                episodeListView.setAdapter(episodeAdapter);
                movieDescLayout.setVisibility(View.GONE);
                movieEpisodesLayout.setVisibility(View.VISIBLE);

                selectedId=seasonList.get(position).getId();
                selectedName=seasonList.get(position).getName();
                selectedLogo=seasonList.get(position).getLogo();
                selectedParent=seasonList.get(position).getParent();
                selectedType=seasonList.get(position).getType();
                selectedMain=seasonList.get(position).getMain();
                selectedAffich=seasonList.get(position).getAffich();
                selectedRate=seasonList.get(position).getRate();
                selectedDescription=seasonList.get(position).getDescription();
                selectedActors=seasonList.get(position).getActors();
                selectedThumb=seasonList.get(position).getThumb();
                new EpisodeLoadTask().execute(seasonList.get(position).getId());
            }
        });

        episodeListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The season panel stays as the click left it: hidden for a type "1" series.
                movieDescLayout.setVisibility(View.GONE);
                seasonEpisodesLayout.setVisibility(View.VISIBLE);
                movieEpisodesLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The position indexes episodeList after EpisodeLoadTask has sorted it, which is the order
        // the adapter shows. It is passed to PlayEpisodeTask as a string and parsed back there.
        episodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Toast.makeText(getBaseContext(), getResources().getString(R.string.you_are_watching) + " " + "" + episodeList.get(position).getName(), Toast.LENGTH_SHORT).show();
                new PlayEpisodeTask().execute(String.valueOf(position));

            }
        });



        moviesSearch.setFocusable(false);
        // The soft keyboard shows a Done action instead of a search action for this field.
        moviesSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Whenever the query text gains focus, the keyboard is requested for the view that holds
        // focus inside the search view.
        moviesSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    showKeyboard(v.findFocus());
                }
            }

        });
        moviesSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                new SeriesSearchTask().execute(packId,searchQuery);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // A search runs only for three or more characters: "ab" does nothing, while "abc"
                // searches. Shorter text, including a cleared field, leaves the previous results
                // listed.
                if (newText.length()>2){
                    searchQuery=newText;
                    new SeriesSearchTask().execute(packId,searchQuery);
                }


                return false;
            }

        });
    }
    /**
     * Filled from the clicked series or season, then read by PlayEpisodeTask when an episode is
     * played.
     */
    public String selectedId,selectedParent,selectedMain,selectedAffich,selectedRate;
    public String selectedName,selectedLogo,selectedType,selectedDescription,selectedActors,selectedThumb;


    public int selectedSeriesIndex,selectedSeasonIndex;
    /**
     * Holds the last query of three or more characters. It starts empty, so a submit before any
     * such query searches for "", which every name contains.
     */
    String searchQuery="";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // From a season's episodes (state 3 with the season panel shown), left goes back to
        // seasons. From any other state, a type "1" series' episodes included, it returns to the
        // series panel. The key is consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (navState==3 && seasonLayout.getVisibility() == View.VISIBLE){
                movieDescLayout.setVisibility(View.GONE);
                seasonEpisodesLayout.setVisibility(View.VISIBLE);
                seasonLayout.setVisibility(View.VISIBLE);
                movieEpisodesLayout.setVisibility(View.GONE);
                seasonListView.requestFocus();
                navState = 2;
            }else {

                movieDescLayout.setVisibility(View.VISIBLE);
                seasonEpisodesLayout.setVisibility(View.GONE);
                seasonLayout.setVisibility(View.GONE);
                movieEpisodesLayout.setVisibility(View.GONE);
                seriesListView.requestFocus();
                navState = 1;
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

            // Right loads seasons for the selected series when the season panel is hidden.
            // Otherwise it loads episodes for the selected season.
            // A type "1" series opens its episodes instead, as a click does. With no series or no
            // season listed (a search found nothing, a series has no seasons), it opens nothing.
            if (seasonLayout.getVisibility() == View.GONE) {
                // Guards against a stale index. After a search shrinks the list, a remembered
                // index of 5 with only 2 results returns here without opening anything.
                if (selectedSeriesIndex >= seriesList.size()) {
                    return false;
                }
                if (seriesList.get(selectedSeriesIndex).getType().equals("1")) {
                    // Passing a null view still runs the click listener, so the type "1" route is
                    // the same as a click.
                    seriesListView.performItemClick(null, selectedSeriesIndex, selectedSeriesIndex);
                    return false;
                }
                // This mirrors the click path for non-type "1" series: a new seasons adapter, the
                // seasons layout, and the flag "1" so seasons are not sorted.
                seriesAdapter=new SeriesAdapter(getBaseContext(), R.layout.row_series, seasonList);
                seasonListView.setAdapter(seriesAdapter);
                movieDescLayout.setVisibility(View.GONE);
                seasonEpisodesLayout.setVisibility(View.VISIBLE);
                seasonLayout.setVisibility(View.VISIBLE);
                movieEpisodesLayout.setVisibility(View.GONE);
                new SeasonLoadTask().execute(seriesList.get(selectedSeriesIndex).getId(),"1");
            } else if (selectedSeasonIndex < seasonList.size()) {

                movieDescLayout.setVisibility(View.GONE);
                seasonEpisodesLayout.setVisibility(View.VISIBLE);
                seasonLayout.setVisibility(View.VISIBLE);
                movieEpisodesLayout.setVisibility(View.VISIBLE);
                episodeAdapter=new EpisodeAdapter(getBaseContext(), R.layout.row_episode, episodeList);
                episodeListView.setAdapter(episodeAdapter);
                movieDescLayout.setVisibility(View.GONE);
                movieEpisodesLayout.setVisibility(View.VISIBLE);

                selectedId=seasonList.get(selectedSeasonIndex).getId();
                selectedName=seasonList.get(selectedSeasonIndex).getName();
                selectedLogo=seasonList.get(selectedSeasonIndex).getLogo();
                selectedParent=seasonList.get(selectedSeasonIndex).getParent();
                selectedType=seasonList.get(selectedSeasonIndex).getType();
                selectedMain=seasonList.get(selectedSeasonIndex).getMain();
                selectedAffich=seasonList.get(selectedSeasonIndex).getAffich();
                selectedRate=seasonList.get(selectedSeasonIndex).getRate();
                selectedDescription=seasonList.get(selectedSeasonIndex).getDescription();
                selectedActors=seasonList.get(selectedSeasonIndex).getActors();
                selectedThumb=seasonList.get(selectedSeasonIndex).getThumb();
                new EpisodeLoadTask().execute(seasonList.get(selectedSeasonIndex).getId());

            }

            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

            return false;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK ) {

            // Back steps up one level at a time, episodes then seasons then series; the episodes of
            // a type "1" series, shown with no season panel, step back to the series. It leaves the
            // activity only from the series panel.
            if (movieEpisodesLayout.getVisibility() == View.VISIBLE && seasonLayout.getVisibility() == View.VISIBLE){
                navState = 2;
                movieDescLayout.setVisibility(View.GONE);
                seasonEpisodesLayout.setVisibility(View.VISIBLE);
                seasonLayout.setVisibility(View.VISIBLE);
                movieEpisodesLayout.setVisibility(View.GONE);
                seasonListView.requestFocus();
            }
            else if (seasonLayout.getVisibility() == View.VISIBLE || movieEpisodesLayout.getVisibility() == View.VISIBLE){
                navState = 1;
                movieDescLayout.setVisibility(View.VISIBLE);
                seasonEpisodesLayout.setVisibility(View.GONE);
                seasonLayout.setVisibility(View.GONE);
                movieEpisodesLayout.setVisibility(View.GONE);
                seriesListView.requestFocus();

            }
            else {
                // Reached only from the series panel. The default onBackPressed finishes the
                // activity.
                onBackPressed();
            }

            return false;
        }


        return super.onKeyDown(keyCode, event);
    }




    /**
     * Parses the cached catalogue off the UI thread. The expected shape is
     * {"data":[{"c_ser":[...episodes],"b_ser":[...series and seasons]}]}. Its only output is the
     * shared fields, and the Integer result is always null.
     */
    public class LoadDataTask extends AsyncTask<String, String, Integer> {


        @Override
        protected Integer doInBackground(String... params) {
            try {
                jsonLoader = new JsonParser();
                rootObject = jsonLoader.parse(readJsonFile("getall_ser")).getAsJsonObject();
                dataArray = rootObject.getAsJsonArray("data");
                // Only the first element of "data" is used. An empty array throws
                // IndexOutOfBoundsException, which is a RuntimeException and so ends in the
                // empty-list fallback below.
                dataObject = dataArray.get(0).getAsJsonObject();
                episodeEntries = dataObject.getAsJsonArray("c_ser");
                seriesAndSeasonEntries = dataObject.getAsJsonArray("b_ser");
            } catch (RuntimeException e) {
                Log.v("JsonParseException", e.getLocalizedMessage());
                // A missing file (null text) or a malformed one leaves the lists empty.
                episodeEntries = new JsonArray();
                seriesAndSeasonEntries = new JsonArray();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer value) {
            serieProgress.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
            // Chaining from here guarantees that the arrays are filled before any filter reads
            // them. The flag "2" sorts the series by id, descending.
            new SeriesLoadTask().execute(seriesPackId,"2");
            super.onPostExecute(value);
        }

        @Override
        protected void onPreExecute() {

            serieProgress.setVisibility(View.VISIBLE);
            // The right-hand panel stays hidden behind the spinner until parsing finishes.
            rightLayout.setVisibility(View.GONE);
            super.onPreExecute();
        }

    }

    /**
     * doInBackground only posts the filtering to the UI thread and returns at once. The Runnable
     * is queued on the main thread before the task's result, so seriesList is filled before
     * onPostExecute sorts it and notifies the adapter.
     */
    public class SeriesLoadTask extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(String... params) {

            Series_classic_3.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for( JsonElement e : seriesAndSeasonEntries ) {
                            JsonObject entry = e.getAsJsonObject();

                            // Keeps only the direct children of params[0], the pack id. Seasons,
                            // whose parents are series ids, fall out here.
                            if (entry.get("parent").getAsString().equals(params[0])) {
                                models.SeriesItem seriesItem = new SeriesItem();
                                // If a field is missing, get returns null and the next getAsString
                                // throws. The item keeps the fields set so far, and actors and
                                // description are reset to "". For example, an entry without
                                // "rate" keeps id through affich, with a null rate and empty
                                // texts, and is still added.
                                try {
                                    seriesItem.setId(entry.get("id").getAsString());
                                    seriesItem.setName(entry.get("name").getAsString());
                                    seriesItem.setLogo(lVodUrl + entry.get("logo").getAsString());
                                    seriesItem.setThumb(lVodUrl + entry.get("thumb").getAsString());
                                    seriesItem.setType(entry.get("type").getAsString());
                                    seriesItem.setParent(entry.get("parent").getAsString());
                                    seriesItem.setMain(entry.get("main").getAsString());
                                    seriesItem.setAffich(entry.get("affich").getAsString());
                                    seriesItem.setRate(entry.get("rate").getAsString());
                                    seriesItem.setDescription(entry.get("description").getAsString());
                                    seriesItem.setActors(entry.get("actor").getAsString());
                                } catch (Exception eq) {
                                    seriesItem.setActors("");
                                    seriesItem.setDescription("");
                                }
                                Log.v("c_serie_name", entry.get("name").getAsString());

                                seriesList.add(seriesItem);

                            }
                        }

                    } catch (JsonParseException e) {
                        e.getLocalizedMessage();
                    }
                }
            });

            // Returning params passes the type flag through to onPostExecute as values[1].
            return params;
        }

        @Override
        protected void onPostExecute(String[] values) {
            serieProgress.setVisibility(View.GONE);
            if (values != null) {
                Log.v("type_is", values[1]);
                // Sorts numerically by id, newest first: ids "9", "12" and "3" end up ordered 12,
                // 9, 3. An id that is not an integer would throw NumberFormatException here.
                if (values[1].equals("2")) {
                   Collections.sort(seriesList, new Comparator<SeriesItem>() {

                        @Override
                        public int compare(SeriesItem lhs, SeriesItem rhs) {
                            return Integer.valueOf(rhs.getId()).compareTo(Integer.valueOf(lhs.getId()));
                        }
                    });

                }

                seriesAdapter.notifyDataSetChanged();
                // The detail area shows the first series. On an empty list, each get(0) throws and
                // is caught, giving rate 0 and "Undefined" for the name, actors and description.
                try {
                    currentRate = Float.parseFloat(seriesList.get(0).getRate());
                    setRating(currentRate);
                } catch (Exception e) {
                    currentRate = 0;
                    setRating(currentRate);
                }
                try {
                    nameText.setText(seriesList.get(0).getName());
                } catch (Exception e) {
                    nameText.setText("Undefined");
                }
                try {
                    actorsText.setText(seriesList.get(0).getActors());
                } catch (Exception e) {
                    actorsText.setText("Undefined");
                }
                try {
                    descText.setText(seriesList.get(0).getDescription());
                } catch (Exception e) {
                    descText.setText("Undefined");
                }
                // On an empty list the logo load is skipped, so the image keeps whatever it last
                // showed.
                if (!seriesList.isEmpty()) {
                    Picasso.with(getBaseContext())
                            .load(seriesList.get(0).getLogo())
                            .placeholder(R.drawable.logo_out)
                            .into(Series_classic_3.this.logoImage, new Callback() {
                                @Override
                                public void onError() {

                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                }


            }
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPreExecute() {
            serieProgress.setVisibility(View.VISIBLE);

            // Clears on the UI thread before doInBackground runs, so the adapter never shows the
            // previous pack's rows beside the new ones.
            seriesList.clear();
        }

    }
    /**
     * Works like SeriesLoadTask but fills seasonList, whose rows are entries whose parent is the
     * chosen series id. Both callers pass "1", so the sort branch in onPostExecute is skipped.
     */
    public class SeasonLoadTask extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(String... params) {

            Series_classic_3.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // cleared here as well: when two loads start before either fills, the later
                    // one's rows replace the earlier one's
                    seasonList.clear();
                    try {
                        for( JsonElement e : seriesAndSeasonEntries ) {
                            JsonObject entry = e.getAsJsonObject();

                            if (entry.get("parent").getAsString().equals(params[0])) {
                                models.SeriesItem seriesItem = new SeriesItem();
                                try {
                                    seriesItem.setId(entry.get("id").getAsString());
                                    seriesItem.setName(entry.get("name").getAsString());
                                    seriesItem.setLogo(lVodUrl + entry.get("logo").getAsString());
                                    seriesItem.setThumb(lVodUrl + entry.get("thumb").getAsString());
                                    seriesItem.setType(entry.get("type").getAsString());
                                    seriesItem.setParent(entry.get("parent").getAsString());
                                    seriesItem.setMain(entry.get("main").getAsString());
                                    seriesItem.setAffich(entry.get("affich").getAsString());
                                    seriesItem.setRate(entry.get("rate").getAsString());
                                    seriesItem.setDescription(entry.get("description").getAsString());
                                    seriesItem.setActors(entry.get("actor").getAsString());
                                } catch (Exception eq) {
                                    seriesItem.setActors("");
                                    seriesItem.setDescription("");
                                }
                                Log.v("c_serie_name", entry.get("name").getAsString());

                                seasonList.add(seriesItem);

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
        protected void onPostExecute(String[] values) {
            seasonProgress.setVisibility(View.GONE);

            // values is never null here, because doInBackground always returns params. Both
            // callers supply two arguments, so values[1] exists.
            Log.v("type_is", values[1]);
            if (values[1].equals("2")) {
                Collections.sort(seasonList, new Comparator<SeriesItem>() {

                    @Override
                    public int compare(SeriesItem lhs, SeriesItem rhs) {
                        return Integer.valueOf(rhs.getId()).compareTo(Integer.valueOf(lhs.getId()));
                    }
                });

            }
            // Notifies through the seriesAdapter field, which the caller has just pointed at the
            // seasons list view's adapter.
            seriesAdapter.notifyDataSetChanged();
            try {
                currentRate = Float.parseFloat(seasonList.get(0).getRate());
                setRating(currentRate);
            } catch (Exception e) {
                currentRate = 0;
                setRating(currentRate);
            }
            try {
                nameText.setText(seasonList.get(0).getName());
            } catch (Exception e) {
                nameText.setText("Undefined");
            }
            try {
                actorsText.setText(seasonList.get(0).getActors());
            } catch (Exception e) {
                actorsText.setText("Undefined");
            }
            try {
                descText.setText(seasonList.get(0).getDescription());
            } catch (Exception e) {
                descText.setText("Undefined");
            }
            if (!seasonList.isEmpty()) {
                Picasso.with(getBaseContext())
                        .load(seasonList.get(0).getLogo())
                        .placeholder(R.drawable.logo_out)
                        .into(Series_classic_3.this.logoImage, new Callback() {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
            // Moving focus to the seasons lets the D-pad act on them right away. Selecting the
            // first row fires the season selection listener.
            seasonListView.requestFocus();


        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPreExecute() {
            // Set before loading, so navState reads 2 even while the seasons are still being
            // filled.
            navState = 2;
            seasonProgress.setVisibility(View.VISIBLE);

            seasonList.clear();
        }

    }
    /**
     * Filters the pack's direct children by a case-insensitive substring of the name: params are
     * the pack id and the query. The query "night" matches the name "Night Shift". Unlike
     * SeriesLoadTask, it has no inner try and no sort, so matches keep file order.
     */
    public class SeriesSearchTask extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(String... params) {

            Series_classic_3.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // cleared here as well: when two searches start before either fills, the later
                    // one's results replace the earlier one's
                    seriesList.clear();
                    try {
                        for( JsonElement e : seriesAndSeasonEntries ) {
                            JsonObject entry = e.getAsJsonObject();

                            if (entry.get("parent").getAsString().equals(params[0])) {
                                if (entry.get("name").getAsString().toLowerCase().contains(params[1].toLowerCase())) {
                                    models.SeriesItem seriesItem = new SeriesItem();
                                    seriesItem.setId(entry.get("id").getAsString());
                                    seriesItem.setName(entry.get("name").getAsString());
                                    seriesItem.setLogo(lVodUrl + entry.get("logo").getAsString());
                                    seriesItem.setThumb(lVodUrl + entry.get("thumb").getAsString());
                                    seriesItem.setType(entry.get("type").getAsString());
                                    seriesItem.setParent(entry.get("parent").getAsString());
                                    seriesItem.setMain(entry.get("main").getAsString());
                                    seriesItem.setAffich(entry.get("affich").getAsString());
                                    seriesItem.setRate(entry.get("rate").getAsString());
                                    seriesItem.setDescription(entry.get("description").getAsString());
                                    seriesItem.setActors(entry.get("actor").getAsString());
                                    Log.v("b_ser_name", entry.get("name").getAsString());

                                    seriesList.add(seriesItem);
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
        protected void onPostExecute(String[] values) {
            // The series adapter is reached through seriesListView, because by now the
            // seriesAdapter field may refer to the seasons adapter.
            serieProgress.setVisibility(View.GONE);

            ((SeriesAdapter) seriesListView.getAdapter()).notifyDataSetChanged();




        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPreExecute() {
            serieProgress.setVisibility(View.VISIBLE);

            seriesList.clear();
        }

    }
    /**
     * Fills the episode panel for one parent id, which is a season id or a type "1" series id.
     * Each episode is marked with watched state from the database, then the list is sorted by id.
     */
    public class EpisodeLoadTask extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(String... params) {

            // Fills episodeList on the UI thread, ahead of onPostExecute. It scans episodeEntries
            // ("c_ser"), while series and seasons both come from seriesAndSeasonEntries ("b_ser").
            Series_classic_3.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // cleared here as well: when two loads start before either fills, the later
                    // one's rows replace the earlier one's
                    episodeList.clear();
                    try {
                        for( JsonElement e : episodeEntries ) {
                            JsonObject entry = e.getAsJsonObject();

                            if (entry.get("parent").getAsString().equals(params[0])) {
                                models.EpisodeItem episodeItem = new EpisodeItem();
                                episodeItem.setId(entry.get("id").getAsString());
                                episodeItem.setName(entry.get("name").getAsString());
                                episodeItem.setParent(entry.get("parent").getAsString());
                                episodeItem.setCh(sVodUrl+entry.get("ch").getAsString());
                                episodeItem.setGenre(entry.get("genre").getAsString());
                                episodeItem.setDesc(entry.get("desc").getAsString());
                                episodeItem.setActors(entry.get("actors").getAsString());
                                episodeItem.setDate(entry.get("date").getAsString());
                                episodeItem.setDatea(entry.get("datea").getAsString());
                                episodeItem.setLogo(lVodUrl+entry.get("logo").getAsString());
                                episodeItem.setThumb(lVodUrl+entry.get("thumb").getAsString());
                                // Episodes with saved rows get the watched icon and a percentage.
                                // For example, 1500 watched of 6000 gives 1500*100/6000 = 25. If
                                // there are several rows, the last one read wins. Episodes without
                                // rows get the empty icon and 0.
                                if (dbHelper.countProgress(entry.get("id").getAsString()) != 0){
                                    // columns 2 and 3 hold the watched position and the total length
                                    Cursor cursor = dbHelper.getProgress(entry.get("id").getAsString());
                                    while (cursor.moveToNext()) {
                                        int percent =(Math.round(Integer.parseInt(cursor.getString(2))*100/Integer.parseInt(cursor.getString(3))));
                                        episodeItem.setWatchedIcon(R.drawable.watched_classic);
                                        episodeItem.setProgress(percent);
                                    }
                                    cursor.close();
                                }else {
                                    episodeItem.setWatchedIcon(R.drawable.watched_empty);
                                    episodeItem.setProgress(0);
                                }
                                episodeList.add(episodeItem);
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
        protected void onPostExecute(String[] values) {
            episodesProgress.setVisibility(View.GONE);
            // Sorts numerically by id, ascending, so "10" and "2" end up ordered 2, 10. Play
            // positions index this sorted order.
            Collections.sort(episodeList, new Comparator<EpisodeItem>()
            {

                @Override
                public int compare(EpisodeItem lhs, EpisodeItem rhs) {
                    return Integer.valueOf(lhs.getId()).compareTo(Integer.valueOf(rhs.getId()));
                }
            });
            if (values != null) {
                episodeAdapter.notifyDataSetChanged();
            }
            // Focus moves to the episodes so that the D-pad and the back key act on them.
            episodeListView.requestFocus();


        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPreExecute() {
            // Set here, so navState reads 3 whenever an episode load has started. The left key
            // uses this together with the seasons layout's visibility.
            navState = 3;
            episodesProgress.setVisibility(View.VISIBLE);

            // Clears through the adapter that the caller created just before starting the task, so
            // the previous parent's episodes vanish while the new ones load.
            episodeAdapter.clear();
        }

    }
    /**
     * Starts the player for one episode. params[0] is the episode's position in episodeList as a
     * decimal string. The GLOBAL_PACK_* extras carry the series or season captured at the last
     * series or season click.
     */
    public class PlayEpisodeTask extends AsyncTask<String, String, Integer> {



        @Override
        protected Integer doInBackground(String... params) {


            Intent i = new Intent(getBaseContext(), VOD_player_serie_2.class);
            i.putExtra("GLOBAL_PACK_ID", selectedId);
            i.putExtra("GLOBAL_PACK_NAME", selectedName);
            i.putExtra("GLOBAL_PACK_LOGO", selectedLogo);
            i.putExtra("GLOBAL_PACK_PARENT", selectedParent);
            i.putExtra("GLOBAL_PACK_TYPE", selectedType);
            i.putExtra("GLOBAL_PACK_MAIN", selectedMain);
            i.putExtra("GLOBAL_PACK_AFFICH", selectedAffich);
            i.putExtra("GLOBAL_PACK_RATE", selectedRate);
            i.putExtra("GLOBAL_PACK_DESCRIPTION", selectedDescription);
            i.putExtra("GLOBAL_PACK_ACTORS", selectedActors);
            i.putExtra("GLOBAL_PACK_THUMB", selectedThumb);
            // Each extra parses the position again. For example, "3" selects the fourth episode in
            // sorted order.
            i.putExtra("ID" ,episodeList.get(Integer.parseInt(params[0])).getId());
            i.putExtra("NAME", episodeList.get(Integer.parseInt(params[0])).getName());


            i.putExtra("PARENT", episodeList.get(Integer.parseInt(params[0])).getParent());
            // the stream address carries "xxxx" where the activation code goes
            i.putExtra("CH", episodeList.get(Integer.parseInt(params[0])).getCh().
                    replace("xxxx", activeCode));
            i.putExtra("GENRE", episodeList.get(Integer.parseInt(params[0])).getGenre());
            i.putExtra("DESC", episodeList.get(Integer.parseInt(params[0])).getDesc());
            i.putExtra("ACTORS", episodeList.get(Integer.parseInt(params[0])).getActors());
            i.putExtra("DATE", episodeList.get(Integer.parseInt(params[0])).getDate());
            i.putExtra("DATEA", episodeList.get(Integer.parseInt(params[0])).getDatea());
            i.putExtra("LOGO", episodeList.get(Integer.parseInt(params[0])).getLogo());
            i.putExtra("THUMB", episodeList.get(Integer.parseInt(params[0])).getThumb());
            i.putExtra("TRAILER", "TRAILER");
            i.putExtra("RATE", "RATE");
            i.putExtra("LANG", "LANG");
            // The position is echoed back as a string, so the player receives the same index into
            // the sorted episode list.
            i.putExtra("SELECTED_ID", "" + Integer.parseInt(params[0]));
            // The two address prefixes and the activation code are passed on, along with the
            // episode addresses that already contain them.
            i.putExtra("S_VOD", sVodUrl);
            i.putExtra("L_VOD", lVodUrl);
            i.putExtra("ACTIVECODE",activeCode);
            // The activity is started from doInBackground. onPreExecute and onPostExecute only
            // call their super implementations.
            startActivity(i);





            return null;
        }

        @Override
        protected void onPostExecute(Integer value) {

            super.onPostExecute(value);
        }

        @Override
        protected void onPreExecute() {


            super.onPreExecute();
        }

    }

}
