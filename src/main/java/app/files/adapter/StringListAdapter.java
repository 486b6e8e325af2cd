/*
 * Shows a list of strings in a plain list adapter, one text row per entry, reusing rows through a
 * holder stored in the view tag.
 */
package app.files.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> items;

    public StringListAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the string at that
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TextHolder holder;
        // A recycled row is reused only if it carries a holder tag; otherwise the text layout is
        // inflated and its text view is looked up once and cached.
        if (convertView != null && convertView.getTag() != null) {
            holder = (TextHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.itemText, null);
            holder = new TextHolder();
            holder.textView = convertView.findViewById(ViewIds.textItem);
            convertView.setTag(holder);
        }
        holder.textView.setText(items.get(position));
        return convertView;
    }

    private class TextHolder {
        private TextView textView;
    }
}
