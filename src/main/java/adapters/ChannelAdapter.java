/*
 * Fills list rows from a list of ChannelItem2, with the full row or the short one chosen by
 * whether the inflated layout has a progress bar. Searching runs in two steps. performFiltering
 * collects the matching channels from a copy of the list. publishResults keeps those matches as
 * the visible list and moves them to the front of the shared list. getCount and getItem read the
 * visible list while one is set, and clear() drops it.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivetor.smartx2.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import models.ChannelItem2;

/**
 * Live channels. With db_c_iptv a row shows the channel's icons and its current and next
 * programme; with db_c_iptv_a (the adult list's Channel rows) only the name and the logo.
 * The filter keeps the channels whose name contains the query and moves them, in that order, to
 * the front of the caller's list: the caller reads a shown row at its position there.
 */
public class ChannelAdapter extends ArrayAdapter<ChannelItem2> {

    private final int resource;
    private final List<ChannelItem2> channels;
    /**
     * Null until a filter result is published. While it is set, it replaces the superclass list
     * for the count and for item lookup.
     */
    private List<ChannelItem2> filtered;

    @SuppressWarnings("unchecked")
    public ChannelAdapter(Context context, int resource, List<? extends ChannelItem2> channels) {
        // The same list object goes to the superclass and into channels. The cast is unchecked
        // because of the wildcard. The cast stays sound because publishResults only puts back
        // elements that were already in that list.
        super(context, resource, (List<ChannelItem2>) channels);
        this.resource = resource;
        this.channels = (List<ChannelItem2>) channels;
    }

    @Override
    public int getCount() {
        // For example, if a query matches 3 of 50 channels, the list shows 3 rows until clear()
        // resets the filter.
        return filtered != null ? filtered.size() : super.getCount();
    }

    @Override
    public ChannelItem2 getItem(int position) {
        return filtered != null ? filtered.get(position) : super.getItem(position);
    }

    @Override
    public void clear() {
        // The filter result is dropped first, so the count falls back to the superclass list,
        // which is now empty. Without this, stale matches would keep showing.
        filtered = null;
        super.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place, and a new one is inflated only when there is
        // nothing to reuse.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ChannelItem2 channel = getItem(position);
        ((TextView) row.findViewById(R.id.row_name)).setText(channel.getName());
        // An empty logo string becomes null, so Picasso shows the placeholder instead of being
        // handed an empty path.
        Picasso.with(getContext()).load(TextUtils.isEmpty(channel.getLogo()) ? null : channel.getLogo()).placeholder(R.drawable.logo)
                .into((ImageView) row.findViewById(R.id.row_logo));
        ProgressBar progress = (ProgressBar) row.findViewById(R.id.row_progress);
        // Only the full layout has a progress bar. When it is absent, the icon, programme and
        // progress views are never looked up, so the short layout need not contain them.
        if (progress != null) {
            ((ImageView) row.findViewById(R.id.row_fav)).setImageResource(channel.getFavoriteIcon());
            ((ImageView) row.findViewById(R.id.row_lock)).setImageResource(channel.getLockIcon());
            ((ImageView) row.findViewById(R.id.row_replay)).setImageResource(channel.getReplayIcon());
            ((TextView) row.findViewById(R.id.row_title)).setText(channel.getCurrentTitle());
            ((TextView) row.findViewById(R.id.row_time)).setText(channel.getCurrentStart() == null ? "" : channel.getCurrentStart() + " - " + channel.getCurrentEnd());
            ((TextView) row.findViewById(R.id.row_next_title)).setText(channel.getNextTitle());
            ((TextView) row.findViewById(R.id.row_next_time)).setText(channel.getNextStart() == null ? "" : channel.getNextStart() + " - " + channel.getNextEnd());
            progress.setProgress(channel.getProgress());
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                ArrayList<ChannelItem2> found = new ArrayList<>();
                // A null query becomes "", which every name contains, so every channel matches.
                // Both sides are lowercased, so "bbc" finds "BBC One".
                String text = query == null ? "" : query.toString().toLowerCase();
                // The loop walks a copy because this runs on the filter's worker thread, not on
                // the thread that changes the list.
                for (ChannelItem2 channel : new ArrayList<>(channels)) {
                    if (channel.getName().toLowerCase().contains(text)) {
                        found.add(channel);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // This runs on the UI thread. Example: channels [A,B,C,D] and matches [B,D] give
                // filtered [B,D], and channels becomes [B,D,A,C]. Row 1 is then D both here and at
                // channels.get(1).
                filtered = (List<ChannelItem2>) results.values;
                channels.removeAll(filtered);
                channels.addAll(0, filtered);
                // The list is redrawn only after both the visible list and the shared order are
                // updated, so the rows and positions agree.
                notifyDataSetChanged();
            }
        };
    }
}
