package com.brivetor.smartx2;

import adapters.MovieCardAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.lib.widget.verticalmarqueetextview.VerticalMarqueeTextView;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.takusemba.multisnaprecyclerview.MultiSnapRecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import database.DatabaseHelper;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import models.Movie;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The three adapter callbacks do different things: a new focus updates the panel and stops the
 * trailer, a repeated focus or a click opens the player screen, and a selection only updates the
 * panel and the progress row.
 */
public class Movies_modern_movies_horizantal extends Activity implements MovieCardAdapter.OnMovieFocusListener, MovieCardAdapter.OnMovieSelectListener, MovieCardAdapter.OnMovieClickListener {

    /**
     * Last rating passed to setRating, parsed from the card's rate text, or 0 when that text is
     * not a number.
     */
    float currentRating;
    DatabaseHelper dbHelper;
    /**
     * Opened once in onCreate for the pack and never queried again. Its count decides whether the
     * row is shown, and StillWatchingLoadTask later walks it with moveToNext, after which it sits
     * past its last row.
     */
    Cursor stillWatchingCursor;
    int stillWatchingTotal = 0;
    /**
     * Built once in onCreate and reused for every trailer's ProgressiveMediaSource.
     */
    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    /**
     * Default track selector parameters, built once in onCreate and applied to each new
     * DefaultTrackSelector in playTrailer.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private PlayerView playerView;
    private SimpleExoPlayer player;

    /**
     * Null until the first user input with the auto-trailer setting on. onUserInteraction cancels
     * and replaces it on each input, so at most one countdown of this field runs at a time.
     */
    CountDownTimer trailerTimer;
    /**
     * Trailer address of the card last focused or selected, and empty until then. The countdown
     * hands it to playTrailer when seven seconds remain.
     */
    String trailerUrl = "";
    /**
     * Set true when the player reaches STATE_READY, and false on player errors, on search focus
     * and on most keys. The countdown's fade steps and the BACK key decide on it.
     */
    boolean trailerPlaying = false;
    /**
     * While true, onUserInteraction starts no countdown, so typing in the search box never leads
     * to a trailer.
     */
    boolean searchFocused = false;
    String searchQuery = "";
    /**
     * Count text of the all-movies row, saved once the pack is loaded and written back when the
     * search box loses focus.
     */
    String allMoviesLabel;

    JsonParser jsonParser;
    /**
     * Written by MainDataLoadTask on its background thread. Later tasks read movieArray and
     * categoryArray only on the UI thread, and only after that task has finished.
     */
    JsonObject rootObject, dataObject;
    JsonArray dataArray, movieArray, categoryArray;
    /**
     * Scratch value, overwritten for each category in CategoryLoadTask.
     */
    String categoryName;
    /**
     * Static, taken from the intent in onCreate. onMovieClicked puts it in place of the "xxxx"
     * marker in the stream address, and the menu key passes it to the multi-view player.
     */
    public static String activeCode;
    /**
     * Static, so every instance shares the values of the latest onCreate. The three prefixes come
     * from the intent and go before the relative paths in the JSON: vodStreamPrefix before "ch",
     * vodLogoPrefix before both "logo" and "thumb", and vodTrailerPrefix before "trailer".
     */
    static String packId, packName, vodStreamPrefix, vodLogoPrefix, vodTrailerPrefix;
    /**
     * movieList backs the main row and all nine category rows, while stillWatchingList and
     * lastMonthList each back one row. All three are created in onCreate before the adapters that
     * hold them, and the tasks fill them in place so the adapters keep the same list objects.
     */
    ArrayList<Movie> movieList, stillWatchingList, lastMonthList;

    SharedPreferences preferences;
    /**
     * "1" turns the idle-time trailer on and "0" turns it off. A missing preference counts as "1".
     */
    String autoTrailerSetting;

    TextView allMoviesCount, lastMonthCount, categoryCount01, searchResultText;
    TextView categoryCount02, categoryCount03, categoryCount04, categoryCount05, categoryCount06, categoryCount07, categoryCount08, categoryCount09, stillWatchingCountText;

    /**
     * One adapter per row. They differ only in the list passed in and, for the category rows, in
     * the filter applied later.
     */
    MovieCardAdapter mainAdapter, categoryAdapter01, categoryAdapter02, categoryAdapter03, categoryAdapter04, categoryAdapter05, categoryAdapter06, categoryAdapter07, categoryAdapter08, categoryAdapter09, stillWatchingAdapter, lastMonthAdapter;
    LinearLayoutManager mainLayoutManager, categoryLayoutManager01, categoryLayoutManager02, categoryLayoutManager03, categoryLayoutManager04, categoryLayoutManager05, categoryLayoutManager06, categoryLayoutManager07, categoryLayoutManager08, categoryLayoutManager09, stillWatchingLayoutManager, lastMonthLayoutManager;

    LinearLayout mainLayout, movieInfoLayout, moviesListLayout;
    RelativeLayout trailerLayout;
    LinearLayout categoryLayout01, categoryLayout02, categoryLayout03, categoryLayout04, categoryLayout05, categoryLayout06, categoryLayout07, categoryLayout08, categoryLayout09;

    LinearLayout allInfoLayout, movieInfoLogoLayout, allOthersLayout, stillWatchingLayout, progressLayout, lastMonthLayout;
    MultiSnapRecyclerView mainRecycler, categoryRecycler01, categoryRecycler02, categoryRecycler03, categoryRecycler04, categoryRecycler05, categoryRecycler06, categoryRecycler07, categoryRecycler08, categoryRecycler09;
    MultiSnapRecyclerView stillWatchingRecycler, lastMonthRecycler;
    TextView categoryTitle01, categoryTitle02, categoryTitle03, categoryTitle04, categoryTitle05, categoryTitle06, categoryTitle07, categoryTitle08, categoryTitle09;

    SearchView searchView;
    TextView trailerMsgView;
    public TextView movieNameView, movieYearView, movieActorsView, movieGenreView, movieLangView, movieRateView, movieDateView;
    VerticalMarqueeTextView movieDescView;

    ImageView ratingStar01, ratingStar02, ratingStar03, ratingStar04, ratingStar05;
    ImageView naAudioIcon, chinaAudioIcon, franceAudioIcon, germanyAudioIcon, greeceAudioIcon, indiaAudioIcon, iranAudioIcon,
            italyAudioIcon, russiaAudioIcon, saudiArabiaAudioIcon, southAfricaAudioIcon, southKoreaAudioIcon, spainAudioIcon,
            swedenAudioIcon, turkeyAudioIcon, unitedKingdomAudioIcon;
    ImageView naSubtitleIcon, chinaSubtitleIcon, franceSubtitleIcon, germanySubtitleIcon, greeceSubtitleIcon, indiaSubtitleIcon,
            iranSubtitleIcon, italySubtitleIcon, russiaSubtitleIcon, saudiArabiaSubtitleIcon, southAfricaSubtitleIcon,
            southKoreaSubtitleIcon, spainSubtitleIcon, swedenSubtitleIcon, turkeySubtitleIcon, unitedKingdomSubtitleIcon;

    ImageView logoView;
    ProgressBar progressBar;
    TextView percentageText;

