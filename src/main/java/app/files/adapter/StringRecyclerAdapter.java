/*
 * Binds a list of strings to a RecyclerView and reports taps as positions. Each bind sets the text
 * and a click listener on the text view. A tap is forwarded to the OnItemClickListener given
 * through setOnItemClickListener; when none is set, taps are ignored.
 */
package app.files.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.ArrayList;

public class StringRecyclerAdapter extends RecyclerView.Adapter<StringRecyclerAdapter.ItemHolder> {
    private Context context;
    private ArrayList<String> items;
    OnItemClickListener itemClickListener;

    public StringRecyclerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items =
                items;
    }

    /**
     * getAdapterPosition is read at click time, so taps stay correct after items move. It can be
     * RecyclerView.NO_POSITION (-1) while the holder is being removed.
     */
    private void onItemClick(ItemHolder holder, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(holder.getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.textView.setText(items.get(position));
        holder.textView.setOnClickListener(v -> onItemClick(holder, v));
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attach set to false gives the row the parent's layout
        // params while leaving attachment to the RecyclerView.
        View root = LayoutInflater.from(context).inflate(LayoutIds.itemTextRecycler, viewGroup, false);
        return new ItemHolder(root);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    public class ItemHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public ItemHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(ViewIds.recyclerItemText);
        }
    }
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
