/*
 * Binds Card entries to home-screen tiles that have an icon, a title and a badge, and loads the
 * icons through Glide. Views are recycled through a holder kept in the view tag. The card type
 * decides whether the badge shows and where the icon comes from.
 */
package app.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Card;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

public class BookmarkThumbAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, so changes made by the owner show after notifyDataSetChanged.
     */
    private ArrayList<Card> items;
    private Context context;

    public BookmarkThumbAdapter(Context context, ArrayList<Card> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemViewHolder holder;
        // A recycled view with no holder tag is discarded and a new tile is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.itemHomeThumb, null);
            holder = new ItemViewHolder();
            holder.icon = convertView.findViewById(ViewIds.thumbIcon);
            holder.title = convertView.findViewById(ViewIds.thumbTitle);
            holder.badge = convertView.findViewById(ViewIds.thumbBadge);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        Card item = items.get(position);
        holder.title.setText(item.getName());
        // The badge is reset on every bind, because a recycled tile may still show the badge from
        // a type 9 or type 4 card.
        holder.badge.setVisibility(View.GONE);
        // Type 9 shows the badge and loads the icon resource, with a placeholder shown while
        // loading and on error.
        if (item.getType() == 9) {
            holder.badge.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getIconRes())
                    .centerCrop()
                    .placeholder(DrawableIds.thumbPlaceholder)
                    .error(DrawableIds.thumbPlaceholder)
                    .into(holder.icon);
        } else if (item.getType() == 4) {
            holder.badge.setVisibility(View.VISIBLE);
            // An icon resource of 0 means none is set, so the icon is loaded from its URL instead,
            // with the same placeholder.
            if (item.getIconRes() == 0) {
                Glide.with(context).load(item.getIconUrl())
                        .centerCrop()
                        .placeholder(DrawableIds.thumbPlaceholder)
                        .error(DrawableIds.thumbPlaceholder)
                        .into(holder.icon);
            } else {
                Glide.with(context).load(item.getIconRes())
                        .centerCrop().into(holder.icon);
            }
        } else {
            // Every other type loads the icon resource with no badge and no placeholder.
            Glide.with(context).load(item.getIconRes())
                    .centerCrop().into(holder.icon);
        }

        return convertView;
    }


    private class ItemViewHolder {

        private ImageView badge;
        private ImageView icon;
        private TextView title;

    }
}
