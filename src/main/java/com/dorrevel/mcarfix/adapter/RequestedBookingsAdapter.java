/*
 * Shows a list of requested bookings in a RecyclerView. onCreateViewHolder inflates one
 * requested_booking_item row per holder, BookingViewHolder looks up that row's seven text views
 * once, and onBindViewHolder refills them from the model at each position as rows are recycled.
 * The list is kept by reference, so whoever changes it must notify the adapter; getItemCount reads
 * its size afresh on every call.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.RequestedBookingsModel;

import java.util.List;

/**
 * Binds RequestedBookingsModel items to requested_booking_item rows.
 */
public class RequestedBookingsAdapter extends RecyclerView.Adapter<RequestedBookingsAdapter.BookingViewHolder> {

    private Context mCtx;
    private List<RequestedBookingsModel> bookings;

    public RequestedBookingsAdapter(Context mCtx, List<RequestedBookingsModel> bookings) {
        this.mCtx = mCtx;
        this.bookings = bookings;
    }

    @NonNull
    @Override
    public BookingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.requested_booking_item, parent, false);
        return new BookingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookingViewHolder holder, int position) {
        RequestedBookingsModel booking = bookings.get(position);

        holder.vrn.setText(booking.getVrnVin());
        // Every line but the vrn one gets a fixed label prefix; a null getter value shows as the
        // word null, because string concatenation turns null into that text.
        holder.date.setText("Requested: " + booking.getDate());
        holder.repName.setText("Garage: " + booking.getRepName());
        holder.phone.setText("Phone: " + booking.getPhone());
        holder.services.setText("Services: " + booking.getServiceLabel());
        holder.amount.setText("Amount: " + booking.getAmount());
        holder.status.setText("Status: " + booking.getStatus());
    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }

    class BookingViewHolder extends RecyclerView.ViewHolder {

        TextView vrn, date, repName, phone, services, amount, status;

        public BookingViewHolder(View itemView) {
            super(itemView);

            vrn = itemView.findViewById(R.id.bookingVrn);
            date = itemView.findViewById(R.id.bookingDate);
            repName = itemView.findViewById(R.id.bookingRepName);
            phone = itemView.findViewById(R.id.bookingPhone);
            services = itemView.findViewById(R.id.bookingServices);
            amount = itemView.findViewById(R.id.bookingAmount);
            status = itemView.findViewById(R.id.bookingStatus);
        }
    }
}
