/*
 * Binds favourite advert models to cards that show an image, a slogan, a company name and an
 * unread badge. Tapping a card opens AdvertActivity with that row's id and company. Tapping the
 * favourite icon posts a toggle to the server and, on success, removes the row. The list passed to
 * the constructor is used directly rather than copied, so removals also change the caller's list.
 * Click handlers capture the position that was bound, and the range notify after a removal rebinds
 * the following rows so their captured positions stay current.
 */
package com.dorrevel.mcarfix.adverts;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.dorrevel.mcarfix.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteAdsAdapter extends RecyclerView.Adapter<FavouriteAdsAdapter.FavouriteViewHolder> {
    /**
     * Overwritten on every bind, so it holds whichever row was bound most recently rather than the
     * row that was clicked. The handlers below read from the list by position instead.
     */
    public AdvertListingModel advertListingModel;
    private Context mCtx;
    private List<AdvertListingModel> advertListingModelList;

    public FavouriteAdsAdapter(Context mCtx, List<AdvertListingModel> advertListingModelList) {
        this.mCtx = mCtx;
        this.advertListingModelList = advertListingModelList;
    }

    @NonNull
    @Override
    public FavouriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.favorite_ad_item, null);
        return new FavouriteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FavouriteViewHolder holder, final int position) {
        advertListingModel = advertListingModelList.get(position);

        // The image URL is the server URL followed by "/AdvertImages/" and the model's image name,
        // for example server_url + "/AdvertImages/a.jpg".
        Glide.with(mCtx)
                .load(mCtx.getString(R.string.server_url) + "/AdvertImages/"+advertListingModel.getImageAd())
                .into(holder.imageView2);

        holder.tvSlogan.setText(advertListingModel.getSlogan());
        holder.tvtitle.setText(advertListingModel.getCompany());

        // Captures the position at bind time. The lookups inside the handler happen at click time,
        // against the list as it is then.
        holder.cardList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("devtag_b", "onClick: "
                        + advertListingModelList.get(position).getId()
                        + advertListingModelList.get(position).getCompany());
                Intent intent = new Intent(mCtx,AdvertActivity.class);
                intent.putExtra("company_id",advertListingModelList.get(position).getId());
                intent.putExtra("company",advertListingModelList.get(position).getCompany());
                mCtx.startActivity(intent);
            }
        });

        holder.add_to_favorite.setOnClickListener(v->{
            // Passes the adapter's own list, so the success path removes the row from the same
            // list that getItemCount reads.
            addFavorite(advertListingModelList.get(position).getAdvert_id(),advertListingModelList.get(position).getUser_id(),mCtx,advertListingModelList,position);
        });

        Log.d("devtag_a", "onBindViewHolder: position->"+position+"status->"+advertListingModelList.get(position).getRead());

        // The badge is shown only when read is exactly "false", and hidden otherwise, since a
        // recycled view may still show it.
        if (advertListingModelList.get(position).getRead()!=null&&advertListingModelList.get(position).getRead().equals("false")){
            // Visible only when read is exactly "false".
            holder.tvUnread.setVisibility(View.VISIBLE);
        }else{
            holder.tvUnread.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the favourite change. A response with success true removes the row at position; any
     * other leaves it.
     */
    public void addFavorite(String advert_id, String user_id, Context mCtx, List<AdvertListingModel> favouritesList,final int position) {

        // The spinner is dismissed in both callbacks, so it never outlives the request.
        final SweetAlertDialog progressDialog = new SweetAlertDialog(mCtx, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText("Favourite Status Changed");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        AndroidNetworking.post(mCtx.getString(R.string.server_url) + "/api/add/advert/favourites")
                .addBodyParameter("advertid", advert_id)
                .addBodyParameter("userid", user_id)
                .setTag("add resource to the database")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("defcon", "onResponse:s " + response.toString());
                        progressDialog.dismiss();
                        if (!response.optBoolean("success", false)) return;
                        // The favourite is toggled off, so drop it from the list
                        favouritesList.remove(position);
                        notifyItemRemoved(position);
                        // Rebinds the rows that slid up so their listeners capture the new
                        // positions. For example, with three rows and position 0 removed, this
                        // call rebinds the two remaining rows so they capture 0 and 1 instead of 1
                        // and 2.
                        notifyItemRangeChanged(position,favouritesList.size());
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        try {
                            // A null error body becomes the text "null", which is not a JSON
                            // object. The constructor then throws, and the catch ends the handler
                            // without showing a toast.
                            JSONObject response = new JSONObject(String.valueOf(anError.getErrorBody()));
                            JSONObject message = response.getJSONObject("message");
                            String part_mileage = message.optString("part_mileages", "");
                            String car_id = message.optString("car_id", "");
                            String dealer_id = message.optString("dealer_id", "");
                            String request_id = message.optString("request_id", "");

                            String[] fields = {part_mileage, car_id, dealer_id, request_id};

                            StringBuilder errorBuilder = new StringBuilder();

                            for (int i = 0; i < fields.length; i++) {
                                if (!fields[i].isEmpty()) {
                                    // Strips every character other than letters, digits,
                                    // underscore, dot, @ and whitespace: "12,000 km!" becomes
                                    // "12000 km".
                                    fields[i] = fields[i].replaceAll("[^\\w\\.\\@\\s]", "");
                                    errorBuilder.append(fields[i]);
                                    errorBuilder.append("\t");
                                }
                            }

                            Log.d("defcon", "onError: " + anError.getMessage());
                            // Shows the library's error message, not the parsed fields. This toast
                            // is only reached when the body parsed and contained a "message"
                            // object.
                            Toast.makeText(mCtx, anError.getMessage(), Toast.LENGTH_LONG).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size, so removals made through addFavorite are reflected
        // immediately.
        return advertListingModelList.size();
    }

    /**
     * Looks up each child view once per inflated item, so binding only reassigns content.
     */
    public class FavouriteViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView2;
        TextView tvtitle;
        TextView tvSlogan, tvUnread;
        CardView cardList;
        ImageView add_to_favorite;

        public FavouriteViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView2 = itemView.findViewById(R.id.imageView2);
            tvtitle = itemView.findViewById(R.id.tvtitle);
            tvSlogan = itemView.findViewById(R.id.tvSlogan);
            tvUnread = itemView.findViewById(R.id.tvUnread);
            cardList = itemView.findViewById(R.id.cardList);
            add_to_favorite = itemView.findViewById(R.id.add_to_favorite);
        }
    }


}
