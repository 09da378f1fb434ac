/*
 * Shows a list of WarnModel items in a RecyclerView, each row filling a heading, a description and
 * a Glide-loaded image from one item. Tapping a row starts CustomRepair with that item's name and
 * description as extras, so the list given to the constructor is read both when a row is bound and
 * when it is tapped.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.CustomRepair;
import com.dorrevel.mcarfix.model.WarnModel;

import java.util.List;

public class WarnAdapter extends RecyclerView.Adapter<WarnAdapter.WarnViewHolder> {

    private Context mCtx;
    private List<WarnModel> warnModelList;
    /**
     * Holds whichever item was bound last; every call to onBindViewHolder overwrites it, so it
     * does not belong to any one row.
     */
    public WarnModel warnModel;

    public WarnAdapter(Context mCtx, List<WarnModel> warnModelList) {
        this.mCtx = mCtx;
        this.warnModelList = warnModelList;
    }

    @NonNull
    @Override
    public WarnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(mCtx).inflate(R.layout.warning_item, null);
        return new WarnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WarnViewHolder holder,  int position) {

        warnModel = warnModelList.get(position);

        Glide.with(mCtx).load(warnModel.getImageWarn()).into(holder.imgWarn);

        // String.valueOf turns whatever the model returns into text before it is set on the view.
        holder.warnDesc.setText(String.valueOf(warnModel.getWarnDesc()));
        holder.warnHead.setText(String.valueOf(warnModel.getWarnName()));

        //opening the repair screen for the clicked warning
        holder.relaClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mCtx,CustomRepair.class);
                // The listener reads the list again using the position captured when the row was
                // bound, so it sends the item that sat at that position at bind time;
                // "warnHeading" and "warnDescription" are the keys the repair screen must read.
                intent.putExtra("warnHeading",warnModelList.get(position).getWarnName());
                intent.putExtra("warnDescription",warnModelList.get(position).getWarnDesc());
                mCtx.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return warnModelList.size();
    }

    class WarnViewHolder extends RecyclerView.ViewHolder{

        TextView warnHead,warnDesc;
        ImageView imgWarn;
        RelativeLayout relaClick;

        public WarnViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder, so each later bind reuses them.
            relaClick = itemView.findViewById(R.id.relaClick);
            warnHead = itemView.findViewById(R.id.warnHead);
            warnDesc = itemView.findViewById(R.id.warnDesc);
            imgWarn = itemView.findViewById(R.id.imgWarn);
        }
    }
}
