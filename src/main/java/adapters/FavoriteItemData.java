/*
 * Fills each replay row with its number and title, a "start - end" time and the date, all read
 * from ReplayItem.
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

import models.ReplayItem;

/**
 * The replay programmes of a day (db_epg_replay).
 */
public class FavoriteItemData extends ArrayAdapter<ReplayItem> {

    private final int resource;

    public FavoriteItemData(Context context, int resource, ArrayList<ReplayItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered. Otherwise the given layout is inflated
        // without attaching it to the parent.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // Each row shows the item at its own position, and all three text views are set every
        // time, so recycled rows hold no old values.
        ReplayItem item = getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getNumber() + item.getTitle());
        ((TextView) row.findViewById(R.id.row_time)).setText(item.getStartTime() + " - " + item.getEndTime());
        ((TextView) row.findViewById(R.id.row_date)).setText(item.getDate());
        return row;
    }
}
