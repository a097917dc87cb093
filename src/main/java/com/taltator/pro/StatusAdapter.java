/*
 * Feeds a ListView with status rows: each StatusItem's text goes into the row's text view, and its
 * finished flag picks either the finished or the running check icon. Callers swap in a whole new
 * list with setItems, and the adapter reads from that list on every count, item and view request.
 */
package com.taltator.pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StatusAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private List<StatusItem> items = new ArrayList<>();

    public StatusAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits to it show up in the
     * rows. A null list would make getCount throw.
     */
    public void setItems(List<StatusItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public StatusItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only names the same item while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the ListView has no recycled view to hand back. Both
        // views are rewritten below, so a reused row keeps no stale text or icon.
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row its layout params without
            // adding it, since the ListView adds rows itself.
            convertView = inflater.inflate(R.layout.item_status, parent, false);
        }
        StatusItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.status_text)).setText(item.getText());
        ((ImageView) convertView.findViewById(R.id.status_icon)).setImageResource(
                item.isFinished() ? R.drawable.icon_check_finished : R.drawable.icon_check_running);
        return convertView;
    }
}
