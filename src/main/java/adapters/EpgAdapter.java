/*
 * Fills each guide row with the programme title, a "start - end" time, a progress value and a live
 * marker that shows only on the programme on air.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivetor.smartx2.R;

import java.util.ArrayList;

import models.EpgItem;

/**
 * A channel's guide (db_epg): title, times, progress and a marker on the programme on air.
 */
public class EpgAdapter extends ArrayAdapter<EpgItem> {

    private final int resource;

    public EpgAdapter(Context context, int resource, ArrayList<EpgItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        EpgItem item = getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.row_time)).setText(item.getStartTime() + " - " + item.getEndTime());
        ((ProgressBar) row.findViewById(R.id.row_progress)).setProgress(item.getProgress());
        // INVISIBLE keeps the marker's space, so titles stay aligned whether or not the programme
        // is live.
        row.findViewById(R.id.row_live).setVisibility(item.isLive() ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
