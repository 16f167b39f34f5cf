/*
 * Shows one pack of a movie catalogue: a genre list, a movie grid, a search box and a detail panel
 * with rating stars, language and subtitle flags, watch progress and play and trailer buttons.
 * Startup chains three tasks: LoadMovieData parses the cached getall_mov.json into shared movie
 * and category arrays, LoadGenres builds the genre list and the grid adapter, and
 * LoadCategoryMovies fills the grid. Genre clicks and search text start one of six movie loaders,
 * each of which clears the shared movies list, refills it on the main thread and then refreshes
 * the grid. A grid click copies the movie into selectedMovie and opens the detail panel, whose
 * buttons start other activities with that movie's fields. The pack id, URL prefixes and active
 * code come from intent extras and are kept in static fields that the loaders and buttons read.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import adapters.GenreAdapter;
import adapters.MovieAdapter;

import database.DatabaseHelper;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import models.Genre;
import models.Movie;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds all screen state in fields shared by the click listeners and the inner AsyncTask classes.
 * The JSON arrays, the genres and movies lists and the adapters are written by the tasks and read
 * by the listeners, so the tasks must run in the startup order set in onCreate before any click
 * can find data.
 */
public class Movies_classic extends Activity {

    /**
     * Substituted for every "xxxx" in a movie's channel URL when play or trailer is pressed. It is
     * static, so a second instance of this activity overwrites the value seen by the first.
     */
    public static String activeCode;
    /**
     * Filled from intent extras in onCreate. packId is compared as text with each movie's "parent"
     * field and parsed as an int for the watched query; smallVodUrl is prepended to "ch",
     * largeVodUrl to "logo" and "thumb", and trailerUrl to "trailer" when a movie is built from
     * JSON. packName is shown as the bouquet and passed on as LANG.
     */
    static String packId, smallVodUrl, largeVodUrl, trailerUrl, packName;
    /**
     * selectedGenre is the name of the last clicked genre entry and stays "" until the first
     * click; the search listener uses it to pick the search scope. searchQuery is only set from
     * text longer than two characters.
     */
    String selectedGenre = "", searchQuery;
    /**
     * Cursor of the last watched-movies query, opened and closed inside LoadWatchedMovies.
     */
    Cursor cursor;
    /**
     * Row count of the last watched-movies query, set by LoadWatchedMovies.
     */
    int movieCount;
    /**
     * Rating of the movie last opened in the detail panel, 0 when its text does not parse as a
     * float.
     */
    float rating;

    LinearLayout allMoviesLayout, singleMovieLayout;
    ListView genreList;
    GenreAdapter genreAdapter;
    MovieAdapter movieAdapter;
    GridView movieGrid;
    SearchView searchView;
    /**
     * JSON state written by LoadMovieData. movieArray and categoryArray are the ones the loaders
     * iterate; when parsing fails both are replaced by empty arrays, so the loaders find nothing
     * instead of throwing on a null array.
     */
    JsonParser jsonParser;
    JsonObject rootObject, dataObject;
    JsonArray dataArray, movieArray, categoryArray;

    /**
     * The adapters are built over these same list instances, so the loaders clear and refill them
     * in place and call notifyDataSetChanged; swapping in a new list would leave an adapter
     * showing the old one.
     */
    ArrayList<Genre> genres;
    ArrayList<Movie> movies;
    /**
     * Copy of the movie opened from the grid; the play and trailer listeners read its fields. It
     * is null until a grid item has been clicked.
     */
    Movie selectedMovie;

    DatabaseHelper database;

    Button playButton, trailerButton;
    ProgressBar processProgress;
    RelativeLayout genreProgress, movieProgress;
    ImageView logoImage;
    ImageView naLangIcon, chinaLangIcon, franceLangIcon, germanyLangIcon, greeceLangIcon, indiaLangIcon, iranLangIcon, italyLangIcon, russiaLangIcon, saudiArabiaLangIcon,
            southAfricaLangIcon, southKoreaLangIcon, spainLangIcon, swedenLangIcon, turkeyLangIcon, ukLangIcon;
    ImageView naSubIcon, chinaSubIcon, franceSubIcon, germanySubIcon, greeceSubIcon, indiaSubIcon, iranSubIcon, italySubIcon, russiaSubIcon, saudiArabiaSubIcon,
            southAfricaSubIcon, southKoreaSubIcon, spainSubIcon, swedenSubIcon, turkeySubIcon, ukSubIcon;
    TextView movieName, movieRate, movieYear, percentageText;
    TextView movieActors, movieGenre, movieBouquet, movieDate, movieDesc;
    ImageView ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5;