    /**
     * Shows the 0–10 score as text and as five stars, each whole point adding half a star. For 7.3
     * the text reads "7.3/10" and the stars are full, full, full, half, empty. For 2 it is one
     * full star followed by four empty ones.
     */
    private void setRating(float rate) {

        // set rate
        if (rate != 0) {
            // Float concatenation always prints a decimal, so a rating of 8 shows "8.0/10". A zero
            // rating, which is also what unparsable rate text becomes, shows the string resource
            // instead.
            movieRateView.setText(rate + "/10");
        } else {
            movieRateView.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));
        }

        // set stars
        if (rate >= 0f && rate < 1f) {
            // Each band runs from one whole point up to just below the next, so the band rather
            // than rounding picks the stars: 0.9 still gives five empty stars.
            ratingStar01.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar02.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar03.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar04.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar05.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 1f && rate < 2f) {
            // One point gives a half star and two points a full star, and the same pattern repeats
            // up the bands to five stars at 10.
            ratingStar01.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar02.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar03.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar04.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar05.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 2f && rate < 3f) {
            ratingStar01.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar02.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar03.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar04.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar05.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 3f && rate < 4f) {
            ratingStar01.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar02.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar03.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar04.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar05.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 4f && rate < 5f) {
            ratingStar01.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar02.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar03.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar04.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar05.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 5f && rate < 6f) {
            ratingStar01.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar02.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar03.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar04.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar05.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 6f && rate < 7f) {
            ratingStar01.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar02.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar03.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar04.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar05.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 7f && rate < 8f) {
            ratingStar01.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar02.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar03.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar04.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
            ratingStar05.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 8f && rate < 9f) {
            ratingStar01.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar02.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar03.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar04.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar05.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
        } else if (rate >= 9f && rate < 10f) {
            ratingStar01.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar02.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar03.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar04.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar05.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
        } else if (rate >= 10f) {
            // Scores above the scale, such as 12, show five full stars while the text still reads
            // "12.0/10".
            ratingStar01.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar02.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar03.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar04.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
            ratingStar05.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
        } else {
            // Reached only by negative scores or NaN, since every other value matches a band
            // above.
            ratingStar01.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar02.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar03.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar04.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
            ratingStar05.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));

        }
    }

    /**
     * Shows one flag icon for each audio language named in the text, matched against French
     * language names. All sixteen icons are hidden first, so no flag from the previously shown
     * card remains.
     */
    private void showAudioLanguages(String languageNames) {
        naAudioIcon.setVisibility(View.GONE);
        franceAudioIcon.setVisibility(View.GONE);
        unitedKingdomAudioIcon.setVisibility(View.GONE);
        saudiArabiaAudioIcon.setVisibility(View.GONE);
        spainAudioIcon.setVisibility(View.GONE);
        germanyAudioIcon.setVisibility(View.GONE);
        italyAudioIcon.setVisibility(View.GONE);
        turkeyAudioIcon.setVisibility(View.GONE);
        russiaAudioIcon.setVisibility(View.GONE);
        swedenAudioIcon.setVisibility(View.GONE);
        chinaAudioIcon.setVisibility(View.GONE);
        southKoreaAudioIcon.setVisibility(View.GONE);
        indiaAudioIcon.setVisibility(View.GONE);
        iranAudioIcon.setVisibility(View.GONE);
        greeceAudioIcon.setVisibility(View.GONE);
        southAfricaAudioIcon.setVisibility(View.GONE);

        // Each check is a separate substring test, so "Français, Anglais" shows two flags whatever
        // their order. A name written any other way, such as "French", shows no flag.
        if (languageNames.contains("Français")) franceAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Anglais")) unitedKingdomAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Arabe")) saudiArabiaAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Espagnol")) spainAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Allemand")) germanyAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Italien")) italyAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Turc")) turkeyAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Russe")) russiaAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Suédois")) swedenAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Chinois")) chinaAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Coréen")) southKoreaAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Hindi")) indiaAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Persan")) iranAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Grec")) greeceAudioIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Afrikaans")) southAfricaAudioIcon.setVisibility(View.VISIBLE);

        // Only an empty string shows the not-available icon. A non-empty text with no known name
        // leaves every icon hidden. The callers skip null values before calling.
        if (languageNames.equals("") || (languageNames.equals(null))) naAudioIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same matching as showAudioLanguages, applied to the sixteen subtitle icons, and the
     * same reset of every icon before the checks.
     */
    private void showSubtitleLanguages(String languageNames) {

        naSubtitleIcon.setVisibility(View.GONE);
        franceSubtitleIcon.setVisibility(View.GONE);
        saudiArabiaSubtitleIcon.setVisibility(View.GONE);
        spainSubtitleIcon.setVisibility(View.GONE);
        germanySubtitleIcon.setVisibility(View.GONE);
        italySubtitleIcon.setVisibility(View.GONE);
        turkeySubtitleIcon.setVisibility(View.GONE);
        russiaSubtitleIcon.setVisibility(View.GONE);
        swedenSubtitleIcon.setVisibility(View.GONE);
        chinaSubtitleIcon.setVisibility(View.GONE);
        southKoreaSubtitleIcon.setVisibility(View.GONE);
        indiaSubtitleIcon.setVisibility(View.GONE);
        iranSubtitleIcon.setVisibility(View.GONE);
        greeceSubtitleIcon.setVisibility(View.GONE);
        southAfricaSubtitleIcon.setVisibility(View.GONE);
        unitedKingdomSubtitleIcon.setVisibility(View.GONE);

        if (languageNames.contains("Français")) franceSubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Anglais")) unitedKingdomSubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Arabe")) saudiArabiaSubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Espagnol")) spainSubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Allemand")) germanySubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Italien")) italySubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Turc")) turkeySubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Russe")) russiaSubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Suédois")) swedenSubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Chinois")) chinaSubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Coréen")) southKoreaSubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Hindi")) indiaSubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Persan")) iranSubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Grec")) greeceSubtitleIcon.setVisibility(View.VISIBLE);
        if (languageNames.contains("Afrikaans")) southAfricaSubtitleIcon.setVisibility(View.VISIBLE);

        // As for audio, only an empty subtitle text shows the not-available icon.
        if (languageNames.equals("") || (languageNames.equals(null))) naSubtitleIcon.setVisibility(View.VISIBLE);

    }

    /**
     * Registered on each new player in playTrailer. Only these three callbacks act on this
     * screen; the others keep the listener's defaults.
     */
    private class PlayerListener implements Player.EventListener {

        /**
         * On a player failure, such as an unreachable trailer address, the main layout returns to
         * full opacity and the info panel shows again. The countdown panel stays up with the
         * no-trailer message instead of hiding. An exception thrown along the way is only logged.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            try {
                trailerPlaying = false;
                Log.v("player_error_now", error.getMessage());
                mainLayout.setAlpha(1F);
                movieInfoLayout.setVisibility(View.VISIBLE);
                trailerLayout.setVisibility(View.VISIBLE);
                trailerMsgView.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_no_trailer));
            } catch (Exception e) {
                Log.e("&&&&&&", e.getMessage());
            }
        }

        /**
         * Only the ended, buffering and ready states act. Each is a separate test, and a given
         * state matches at most one of them.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // video ended
            if (playbackState == Player.STATE_ENDED) {
                Log.v("finished", "finsh");

                // When the trailer ends, the main layout, the info panel and the card list come
                // back at full opacity. The player view stays visible until the next focus change
                // or key hides it.
                mainLayout.setAlpha(1F);
                movieInfoLayout.setVisibility(View.VISIBLE);
                moviesListLayout.setAlpha(1F);
            }
            // player is buffering
            if (playbackState == Player.STATE_BUFFERING) {
                Log.v("loading", "now");
            }
            // player started playing the video
            if (playbackState == Player.STATE_READY) {
                // Marks the trailer as playing, which the countdown's later steps and the BACK key
                // check. The countdown panel hides, the main layout drops to half opacity and the
                // player view is shown.
                trailerPlaying = true;
                trailerLayout.setVisibility(View.GONE);
                Log.v("&_timer", "begin trailer");

                mainLayout.setAlpha((float) 0.5);
                playerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            player.getPlaybackError();
        }

    }

    /**
     * Plays the trailer at the given address in the PlayerView, building a player only when none
     * exists. An existing player is prepared again with the media source it already holds, so the
     * address is read only when a player is built. Focus changes release the player first, so a
     * newly focused card gets a fresh player. prepare keeps the position and state, which for a
     * new player is a plain start. Any exception shows the no-trailer message, as onPlayerError
     * does.
     */
    private void playTrailer(String trailerStreamUrl) {
        try {
        // A null address also enters this branch. Uri.parse then throws, and the catch below shows
        // the no-trailer message.
        if (player == null || trailerStreamUrl == null) {
            // Create a default TrackSelector
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(Movies_modern_movies_horizantal.this);

            // The adaptive factory lets the selector switch video tracks as the measured bandwidth
            // changes. The parameters are the defaults built in onCreate.
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            trackSelector.setParameters(trackSelectorParameters);

            // Create the player
            player = new SimpleExoPlayer.Builder(Movies_modern_movies_horizantal.this, renderersFactory).setTrackSelector(trackSelector).build();
            // Playback starts as soon as preparation ends, which moves the player to STATE_READY
            // and runs the listener that hides the countdown panel.
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            // A progressive source reads one media file through the shared data source factory.
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(trailerStreamUrl));
            // A listener is added only to a newly built player, so each player carries exactly
            // one.
            player.addListener(new PlayerListener());
            Log.v("chaine", trailerStreamUrl);
        }

        // Start playing
        player.prepare(mediaSource, false, false);
        } catch (Exception e) {
            // Recovers the same way as PlayerListener.onPlayerError: full opacity, with the info
            // panel and the countdown panel visible and the no-trailer text.
            trailerPlaying = false;
            Log.v("player_error_now", e.getMessage());
            mainLayout.setAlpha(1F);
            movieInfoLayout.setVisibility(View.VISIBLE);
            trailerLayout.setVisibility(View.VISIBLE);
            trailerMsgView.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_no_trailer));
        }
    }

    /**
     * Frees the player and clears the player, its source and its selector, so the next playTrailer
     * call builds all three again. With no player it does nothing. A null player is what
     * playTrailer and the BACK key take to mean that no trailer is running.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }



    /**
     * Asks the input method to show the keyboard for the given view. When no input method service
     * is available, nothing happens.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Position of the card that last took focus. -1 means none, which no adapter position equals.
     */
    int currentItemIndex = -1;
    /** The row of the focused card: the same position in another row is another card. */
    Object currentItemRow;

    /**
     * Called when a card gains focus. A repeat focus opens the card; otherwise the trailer stops
     * and the info panel switches to the new card. The panel then shows the title, actors,
     * description, genre, year, date added, rating, watch progress, language flags and logo, with
     * a blurred logo as the screen background.
     */
    @Override
    public void onMovieFocused(
            int position, String id, String name, String parentId, String chUrl, String genre,
            String desc, String actors, String date, String dateA, String logoUrl, String thumbUrl,
            String trailer, String rate, String audioStreams, String subtitleStreams
    ){
        // The parent of the focused view stands for the row, since the same position exists in
        // every row.
        Object row = getWindow().getDecorView().findFocus().getParent();
        // Focusing the card that already holds focus counts as a click and opens the player.
        // currentItemIndex starts at -1, so the first focus never does, and goes back to -1 when
        // the player opens or the search box takes the focus, so coming back is no click.
        if (position == currentItemIndex && row == currentItemRow) {
            onMovieClicked(
                    position, id, name, parentId, chUrl, genre, desc, actors,
                    date, dateA, logoUrl, thumbUrl, trailer, rate, audioStreams, subtitleStreams
            );
        } else {
            // Stopping here means a trailer never outlives the card it belongs to. The next
            // countdown builds a new player for the new card.
            releasePlayer();
            playerView.setVisibility(View.GONE);
            mainLayout.setAlpha(1F);

            // A stored progress row for this id fills the bar, and with several rows the last one
            // read wins. Columns 2 and 3 hold the watched position and total duration as text. The
            // percentage uses integer division: 1234 of 5000 gives 123400 / 5000 = 24, shown as
            // "24 %".
            int check = dbHelper.countProgress(id);

            if (check != 0) {
                Cursor cursor = dbHelper.getProgress(id);
                while (cursor.moveToNext()) {
                    Integer watchedPosition = Integer.parseInt(cursor.getString(2));
                    Integer totalDuration = Integer.parseInt(cursor.getString(3));
                    int watchedPercent = Math.round(watchedPosition * 100 / totalDuration);
                    progressBar.setProgress(watchedPercent);
                    percentageText.setText(watchedPercent + " %");
                }
                cursor.close();
            } else {
                // With no progress stored, the bar is emptied and the text cleared, so the
                // previous card's progress never remains.
                progressBar.setProgress(0);
                percentageText.setText("");
            }
            // Brings the search box back into view. Its focusability is left as it is.
            searchView.setVisibility(View.VISIBLE);
            // Remembered for the repeat-focus test at the top of this method.
            currentItemIndex = position;
            currentItemRow = row;

            // Empty, non-numeric or null rate text throws here. The catch shows it as 0, which
            // setRating turns into the default text and five empty stars.
            try {
                currentRating = Float.parseFloat(rate);
                setRating(currentRating);

            } catch (Exception e) {
                currentRating = 0;
                setRating(currentRating);
            }
            // A TextView set to marquee ellipsizing only scrolls long text while it is selected.
            movieNameView.setSelected(true);
            movieNameView.setText(name);
            movieActorsView.setText(actors);
            movieDescView.setText(desc);
            movieGenreView.setText(genre);
            movieYearView.setText(date);
            // Keeps the first 10 characters, the yyyy-MM-dd part; a shorter dateA, such as the ""
            // of a movie with no added date, is shown whole.
            movieDateView.setText(dateA.substring(0, Math.min(10, dateA.length())));
            // Read by the countdown when seven seconds remain. Setting it does not start a trailer
            // by itself.
            this.trailerUrl = trailer;

            // The ImageView is never attached to the screen and only receives the blurred bitmap,
            // blur radius 25 with sampling 5. On success that bitmap becomes the main layout's
            // background; on failure the previous background stays.
            final ImageView blurImage = new ImageView(getBaseContext());
            Picasso.with(blurImage.getContext()).load(logoUrl).noFade().transform(new BlurTransformation(getBaseContext(), 25, 5)).into(blurImage, new Callback() {

                @Override
                public void onError() {

                }

                @Override
                public void onSuccess() {
                    mainLayout.setBackground(blurImage.getDrawable());
                }
            });

            // LOGO
            Picasso.with(getBaseContext()).load(logoUrl).placeholder(R.drawable.logo_out).into(logoView, new Callback() {
                // Both callbacks are empty. While the logo loads, and if loading fails, logoView
                // keeps the logo_out placeholder.
                @Override
                public void onError() {

                }

                @Override
                public void onSuccess() {

                }
            });

            // A null language text leaves the flags of the previous card as they were.
            if (audioStreams != null) {
                showAudioLanguages(audioStreams);
            }

            if (subtitleStreams != null) {
                showSubtitleLanguages(subtitleStreams);
            }
        }
    }

    /**
     * Called when the adapter reports a card as selected. It fills the same info panel as
     * onMovieFocused but leaves the player alone, does not test for a repeat, and also shows or
     * hides the progress row. The index and row size are only logged.
     */
    @Override
    public void onMovieSelected(
            int index, String id, String name, String parentId, String chUrl, String genre,
            String desc, String actors, String date, String dateA, String logoUrl, String thumbUrl,
            String trailerUrl, String rate, int totalInRow, View itemView, String audioStreams, String subtitleStreams
    ) {
        Log.v("lenght_line_position", String.valueOf(index));
        Log.v("lenght_line", String.valueOf(totalInRow));

        //progress movie after update
        int check = dbHelper.countProgress(id);

        // INVISIBLE, unlike GONE, keeps the progress row's space, so the layout around it does not
        // shift between cards with and without progress.
        if (check != 0) {
            progressLayout.setVisibility(View.VISIBLE);
            Cursor cursor = dbHelper.getProgress(id);

            while (cursor.moveToNext()) {
                Integer watchedPosition = Integer.parseInt(cursor.getString(2));
                Integer totalDuration = Integer.parseInt(cursor.getString(3));

                // Same integer percentage as in onMovieFocused, so 2500 of 10000 gives 25.
                int watchedPercent = Math.round(watchedPosition * 100 / totalDuration);

                progressBar.setProgress(watchedPercent);
                percentageText.setText(watchedPercent + " %");

            }
            cursor.close();
        } else {
            progressLayout.setVisibility(View.INVISIBLE);

            progressBar.setProgress(0);
            percentageText.setText("");
        }

        // Same fallback as in onMovieFocused: rate text that does not parse shows as 0.
        try {
            currentRating = Float.parseFloat(rate);
            setRating(currentRating);

        } catch (Exception e) {
          currentRating = 0;
          setRating(currentRating);
        }
        movieNameView.setSelected(true);
        movieNameView.setText(name);
        movieActorsView.setText(actors);
        movieDescView.setText(desc);
        movieGenreView.setText(genre);
        movieYearView.setText(date);
        movieDateView.setText(dateA.substring(0, Math.min(10, dateA.length())));
        // The parameter has the same name as the field, which is why this is needed to reach the
        // field.
        this.trailerUrl = trailerUrl;

        final ImageView blurImage = new ImageView(getBaseContext());

        Picasso.with(blurImage.getContext()).load(logoUrl).noFade().transform(new BlurTransformation(getBaseContext(), 25, 5)).into(blurImage, new Callback() {

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {
                mainLayout.setBackground(blurImage.getDrawable());
            }
        });

        Picasso.with(getBaseContext()).load(logoUrl).placeholder(R.drawable.logo_out).into(logoView, new Callback() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {
                // Logs the logo address once the image has loaded.
                Log.v("logo_aff", logoUrl);
            }
        });

        //Language Audio Icon / Subtitle
    if (audioStreams != null) {
        // Null texts keep the flags of the previous card.
        showAudioLanguages(audioStreams);
    }

    if (subtitleStreams != null) {
        showSubtitleLanguages(subtitleStreams);
    }

    }

    /**
     * Opens VOD_player_2 for the card, passing every card field as an extra along with the pack
     * name. In the stream address, every "xxxx" is replaced by the active code, so "a/xxxx/b" with
     * code "K1" becomes "a/K1/b".
     */
    @Override
    public void onMovieClicked(
            int position, String id, String name, String parentId, String chUrl, String genre,
            String desc, String actors, String date, String dateA, String logoUrl, String thumbUrl,
            String trailer, String rate, String audioStreams, String subtitleStreams
    ) {

        Intent playerIntent = new Intent(getBaseContext(), VOD_player_2.class);
        playerIntent.putExtra("ID", id);
        playerIntent.putExtra("NAME", name);
        playerIntent.putExtra("PARENT", parentId);
        playerIntent.putExtra("CH", chUrl.replace("xxxx", activeCode));
        playerIntent.putExtra("GENRE", genre);
        playerIntent.putExtra("DESC", desc);
        playerIntent.putExtra("ACTORS", actors);
        playerIntent.putExtra("DATE", date);
        playerIntent.putExtra("DATEA", dateA);
        playerIntent.putExtra("LOGO", logoUrl);
        playerIntent.putExtra("THUMB", thumbUrl);
        playerIntent.putExtra("TRAILER", trailer);
        playerIntent.putExtra("RATE", rate);

        // LANG carries the pack name, not a language of the card. The card's audio and subtitle
        // texts go as MULTI_LANG and MULTI_SUB.
        playerIntent.putExtra("LANG", packName);
        playerIntent.putExtra("MULTI_LANG", audioStreams);
        playerIntent.putExtra("MULTI_SUB", subtitleStreams);

        startActivity(playerIntent);
        currentItemIndex = -1;

        // The toast is shown right after the player activity is started and names the chosen
        // movie.
        Toast.makeText(getBaseContext(), getResources().getString(R.string.you_are_watching) + " " + name,
                Toast.LENGTH_SHORT).show();
}

    /**
     * Search run on each text change of three or more characters. movieList is rebuilt from the
     * pack's movies whose name contains the query, ignoring case, and only mainAdapter is
     * notified. The category adapters hold the same list object.
     */
    public class SearchChangeTask extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(final String... data) {
            // The scan runs on the UI thread because it changes movieList, which the adapters read
            // there, and sets a TextView; the background thread only posts it. The runnable is
            // queued on the main looper before onPostExecute's message, so the list is full by the
            // time the adapter is notified.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    movieList.clear();
                    int count = 0;
                    try {
                        // loop through all records
                        for (JsonElement movieElement : movieArray) {
                            JsonObject m = movieElement.getAsJsonObject();
                            // Only movies of the current pack are searched: those whose "parent"
                            // text equals the pack id passed as data[0].
                            if (m.get("parent").getAsString().equals(data[0])) {

                                // The query is data[1]. Lower-casing both sides makes "mat" match
                                // both "The Matrix" and "MATRIX".
                                if(m.get("name").getAsString().toLowerCase().contains(data[1].toLowerCase())) {

                                    Movie movie = new Movie();

                                //custom movie class
                                try {
                                    // Each field falls back to an empty string when its key is
                                    // missing or holds JSON null, since get then returns null or
                                    // getAsString throws. One bad field never drops the movie from
                                    // the results.
                                    movie.setId(m.get("id").getAsString());
                                } catch (Exception e) {
                                    movie.setId("");
                                }
                                try {
                                    movie.setName(m.get("name").getAsString());
                                } catch (Exception e) {
                                    movie.setName("");
                                }
                                try {
                                    movie.setParentId(m.get("parent").getAsString());
                                } catch (Exception e) {
                                    movie.setParentId("");
                                }
                                try {
                                    // Relative paths become full addresses by adding the prefixes
                                    // from the intent, and the logo and thumb share one prefix.
                                    movie.setChannelUrl(vodStreamPrefix + m.get("ch").getAsString());
                                } catch (Exception e) {
                                    movie.setChannelUrl("");
                                }
                                try {
                                    movie.setGenre(m.get("genre").getAsString());
                                } catch (Exception e) {
                                    movie.setGenre("");
                                }
                                try {
                                    movie.setDescription(m.get("desc").getAsString());
                                } catch (Exception e) {
                                    movie.setDescription("");
                                }
                                try {
                                    movie.setActors(m.get("actors").getAsString());
                                } catch (Exception e) {
                                    movie.setActors("");
                                }
                                try {
                                    movie.setDate(m.get("date").getAsString());
                                } catch (Exception e) {
                                    movie.setDate("");
                                }
                                try {
                                    movie.setDateAdded(m.get("datea").getAsString());
                                } catch (Exception e) {
                                    movie.setDateAdded("");
                                }
                                try {
                                    movie.setLogoUrl(vodLogoPrefix + m.get("logo").getAsString());
                                } catch (Exception e) {
                                    movie.setLogoUrl("");
                                }
                                try {
                                    movie.setThumbUrl(vodLogoPrefix + m.get("thumb").getAsString());
                                } catch (Exception e) {
                                    movie.setThumbUrl("");
                                }
                                try {
                                    movie.setTrailerUrl(vodTrailerPrefix + m.get("trailer").getAsString());
                                } catch (Exception e) {
                                    movie.setTrailerUrl("");
                                }
                                try {
                                    movie.setRating(m.get("rate").getAsString());
                                } catch (Exception e) {
                                    movie.setRating("");
                                }
                                try {
                                    movie.setLanguage(m.get("lang").getAsString());
                                } catch (Exception e) {
                                    movie.setLanguage("");
                                }
                                try {
                                    movie.setSubtitles(m.get("sub").getAsString());
                                } catch (Exception e) {
                                    movie.setSubtitles("");
                                }

                                movieList.add(movie);
                                count++;
                            }
                          }

                        }
                        // For the query "mat" with three hits this reads "Searching for : mat ( 3
                        // ", then the movies label, then " )".
                        searchResultText.setText("Searching for : " + data[1] + " ( " + count + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                    } catch (JsonParseException err) {
                        err.getLocalizedMessage();
                    }
                }
            });

            // The arguments are returned, and they are never null, so onPostExecute goes on to
            // refresh the adapter.
            return data;
        }

        @Override
        protected void onPreExecute() {
            // Cleared before the background step runs. The posted scan clears it again before
            // filling.
            movieList.clear();
        }

        @Override
        protected void onProgressUpdate(String... valueList) {

        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result == null) return;
            // Only the main row is told of the new contents.
            mainAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Search run when a query of three or more characters is submitted. It does the same scan as
     * SearchChangeTask, then moves focus to the start of the main row and shows the first hit in
     * the info panel.
     */
    public class SearchSubmitTask extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(final String... data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    movieList.clear();
                    int count = 0;
                    try {
                        // loop through all records
                        for (JsonElement movieElement : movieArray) {
                            JsonObject m = movieElement.getAsJsonObject();
                            if (m.get("parent").getAsString().equals(data[0])) {

                                if(m.get("name").getAsString().toLowerCase().contains(data[1].toLowerCase())) {

                                    Movie movie = new Movie();

                                    //custom movie class
                                    try {
                                        movie.setId(m.get("id").getAsString());
                                    } catch (Exception e) {
                                        movie.setId("");
                                    }
                                    try {
                                        movie.setName(m.get("name").getAsString());
                                    } catch (Exception e) {
                                        movie.setName("");
                                    }
                                    try {
                                        movie.setParentId(m.get("parent").getAsString());
                                    } catch (Exception e) {
                                        movie.setParentId("");
                                    }
                                    try {
                                        movie.setChannelUrl(vodStreamPrefix + m.get("ch").getAsString());
                                    } catch (Exception e) {
                                        movie.setChannelUrl("");
                                    }
                                    try {
                                        movie.setGenre(m.get("genre").getAsString());
                                    } catch (Exception e) {
                                        movie.setGenre("");
                                    }
                                    try {
                                        movie.setDescription(m.get("desc").getAsString());
                                    } catch (Exception e) {
                                        movie.setDescription("");
                                    }
                                    try {
                                        movie.setActors(m.get("actors").getAsString());
                                    } catch (Exception e) {
                                        movie.setActors("");
                                    }
                                    try {
                                        movie.setDate(m.get("date").getAsString());
                                    } catch (Exception e) {
                                        movie.setDate("");
                                    }
                                    try {
                                        movie.setDateAdded(m.get("datea").getAsString());
                                    } catch (Exception e) {
                                        movie.setDateAdded("");
                                    }
                                    try {
                                        movie.setLogoUrl(vodLogoPrefix + m.get("logo").getAsString());
                                    } catch (Exception e) {
                                        movie.setLogoUrl("");
                                    }
                                    try {
                                        movie.setThumbUrl(vodLogoPrefix + m.get("thumb").getAsString());
                                    } catch (Exception e) {
                                        movie.setThumbUrl("");
                                    }
                                    try {
                                        movie.setTrailerUrl(vodTrailerPrefix + m.get("trailer").getAsString());
                                    } catch (Exception e) {
                                        movie.setTrailerUrl("");
                                    }
                                    try {
                                        movie.setRating(m.get("rate").getAsString());
                                    } catch (Exception e) {
                                        movie.setRating("");
                                    }
                                    try {
                                        movie.setLanguage(m.get("lang").getAsString());
                                    } catch (Exception e) {
                                        movie.setLanguage("");
                                    }
                                    try {
                                        movie.setSubtitles(m.get("sub").getAsString());
                                    } catch (Exception e) {
                                        movie.setSubtitles("");
                                    }

                                    movieList.add(movie);
                                    count++;
                                }
                            }
                        }

                        searchResultText.setText("Searching for : " + data[1] + " ( " + count + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                    } catch (JsonParseException err) {
                        err.getLocalizedMessage();
                    }
                }
            });

            return data;
        }

        @Override
        protected void onPreExecute() {
            movieList.clear();
        }

        @Override
        protected void onProgressUpdate(String... valueList) {

        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result == null) return;
            mainAdapter.notifyDataSetChanged();

            // Runs half a second after the refresh, once the recycler has had frames to lay out
            // the new items. It then takes focus and goes to the first card, first with a smooth
            // scroll and then with an immediate jump.
            mainRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainRecycler.requestFocus();
                    mainRecycler.smoothScrollToPosition(0);
                    mainRecycler.scrollToPosition(0);
                }
            }, 500);

            //Load movie title
            try {
                // An empty result makes get(0) throw, and the catch leaves the panel as it was.
                // The rating is parsed first, so a first hit with empty rate text also leaves the
                // whole panel unchanged.
                currentRating = Float.parseFloat(movieList.get(0).getRating());
                setRating(currentRating);

                movieNameView.setText(movieList.get(0).getName());
                movieYearView.setText(movieList.get(0).getDate());
                movieActorsView.setText(movieList.get(0).getActors());
                movieGenreView.setText(movieList.get(0).getGenre());
                movieDescView.setText(movieList.get(0).getDescription());

                final ImageView blurImage = new ImageView(getBaseContext());

                Picasso.with(blurImage.getContext()).load(movieList.get(0).getLogoUrl()).noFade().transform(new BlurTransformation(getBaseContext(), 25, 5)).into(blurImage, new Callback() {

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess() {
                        mainLayout.setBackground(blurImage.getDrawable());
                    }
                });

                Picasso.with(getBaseContext()).load(movieList.get(0).getLogoUrl()).into(logoView, new Callback() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            } catch (Exception e) {
            }
        }
    }

    // Filters each category row by its category name
    public class CategoryLoadTask extends AsyncTask<String, String, String[]> {

        /**
         * Posts the filtering to the UI thread. Each category object with id 1 to 9 names one
         * fixed row: the row's title is set and that row's adapter is filtered by the category
         * name. Rows whose id never appears are left unfiltered.
         */
        @Override
        protected String[] doInBackground(String... data) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        for (JsonElement categoryElement : categoryArray) {
                            JsonObject m = categoryElement.getAsJsonObject();

                            // The id arrives as text and is read as an integer, so "3" and "03"
                            // both select row three.
                            switch (Integer.parseInt(m.get("id").getAsString())) {
                                //Category 01
                                case 1:
                                    categoryName = m.get("name").getAsString();
                                    categoryTitle01.setText(categoryName);
                                    // Filter.filter works on a worker thread and publishes its
                                    // results on the UI thread, so the count arrives later, in the
                                    // listener.
                                    categoryAdapter01.getFilter().filter(categoryName);
                                    // The listener receives the number of movies that passed the
                                    // filter. Zero hides the whole row, title included; any other
                                    // number shows as "( n ", the movies label and " )".
                                    categoryAdapter01.getFilter().filter(categoryName, new Filter.FilterListener() {
                                        @Override
                                        public void onFilterComplete(int i) {
                                            categoryCount01.setText("( " + i + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                                            if (i == 0){
                                                categoryLayout01.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    break;

                                //Category 02
                                case 2:
                                    categoryName = m.get("name").getAsString();
                                    categoryTitle02.setText(categoryName);
                                    categoryAdapter02.getFilter().filter(categoryName);
                                    categoryAdapter02.getFilter().filter(categoryName, new Filter.FilterListener() {
                                        @Override
                                        public void onFilterComplete(int i) {
                                            categoryCount02.setText("( " + i + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                                            if (i == 0){
                                                categoryLayout02.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    break;

                                //Category 03
                                case 3:
                                    categoryName = m.get("name").getAsString();
                                    categoryTitle03.setText(categoryName);
                                    categoryAdapter03.getFilter().filter(categoryName);
                                    categoryAdapter03.getFilter().filter(categoryName, new Filter.FilterListener() {
                                        @Override
                                        public void onFilterComplete(int i) {
                                            categoryCount03.setText("( " + i + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                                            if (i == 0){
                                                categoryLayout03.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    break;

                                //Category 04
                                case 4:
                                    categoryName = m.get("name").getAsString();
                                    categoryTitle04.setText(categoryName);
                                    categoryAdapter04.getFilter().filter(categoryName);
                                    categoryAdapter04.getFilter().filter(categoryName, new Filter.FilterListener() {
                                        @Override
                                        public void onFilterComplete(int i) {
                                            categoryCount04.setText("( " + i + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                                            if (i == 0){
                                                categoryLayout04.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                    break;

                                //Category 05
                                case 5:
                                    categoryName = m.get("name").getAsString();
                                    categoryTitle05.setText(categoryName);
                                    categoryAdapter05.getFilter().filter(categoryName);
                                    categoryAdapter05.getFilter().filter(categoryName, new Filter.FilterListener() {
                                        @Override
                                        public void onFilterComplete(int i) {
                                            categoryCount05.setText("( " + i + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                                            if (i == 0){
                                                categoryLayout05.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    break;

                                //Category 06
                                case 6:
                                    categoryName = m.get("name").getAsString();
                                    categoryTitle06.setText(categoryName);
                                    categoryAdapter06.getFilter().filter(categoryName);
                                    categoryAdapter06.getFilter().filter(categoryName, new Filter.FilterListener() {
                                        @Override
                                        public void onFilterComplete(int i) {
                                            categoryCount06.setText("( " + i + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                                            if (i == 0){
                                                categoryLayout06.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    break;

                                //Category 07
                                case 7:
                                    categoryName = m.get("name").getAsString();
                                    categoryTitle07.setText(categoryName);
                                    categoryAdapter07.getFilter().filter(categoryName);
                                    categoryAdapter07.getFilter().filter(categoryName, new Filter.FilterListener() {
                                        @Override
                                        public void onFilterComplete(int i) {
                                            categoryCount07.setText("( " + i + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                                            if (i == 0){
                                                categoryLayout07.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    break;

                                //Category 08
                                case 8:
                                    categoryName = m.get("name").getAsString();
                                    categoryTitle08.setText(categoryName);
                                    categoryAdapter08.getFilter().filter(categoryName);
                                    categoryAdapter08.getFilter().filter(categoryName, new Filter.FilterListener() {
                                        @Override
                                        public void onFilterComplete(int i) {
                                            categoryCount08.setText("( " + i + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                                            if (i == 0){
                                                categoryLayout08.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    break;

                                //Category 09
                                case 9:
                                    categoryName = m.get("name").getAsString();
                                    categoryTitle09.setText(categoryName);
                                    categoryAdapter09.getFilter().filter(categoryName);
                                    categoryAdapter09.getFilter().filter(categoryName, new Filter.FilterListener() {
                                        @Override
                                        public void onFilterComplete(int i) {
                                            categoryCount09.setText("( " + i + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                                            if (i == 0){
                                                categoryLayout09.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    break;

                                // Ids outside 1 to 9 have no row and are ignored.
                                default:
                                    break;
                            }
                        }
                    } catch (JsonParseException err) {
                        Log.v("json_exception", err.getLocalizedMessage());
                    }
                }
            });

            return data;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(String... valueList) {
        }

        /**
         * Runs after every category row has been handed its filter, so the still-watching row is
         * filled last in the chain.
         */
        @Override
        protected void onPostExecute(String[] result) {

            //StillWatching Loading list...
            new StillWatchingLoadTask().execute();
        }
    }

    /**
     * Turns the still-watching cursor rows into Movie items. Whether the row is visible was already
     * decided in onCreate from the cursor count.
     */
    public class StillWatchingLoadTask extends AsyncTask<String, String, String[]> {
        /**
         * Posts the cursor walk to the UI thread, where the list behind the still-watching row is
         * filled and its count is set.
         */
        @Override
        protected String[] doInBackground(String... data) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    try {
                        // Walks forward from the cursor's current position. The cursor is opened
                        // in onCreate and not moved before this, so it starts before the first
                        // row; a second run would find it at the end and add nothing.
                        while (stillWatchingCursor.moveToNext()) {

                            Movie movie = new Movie();

                            // The cursor's columns are read in a fixed order: 0 id, 1 name, 2
                            // parent, 3 stream, 4 genre, 5 description, 6 actors, 7 year, 8 date
                            // added, 9 logo, 10 thumb, 11 trailer, 12 rating, 13 audio, 14
                            // subtitles.
                            movie.setId(stillWatchingCursor.getString(0));
                            movie.setName(stillWatchingCursor.getString(1));
                            movie.setParentId(stillWatchingCursor.getString(2));
                            movie.setChannelUrl(stillWatchingCursor.getString(3));
                            movie.setGenre(stillWatchingCursor.getString(4));
                            movie.setDescription(stillWatchingCursor.getString(5));
                            movie.setActors(stillWatchingCursor.getString(6));
                            movie.setDate(stillWatchingCursor.getString(7));
                            movie.setDateAdded(stillWatchingCursor.getString(8));
                            movie.setLogoUrl(stillWatchingCursor.getString(9));
                            movie.setThumbUrl(stillWatchingCursor.getString(10));
                            // The stream, logo, thumb and trailer columns hold full addresses and
                            // are used exactly as stored in the database.
                            movie.setTrailerUrl(stillWatchingCursor.getString(11));
                            movie.setRating(stillWatchingCursor.getString(12));
                            movie.setLanguage(stillWatchingCursor.getString(13));
                            movie.setSubtitles(stillWatchingCursor.getString(14));
                            stillWatchingList.add(movie);
                            count++;
                        }
                        // Number of rows turned into cards, shown as "( n ", the movies label and
                        // " )".
                        stillWatchingCountText.setText("( " + count + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                    } catch (Exception e) {
                        // Any failure, such as a missing column, ends the walk. Cards added before
                        // it stay in the list.
                        Log.v("exception__", e.getLocalizedMessage());

                    }
                }
            });
            return data;
        }

        @Override
        protected void onPreExecute() {
            // Emptied before the walk, so the row holds only the cards of this run.
            stillWatchingList.clear();
        }

        @Override
        protected void onProgressUpdate(String... valueList) {

        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result == null) return;
            stillWatchingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the whole text of <files dir>/<filename>.json as UTF-8, so "getall_mov" reads
     * getall_mov.json from the app's private files directory. On an IOException, such as a missing
     * file, it prints the stack trace and returns null, on which MainDataLoadTask's parse then
     * fails.
     */
    public String readJsonFile(String filename) {
        String jsonText = null;
        try {
            File jsonCacheFile = new File(getApplicationContext().getFilesDir().getPath() + "/" + filename + ".json");
            InputStream stream = new FileInputStream(jsonCacheFile);
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            jsonText = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonText;
    }

    /**
     * Fills movieList with every movie of the pack; the main row shows this list and the category
     * rows filter it later. It then refreshes the main row, focuses its first card, shows that
     * card in the info panel and starts LastMonthLoadTask, which continues the chain.
     */
    public class CategoryMoviesLoadTask extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(final String... data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                    int count = 0;
                    // loop through all records
                    for (JsonElement movieElement : movieArray) {
                        JsonObject m = movieElement.getAsJsonObject();
                        // A movie belongs to the pack when its "parent" text equals the pack id
                        // passed as data[0]. The comparison is exact, so "7" does not match "07".
                        if (m.get("parent").getAsString().equals(data[0])) {

                            Movie movie = new Movie();

                            //custom movie class
                                try {
                                    // Same per-field fallback to empty text as in the search
                                    // tasks, so a movie is never skipped for a missing field.
                                    movie.setId(m.get("id").getAsString());
                                } catch (Exception e) {
                                    movie.setId("");
                                }
                                try {
                                    movie.setName(m.get("name").getAsString());
                                } catch (Exception e) {
                                    movie.setName("");
                                }
                                try {
                                    movie.setParentId(m.get("parent").getAsString());
                                } catch (Exception e) {
                                    movie.setParentId("");
                                }
                                try {
                                    movie.setChannelUrl(Movies_modern_movies_horizantal.vodStreamPrefix + m.get("ch").getAsString());
                                } catch (Exception e) {
                                    movie.setChannelUrl("");
                                }
                                try {
                                    movie.setGenre(m.get("genre").getAsString());
                                } catch (Exception e) {
                                    movie.setGenre("");
                                }
                                try {
                                    movie.setDescription(m.get("desc").getAsString());
                                } catch (Exception e) {
                                    movie.setDescription("");
                                }
                                try {
                                    movie.setActors(m.get("actors").getAsString());
                                } catch (Exception e) {
                                    movie.setActors("");
                                }
                                try {
                                    movie.setDate(m.get("date").getAsString());
                                } catch (Exception e) {
                                    movie.setDate("");
                                }
                                try {
                                    movie.setDateAdded(m.get("datea").getAsString());
                                } catch (Exception e) {
                                    movie.setDateAdded("");
                                }
                                try {
                                    movie.setLogoUrl(Movies_modern_movies_horizantal.vodLogoPrefix + m.get("logo").getAsString());
                                } catch (Exception e) {
                                    movie.setLogoUrl("");
                                }
                                try {
                                    movie.setThumbUrl(Movies_modern_movies_horizantal.vodLogoPrefix + m.get("thumb").getAsString());
                                } catch (Exception e) {
                                    movie.setThumbUrl("");
                                }
                                try {
                                    movie.setTrailerUrl(Movies_modern_movies_horizantal.vodTrailerPrefix + m.get("trailer").getAsString());
                                } catch (Exception e) {
                                    movie.setTrailerUrl("");
                                }
                                try {
                                    movie.setRating(m.get("rate").getAsString());
                                } catch (Exception e) {
                                    movie.setRating("");
                                }
                                try {
                                    movie.setLanguage(m.get("lang").getAsString());
                                } catch (Exception e) {
                                    movie.setLanguage("");
                                }
                                try {
                                    movie.setSubtitles(m.get("sub").getAsString());
                                } catch (Exception e) {
                                    movie.setSubtitles("");
                                }

                                Movies_modern_movies_horizantal.this.movieList.add(movie);
                                count++;
                            }
                        }
                        // Count text "( n ", the movies label and " )", where n is the number of
                        // movies in the pack.
                        allMoviesCount.setText("( " + count + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");
                        // Kept to restore the count when the search box loses focus.
                        allMoviesLabel = allMoviesCount.getText().toString();
                     } catch (JsonParseException err) {
                        err.getLocalizedMessage();
                     }
                 }
            });
            return data;
        }

        @Override
        protected void onPreExecute() {
            movieList.clear();
        }

        @Override
        protected void onProgressUpdate(String... valueList) {

        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result == null) return;
            mainAdapter.notifyDataSetChanged();

            // Half a second after the refresh, the main row takes focus and goes to its first
            // card, first with a smooth scroll and then with an immediate jump.
            mainRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainRecycler.requestFocus();
                    mainRecycler.smoothScrollToPosition(0);
                    mainRecycler.scrollToPosition(0);
                }
            }, 500);

            //Load movie title
            try {
                // An empty pack makes get(0) throw and leaves the panel as the layout set it up.
                // The rating is read first, so a first movie with unparsable rate text also leaves
                // every field of the panel untouched.
                currentRating = Float.parseFloat(movieList.get(0).getRating());
                setRating(currentRating);

                movieNameView.setText(movieList.get(0).getName());
                movieYearView.setText(movieList.get(0).getDate());
                movieActorsView.setText(movieList.get(0).getActors());
                movieGenreView.setText(movieList.get(0).getGenre());
                movieDescView.setText(movieList.get(0).getDescription());

                final ImageView blurImage = new ImageView(getBaseContext());

                Picasso.with(blurImage.getContext()).load(movieList.get(0).getLogoUrl()).noFade().transform(new BlurTransformation(getBaseContext(), 25, 5)).into(blurImage, new Callback() {

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess() {
                        mainLayout.setBackground(blurImage.getDrawable());
                    }
                });

                Picasso.with(getBaseContext()).load(movieList.get(0).getLogoUrl()).into(logoView, new Callback() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            } catch (Exception e) {
            }

            //Getting last month movies
            new LastMonthLoadTask().execute(packId);

        }
    }

    //last month Loading list...
    public class LastMonthLoadTask extends AsyncTask<String, String, String[]> {

        /**
         * Builds the last-month row from the pack's movies whose date added lies within the last
         * 30 days. It hides the row when none do, then starts CategoryLoadTask from onPostExecute.
         */
        @Override
        protected String[] doInBackground(final String... data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                 // Current time in whole seconds, taken once so every movie is compared against
                 // the same moment.
                 Long currentTS = System.currentTimeMillis() / 1000;
                // Only a JsonParseException ends the whole scan. Date problems are caught movie by
                // movie further down.
                try {
                    int count = 0;

                    // loop through all records
                    for (JsonElement movieElement : movieArray) {
                        JsonObject m = movieElement.getAsJsonObject();
                        // Same pack test as CategoryMoviesLoadTask: the "parent" text must equal
                        // data[0] exactly.
                        if (m.get("parent").getAsString().equals(data[0])) {

                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                        try {
                        // DateFormat.parse reads only the leading yyyy-MM-dd and ignores any time
                        // part after it. The date becomes local midnight. An unparsable value
                        // skips just this movie through the ParseException catch, and so does a
                        // movie with no datea.
                        Date d = df.parse(m.get("datea").getAsString());
                        // Milliseconds become seconds, the unit of currentTS. The window is 30 ×
                        // 86400 = 2592000 seconds, so a movie dated 29 days ago passes and one
                        // dated 31 days ago does not. Near the 30-day edge the time of day
                        // decides, since the date counts from midnight.
                        Long timestamp = d.getTime()/1000;
                            // added within the last 30 days
                            if (timestamp > currentTS - 2592000) {
                                         Movie movie = new Movie();

                            //custom movie class
                            try {
                            movie.setId(m.get("id").getAsString());
                            } catch (Exception e) {
                            movie.setId("");
                            }
                            try {
                            movie.setName(m.get("name").getAsString());
                            } catch (Exception e) {
                            movie.setName("");
                            }
                            try {
                            movie.setParentId(m.get("parent").getAsString());
                            } catch (Exception e) {
                            movie.setParentId("");
                            }
                            try {
                            movie.setChannelUrl(Movies_modern_movies_horizantal.vodStreamPrefix + m.get("ch").getAsString());
                            } catch (Exception e) {
                            movie.setChannelUrl("");
                            }
                            try {
                            movie.setGenre(m.get("genre").getAsString());
                            } catch (Exception e) {
                            movie.setGenre("");
                            }
                            try {
                            movie.setDescription(m.get("desc").getAsString());
                            } catch (Exception e) {
                            movie.setDescription("");
                            }
                            try {
                            movie.setActors(m.get("actors").getAsString());
                            } catch (Exception e) {
                            movie.setActors("");
                            }
                            try {
                            movie.setDate(m.get("date").getAsString());
                            } catch (Exception e) {
                            movie.setDate("");
                            }
                            try {
                            movie.setDateAdded(m.get("datea").getAsString());
                            } catch (Exception e) {
                            movie.setDateAdded("");
                            }
                            try {
                            movie.setLogoUrl(Movies_modern_movies_horizantal.vodLogoPrefix + m.get("logo").getAsString());
                            } catch (Exception e) {
                            movie.setLogoUrl("");
                            }
                            try {
                            movie.setThumbUrl(Movies_modern_movies_horizantal.vodLogoPrefix + m.get("thumb").getAsString());
                            } catch (Exception e) {
                            movie.setThumbUrl("");
                            }
                            try {
                            movie.setTrailerUrl(Movies_modern_movies_horizantal.vodTrailerPrefix + m.get("trailer").getAsString());
                            } catch (Exception e) {
                            movie.setTrailerUrl("");
                            }
                            try {
                            movie.setRating(m.get("rate").getAsString());
                            } catch (Exception e) {
                            movie.setRating("");
                            }
                            try {
                            movie.setLanguage(m.get("lang").getAsString());
                            } catch (Exception e) {
                            movie.setLanguage("");
                            }
                            try {
                            movie.setSubtitles(m.get("sub").getAsString());
                            } catch (Exception e) {
                            movie.setSubtitles("");
                            }

                            // Added to the list behind lastMonthAdapter, with count tracking the
                            // same number.
                            Movies_modern_movies_horizantal.this.lastMonthList.add(movie);
                             count++;
                             }

                            } catch (ParseException | NullPointerException e) {
                            e.printStackTrace();
                            }

                            }
                        }
                // Count text "( n ", the movies label and " )", set before the row's visibility is
                // decided.
                lastMonthCount.setText("( " + count + " " + getResources().getString(R.string.Vod_main_2_java_movies) + " )");

                // An empty result hides the row and its title. Any hit shows the row again,
                // undoing an earlier hide.
                if (count == 0) {
                    lastMonthLayout.setVisibility(View.GONE);
                } else {
                    lastMonthLayout.setVisibility(View.VISIBLE);
                 }
                 } catch (JsonParseException err) {
                    err.getLocalizedMessage();
                  }
                 }
            });
            return data;
            }

            @Override
            protected void onPreExecute() {
            // Cleared first, so the row holds only this run's movies.
            lastMonthList.clear();
            }

        @Override
        protected void onProgressUpdate(String... valueList) {

        }

        @Override
        protected void onPostExecute(String[] result) {
            // Refreshes the row, then starts the category filtering. That filtering needs
            // movieList to be full, which it is by now.
            lastMonthAdapter.notifyDataSetChanged();
            new CategoryLoadTask().execute();
        }
    }

    // Parses the movies JSON file in the background
    public class MainDataLoadTask extends AsyncTask<String, String, Integer> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The only task here whose work runs on the background thread. It expects a root object
         * whose "data" array holds, at index 0, an object with a "c_movie" array and a "category"
         * array. Both arrays are written here and read only by the tasks started after
         * onPostExecute.
         */
        protected Integer doInBackground(String... args) {
            try {
                //parsing data
                jsonParser = new JsonParser();
                rootObject = jsonParser.parse(readJsonFile("getall_mov")).getAsJsonObject();

                dataArray = rootObject.getAsJsonArray("data");
                // An empty data array throws here and ends in the catch below, like a missing
                // file.
                dataObject = dataArray.get(0).getAsJsonObject();
                movieArray = dataObject.getAsJsonArray("c_movie");
                categoryArray = dataObject.getAsJsonArray("category");

            } catch (Exception e) {
                Log.v("JsonParseException", e.getLocalizedMessage());
                // A missing or unreadable file leaves the pack empty instead of null arrays.
                movieArray = new JsonArray();
                categoryArray = new JsonArray();
            }
            // The result is not used; onPostExecute only continues the chain.
            return null;
        }

        /**
         * Starts the chain with the pack id taken from the intent.
         */
        protected void onPostExecute(Integer a) {
            //load all movies
            new CategoryMoviesLoadTask().execute(packId);
            super.onPostExecute(a);
        }
    }

    /**
     * Reads the pack id, pack name, active code and address prefixes from the intent, binds every
     * view, and sets up search, the player factory and all rows. It then starts MainDataLoadTask;
     * the lists stay empty until the task chain fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hide navbar
        this.getWindow().getDecorView().setSystemUiVisibility(5894);
        // Keeps the screen on while this activity's window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main_movie);

        dbHelper = new DatabaseHelper(this);

        //get credentials and playlist and type
        Intent intent = getIntent();
        // The intent must carry extras. The pack id must also be numeric, since it is parsed as an
        // integer further down.
        activeCode = intent.getExtras().getString("ACTIVECODE");
        String uid = intent.getExtras().getString("UID");
        String sn = intent.getExtras().getString("SERIAL");
        String model = intent.getExtras().getString("MODEL");
        packId = intent.getExtras().getString("PACK_ID");
        String type = intent.getExtras().getString("MSG");
        vodStreamPrefix = intent.getExtras().getString("S_VOD");
        vodLogoPrefix = intent.getExtras().getString("L_VOD");
        vodTrailerPrefix = intent.getExtras().getString("S_TRAILER");
        packName = intent.getExtras().getString("PACK_NAME");

        //Recycleview others
        categoryLayout01 = (LinearLayout) findViewById(R.id.LinearLayout_01);
        categoryLayout02 = (LinearLayout) findViewById(R.id.LinearLayout_02);
        categoryLayout03 = (LinearLayout) findViewById(R.id.LinearLayout_03);
        categoryLayout04 = (LinearLayout) findViewById(R.id.LinearLayout_04);
        categoryLayout05 = (LinearLayout) findViewById(R.id.LinearLayout_05);
        categoryLayout06 = (LinearLayout) findViewById(R.id.LinearLayout_06);
        categoryLayout07 = (LinearLayout) findViewById(R.id.LinearLayout_07);
        categoryLayout08 = (LinearLayout) findViewById(R.id.LinearLayout_08);
        categoryLayout09 = (LinearLayout) findViewById(R.id.LinearLayout_09);

        allInfoLayout = (LinearLayout) findViewById(R.id.all_info);
        movieInfoLogoLayout = (LinearLayout) findViewById(R.id.movie_info_logo);

        //load progress by movie Id
        progressBar = findViewById(R.id.progressBar_process);
        percentageText = findViewById(R.id.percentage_process);

        searchResultText = findViewById(R.id.all_movies_txt);

        //logo unique
        final ListView suggestionList = (ListView)findViewById(R.id.listview_sugess);
        final LinearLayout suggestionLayout = (LinearLayout) findViewById(R.id.linearlayout_sugess);

        final LinearLayout logoUniqueLayout = (LinearLayout) findViewById(R.id.logo_unique);

        ratingStar01 = (ImageView) findViewById(R.id.movie_rating_star_01);
        ratingStar02 = (ImageView) findViewById(R.id.movie_rating_star_02);
        ratingStar03 = (ImageView) findViewById(R.id.movie_rating_star_03);
        ratingStar04 = (ImageView) findViewById(R.id.movie_rating_star_04);
        ratingStar05 = (ImageView) findViewById(R.id.movie_rating_star_05);
        movieRateView = (TextView) findViewById(R.id.movie_rate_number);

        // Multi Audio Language
        naAudioIcon = (ImageView) findViewById(R.id.icon_na_multi_lang);
        chinaAudioIcon = (ImageView) findViewById(R.id.icon_china_multi_lang);
        franceAudioIcon = (ImageView) findViewById(R.id.icon_france_multi_lang);
        germanyAudioIcon = (ImageView) findViewById(R.id.icon_germany_multi_lang);
        greeceAudioIcon = (ImageView) findViewById(R.id.icon_greece_multi_lang);
        indiaAudioIcon = (ImageView) findViewById(R.id.icon_india_multi_lang);
        iranAudioIcon = (ImageView) findViewById(R.id.icon_iran_multi_lang);
        italyAudioIcon = (ImageView) findViewById(R.id.icon_italy_multi_lang);
        russiaAudioIcon = (ImageView) findViewById(R.id.icon_russia_multi_lang);
        saudiArabiaAudioIcon = (ImageView) findViewById(R.id.icon_saudi_arabia_multi_lang);
        southAfricaAudioIcon = (ImageView) findViewById(R.id.icon_south_africa_multi_lang);
        southKoreaAudioIcon = (ImageView) findViewById(R.id.icon_south_korea_multi_lang);
        spainAudioIcon = (ImageView) findViewById(R.id.icon_spain_multi_lang);
        swedenAudioIcon = (ImageView) findViewById(R.id.icon_sweden_multi_lang);
        turkeyAudioIcon = (ImageView) findViewById(R.id.icon_turkey_multi_lang);
        unitedKingdomAudioIcon = (ImageView) findViewById(R.id.icon_united_kingdom_multi_lang);

        // Multi Audio Subtitle
        naSubtitleIcon = (ImageView) findViewById(R.id.icon_na_multi_sub);
        chinaSubtitleIcon = (ImageView) findViewById(R.id.icon_china_multi_sub);
        franceSubtitleIcon = (ImageView) findViewById(R.id.icon_france_multi_sub);
        germanySubtitleIcon = (ImageView) findViewById(R.id.icon_germany_multi_sub);
        greeceSubtitleIcon = (ImageView) findViewById(R.id.icon_greece_multi_sub);
        indiaSubtitleIcon = (ImageView) findViewById(R.id.icon_india_multi_sub);
        iranSubtitleIcon = (ImageView) findViewById(R.id.icon_iran_multi_sub);
        italySubtitleIcon = (ImageView) findViewById(R.id.icon_italy_multi_sub);
        russiaSubtitleIcon = (ImageView) findViewById(R.id.icon_russia_multi_sub);
        saudiArabiaSubtitleIcon = (ImageView) findViewById(R.id.icon_saudi_arabia_multi_sub);
        southAfricaSubtitleIcon = (ImageView) findViewById(R.id.icon_south_africa_multi_sub);
        southKoreaSubtitleIcon = (ImageView) findViewById(R.id.icon_south_korea_multi_sub);
        spainSubtitleIcon = (ImageView) findViewById(R.id.icon_spain_multi_sub);
        swedenSubtitleIcon = (ImageView) findViewById(R.id.icon_sweden_multi_sub);
        turkeySubtitleIcon = (ImageView) findViewById(R.id.icon_turkey_multi_sub);
        unitedKingdomSubtitleIcon = (ImageView) findViewById(R.id.icon_united_kingdom_multi_sub);

        logoView = (ImageView) findViewById(R.id.logo);
        movieNameView = (TextView) findViewById(R.id.movie_name);
        movieYearView = (TextView) findViewById(R.id.movie_year);
        movieActorsView = (TextView) findViewById(R.id.movie_actors);
        movieGenreView = (TextView) findViewById(R.id.movie_genre);
        movieDescView = (VerticalMarqueeTextView) findViewById(R.id.movie_desc);
        movieLangView = (TextView) findViewById(R.id.movie_lang);
        movieDateView = (TextView) findViewById(R.id.movie_date_a);
        mainLayout = (LinearLayout) findViewById(R.id.layout_main);

        // The language label shows the pack name, not the language of any card.
        movieLangView.setText(packName);

        stillWatchingLayout = (LinearLayout) findViewById(R.id.LinearLayout_still_for_watching);
        progressLayout = (LinearLayout) findViewById(R.id.lin_015);
        lastMonthLayout = (LinearLayout) findViewById(R.id.last_month_lin);
        allOthersLayout = (LinearLayout) findViewById(R.id.all_others);

        mainRecycler = (MultiSnapRecyclerView) findViewById(R.id.recycler_view);

        categoryRecycler01 = (MultiSnapRecyclerView) findViewById(R.id.recycler_view_01);
        categoryRecycler02 = (MultiSnapRecyclerView) findViewById(R.id.recycler_view_02);
        categoryRecycler03 = (MultiSnapRecyclerView) findViewById(R.id.recycler_view_03);
        categoryRecycler04 = (MultiSnapRecyclerView) findViewById(R.id.recycler_view_04);
        categoryRecycler05 = (MultiSnapRecyclerView) findViewById(R.id.recycler_view_05);
        categoryRecycler06 = (MultiSnapRecyclerView) findViewById(R.id.recycler_view_06);
        categoryRecycler07 = (MultiSnapRecyclerView) findViewById(R.id.recycler_view_07);
        categoryRecycler08 = (MultiSnapRecyclerView) findViewById(R.id.recycler_view_08);
        categoryRecycler09 = (MultiSnapRecyclerView) findViewById(R.id.recycler_view_09);

        stillWatchingRecycler = (MultiSnapRecyclerView) findViewById(R.id.recycler_view_still_watching);
        lastMonthRecycler = (MultiSnapRecyclerView) findViewById(R.id.last_month_view);

        categoryTitle01 = (TextView) findViewById(R.id.recycle_text_01);
        categoryTitle02 = (TextView) findViewById(R.id.recycle_text_02);
        categoryTitle03 = (TextView) findViewById(R.id.recycle_text_03);
        categoryTitle04 = (TextView) findViewById(R.id.recycle_text_04);
        categoryTitle05 = (TextView) findViewById(R.id.recycle_text_05);
        categoryTitle06 = (TextView) findViewById(R.id.recycle_text_06);
        categoryTitle07 = (TextView) findViewById(R.id.recycle_text_07);
        categoryTitle08 = (TextView) findViewById(R.id.recycle_text_08);
        categoryTitle09 = (TextView) findViewById(R.id.recycle_text_09);

        TextView stillForWatching = (TextView) findViewById(R.id.still_watching);
        TextView lastMonth = (TextView) findViewById(R.id.last_month_txt);

        searchView = (SearchView) findViewById(R.id.movie_search);
        movieInfoLayout = (LinearLayout) findViewById(R.id.movie_info);
        moviesListLayout = (LinearLayout) findViewById(R.id.movies_list);
        trailerMsgView = (TextView) findViewById(R.id.progressBar_trailer_msg);
        trailerLayout = (RelativeLayout) findViewById(R.id.relative_layout_trailer);
        TextView trailerTimeText = (TextView) findViewById(R.id.trailer_time_remining_msg);

        // One factory serves every trailer. Its requests carry a user agent built by ExoPlayer's
        // Util from "exoplayer_video".
        dataSourceFactory = new DefaultDataSourceFactory(getBaseContext(), Util.getUserAgent(getBaseContext(), "exoplayer_video"), null);
        playerView = (PlayerView) findViewById(R.id.player_view);//exo_player
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();

        //Auto Trailer settings
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Read once here, so a change to the setting takes effect the next time this screen is
        // created.
        autoTrailerSetting = preferences.getString("vod_auto_trailer_list", "1");

        allMoviesCount = (TextView) findViewById(R.id.all_movies_count);
        lastMonthCount = (TextView) findViewById(R.id.last_month_count);
        stillWatchingCountText = (TextView) findViewById(R.id.still_for_watching_count);
        categoryCount01 = (TextView) findViewById(R.id.recycle_text_01_count);
        categoryCount02 = (TextView) findViewById(R.id.recycle_text_02_count);
        categoryCount03 = (TextView) findViewById(R.id.recycle_text_03_count);
        categoryCount04 = (TextView) findViewById(R.id.recycle_text_04_count);
        categoryCount05 = (TextView) findViewById(R.id.recycle_text_05_count);
        categoryCount06 = (TextView) findViewById(R.id.recycle_text_06_count);
        categoryCount07 = (TextView) findViewById(R.id.recycle_text_07_count);
        categoryCount08 = (TextView) findViewById(R.id.recycle_text_08_count);
        categoryCount09 = (TextView) findViewById(R.id.recycle_text_09_count);

        //search enable keyboard
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Not focusable at start, so D-pad navigation cannot move into the box and raise the
        // keyboard. The number and arrow keys set it back to not focusable.
        searchView.setFocusable(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Taking focus stops the countdown and any trailer when the setting is on. It then
                // hides the info panel, logo, last-month row and other rows, and gives the info
                // area weight 0.9 for the results. searchFocused keeps new countdowns from
                // starting while typing.
                if (hasFocus) {
                    searchFocused = true;
                    currentItemIndex = -1;
                    View root = v.findFocus();
                    showKeyboard(root);
                    if (autoTrailerSetting.equals("1")) { // 1: ON  -  0: OFF
                        trailerTimer.cancel();
                        // Stop video
                        releasePlayer();
                        movieInfoLayout.setVisibility(View.VISIBLE);
                        moviesListLayout.setAlpha(1);

                        trailerLayout.setVisibility(View.GONE);
                        trailerPlaying = false;
                    }
                    movieInfoLayout.setVisibility(View.GONE);
                    movieInfoLogoLayout.setVisibility(View.GONE);
                    lastMonthLayout.setVisibility(View.GONE); //hide back
                    allOthersLayout.setVisibility(View.GONE); //hide back

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) allInfoLayout.getLayoutParams();
                    // Weights share a parent's spare space among its children by ratio, so 0.9
                    // gives the info area more room than the 0.4 restored when focus leaves.
                    params.weight = (float) 0.9;
                    allInfoLayout.setLayoutParams(params);

                } else {
                    // Losing focus restores every section hidden above, collapses the search box
                    // and puts back the all-movies count. Search results already placed in
                    // movieList stay.
                    searchFocused = false;
                    movieInfoLayout.setVisibility(View.VISIBLE);
                    lastMonthLayout.setVisibility(View.VISIBLE); //show back
                    allOthersLayout.setVisibility(View.VISIBLE); //show back
                    movieInfoLogoLayout.setVisibility(View.VISIBLE);
                    // Clears the query text and collapses the search view back to its icon.
                    searchView.onActionViewCollapsed();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) allInfoLayout.getLayoutParams();
                    params.weight = (float) 0.4;
                    allInfoLayout.setLayoutParams(params);

                    // If the pack never finished loading, allMoviesLabel is still null, and
                    // setText(null) leaves the label empty.
                    allMoviesCount.setText(allMoviesLabel);
                }

            }
        });

        //Search
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.v("searching_submit", query);
                // Queries shorter than three characters are ignored: "ab" searches nothing, while
                // "abc" runs a search. Returning false lets SearchView carry out its default
                // action as well.
                if (query.length() > 2) {
                    searchQuery = query;
                    new SearchSubmitTask().execute(packId, searchQuery);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each change of three or more characters starts a new task. AsyncTask.execute
                // runs them one after another, each clearing and rebuilding movieList.
                if (newText.length() > 2) {
                    searchQuery = newText;
                    new SearchChangeTask().execute(packId, searchQuery);
                 }
                 return false;
            }

        });

        //Load main list
        movieList = new ArrayList<>();

        //Load still watching list
        stillWatchingList = new ArrayList<>();

        //List of last month movies
        lastMonthList = new ArrayList<>();

        //load main categories
        mainAdapter = new MovieCardAdapter(getApplicationContext(), R.layout.movie_card, movieList, this, this, this);
        // The recycler's own size does not depend on its contents, so item changes do not make it
        // remeasure itself.
        mainRecycler.setHasFixedSize(true);
        mainRecycler.setItemAnimator(new DefaultItemAnimator());
        mainLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        mainRecycler.setLayoutManager(mainLayoutManager);
        mainRecycler.setAdapter(mainAdapter);

        //load last month adapter
        lastMonthAdapter = new MovieCardAdapter(getApplicationContext(), R.layout.movie_card, lastMonthList, this, this, this);
        lastMonthRecycler.setHasFixedSize(true);
        lastMonthRecycler.setItemAnimator(new DefaultItemAnimator());
        lastMonthLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        lastMonthRecycler.setLayoutManager(lastMonthLayoutManager);
        lastMonthRecycler.setAdapter(lastMonthAdapter);

        //load categories
        categoryAdapter01 = new MovieCardAdapter(getApplicationContext(), R.layout.movie_card, movieList, this, this, this);
        // The nine category adapters above and below all receive movieList, the list the main row
        // shows, and each narrows it through its own filter in CategoryLoadTask.
        categoryLayoutManager01 = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        categoryRecycler01.setHasFixedSize(true);
        categoryRecycler01.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler01.setLayoutManager(categoryLayoutManager01);
        categoryRecycler01.setAdapter(categoryAdapter01);

        categoryAdapter02 = new MovieCardAdapter(getApplicationContext(), R.layout.movie_card, movieList, this, this, this);
        categoryLayoutManager02 = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        categoryRecycler02.setHasFixedSize(true);
        categoryRecycler02.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler02.setLayoutManager(categoryLayoutManager02);
        categoryRecycler02.setAdapter(categoryAdapter02);

        categoryAdapter03 = new MovieCardAdapter(getApplicationContext(), R.layout.movie_card, movieList, this, this, this);
        categoryLayoutManager03 = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        categoryRecycler03.setHasFixedSize(true);
        categoryRecycler03.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler03.setLayoutManager(categoryLayoutManager03);
        categoryRecycler03.setAdapter(categoryAdapter03);

        categoryAdapter04 = new MovieCardAdapter(getApplicationContext(), R.layout.movie_card, movieList, this, this, this);
        categoryLayoutManager04 = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        categoryRecycler04.setHasFixedSize(true);
        categoryRecycler04.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler04.setLayoutManager(categoryLayoutManager04);
        categoryRecycler04.setAdapter(categoryAdapter04);

        categoryAdapter05 = new MovieCardAdapter(getApplicationContext(), R.layout.movie_card, movieList, this, this, this);
        categoryLayoutManager05 = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        categoryRecycler05.setHasFixedSize(true);
        categoryRecycler05.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler05.setLayoutManager(categoryLayoutManager05);
        categoryRecycler05.setAdapter(categoryAdapter05);

        categoryAdapter06 = new MovieCardAdapter(getApplicationContext(), R.layout.movie_card, movieList, this, this, this);
        categoryLayoutManager06 = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        categoryRecycler06.setHasFixedSize(true);
        categoryRecycler06.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler06.setLayoutManager(categoryLayoutManager06);
        categoryRecycler06.setAdapter(categoryAdapter06);

        categoryAdapter07 = new MovieCardAdapter(getApplicationContext(), R.layout.movie_card, movieList, this, this, this);
        categoryLayoutManager07 = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        categoryRecycler07.setHasFixedSize(true);
        categoryRecycler07.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler07.setLayoutManager(categoryLayoutManager07);
        categoryRecycler07.setAdapter(categoryAdapter07);

        categoryAdapter08 = new MovieCardAdapter(getApplicationContext(), R.layout.movie_card, movieList, this, this, this);
        categoryLayoutManager08 = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        categoryRecycler08.setHasFixedSize(true);
        categoryRecycler08.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler08.setLayoutManager(categoryLayoutManager08);
        categoryRecycler08.setAdapter(categoryAdapter08);

        categoryAdapter09 = new MovieCardAdapter(getApplicationContext(), R.layout.movie_card, movieList, this, this, this);
        categoryLayoutManager09 = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        categoryRecycler09.setHasFixedSize(true);
        categoryRecycler09.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler09.setLayoutManager(categoryLayoutManager09);
        categoryRecycler09.setAdapter(categoryAdapter09);

        //load still watching list
        stillWatchingAdapter = new MovieCardAdapter(getApplicationContext(), R.layout.movie_card, stillWatchingList, this, this, this);
        stillWatchingLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        stillWatchingRecycler.setHasFixedSize(true);
        stillWatchingRecycler.setItemAnimator(new DefaultItemAnimator());
        stillWatchingRecycler.setLayoutManager(stillWatchingLayoutManager);
        stillWatchingRecycler.setAdapter(stillWatchingAdapter);

        //get still watching data
        stillWatchingCursor = dbHelper.getStillWatching(Integer.parseInt(packId));
        // The cursor is queried with the pack id parsed as an integer, so a non-numeric id throws
        // NumberFormatException here.
        stillWatchingTotal = stillWatchingCursor.getCount();

        // A pack with no saved progress hides the row, and nothing in this class shows it again.
        if (stillWatchingTotal > 0) {
            stillWatchingLayout.setVisibility(View.VISIBLE);
        } else {
            stillWatchingLayout.setVisibility(View.GONE);
          }

        //load data
        new MainDataLoadTask().execute();

    }

    /**
     * Called for keys the views did not consume, after onUserInteraction has already restarted the
     * countdown for this key. Every key stops any trailer and restores full opacity. Some keys
     * also reset the panels, BACK leaves the screen when no trailer is playing, and MENU opens the
     * multi-view player.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v("KEY_ENTRED", "keyCode : " + event.getKeyCode());

        // numbers 0 - 9
        if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9) {
            // Number keys make the search box non-focusable again and show the info panel with the
            // card list at full opacity.
            searchView.setFocusable(false); //disable search auto focus keyboard again
            movieInfoLayout.setVisibility(View.VISIBLE);
            moviesListLayout.setAlpha(1);
            trailerLayout.setVisibility(View.GONE);
            trailerPlaying = false;
        }
        // Runs for every key, so any press stops a playing trailer. The countdown just started for
        // this key can still play the trailer again later.
        releasePlayer();
        playerView.setVisibility(View.GONE);
        mainLayout.setAlpha(1F);

        // Right
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right and left keys reset the panels and keep the search box out of focus. Their
            // countdown keeps running, so a trailer follows after a pause in navigation.
            searchView.setFocusable(false); //disable search auto focus keyboard again
            movieInfoLayout.setVisibility(View.VISIBLE);
            moviesListLayout.setAlpha(1);
            trailerLayout.setVisibility(View.GONE);
            trailerPlaying = false;
        }

        // LEFT
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            searchView.setFocusable(false); //disable search auto focus keyboard again
            movieInfoLayout.setVisibility(View.VISIBLE);
            moviesListLayout.setAlpha(1);
            trailerLayout.setVisibility(View.GONE);
            trailerPlaying = false;
        }

        // BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v("firstAdapter.Item__", String.valueOf(mainAdapter.focusedPosition));
            // no trailer running: leave the screen
            if (player == null && trailerPlaying == false) {
                // releasePlayer above has already cleared the player, so here only trailerPlaying
                // decides. When no trailer has reached the ready state, BACK calls
                // deleteAllSelectedMovies and finishes the activity.
                try {
                    // A database failure here is only logged, and the screen still closes.
                    dbHelper.deleteAllSelectedMovies();
                } catch (Exception e) {
                    Log.v("db_error", "error while deleting all selected movies");
                }
                finish();
                onBackPressed();
                Log.v("exit", "exit now");
                // trailer running: stop it
            } else {
                // A playing trailer is stopped instead and its countdown cancelled, so the first
                // BACK returns to the list and a second one leaves.
                trailerTimer.cancel();
                releasePlayer();
                movieInfoLayout.setVisibility(View.VISIBLE);
                moviesListLayout.setAlpha(1);
                trailerLayout.setVisibility(View.GONE);
                trailerPlaying = false;
            }
        }

        // UP
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up and down only reset the panels. The countdown started for this key keeps running.
            movieInfoLayout.setVisibility(View.VISIBLE);
            moviesListLayout.setAlpha(1);
            trailerLayout.setVisibility(View.GONE);
            trailerPlaying = false;

        } // DOWN
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            movieInfoLayout.setVisibility(View.VISIBLE);
            moviesListLayout.setAlpha(1);
            trailerLayout.setVisibility(View.GONE);
            trailerPlaying = false;
        }

        // CENTER / ENTER
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Center and Enter also cancel the countdown that onUserInteraction has just started
            // for this same key, so pressing on a card never leads to a trailer.
            movieInfoLayout.setVisibility(View.VISIBLE);
            moviesListLayout.setAlpha(1);
            trailerLayout.setVisibility(View.GONE);
            trailerPlaying = false;
            // With the setting at "0" no timer exists, and the empty catch absorbs the resulting
            // NullPointerException.
            try {
                trailerTimer.cancel();
            } catch (Exception e) {}
            releasePlayer();
       }

       // MENU BUTTON = 82 || MENU ICON 174
       if (keyCode == KeyEvent.KEYCODE_BOOKMARK || keyCode == KeyEvent.KEYCODE_MENU) {
            movieInfoLayout.setVisibility(View.VISIBLE);
            moviesListLayout.setAlpha(1);
            trailerLayout.setVisibility(View.GONE);
            trailerPlaying = false;
            if (trailerTimer != null) {
                trailerTimer.cancel();
            }
            releasePlayer();
            // Opens the multi-view player with the active code and the stream and logo prefixes.
            // No pack or card data is passed.
            Intent intent = new Intent(getBaseContext(), VOD_player_multi_2.class);
            intent.putExtra("ACTIVECODE", activeCode);
            intent.putExtra("S_VOD", vodStreamPrefix);
            intent.putExtra("L_VOD", vodLogoPrefix);
            startActivity(intent);
          }

        // Returning false reports the key as unhandled, so the framework can still act on it, for
        // example by moving focus for the arrow keys.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception, including when no player exists, is ignored. The reference is cleared so
        // that the next trailer builds a new player.
        try {
            player.stop();
            player.release();
            player = null;
        } catch (Exception ig) {
        }

    }

    /**
     * A player still referenced here is stopped and released. onPause normally clears the
     * reference first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.stop();
            player.release();

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // With the setting at "0" no timer was ever created, which is why this cancel sits behind
        // the setting check.
        // Before the first key press there is none either.
        if (autoTrailerSetting.equals("1")) {
            if (trailerTimer != null) trailerTimer.cancel();
            releasePlayer();
        }
        super.onStop();
    }

    /**
     * Called before each key, touch or trackball event is dispatched. With the setting on and the
     * search box unfocused, it replaces any running countdown with a new 15-second one, so a
     * trailer plays only after about seven seconds without input.
     */
    @Override
    public void onUserInteraction() {
        if (autoTrailerSetting.equals("1")) { // 1: ON  -  0: OFF
            if (searchFocused == false) {
                if (trailerTimer != null) {
                    trailerTimer.cancel();
                }

                // 15000 ms in steps of 1000 ms. The remaining time is truncated to whole seconds,
                // so the ticks read 14, 13 and so on down.
                trailerTimer = new CountDownTimer(15000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Integer division, so 12950 ms left gives 12.
                        long seconds = millisUntilFinished / 1000;

                        if (seconds < 15000 && seconds >= 13) {
                            Log.v("&_timer", "prepering");
                        }
                        // From 12 to 8 seconds left the countdown panel is visible, showing
                        // "Trailer" at 12, then 3, 2, 1 and 0 on the following ticks.
                        if (seconds < 13 && seconds >= 8) {
                            trailerLayout.setVisibility(View.VISIBLE);
                            Log.v("&_timer", "seconds remaining: " + seconds);

                            if (seconds == 12) {
                                trailerMsgView.setText("Trailer");
                            }

                            if (seconds == 11) {
                                trailerMsgView.setText("3");
                            }

                            if (seconds == 10) {
                                trailerMsgView.setText("2");
                            }

                            if (seconds == 9) {
                                trailerMsgView.setText("1");
                            }

                            if (seconds == 8) {
                                trailerMsgView.setText("0");
                            }
                        }

                        // With seven seconds left, the trailer of the card last focused or
                        // selected starts, about seven seconds after the last input.
                        if (seconds == 7) {
                            try {
                                playTrailer(trailerUrl);
                            } catch (Exception e) {
                                Log.e("MainAcvtivity", " exoplayer error " + e.toString());
                            }
                        }

                        // From three seconds left, once the player has reached the ready state,
                        // the card list fades to 0.01 opacity. It is nearly invisible but still
                        // laid out and still holds focus.
                        if (seconds < 4) {
                            if (trailerPlaying == true) {
                                moviesListLayout.setAlpha((float) 0.01);
                                Log.v("&_timer", "eliminate recycleview");
                            }
                        }
                    }

                    // When the countdown ends, and only if the trailer is playing, the info and
                    // countdown panels hide and the main layout becomes fully transparent.
                    public void onFinish() {
                        if (trailerPlaying == true) {
                            movieInfoLayout.setVisibility(View.GONE);
                            trailerLayout.setVisibility(View.GONE);
                            Log.v("&_timer", "eliminate all");
                            mainLayout.setAlpha(0F);
                        }
                    }

                }.start();

            }
        }
      }
    }
