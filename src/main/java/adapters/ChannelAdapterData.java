/*
 * Fills each pack row with a name, a logo loaded by Picasso and three status icons. The icons are
 * resource ids taken as they are from ChannelItem.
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

import models.ChannelItem;

/**
 * Packs of live channels (db_b_iptv_home): name, logo, and the home, lock and switch icons.
 */
public class ChannelAdapterData extends ArrayAdapter<ChannelItem> {

    private final int resource;

    public ChannelAdapterData(Context context, int resource, ArrayList<ChannelItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated from the given layout only when none
        // is offered.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ChannelItem item = getItem(position);
        ((TextView) row.findViewById(R.id.row_name)).setText(item.getName());
        // The logo value goes to Picasso unchecked, unlike the live-channel list, which turns an
        // empty string into null first. Until the image arrives, the logo placeholder is shown.
        Picasso.with(getContext()).load(item.getLogo()).placeholder(R.drawable.logo)
                .into((ImageView) row.findViewById(R.id.row_logo));
        ((ImageView) row.findViewById(R.id.row_home)).setImageResource(item.getHomeIcon());
        ((ImageView) row.findViewById(R.id.row_lock)).setImageResource(item.getLockIcon());
        ((ImageView) row.findViewById(R.id.row_switch)).setImageResource(item.getSwitchIcon());
        return row;
    }
}
