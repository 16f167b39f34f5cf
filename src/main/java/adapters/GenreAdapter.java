/*
 * Fills each row with one Genre's name and nothing else.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivetor.smartx2.R;

import java.util.ArrayList;

import models.Genre;

/**
 * Movie categories (row_genre).
 */
public class GenreAdapter extends ArrayAdapter<Genre> {

    private final int resource;

    public GenreAdapter(Context context, int resource, ArrayList<Genre> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered. Otherwise the given layout is inflated,
        // and only its name view is set.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Genre item = getItem(position);
        ((TextView) row.findViewById(R.id.row_name)).setText(item.getName());
        return row;
    }
}
