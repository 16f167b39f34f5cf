/*
 * Fills each grid cell with a poster loaded through Picasso, the movie name and an optional badge
 * icon. Whether the badge shows depends on the movie's icon resource id.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetor.smartx2.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.Movie;

/**
 * The movie grid (row_movies): poster, name and the watched badge when there is one.
 */
public class MovieAdapter extends ArrayAdapter<Movie> {

    private final int resource;

    public MovieAdapter(Context context, int resource, ArrayList<Movie> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Movie item = getItem(position);
        Picasso.with(getContext()).load(item.getLogoUrl()).placeholder(R.drawable.logo_out)
                .into((ImageView) row.findViewById(R.id.row_logo));
        ((TextView) row.findViewById(R.id.row_name)).setText(item.getName());
        ((ImageView) row.findViewById(R.id.row_icon)).setImageResource(item.getIcon());
        // An icon id of 0 means there is no badge. GONE removes its space, so a cell without a
        // badge shows only poster and name.
        row.findViewById(R.id.row_icon).setVisibility(item.getIcon() == 0 ? View.GONE : View.VISIBLE);
        return row;
    }
}
