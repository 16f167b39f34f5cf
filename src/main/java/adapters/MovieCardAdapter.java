/*
 * Binds one RecyclerView row of cards from a movie list shared with other rows. Each card gets
 * focus and click listeners that hand the movie's fields to the caller. Focus fires the focus
 * callback and then the select callback; a click fires the click callback. Filtering by category
 * sets a per-row list, and every lookup goes through items(), so positions always refer to the
 * list currently shown.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivetor.smartx2.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import models.Movie;

/**
 * A horizontal row of movie cards (movie_card): poster and name. Several rows may share one
 * movie list; the filter keeps the movies of a category in the row's own list and never changes
 * the shared one.
 */
public class MovieCardAdapter extends RecyclerView.Adapter<MovieCardAdapter.ViewHolder> implements Filterable {

    /**
     * Called first when a card gains focus, with the card's current position and the movie's
     * fields. The last two arguments carry the movie's language and subtitles.
     */
    public interface OnMovieFocusListener {
        void onMovieFocused(int position, String id, String name, String parentId, String chUrl, String genre,
                            String desc, String actors, String date, String dateA, String logoUrl, String thumbUrl,
                            String trailer, String rate, String audioStreams, String subtitleStreams);
    }

    /**
     * Called right after the focus callback. It also gets the number of cards now in the row and
     * the focused card's view.
     */
    public interface OnMovieSelectListener {
        void onMovieSelected(int index, String id, String name, String parentId, String chUrl, String genre,
                             String desc, String actors, String date, String dateA, String logoUrl, String thumbUrl,
                             String trailerUrl, String rate, int totalInRow, View itemView, String audioStreams, String subtitleStreams);
    }

    /**
     * Called when a card is clicked, with the same fields as the focus callback.
     */
    public interface OnMovieClickListener {
        void onMovieClicked(int position, String id, String name, String parentId, String chUrl, String genre,
                            String desc, String actors, String date, String dateA, String logoUrl, String thumbUrl,
                            String trailer, String rate, String audioStreams, String subtitleStreams);
    }

    /** Position of the card that last gained focus; -1 before any. */
    public int focusedPosition = -1;

    private final Context context;
    private final int resource;
    private final ArrayList<Movie> movies;
    /**
     * Null until a filter with a non-empty category is published, and null again after an empty
     * one. The shared movies list is never changed here.
     */
    private List<Movie> filtered;
    private final OnMovieFocusListener focusListener;
    private final OnMovieSelectListener selectListener;
    /**
     * All three listeners are called without a null check, so each must be supplied.
     */
    private final OnMovieClickListener clickListener;

    public MovieCardAdapter(Context context, int resource, ArrayList<Movie> movies, OnMovieFocusListener focusListener,
                            OnMovieSelectListener selectListener, OnMovieClickListener clickListener) {
        this.context = context;
        this.resource = resource;
        this.movies = movies;
        this.focusListener = focusListener;
        this.selectListener = selectListener;
        this.clickListener = clickListener;
    }

    /**
     * The single source for count, binding and listeners. When filtered is set, position 2 means
     * the third matching movie, not the third of all movies.
     */
    private List<Movie> items() {
        return filtered != null ? filtered : movies;
    }

    @Override
    public int getItemCount() {
        return items().size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(resource, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Binding fills only the name and poster. Every other field is read at event time.
        Movie movie = items().get(position);
        holder.name.setText(movie.getName());
        Picasso.with(context).load(movie.getLogoUrl()).placeholder(R.drawable.logo_out).into(holder.poster);
        // A new listener is set on each bind, replacing the one from the card's previous movie
        // when the holder is recycled.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The position is read when the event happens, not taken from the bind call. After
                // the list changes it then still points to the right movie, and it is NO_POSITION
                // while the holder is being removed.
                int position = holder.getAdapterPosition();
                // Losing focus does nothing, so focusedPosition keeps the last focused card.
                if (!hasFocus || position == RecyclerView.NO_POSITION) {
                    return;
                }
                focusedPosition = position;
                Movie m = items().get(position);
                // The focus callback always runs before the select callback for the same card.
                focusListener.onMovieFocused(position, m.getId(), m.getName(), m.getParentId(), m.getChannelUrl(), m.getGenre(),
                        m.getDescription(), m.getActors(), m.getDate(), m.getDateAdded(), m.getLogoUrl(), m.getThumbUrl(),
                        m.getTrailerUrl(), m.getRating(), m.getLanguage(), m.getSubtitles());
                // The row length passed is the visible count. For example, a filter that keeps 4
                // of 20 movies gives 4.
                selectListener.onMovieSelected(position, m.getId(), m.getName(), m.getParentId(), m.getChannelUrl(), m.getGenre(),
                        m.getDescription(), m.getActors(), m.getDate(), m.getDateAdded(), m.getLogoUrl(), m.getThumbUrl(),
                        m.getTrailerUrl(), m.getRating(), getItemCount(), view, m.getLanguage(), m.getSubtitles());
            }
        });
        // Clicks use the same position check as focus and ignore holders that have no adapter
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Movie m = items().get(position);
                clickListener.onMovieClicked(position, m.getId(), m.getName(), m.getParentId(), m.getChannelUrl(), m.getGenre(),
                        m.getDescription(), m.getActors(), m.getDate(), m.getDateAdded(), m.getLogoUrl(), m.getThumbUrl(),
                        m.getTrailerUrl(), m.getRating(), m.getLanguage(), m.getSubtitles());
            }
        });
    }

    /** Keeps the movies whose genre contains the given category name; an empty name shows them all. */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence category) {
                FilterResults results = new FilterResults();
                // With an empty category, values stays null, so publishResults sets filtered to
                // null and items() falls back to the full list.
                if (category == null || category.length() == 0) {
                    results.count = movies.size();
                    return results;
                }
                ArrayList<Movie> found = new ArrayList<>();
                String name = category.toString().toLowerCase();
                // The loop walks a copy because filtering runs on a worker thread.
                for (Movie movie : new ArrayList<>(movies)) {
                    // The match is a lowercased substring test. "action" matches a genre of
                    // "Action, Drama", and it also matches any genre that merely contains those
                    // letters.
                    if (movie.getGenre().toLowerCase().contains(name)) {
                        found.add(movie);
                    }
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence category, FilterResults results) {
                // Either the matches or null, as set in performFiltering. The whole row is redrawn
                // afterwards.
                filtered = (List<Movie>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the poster and name views once per holder, so binding does not search the card's
     * view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView poster;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            poster = (ImageView) view.findViewById(R.id.row_logo);
            name = (TextView) view.findViewById(R.id.row_name);
        }
    }
}
