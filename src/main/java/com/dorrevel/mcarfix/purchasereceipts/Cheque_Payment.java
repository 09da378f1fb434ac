/*
 * Inflates the cheque receipt layout on create; bucky finishes the activity and returns to the
 * screen below it.
 */
package com.dorrevel.mcarfix.purchasereceipts;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Receipt screen for a part paid by cheque, opened from RecordPurchaseReceipt. Only its title and
 * a back control so far. The order extras it is sent are not read.
 */
public class Cheque_Payment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheque_payment);
    }

    /**
     * finish() ends the screen directly, so no back callback gets the chance to handle it.
     */
    public void bucky(View view) {
        finish();
    }
}
