/*
 * Lists the mechanics found for a car, one row per MechList with photo, name, phone, email and
 * service list. Binding loads the photo with Glide and trims the trailing comma from the services
 * for display. The click listener sends on the untrimmed services together with the mechanic's
 * details, the registration held since construction, and the warning extras from the hosting
 * activity's own intent.
 */
package com.dorrevel.mcarfix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.MechanicsProfile;
import com.dorrevel.mcarfix.model.MechList;

import java.util.List;

/**
 * Binds MechList items to mechanic_item rows; tapping a row opens MechanicsProfile for that
 * mechanic, with the registration the search was made for.
 */
public class MechanicsAdapter extends RecyclerView.Adapter<MechanicsAdapter.MechViewHolder> {

    private Context mCtx;
    private List<MechList> mechList;
    /**
     * The same registration goes out as carReg for every row; it is fixed when the adapter is
     * built.
     */
    private String regNumber;

    public MechanicsAdapter(Context mCtx, List<MechList> mechList, String regNumber) {
        this.mCtx = mCtx;
        this.mechList = mechList;
        this.regNumber = regNumber;
    }

    @NonNull
    @Override
    public MechViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.mechanic_item, parent, false);
        return new MechViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MechViewHolder holder, int position) {
        final MechList mech = mechList.get(position);

        // The placeholder shows while the photo loads, and Glide cancels the previous load into a
        // recycled ImageView, so a row does not end up with another mechanic's photo.
        Glide.with(mCtx).load(mech.getProfileImage())
                .placeholder(R.drawable.newgarage).into(holder.mechImage);
        holder.mechName.setText(mech.getFullname());
        holder.mechPhone.setText(mech.getPhone());
        holder.mechEmail.setText(mech.getEmail());
        holder.mechServices.setText(withoutTrailingComma(mech.getAllServices()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mCtx, MechanicsProfile.class);
                // The warning the search started from (CustomRepair passes it to MechanicsFix) is
                // passed on, so DamageDescription can pre-fill the description with it.
                if (mCtx instanceof Activity) {
                    // If the activity was started without those extras, getStringExtra yields null
                    // and null is passed on.
                    Intent starter = ((Activity) mCtx).getIntent();
                    intent.putExtra("warnHeading", starter.getStringExtra("warnHeading"));
                    intent.putExtra("warnDescription", starter.getStringExtra("warnDescription"));
                }
                // A null service list becomes "", so both service and sname always carry a string.
                String services = mech.getAllServices() == null ? "" : mech.getAllServices();
                intent.putExtra("carReg", regNumber);
                intent.putExtra("mechanic_id", mech.getId());
                intent.putExtra("name", mech.getFullname());
                intent.putExtra("phone", mech.getPhone());
                intent.putExtra("email", mech.getEmail());
                intent.putExtra("specialization", mech.getSpecialisationId());
                intent.putExtra("service", services);
                // MechanicsProfile strips the last character of sname, which is the trailing comma.
                intent.putExtra("sname", services);
                intent.putExtra("profile_image", mech.getProfileImage());
                intent.putExtra("permit_image", mech.getPermitImage());
                mCtx.startActivity(intent);
            }
        });
    }

    /**
     * Removes at most one comma, and only at the end: "Brakes,Tyres," gives "Brakes,Tyres",
     * "Brakes" stays as is, and null gives "" so setText never receives null.
     */
    private static String withoutTrailingComma(String services) {
        if (services == null) {
            return "";
        }
        return services.endsWith(",") ? services.substring(0, services.length() - 1) : services;
    }

    @Override
    public int getItemCount() {
        // Returns the size of the caller's list, which is held by reference rather than copied.
        return mechList.size();
    }

    class MechViewHolder extends RecyclerView.ViewHolder {

        ImageView mechImage;
        TextView mechName, mechPhone, mechEmail, mechServices;

        public MechViewHolder(View itemView) {
            super(itemView);

            mechImage = itemView.findViewById(R.id.mechImage);
            mechName = itemView.findViewById(R.id.mechName);
            mechPhone = itemView.findViewById(R.id.mechPhone);
            mechEmail = itemView.findViewById(R.id.mechEmail);
            mechServices = itemView.findViewById(R.id.mechServices);
        }
    }
}
