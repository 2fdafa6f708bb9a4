/*
 * RecyclerView adapter that shows each SensorInfoData entry as a two-line row of name and value.
 * Each holder looks up its two text views once, and onBindViewHolder refills them by position as
 * rows are reused. The nested DividerItemDecoration draws a divider drawable under every visible
 * child during the list's draw pass.
 */
package de.quanenor.sdt.idynamics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class SensorInfoAdapter extends RecyclerView.Adapter<SensorInfoAdapter.ViewHolder> {

    Context context;
    /**
     * Replaced by the constructor's list, and the reference is kept, so later changes to that list
     * show only after a notify call.
     */
    List<SensorService.SensorInfoData> itemDataList = Collections.emptyList();


    public SensorInfoAdapter(List<SensorService.SensorInfoData> itemDataList, Context context) {
        this.itemDataList = itemDataList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.two_line_list_item, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    //display Data in right places
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Row position maps directly to the list index.
        holder.name.setText(itemDataList.get(position).name);
        holder.value.setText(itemDataList.get(position).value);

    }

    @Override
    public int getItemCount() {
        return itemDataList.size();
    }

    /**
     * Caches the two text views so rebinding a recycled row needs no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        TextView name;
        TextView value;


        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.accelerometer_name);
            value = itemView.findViewById(R.id.accelerometer_value);
        }

    }

    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        /**
         * The drawable's intrinsic height sets the divider's thickness.
         */
        public DividerItemDecoration(Context context) {
            mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            // The divider spans the list width inside its horizontal padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Starts just past each child's bottom margin. Since getItemOffsets is not
                // overridden, no extra space is reserved, and onDraw paints beneath the children.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

    }
}
