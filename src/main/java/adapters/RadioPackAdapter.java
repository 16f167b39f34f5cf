/*
 * Fills each country row with a logo loaded through Picasso and the pack name, both read from
 * RadioPack.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetor.smartx2.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.RadioPack;

/**
 * Radio countries (row_radio_pack): logo and name.
 */
public class RadioPackAdapter extends ArrayAdapter<RadioPack> {

    private final int resource;

    public RadioPackAdapter(Context context, int resource, ArrayList<RadioPack> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered. Otherwise the given layout is inflated
        // without attaching it to the parent.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        RadioPack item = getItem(position);
        // As in the station list, an empty logo string becomes null, so Picasso shows the
        // placeholder.
        Picasso.with(getContext()).load(TextUtils.isEmpty(item.getLogo()) ? null : item.getLogo()).placeholder(R.drawable.logo)
                .into((ImageView) row.findViewById(R.id.row_logo));
        ((TextView) row.findViewById(R.id.row_name)).setText(item.getName());
        return row;
    }
}
