/*
 * Inflates the dealer receipts layout on create; bucky finishes the activity, which returns to the
 * drawer's screen.
 */
package com.dorrevel.mcarfix.purchasereceipts;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Dealer's purchase receipts screen, opened from Dealertest's drawer. Only its title and a back
 * control so far.
 */
public class DealerPurchaseReceipts extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_purchase_receipts);
    }

    /**
     * finish() closes the screen directly, without going through the activity's back-press
     * handling.
     */
    public void bucky(View view) {
        finish();
    }
}
