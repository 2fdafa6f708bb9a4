/*
 * Fills a RecyclerView table from a list of string rows. onCreateViewHolder inflates one row
 * layout, and its ViewHolder looks up five text views once. onBindViewHolder then copies the row
 * at the given position into those views: columns 0 and 1 are shown as given, and columns 2 to 4
 * are parsed as floats and shown with five decimals.
 */
package de.quanenor.sdt.idynamics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AccelerationDataAdapter extends RecyclerView.Adapter<AccelerationDataAdapter.ViewHolder> {

    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list as is, so
     * getItemCount still allows for a null list.
     */
    List<String[]> list = Collections.emptyList();
    Context context;

    public AccelerationDataAdapter (List<String[]> list, Context context){
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_row_item,parent,false);
        ViewHolder holder  = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each row must hold at least five strings; the first two are shown unchanged.
        holder.i.setText(list.get(position)[0]);
        holder.t.setText(list.get(position)[1]);
        // Entries 2 to 4 must parse as floats: "0.1234567" shows as 0.12346, with a comma as
        // decimal mark in locales that use one.
        holder.x.setText(String.format(Locale.getDefault(),"%.5f",Float.parseFloat(list.get(position)[2])));
        holder.y.setText(String.format(Locale.getDefault(),"%.5f",Float.parseFloat(list.get(position)[3])));
        holder.z.setText(String.format(Locale.getDefault(),"%.5f",Float.parseFloat(list.get(position)[4])));
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty table instead of throwing.
        return (list!= null)? list.size():0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView i;
        TextView t;
        TextView x;
        TextView y;
        TextView z;

        /**
         * Finds the five text views once per holder, so that binding a row only sets text.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            i = itemView.findViewById(R.id.val_i);
            t = itemView.findViewById(R.id.val_t);
            x = itemView.findViewById(R.id.val_x);
            y = itemView.findViewById(R.id.val_y);
            z = itemView.findViewById(R.id.val_z);
        }
    }
}
