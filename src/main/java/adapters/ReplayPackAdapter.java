/*
 * Fills each row with the date of one ReplayPackItem and nothing else.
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

import models.ReplayPackItem;

/**
 * The days that have replay programmes (db_epg_replay_pack).
 */
public class ReplayPackAdapter extends ArrayAdapter<ReplayPackItem> {

    private final int resource;

    public ReplayPackAdapter(Context context, int resource, ArrayList<ReplayPackItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered. Otherwise the given layout is inflated,
        // and only its date view is set.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ReplayPackItem item = getItem(position);
        ((TextView) row.findViewById(R.id.row_date)).setText(item.getDate());
        return row;
    }
}
