/*
 * Fills each episode row with a thumbnail loaded through Picasso, the episode name, a watched icon
 * and a progress bar. The values come from EpisodeItem as they are.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivetor.smartx2.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.EpisodeItem;

/**
 * Episodes (row_episode): thumbnail, name, watched icon and how much was watched.
 */
public class EpisodeAdapter extends ArrayAdapter<EpisodeItem> {

    private final int resource;

    public EpisodeAdapter(Context context, int resource, ArrayList<EpisodeItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered. Otherwise the given layout is inflated
        // without attaching it to the parent.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        EpisodeItem item = getItem(position);
        // While the thumbnail loads, or if it fails, the logo_out placeholder stays. A recycled
        // row never briefly shows the previous episode's image.
        Picasso.with(getContext()).load(item.getThumb()).placeholder(R.drawable.logo_out)
                .into((ImageView) row.findViewById(R.id.row_logo));
        ((TextView) row.findViewById(R.id.row_name)).setText(item.getName());
        ((ImageView) row.findViewById(R.id.row_icon)).setImageResource(item.getWatchedIcon());
        ((ProgressBar) row.findViewById(R.id.row_progress)).setProgress(item.getProgress());
        return row;
    }
}