    /**
     * Sets up a full-screen, keep-screen-on window, reads the pack data from the intent, binds
     * every view and wires the listeners. The data load runs asynchronously, so when onCreate
     * returns the lists are still empty and the movie adapter does not exist yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.movies_classic);

        // One helper is kept for the activity's life; it supplies watch progress on grid clicks
        // and the rows for the watched list.
        database = new DatabaseHelper(this);

        Intent i = getIntent();
        // getExtras() is called without a check, so the activity must be started with an extras
        // bundle; ACTIVECODE, PACK_ID, S_VOD, L_VOD, S_TRAILER and PACK_NAME are the values read
        // later.
        activeCode = i.getExtras().getString("ACTIVECODE");
        String uid = i.getExtras().getString("UID");
        String serial = i.getExtras().getString("SERIAL");
        String model = i.getExtras().getString("MODEL");

        packId = i.getExtras().getString("PACK_ID");
        String msg = i.getExtras().getString("MSG");
        smallVodUrl = i.getExtras().getString("S_VOD");
        largeVodUrl = i.getExtras().getString("L_VOD");
        trailerUrl = i.getExtras().getString("S_TRAILER");
        packName = i.getExtras().getString("PACK_NAME");


        LinearLayout left = (LinearLayout) findViewById(R.id.left);
        LinearLayout right = (LinearLayout) findViewById(R.id.right);

        // Views are looked up once here and kept in fields; the ids must exist in movies_classic
        // or the later calls on them fail.
        genreList = (ListView) findViewById(R.id.listview_genre);
        movieGrid = (GridView) findViewById(R.id.gridview_movies);
        searchView = (SearchView) findViewById(R.id.movies_search);

        playButton = (Button) findViewById(R.id.play_button);
        trailerButton = (Button) findViewById(R.id.trailer_button);

        processProgress = (ProgressBar) findViewById(R.id.progressBar_process);

        movieName = (TextView) findViewById(R.id.movie_name);
        movieRate = (TextView) findViewById(R.id.movie_rate_number);
        movieYear = (TextView) findViewById(R.id.movie_year);
        percentageText = (TextView) findViewById(R.id.percentage_process);

        movieActors = (TextView) findViewById(R.id.movie_actors);
        movieGenre = (TextView) findViewById(R.id.movie_genre);
        movieBouquet = (TextView) findViewById(R.id.movie_bouq);
        movieDate = (TextView) findViewById(R.id.movie_date_a);
        movieDesc = (TextView) findViewById(R.id.movie_desc);

        logoImage = (ImageView) findViewById(R.id.logo);

        // The five star views are always set together by showRating, from left to right.
        ratingStar1 = (ImageView) findViewById(R.id.movie_rating_star_01);
        ratingStar2 = (ImageView) findViewById(R.id.movie_rating_star_02);
        ratingStar3 = (ImageView) findViewById(R.id.movie_rating_star_03);
        ratingStar4 = (ImageView) findViewById(R.id.movie_rating_star_04);
        ratingStar5 = (ImageView) findViewById(R.id.movie_rating_star_05);

        // Sixteen language flags; showLanguageIcons hides all of them first and then shows the
        // ones whose language name appears in the movie's language text.
        naLangIcon = (ImageView) findViewById(R.id.icon_na_multi_lang);
        chinaLangIcon = (ImageView) findViewById(R.id.icon_china_multi_lang);
        franceLangIcon = (ImageView) findViewById(R.id.icon_france_multi_lang);
        germanyLangIcon = (ImageView) findViewById(R.id.icon_germany_multi_lang);
        greeceLangIcon = (ImageView) findViewById(R.id.icon_greece_multi_lang);
        indiaLangIcon = (ImageView) findViewById(R.id.icon_india_multi_lang);
        iranLangIcon = (ImageView) findViewById(R.id.icon_iran_multi_lang);
        italyLangIcon = (ImageView) findViewById(R.id.icon_italy_multi_lang);
        russiaLangIcon = (ImageView) findViewById(R.id.icon_russia_multi_lang);
        saudiArabiaLangIcon = (ImageView) findViewById(R.id.icon_saudi_arabia_multi_lang);
        southAfricaLangIcon = (ImageView) findViewById(R.id.icon_south_africa_multi_lang);
        southKoreaLangIcon = (ImageView) findViewById(R.id.icon_south_korea_multi_lang);
        spainLangIcon = (ImageView) findViewById(R.id.icon_spain_multi_lang);
        swedenLangIcon = (ImageView) findViewById(R.id.icon_sweden_multi_lang);
        turkeyLangIcon = (ImageView) findViewById(R.id.icon_turkey_multi_lang);
        ukLangIcon = (ImageView) findViewById(R.id.icon_united_kingdom_multi_lang);

        // Sixteen subtitle flags, driven by showSubtitleIcons in the same way as the language
        // flags.
        naSubIcon = (ImageView) findViewById(R.id.icon_na_multi_sub);
        chinaSubIcon = (ImageView) findViewById(R.id.icon_china_multi_sub);
        franceSubIcon = (ImageView) findViewById(R.id.icon_france_multi_sub);
        germanySubIcon = (ImageView) findViewById(R.id.icon_germany_multi_sub);
        greeceSubIcon = (ImageView) findViewById(R.id.icon_greece_multi_sub);
        indiaSubIcon = (ImageView) findViewById(R.id.icon_india_multi_sub);
        iranSubIcon = (ImageView) findViewById(R.id.icon_iran_multi_sub);
        italySubIcon = (ImageView) findViewById(R.id.icon_italy_multi_sub);
        russiaSubIcon = (ImageView) findViewById(R.id.icon_russia_multi_sub);
        saudiArabiaSubIcon = (ImageView) findViewById(R.id.icon_saudi_arabia_multi_sub);
        southAfricaSubIcon = (ImageView) findViewById(R.id.icon_south_africa_multi_sub);
        southKoreaSubIcon = (ImageView) findViewById(R.id.icon_south_korea_multi_sub);
        spainSubIcon = (ImageView) findViewById(R.id.icon_spain_multi_sub);
        swedenSubIcon = (ImageView) findViewById(R.id.icon_sweden_multi_sub);
        turkeySubIcon = (ImageView) findViewById(R.id.icon_turkey_multi_sub);
        ukSubIcon = (ImageView) findViewById(R.id.icon_united_kingdom_multi_sub);

        // The two panels are swapped by the grid click and the back key; only one of them is
        // visible at a time.
        allMoviesLayout = (LinearLayout) findViewById(R.id.all_movies);
        singleMovieLayout = (LinearLayout) findViewById(R.id.single_movie);

        // Overlays shown while a task runs: genreProgress for the genre list, movieProgress for
        // the grid.
        genreProgress = (RelativeLayout) findViewById(R.id.progressbar_genre);
        movieProgress = (RelativeLayout) findViewById(R.id.progressbar_movies);

        // The lists must exist before the adapters are built on them. Only the genre adapter is
        // created here; the movie adapter is created in LoadGenres.onPostExecute, once the genres
        // are in place.
        genres = new ArrayList<>();
        movies = new ArrayList<>();

        genreAdapter = new GenreAdapter(this, R.layout.row_genre, genres);
        genreList.setAdapter(genreAdapter);

        // Starts the chain LoadMovieData, then LoadGenres, then LoadCategoryMovies; each step is
        // started from the previous one's onPostExecute.
        new LoadMovieData().execute();

        // Dispatches on the genre's id as assigned by LoadGenres: "0" lists the whole pack, "1"
        // the movies added in the last 30 days, "2" the watched list from the database, and any
        // other id filters the pack by the entry's name.
        genreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the loader starts, so the search listener scopes by this entry from
                // now on, including the three fixed entries, which it treats as whole-pack
                // searches.
                selectedGenre = genres.get(position).getName();
                if (genres.get(position).getId().equals("0")) {
                    new LoadCategoryMovies().execute(packId);
                } else if (genres.get(position).getId().equals("1")) {
                    new LoadRecentMovies().execute(packId);
                } else if (genres.get(position).getId().equals("2")) {
                    new LoadWatchedMovies().execute();
                } else {
                    new LoadMoviesByGenre().execute(packId, genres.get(position).getName());
                }
            }
        });

        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies every field of the clicked movie into a new Movie. The loaders clear and
                // refill movies in place, so the copy keeps the play and trailer buttons on this
                // movie even after a later genre click or search has replaced the grid contents.
                selectedMovie = new Movie(movies.get(position).getId(), movies.get(position).getName(), movies.get(position).getParentId(), movies.get(position).getChannelUrl(),
                        movies.get(position).getGenre(), movies.get(position).getDescription(), movies.get(position).getActors(), movies.get(position).getDate(), movies.get(position).getDateAdded(),
                        movies.get(position).getLogoUrl(), movies.get(position).getThumbUrl(), movies.get(position).getTrailerUrl(), movies.get(position).getRating(),
                        movies.get(position).getLanguage(), movies.get(position).getSubtitles(), movies.get(position).getIcon());

                // Swaps to the detail panel and moves focus to the play button; onKeyDown reverses
                // this swap on back.
                allMoviesLayout.setVisibility(View.GONE);
                singleMovieLayout.setVisibility(View.VISIBLE);
                playButton.requestFocus();

                // No stored progress for this movie id resets the bar and clears the percentage
                // text, so the previous movie's value is not left on screen.
                if (database.countProgress(movies.get(position).getId()) == 0) {
                    processProgress.setProgress(0);
                    percentageText.setText("");
                } else {
                    // This local cursor hides the cursor field; it belongs to this click only and
                    // is closed after the loop.
                    Cursor cursor = database.getProgress(movies.get(position).getId());
                    while (cursor.moveToNext()) {
                        // Column 2 over column 3 as a whole-number percent, worked out in int
                        // arithmetic before Math.round: 450 of 900 gives 45000 / 900 = 50, and
                        // 1234 of 5000 gives 24 with the fraction dropped. Both columns must hold
                        // integer text and column 3 must not be zero. If several rows come back,
                        // the last one sets the bar.
                        int percent = Math.round(Integer.parseInt(cursor.getString(2)) * 100 / Integer.parseInt(cursor.getString(3)));
                        processProgress.setProgress(percent);
                        percentageText.setText(percent + " %");
                    }
                    cursor.close();
                }

                // Any rating text that is not a float, including the "" written for a missing
                // rate, is caught here and shown as 0, which showRating turns into the no-rating
                // text and five empty stars.
                try {
                    rating = Float.parseFloat(movies.get(position).getRating());
                    showRating(rating);
                } catch (Exception e) {
                    rating = 0;
                    showRating(rating);
                }

                // Selecting the title view lets it scroll when the layout gives it marquee
                // ellipsizing, so a long name can be read in full.
                movieName.setSelected(true);
                movieName.setText(movies.get(position).getName());
                movieActors.setText(movies.get(position).getActors());
                movieDesc.setText(movies.get(position).getDescription());
                movieGenre.setText(movies.get(position).getGenre());
                movieYear.setText(movies.get(position).getDate());
                // Shows the first ten characters, the yyyy-MM-dd part. A dateAdded shorter than
                // ten characters, including the "" written for a missing field, is shown whole.
                movieDate.setText(movies.get(position).getDateAdded().substring(0, Math.min(10, movies.get(position).getDateAdded().length())));
                // The bouquet line shows the pack name, not a per-movie value.
                movieBouquet.setText(packName);

                // Loads the movie's logo into the detail image, showing logo_out until the image
                // arrives; both callbacks are empty, so success and failure need no further
                // handling here.
                Picasso.with(getBaseContext()).load(movies.get(position).getLogoUrl()).placeholder(R.drawable.logo_out).into(logoImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });

                // Movies built from JSON carry "" for a missing field, never null; a null here can
                // only come from a database row in the watched list, and then the flags from the
                // previous movie are left as they were.
                if (movies.get(position).getLanguage() != null) {
                    showLanguageIcons(movies.get(position).getLanguage());
                }
                if (movies.get(position).getSubtitles() != null) {
                    showSubtitleIcons(movies.get(position).getSubtitles());
                }
            }
        });

        // The keyboard's action key shows Done rather than a search action.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The search view itself does not take focus; focus on its text field is handled by the
        // listener below.
        searchView.setFocusable(false);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // findFocus returns the view inside v that holds focus, so the keyboard is
                    // opened for the text field actually being edited.
                    showKeyboard(v.findFocus());
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only records the query; the list is driven by onQueryTextChange.
                // Returning false lets SearchView carry out its own default submit handling.
                Log.v("searching_submit", query);
                if (query.length() > 2) {
                    searchQuery = query;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searches start only from three characters: "ab" leaves the grid untouched, "abc"
                // runs a search. Each further keystroke starts another task, and each task clears
                // the movies list before refilling it.
                if (newText.length() > 2) {
                    searchQuery = newText;
                    String searchScope;
                    // "All Movies" must match the name LoadGenres gives to id "0". selectedGenre
                    // stays "" until a genre is clicked, and that case also searches the whole
                    // pack.
                    // "Recently added" and "Still for watching" are no genres: they search it too.
                    if (selectedGenre.equals("") || selectedGenre.equals("All Movies") || selectedGenre.equals("Recently added") || selectedGenre.equals("Still for watching")) {
                        searchScope = "all";
                        // Passes [packId, query]; the task matches the query against movie names
                        // within the pack only.
                        new SearchMoviesByName().execute(packId, searchQuery);
                    } else {
                        searchScope = "not all";
                        // Passes [packId, genre name, query]; the task keeps movies of the pack
                        // whose genre contains the name and whose name contains the query.
                        new SearchMoviesByGenreAndName().execute(packId, selectedGenre, searchQuery);
                    }
                    // Logs which of the two scopes was chosen.
                    Log.v("genre_selected", searchScope);
                }
                return false;
            }
        });

        // Starts the player for selectedMovie; it relies on a grid item having been clicked first,
        // since the detail panel holding this button is only shown after that.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), VOD_player_2.class);
                intent.putExtra("ID", selectedMovie.getId());
                intent.putExtra("NAME", selectedMovie.getName());
                intent.putExtra("PARENT", selectedMovie.getParentId());
                // Every "xxxx" in the stored channel URL is swapped for the active code at click
                // time, so the stored URL keeps the marker and a changed code applies on the next
                // click.
                intent.putExtra("CH", selectedMovie.getChannelUrl().replace("xxxx", activeCode));
                intent.putExtra("GENRE", selectedMovie.getGenre());
                intent.putExtra("DESC", selectedMovie.getDescription());
                intent.putExtra("ACTORS", selectedMovie.getActors());
                intent.putExtra("DATE", selectedMovie.getDate());
                intent.putExtra("DATEA", selectedMovie.getDateAdded());
                intent.putExtra("LOGO", selectedMovie.getLogoUrl());
                intent.putExtra("THUMB", selectedMovie.getThumbUrl());
                intent.putExtra("TRAILER", selectedMovie.getTrailerUrl());
                intent.putExtra("RATE", selectedMovie.getRating());
                // LANG carries the pack name; the movie's own language and subtitle texts go in
                // MULTI_LANG and MULTI_SUB.
                intent.putExtra("LANG", packName);
                intent.putExtra("MULTI_LANG", selectedMovie.getLanguage());
                intent.putExtra("MULTI_SUB", selectedMovie.getSubtitles());
                startActivity(intent);
                // The toast is shown after startActivity, with the you_are_watching text followed
                // by the movie name.
                Toast.makeText(getBaseContext(), getResources().getString(R.string.you_are_watching) + " " + selectedMovie.getName(), Toast.LENGTH_SHORT).show();
            }
        });

        // Starts the trailer screen with the same set of extras as the play button, including the
        // code-substituted channel URL; only the target activity differs.
        trailerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), VOD_Trailer.class);
                intent.putExtra("ID", selectedMovie.getId());
                intent.putExtra("NAME", selectedMovie.getName());
                intent.putExtra("PARENT", selectedMovie.getParentId());
                intent.putExtra("CH", selectedMovie.getChannelUrl().replace("xxxx", activeCode));
                intent.putExtra("GENRE", selectedMovie.getGenre());
                intent.putExtra("DESC", selectedMovie.getDescription());
                intent.putExtra("ACTORS", selectedMovie.getActors());
                intent.putExtra("DATE", selectedMovie.getDate());
                intent.putExtra("DATEA", selectedMovie.getDateAdded());
                intent.putExtra("LOGO", selectedMovie.getLogoUrl());
                intent.putExtra("THUMB", selectedMovie.getThumbUrl());
                intent.putExtra("TRAILER", selectedMovie.getTrailerUrl());
                intent.putExtra("RATE", selectedMovie.getRating());
                intent.putExtra("LANG", packName);
                intent.putExtra("MULTI_LANG", selectedMovie.getLanguage());
                intent.putExtra("MULTI_SUB", selectedMovie.getSubtitles());
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a 0-to-10 rating as text and as five stars in half-star steps. The band is the whole
     * part of the rating: band n gives n / 2 full stars, plus one half star when n is odd. For 7.4
     * the band is 7, so three full stars, one half and one empty. Values of 10 or more fill all
     * five stars.
     */
    private void showRating(float movieRating) {

        // A non-zero rating prints as float text, so 7 shows as "7.0/10" and 7.4 as "7.4/10";
        // exactly 0 shows the no-rating string instead.
        if (movieRating != 0) {
            movieRate.setText(movieRating + "/10");
        } else {
            movieRate.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));
        }

        // Each band is half-open, [n, n+1), so a value such as 2.99 stays in band 2 with one full
        // star.
        if (movieRating >= 0 && movieRating < 1) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (movieRating >= 1 && movieRating < 2) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (movieRating >= 2 && movieRating < 3) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (movieRating >= 3 && movieRating < 4) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (movieRating >= 4 && movieRating < 5) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (movieRating >= 5 && movieRating < 6) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (movieRating >= 6 && movieRating < 7) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (movieRating >= 7 && movieRating < 8) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (movieRating >= 8 && movieRating < 9) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (movieRating >= 9 && movieRating < 10) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
        } else if (movieRating >= 10) {
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
        } else {
            // Reached by negative ratings and by NaN, since every comparison with NaN is false;
            // both show five empty stars.
            ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        }
    }

    /**
     * Turns the movie's language text into flags. All sixteen flags are hidden first so none carry
     * over from the previous movie, then each flag is shown when its French language name appears
     * anywhere in the text. Several can show at once: "Français, Anglais" shows the France and UK
     * flags. Matching is case-sensitive substring matching, so the text has to use these exact
     * spellings.
     */
    private void showLanguageIcons(String langs) {

        naLangIcon.setVisibility(View.GONE);
        franceLangIcon.setVisibility(View.GONE);
        ukLangIcon.setVisibility(View.GONE);
        saudiArabiaLangIcon.setVisibility(View.GONE);
        spainLangIcon.setVisibility(View.GONE);
        germanyLangIcon.setVisibility(View.GONE);
        italyLangIcon.setVisibility(View.GONE);
        turkeyLangIcon.setVisibility(View.GONE);
        russiaLangIcon.setVisibility(View.GONE);
        swedenLangIcon.setVisibility(View.GONE);
        chinaLangIcon.setVisibility(View.GONE);
        southKoreaLangIcon.setVisibility(View.GONE);
        indiaLangIcon.setVisibility(View.GONE);
        iranLangIcon.setVisibility(View.GONE);
        greeceLangIcon.setVisibility(View.GONE);
        southAfricaLangIcon.setVisibility(View.GONE);

        // Each check is independent; the order of the checks does not matter, and the order of
        // names in the text does not either.
        if (langs.contains("Français")) {
            franceLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Anglais")) {
            ukLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Arabe")) {
            saudiArabiaLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Espagnol")) {
            spainLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Allemand")) {
            germanyLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Italien")) {
            italyLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Turc")) {
            turkeyLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Russe")) {
            russiaLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Suédois")) {
            swedenLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Chinois")) {
            chinaLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Coréen")) {
            southKoreaLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Hindi")) {
            indiaLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Persan")) {
            iranLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Grec")) {
            greeceLangIcon.setVisibility(View.VISIBLE);
        }
        if (langs.contains("Afrikaans")) {
            southAfricaLangIcon.setVisibility(View.VISIBLE);
        }

        // The N/A flag is shown only for empty text; a non-empty text that names none of the
        // sixteen languages leaves every flag hidden.
        if (langs.equals("") || langs.equals(null)) {
            naLangIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same scheme as showLanguageIcons, for the subtitle text and the subtitle flag row: hide all
     * sixteen, show each whose French language name is contained in the text, and show N/A only
     * for empty text.
     */
    private void showSubtitleIcons(String subs) {

        naSubIcon.setVisibility(View.GONE);
        franceSubIcon.setVisibility(View.GONE);
        ukSubIcon.setVisibility(View.GONE);
        saudiArabiaSubIcon.setVisibility(View.GONE);
        spainSubIcon.setVisibility(View.GONE);
        germanySubIcon.setVisibility(View.GONE);
        italySubIcon.setVisibility(View.GONE);
        turkeySubIcon.setVisibility(View.GONE);
        russiaSubIcon.setVisibility(View.GONE);
        swedenSubIcon.setVisibility(View.GONE);
        chinaSubIcon.setVisibility(View.GONE);
        southKoreaSubIcon.setVisibility(View.GONE);
        indiaSubIcon.setVisibility(View.GONE);
        iranSubIcon.setVisibility(View.GONE);
        greeceSubIcon.setVisibility(View.GONE);
        southAfricaSubIcon.setVisibility(View.GONE);

        // Checked with the same case-sensitive spellings as the language flags.
        if (subs.contains("Français")) {
            franceSubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Anglais")) {
            ukSubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Arabe")) {
            saudiArabiaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Espagnol")) {
            spainSubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Allemand")) {
            germanySubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Italien")) {
            italySubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Turc")) {
            turkeySubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Russe")) {
            russiaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Suédois")) {
            swedenSubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Chinois")) {
            chinaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Coréen")) {
            southKoreaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Hindi")) {
            indiaSubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Persan")) {
            iranSubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Grec")) {
            greeceSubIcon.setVisibility(View.VISIBLE);
        }
        if (subs.contains("Afrikaans")) {
            southAfricaSubIcon.setVisibility(View.VISIBLE);
        }

        // As with languages, the N/A subtitle flag shows only for empty text.
        if (subs.equals("") || subs.equals(null)) {
            naSubIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the input method service to show the soft keyboard for the given view, with no flags.
     */
    private void showKeyboard(View views) {

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // getSystemService can return null; then no keyboard is requested.
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(views, 0);
        }
    }

    /**
     * Returns the whole text of <cacheName>.json in the app's private files directory, or null if
     * the file cannot be opened or read.
     */
    public String readCachedJson(String cacheName) {
        // Stays null when opening or reading throws IOException, and LoadMovieData then falls back
        // to empty arrays.
        String ret = null;
        try {
            // Files directory path plus "/", the cache name and ".json"; for the name used here
            // that is getall_mov.json.
            File f = new File(getApplicationContext().getFilesDir().getPath() + "/" + cacheName + ".json");
            FileInputStream is = new FileInputStream((f));
            // The buffer is sized from available(), which for a local file reports the bytes left
            // to read, and a single read fills it.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The bytes are decoded as UTF-8, which keeps the accented language names used by the
            // flag matching intact.
            ret = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Back from the detail panel returns to the grid and puts focus on it; back from the grid
     * leaves through onBackPressed. Both paths return false for the back key, and every other key
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (singleMovieLayout.getVisibility() == View.VISIBLE) {
                    singleMovieLayout.setVisibility(View.GONE);
                    allMoviesLayout.setVisibility(View.VISIBLE);
                    movieGrid.requestFocus();
                } else {
                    onBackPressed();
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the movies of the pack whose name contains the query, ignoring case: with arguments
     * [packId, "mat"], a movie named "The Matrix" in that pack matches. Every field is copied,
     * with "" for any that is missing or not a string, and the URL fields get their static
     * prefixes.
     */
    public class SearchMoviesByName extends AsyncTask<String, String, String[]> {

        /**
         * Shared by every pass of the loop; a new Movie is assigned for each match before it is
         * added, so added entries are never the same object.
         */
        Movie movie;

        @Override
        protected void onPreExecute() {
            movieProgress.setVisibility(View.VISIBLE);
            movies.clear();
        }

        @Override
        protected String[] doInBackground(String... taskArgs) {

            // The scan runs on the main thread, where the grid reads movies. The runnable is
            // queued on the main looper before doInBackground returns, so it runs ahead of
            // onPostExecute and the list is complete when the adapter is notified.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        for (JsonElement movieElement : movieArray) {
                            JsonObject movieObj = movieElement.getAsJsonObject();
                            // Only movies whose "parent" text equals the pack id are considered;
                            // both sides of the name test are lower-cased, so case does not
                            // matter.
                            if (movieObj.get("parent").getAsString().equals(taskArgs[0])) {
                                if (movieObj.get("name").getAsString().toLowerCase().contains(taskArgs[1].toLowerCase())) {
                                    movie = new Movie();

                                    try {
                                        movie.setId(movieObj.get("id").getAsString());
                                    } catch (Exception e) {
                                        movie.setId("");
                                    }

                                    try {
                                        movie.setName(movieObj.get("name").getAsString());
                                    } catch (Exception e) {
                                        movie.setName("");
                                    }

                                    try {
                                        movie.setParentId(movieObj.get("parent").getAsString());
                                    } catch (Exception e) {
                                        movie.setParentId("");
                                    }

                                    try {
                                        // A missing "ch" leaves the channel URL as "", not as the
                                        // bare prefix, because the exception skips the
                                        // concatenation.
                                        movie.setChannelUrl(smallVodUrl + movieObj.get("ch").getAsString());
                                    } catch (Exception e) {
                                        movie.setChannelUrl("");
                                    }
                                    try {
                                        movie.setGenre(movieObj.get("genre").getAsString());
                                    } catch (Exception e) {
                                        movie.setGenre("");
                                    }
                                    try {
                                        movie.setDescription(movieObj.get("desc").getAsString());
                                    } catch (Exception e) {
                                        movie.setDescription("");
                                    }
                                    try {
                                        movie.setActors(movieObj.get("actors").getAsString());
                                    } catch (Exception e) {
                                        movie.setActors("");
                                    }
                                    try {
                                        movie.setDate(movieObj.get("date").getAsString());
                                    } catch (Exception e) {
                                        movie.setDate("");
                                    }
                                    try {
                                        movie.setDateAdded(movieObj.get("datea").getAsString());
                                    } catch (Exception e) {
                                        movie.setDateAdded("");
                                    }
                                    try {
                                        // Logo and thumb both take the large prefix; a missing
                                        // field gives "" rather than the prefix alone.
                                        movie.setLogoUrl(largeVodUrl + movieObj.get("logo").getAsString());
                                    } catch (Exception e) {
                                        movie.setLogoUrl("");
                                    }
                                    try {
                                        movie.setThumbUrl(largeVodUrl + movieObj.get("thumb").getAsString());
                                    } catch (Exception e) {
                                        movie.setThumbUrl("");
                                    }
                                    try {
                                        // The trailer path gets trailerUrl as its prefix.
                                        movie.setTrailerUrl(trailerUrl + movieObj.get("trailer").getAsString());
                                    } catch (Exception e) {
                                        movie.setTrailerUrl("");
                                    }
                                    try {
                                        // The rating is kept as text; it is parsed only when the
                                        // detail panel opens.
                                        movie.setRating(movieObj.get("rate").getAsString());
                                    } catch (Exception e) {
                                        movie.setRating("");
                                    }
                                    try {
                                        movie.setLanguage(movieObj.get("lang").getAsString());
                                    } catch (Exception e) {
                                        movie.setLanguage("");
                                    }
                                    try {
                                        movie.setSubtitles(movieObj.get("sub").getAsString());
                                    } catch (Exception e) {
                                        movie.setSubtitles("");
                                    }
                                    movies.add(movie);
                                }
                            }
                        }
                    } catch (JsonParseException jsonException) {
                        // A JSON parse error ends the scan early and keeps the movies added so
                        // far.
                        jsonException.getLocalizedMessage();
                    }
                }
            });

            // Returning the arguments makes onPostExecute see a non-null array, which is what lets
            // its refresh branch run.
            return taskArgs;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String[] taskArgs) {
            movieProgress.setVisibility(View.GONE);
            // The task was started with arguments, so this check passes and the adapter is
            // refreshed.
            if (taskArgs != null) {
                movieAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps movies of the pack whose genre text contains the selected genre name and whose name
     * contains the query, all ignoring case. With [packId, "Action", "die"], a movie with genre
     * "Action, Thriller" named "Die Hard" matches, since genre matching is by substring too.
     */
    public class SearchMoviesByGenreAndName extends AsyncTask<String, String, String[]> {

        Movie movie;

        /**
         * Like the other loaders: spinner on, shared list emptied before the scan.
         */
        @Override
        protected void onPreExecute() {
            movieProgress.setVisibility(View.VISIBLE);
            movies.clear();
        }

        @Override
        protected String[] doInBackground(String... taskArgs) {

            // Runs on the main thread for the same ordering reason as in SearchMoviesByName.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        for (JsonElement movieElement : movieArray) {
                            JsonObject movieObj = movieElement.getAsJsonObject();
                            // Three nested tests in turn: pack, then genre, then name; a movie has
                            // to pass all three.
                            if (movieObj.get("parent").getAsString().equals(taskArgs[0])) {
                                if (movieObj.get("genre").getAsString().toLowerCase().contains(taskArgs[1].toLowerCase())) {
                                    if (movieObj.get("name").getAsString().toLowerCase().contains(taskArgs[2].toLowerCase())) {
                                        movie = new Movie();

                                        try {
                                            movie.setId(movieObj.get("id").getAsString());
                                        } catch (Exception e) {
                                            movie.setId("");
                                        }

                                        try {
                                            movie.setName(movieObj.get("name").getAsString());
                                        } catch (Exception e) {
                                            movie.setName("");
                                        }

                                        try {
                                            movie.setParentId(movieObj.get("parent").getAsString());
                                        } catch (Exception e) {
                                            movie.setParentId("");
                                        }

                                        try {
                                            // Field copying is the same as in the other JSON
                                            // loaders: prefixed URLs, and "" for any missing
                                            // field.
                                            movie.setChannelUrl(smallVodUrl + movieObj.get("ch").getAsString());
                                        } catch (Exception e) {
                                            movie.setChannelUrl("");
                                        }
                                        try {
                                            movie.setGenre(movieObj.get("genre").getAsString());
                                        } catch (Exception e) {
                                            movie.setGenre("");
                                        }
                                        try {
                                            movie.setDescription(movieObj.get("desc").getAsString());
                                        } catch (Exception e) {
                                            movie.setDescription("");
                                        }
                                        try {
                                            movie.setActors(movieObj.get("actors").getAsString());
                                        } catch (Exception e) {
                                            movie.setActors("");
                                        }
                                        try {
                                            movie.setDate(movieObj.get("date").getAsString());
                                        } catch (Exception e) {
                                            movie.setDate("");
                                        }
                                        try {
                                            movie.setDateAdded(movieObj.get("datea").getAsString());
                                        } catch (Exception e) {
                                            movie.setDateAdded("");
                                        }
                                        try {
                                            movie.setLogoUrl(largeVodUrl + movieObj.get("logo").getAsString());
                                        } catch (Exception e) {
                                            movie.setLogoUrl("");
                                        }
                                        try {
                                            movie.setThumbUrl(largeVodUrl + movieObj.get("thumb").getAsString());
                                        } catch (Exception e) {
                                            movie.setThumbUrl("");
                                        }
                                        try {
                                            movie.setTrailerUrl(trailerUrl + movieObj.get("trailer").getAsString());
                                        } catch (Exception e) {
                                            movie.setTrailerUrl("");
                                        }
                                        try {
                                            movie.setRating(movieObj.get("rate").getAsString());
                                        } catch (Exception e) {
                                            movie.setRating("");
                                        }
                                        try {
                                            movie.setLanguage(movieObj.get("lang").getAsString());
                                        } catch (Exception e) {
                                            movie.setLanguage("");
                                        }
                                        try {
                                            movie.setSubtitles(movieObj.get("sub").getAsString());
                                        } catch (Exception e) {
                                            movie.setSubtitles("");
                                        }
                                        movies.add(movie);
                                    }
                                }
                            }
                        }
                    } catch (JsonParseException jsonException) {
                        // A parse error stops the scan and keeps what was added.
                        jsonException.getLocalizedMessage();
                    }
                }
            });

            // The arguments are passed through so onPostExecute refreshes the grid.
            return taskArgs;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String[] taskArgs) {
            // Hides the spinner before refreshing the adapter.
            movieProgress.setVisibility(View.GONE);
            if (taskArgs != null) {
                movieAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Lists the pack's movies whose genre text contains the clicked genre name, ignoring case.
     * Unlike the other JSON loaders it stores the genre lower-cased, so the detail panel shows it
     * that way, and it marks each entry with the watched_empty icon.
     */
    public class LoadMoviesByGenre extends AsyncTask<String, String, String[]> {

        Movie movie;
        /**
         * Lower-cased genre of the movie being tested, also used as the stored genre of the built
         * Movie.
         */
        String lowerCaseGenre;

        @Override
        protected void onPreExecute() {
            movieProgress.setVisibility(View.VISIBLE);
            movies.clear();
        }

        @Override
        protected String[] doInBackground(String... taskArgs) {

            // The scan runs on the main thread, as in the other loaders, so it is finished before
            // onPostExecute.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        for (JsonElement movieElement : movieArray) {
                            JsonObject movieObj = movieElement.getAsJsonObject();
                            if (movieObj.get("parent").getAsString().equals(taskArgs[0])) {
                                // lowerCaseGenre is a field shared by every pass of the loop, so it is
                                // reset for each movie. Otherwise a movie without a genre would
                                // inherit the previous movie's value.
                                lowerCaseGenre = "";
                                try {
                                    lowerCaseGenre = movieObj.get("genre").getAsString().toLowerCase();
                                } catch (Exception e) {
                                    // a movie without a genre keeps the empty value
                                }

                                // Substring test: the name "Drama" also matches a genre text
                                // "Docudrama" once both are lower-cased. A genre entry named ""
                                // matches every movie in the pack.
                                if (lowerCaseGenre.contains(taskArgs[1].toLowerCase())) {
                                    movie = new Movie();

                                    try {
                                        movie.setId(movieObj.get("id").getAsString());
                                    } catch (Exception e) {
                                        movie.setId("");
                                    }

                                    try {
                                        movie.setName(movieObj.get("name").getAsString());
                                    } catch (Exception e) {
                                        movie.setName("");
                                    }

                                    try {
                                        movie.setParentId(movieObj.get("parent").getAsString());
                                    } catch (Exception e) {
                                        movie.setParentId("");
                                    }

                                    try {
                                        movie.setChannelUrl(smallVodUrl + movieObj.get("ch").getAsString());
                                    } catch (Exception e) {
                                        movie.setChannelUrl("");
                                    }
                                    try {
                                        // Stores the lower-cased value found above, not the raw
                                        // field; a movie without a genre gets "".
                                        movie.setGenre(lowerCaseGenre);
                                    } catch (Exception e) {
                                        movie.setGenre("");
                                    }
                                    try {
                                        movie.setDescription(movieObj.get("desc").getAsString());
                                    } catch (Exception e) {
                                        movie.setDescription("");
                                    }
                                    try {
                                        movie.setActors(movieObj.get("actors").getAsString());
                                    } catch (Exception e) {
                                        movie.setActors("");
                                    }
                                    try {
                                        movie.setDate(movieObj.get("date").getAsString());
                                    } catch (Exception e) {
                                        movie.setDate("");
                                    }
                                    try {
                                        movie.setDateAdded(movieObj.get("datea").getAsString());
                                    } catch (Exception e) {
                                        movie.setDateAdded("");
                                    }
                                    try {
                                        movie.setLogoUrl(largeVodUrl + movieObj.get("logo").getAsString());
                                    } catch (Exception e) {
                                        movie.setLogoUrl("");
                                    }
                                    try {
                                        movie.setThumbUrl(largeVodUrl + movieObj.get("thumb").getAsString());
                                    } catch (Exception e) {
                                        movie.setThumbUrl("");
                                    }
                                    try {
                                        movie.setTrailerUrl(trailerUrl + movieObj.get("trailer").getAsString());
                                    } catch (Exception e) {
                                        movie.setTrailerUrl("");
                                    }
                                    try {
                                        movie.setRating(movieObj.get("rate").getAsString());
                                    } catch (Exception e) {
                                        movie.setRating("");
                                    }
                                    try {
                                        movie.setLanguage(movieObj.get("lang").getAsString());
                                    } catch (Exception e) {
                                        movie.setLanguage("");
                                    }
                                    try {
                                        movie.setSubtitles(movieObj.get("sub").getAsString());
                                    } catch (Exception e) {
                                        movie.setSubtitles("");
                                    }
                                    // Movies listed by genre carry the watched_empty icon, while
                                    // the watched list uses watched_classic; the other loaders set
                                    // no icon.
                                    movie.setIcon(R.drawable.watched_empty);

                                    movies.add(movie);
                                }
                            }
                        }
                    } catch (JsonParseException jsonException) {
                        // A parse error ends the scan early.
                        jsonException.getLocalizedMessage();
                    }
                }
            });

            // Passing the arguments through keeps the refresh branch in onPostExecute running.
            return taskArgs;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String[] taskArgs) {
            movieProgress.setVisibility(View.GONE);
            if (taskArgs != null) {
                movieAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the grid from the database instead of the JSON: every row that getStillWatching
     * returns for the pack becomes a movie, read by column position. A failure anywhere, such as a
     * pack id that is not an integer, is caught and logged, and the grid is left with whatever
     * rows were added before it.
     */
    public class LoadWatchedMovies extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
            movieProgress.setVisibility(View.VISIBLE);
            movies.clear();
        }

        @Override
        protected String[] doInBackground(String... taskArgs) {

            // As in the JSON loaders, the query and the list changes run on the UI thread, where
            // the grid reads movies.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Movie movie;
                        // packId must be integer text here; otherwise parseInt throws and the
                        // catch below logs it with an empty grid.
                        cursor = database.getStillWatching(Integer.parseInt(packId));
                        // Stores the row count in the field.
                        movieCount = cursor.getCount();
                        while (cursor.moveToNext()) {
                            movie = new Movie();
                            // Columns 0 to 14 map in order to id, name, parent, channel, genre,
                            // description, actors, date, date added, logo, thumb, trailer, rating,
                            // language and subtitles; a change in the query's column order has to
                            // be mirrored here.
                            movie.setId(cursor.getString(0));
                            movie.setName(cursor.getString(1));
                            movie.setParentId(cursor.getString(2));
                            movie.setChannelUrl(cursor.getString(3));
                            movie.setGenre(cursor.getString(4));
                            movie.setDescription(cursor.getString(5));
                            movie.setActors(cursor.getString(6));
                            movie.setDate(cursor.getString(7));
                            movie.setDateAdded(cursor.getString(8));
                            movie.setLogoUrl(cursor.getString(9));
                            movie.setThumbUrl(cursor.getString(10));
                            // The channel, logo, thumb and trailer columns hold full addresses and are
                            // used exactly as stored.
                            movie.setTrailerUrl(cursor.getString(11));
                            // Cursor values can be null, unlike the "" the JSON loaders write,
                            // which is why the grid click checks language and subtitles for null.
                            movie.setRating(cursor.getString(12));
                            movie.setLanguage(cursor.getString(13));
                            movie.setSubtitles(cursor.getString(14));
                            // Marks rows from this list with the watched_classic icon.
                            movie.setIcon(R.drawable.watched_classic);

                            movies.add(movie);
                            // Logs the name of each row as it is added.
                            Log.v("still_for_watching", cursor.getString(1));
                        }
                        // Closed only on the success path; an exception in the loop goes straight
                        // to the catch.
                        cursor.close();
                    } catch (Exception exception) {
                        Log.v("exception__", exception.getLocalizedMessage());
                    }
                }
            });

            return taskArgs;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String[] taskArgs) {
            movieProgress.setVisibility(View.GONE);
            // No null check on taskArgs here. The adapter is refreshed even when the query failed,
            // which shows an empty grid.
            movieAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists every movie of the pack with no further filter; it is run at startup by LoadGenres and
     * when the "All Movies" entry (id "0") is clicked. Field copying matches the search loaders,
     * and no icon is set.
     */
    public class LoadCategoryMovies extends AsyncTask<String, String, String[]> {

        Movie movie;

        /**
         * Spinner on and shared list emptied on the main thread, before the scan is queued.
         */
        @Override
        protected void onPreExecute() {
            movieProgress.setVisibility(View.VISIBLE);
            movies.clear();
        }

        @Override
        protected String[] doInBackground(String... taskArgs) {

            // Queued on the main looper ahead of onPostExecute, so the grid is refreshed after the
            // list is full.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        for (JsonElement movieElement : movieArray) {
                            JsonObject movieObj = movieElement.getAsJsonObject();
                            // The pack test is the only filter; every movie whose parent equals
                            // packId is added, in JSON order.
                            if (movieObj.get("parent").getAsString().equals(taskArgs[0])) {
                                movie = new Movie();

                                try {
                                    movie.setId(movieObj.get("id").getAsString());
                                } catch (Exception e) {
                                    movie.setId("");
                                }

                                try {
                                    movie.setName(movieObj.get("name").getAsString());
                                } catch (Exception e) {
                                    movie.setName("");
                                }

                                try {
                                    movie.setParentId(movieObj.get("parent").getAsString());
                                } catch (Exception e) {
                                    movie.setParentId("");
                                }

                                try {
                                    movie.setChannelUrl(smallVodUrl + movieObj.get("ch").getAsString());
                                } catch (Exception e) {
                                    movie.setChannelUrl("");
                                }
                                try {
                                    movie.setGenre(movieObj.get("genre").getAsString());
                                } catch (Exception e) {
                                    movie.setGenre("");
                                }
                                try {
                                    movie.setDescription(movieObj.get("desc").getAsString());
                                } catch (Exception e) {
                                    movie.setDescription("");
                                }
                                try {
                                    movie.setActors(movieObj.get("actors").getAsString());
                                } catch (Exception e) {
                                    movie.setActors("");
                                }
                                try {
                                    movie.setDate(movieObj.get("date").getAsString());
                                } catch (Exception e) {
                                    movie.setDate("");
                                }
                                try {
                                    movie.setDateAdded(movieObj.get("datea").getAsString());
                                } catch (Exception e) {
                                    movie.setDateAdded("");
                                }
                                try {
                                    movie.setLogoUrl(largeVodUrl + movieObj.get("logo").getAsString());
                                } catch (Exception e) {
                                    movie.setLogoUrl("");
                                }
                                try {
                                    movie.setThumbUrl(largeVodUrl + movieObj.get("thumb").getAsString());
                                } catch (Exception e) {
                                    movie.setThumbUrl("");
                                }
                                try {
                                    movie.setTrailerUrl(trailerUrl + movieObj.get("trailer").getAsString());
                                } catch (Exception e) {
                                    movie.setTrailerUrl("");
                                }
                                try {
                                    movie.setRating(movieObj.get("rate").getAsString());
                                } catch (Exception e) {
                                    movie.setRating("");
                                }
                                try {
                                    movie.setLanguage(movieObj.get("lang").getAsString());
                                } catch (Exception e) {
                                    movie.setLanguage("");
                                }
                                try {
                                    movie.setSubtitles(movieObj.get("sub").getAsString());
                                } catch (Exception e) {
                                    movie.setSubtitles("");
                                }
                                movies.add(movie);
                            }
                        }
                    } catch (JsonParseException jsonException) {
                        // A parse error stops the scan, keeping the movies already added.
                        jsonException.getLocalizedMessage();
                    }
                }
            });

            return taskArgs;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String[] taskArgs) {
            movieProgress.setVisibility(View.GONE);
            // Refreshes without checking the result; the movie adapter exists by now because
            // LoadGenres creates it before starting this task.
            movieAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists the pack's movies whose "datea" falls within the last 30 days, judged against the
     * device clock. Each movie is built as in the other JSON loaders; movies whose date cannot be
     * read are skipped one by one without stopping the scan.
     */
    public class LoadRecentMovies extends AsyncTask<String, String, String[]> {

        Movie movie;

        /**
         * Spinner on and list emptied, as in every movie loader.
         */
        @Override
        protected void onPreExecute() {
            movieProgress.setVisibility(View.VISIBLE);
            movies.clear();
        }

        @Override
        protected String[] doInBackground(String... taskArgs) {

            runOnUiThread(new Runnable() {
                public void run() {
                    // Current time in whole seconds, taken once so every movie is judged against
                    // the same moment.
                    Long tsLong = System.currentTimeMillis() / 1000;
                    try {
                        for (JsonElement movieElement : movieArray) {
                            JsonObject movieObj = movieElement.getAsJsonObject();
                            if (movieObj.get("parent").getAsString().equals(taskArgs[0])) {
                                // DateFormat.parse(String) reads only as far as the pattern needs,
                                // so a datea such as a date followed by a time still parses on its
                                // leading yyyy-MM-dd. A datea that does not start with a date
                                // throws ParseException, and only that movie is skipped; so is a
                                // movie with no datea.
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                // Stays null when parsing throws, but the comparison below is then
                                // skipped by the same exception.
                                Date date = null;
                                try {
                                    date = format.parse(movieObj.get("datea").getAsString());
                                    // only movies added within the last 30 days
                                    if ((date.getTime() / 1000) > (tsLong - 2592000)) {
                                        // Reached when the added time in seconds is later than now
                                        // minus 2592000, which is 30 × 86400: a movie added 29
                                        // days ago is about 2505600 seconds old and is listed, one
                                        // added 31 days ago is 2678400 seconds old and is not.
                                        movie = new Movie();

                                        try {
                                            movie.setId(movieObj.get("id").getAsString());
                                        } catch (Exception e) {
                                            movie.setId("");
                                        }

                                        try {
                                            movie.setName(movieObj.get("name").getAsString());
                                        } catch (Exception e) {
                                            movie.setName("");
                                        }

                                        try {
                                            movie.setParentId(movieObj.get("parent").getAsString());
                                        } catch (Exception e) {
                                            movie.setParentId("");
                                        }

                                        try {
                                            movie.setChannelUrl(smallVodUrl + movieObj.get("ch").getAsString());
                                        } catch (Exception e) {
                                            movie.setChannelUrl("");
                                        }
                                        try {
                                            movie.setGenre(movieObj.get("genre").getAsString());
                                        } catch (Exception e) {
                                            movie.setGenre("");
                                        }
                                        try {
                                            movie.setDescription(movieObj.get("desc").getAsString());
                                        } catch (Exception e) {
                                            movie.setDescription("");
                                        }
                                        try {
                                            movie.setActors(movieObj.get("actors").getAsString());
                                        } catch (Exception e) {
                                            movie.setActors("");
                                        }
                                        try {
                                            movie.setDate(movieObj.get("date").getAsString());
                                        } catch (Exception e) {
                                            movie.setDate("");
                                        }
                                        try {
                                            movie.setDateAdded(movieObj.get("datea").getAsString());
                                        } catch (Exception e) {
                                            movie.setDateAdded("");
                                        }
                                        try {
                                            movie.setLogoUrl(largeVodUrl + movieObj.get("logo").getAsString());
                                        } catch (Exception e) {
                                            movie.setLogoUrl("");
                                        }
                                        try {
                                            movie.setThumbUrl(largeVodUrl + movieObj.get("thumb").getAsString());
                                        } catch (Exception e) {
                                            movie.setThumbUrl("");
                                        }
                                        try {
                                            movie.setTrailerUrl(trailerUrl + movieObj.get("trailer").getAsString());
                                        } catch (Exception e) {
                                            movie.setTrailerUrl("");
                                        }
                                        try {
                                            movie.setRating(movieObj.get("rate").getAsString());
                                        } catch (Exception e) {
                                            movie.setRating("");
                                        }
                                        try {
                                            movie.setLanguage(movieObj.get("lang").getAsString());
                                        } catch (Exception e) {
                                            movie.setLanguage("");
                                        }
                                        try {
                                            movie.setSubtitles(movieObj.get("sub").getAsString());
                                        } catch (Exception e) {
                                            movie.setSubtitles("");
                                        }
                                        movies.add(movie);
                                    }
                                } catch (ParseException | NullPointerException parseException) {
                                    parseException.printStackTrace();
                                }
                            }
                        }
                    } catch (JsonParseException jsonException) {
                        // A JSON parse error ends the whole scan early, unlike the per-movie date
                        // errors above.
                        jsonException.getLocalizedMessage();
                    }
                }
            });

            return taskArgs;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String[] taskArgs) {
            movieProgress.setVisibility(View.GONE);
            // Refreshes without checking the result, like LoadCategoryMovies.
            movieAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the genre list: three fixed entries with ids "0", "1" and "2" (all movies, recently
     * added, still for watching), then one entry per JSON category with ids from "3" up, in
     * category order. Its onPostExecute creates the movie adapter and starts LoadCategoryMovies,
     * so it is the step that first fills the grid.
     */
    public class LoadGenres extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
            // Shows the genre spinner and empties the genre list before it is rebuilt.
            genreProgress.setVisibility(View.VISIBLE);
            genres.clear();
        }

        @Override
        protected String[] doInBackground(String... taskArgs) {

            // The list is filled on the main thread, where the genre adapter reads it, and the
            // runnable runs before onPostExecute.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Genre genre = new Genre();
                        try {
                            // The fixed entries' names are the strings the search listener
                            // compares selectedGenre against to choose a whole-pack search, so
                            // they must stay in step with that check.
                            genre.setId(String.valueOf(0));
                            genre.setName("All Movies");
                        } catch (Exception e) {
                            genre.setId(String.valueOf(0));
                            genre.setName("");
                        }
                        genres.add(genre);

                        genre = new Genre();
                        try {
                            genre.setId(String.valueOf(1));
                            genre.setName("Recently added");
                        } catch (Exception e) {
                            genre.setId(String.valueOf(1));
                            genre.setName("");
                        }
                        genres.add(genre);

                        genre = new Genre();
                        try {
                            genre.setId(String.valueOf(2));
                            genre.setName("Still for watching");
                        } catch (Exception e) {
                            genre.setId(String.valueOf(2));
                            genre.setName("");
                        }
                        genres.add(genre);

                        // Ids follow list positions: the first category sits at position 3 with id
                        // "3". The click listener only tests for "0", "1" and "2" and uses the
                        // name for everything else.
                        int nextGenreId = 3;
                        for (JsonElement categoryElement : categoryArray) {
                            JsonObject categoryObj = categoryElement.getAsJsonObject();
                            genre = new Genre();
                            try {
                                genre.setId(String.valueOf(nextGenreId));
                                // Only the category's "name" is read; a category without one gets
                                // the name "", which LoadMoviesByGenre matches against every
                                // movie.
                                genre.setName(categoryObj.get("name").getAsString());
                            } catch (Exception e) {
                                genre.setId(String.valueOf(nextGenreId));
                                genre.setName("");
                            }
                            genres.add(genre);
                            // Raised after each category, including those that fell back to "".
                            nextGenreId++;
                        }
                    } catch (JsonParseException jsonException) {
                        // A parse error stops adding categories; the fixed entries stay.
                        jsonException.getLocalizedMessage();
                    }
                }
            });

            return taskArgs;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String[] taskArgs) {
            // execute() with no arguments gives doInBackground an empty array, and that array is
            // returned, so taskArgs is non-null here and this branch runs every time.
            if (taskArgs != null) {
                genreProgress.setVisibility(View.GONE);
                genreAdapter.notifyDataSetChanged();
                // The movie adapter is created here, over the shared movies list, and handed to
                // the grid. The later loaders only call notifyDataSetChanged, so they depend on
                // this having run first.
                movieAdapter = new MovieAdapter(getBaseContext(), R.layout.row_movies, movies);
                movieGrid.setAdapter(movieAdapter);
                // Last step of the startup chain: fills the grid with the whole pack.
                new LoadCategoryMovies().execute(packId);
            }
        }
    }

    /**
     * Reads and parses the cached catalogue off the main thread and stores the movie and category
     * arrays in shared fields. Its onPostExecute starts LoadGenres, so every later task runs after
     * these arrays are set.
     */
    public class LoadMovieData extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            // Both spinners stay up until parsing finishes.
            genreProgress.setVisibility(View.VISIBLE);
            movieProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {

            try {
                jsonParser = new JsonParser();
                // Expected shape: a root object with a "data" array whose first object holds the
                // "c_movie" and "category" arrays. A null from readCachedJson, a different shape
                // or an empty "data" array all throw here and land in the catch.
                rootObject = jsonParser.parse(readCachedJson("getall_mov")).getAsJsonObject();
                dataArray = rootObject.getAsJsonArray("data");
                dataObject = dataArray.get(0).getAsJsonObject();
                movieArray = dataObject.getAsJsonArray("c_movie");
                categoryArray = dataObject.getAsJsonArray("category");

            } catch (Exception jsonException) {
                // Logs the failure reason under a fixed tag.
                Log.v("JsonParseException", jsonException.getLocalizedMessage());
                // A missing or unreadable cache leaves the pack empty instead of null arrays.
                movieArray = new JsonArray();
                categoryArray = new JsonArray();
            }

            // The result carries no information; onPostExecute does not depend on it.
            return null;
        }

        @Override
        protected void onPostExecute(Integer parseResult) {
            // Hides both spinners; LoadGenres shows the genre spinner again while it runs.
            genreProgress.setVisibility(View.GONE);
            movieProgress.setVisibility(View.GONE);

            // Started only after parsing has finished, so LoadGenres reads a set categoryArray.
            new LoadGenres().execute();

            super.onPostExecute(parseResult);
        }
    }
}
