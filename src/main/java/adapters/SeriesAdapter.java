/*
 * Fills each row of a series or season with a logo loaded through Picasso and a name, both read
 * from SeriesItem.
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

import models.SeriesItem;

/**
 * Series and seasons (row_series): logo and name.
 */
public class SeriesAdapter extends ArrayAdapter<SeriesItem> {

    private final int resource;

    public SeriesAdapter(Context context, int resource, ArrayList<SeriesItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered. Otherwise the given layout is inflated
        // without attaching it to the parent.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        SeriesItem item = getItem(position);
        // The logo goes to Picasso as it is, and the logo_out placeholder covers the loading time.
        Picasso.with(getContext()).load(item.getLogo()).placeholder(R.drawable.logo_out)
                .into((ImageView) row.findViewById(R.id.row_logo));
        ((TextView) row.findViewById(R.id.row_name)).setText(item.getName());
        return row;
    }
}
