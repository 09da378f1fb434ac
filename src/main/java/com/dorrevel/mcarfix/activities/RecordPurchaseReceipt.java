/*
 * Shows a read-only summary of one parts order handed in through Intent extras, works out the
 * amount due, and sends the user on to a payment-recording screen picked from a spinner. onCreate
 * binds the views, reads the user id from the "login" preferences, copies the extras into fields,
 * computes unit part price times quantity plus service price, and fills the text views. The
 * spinner listener reads those same fields and forwards them, with the computed total under
 * "price" and a method label under "paymethod", to the activity for the chosen position. onStart
 * shows a reminder dialog each time the screen becomes visible, and onStop dismisses it.
 */
package com.dorrevel.mcarfix.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.purchasereceipts.Airtel;
import com.dorrevel.mcarfix.purchasereceipts.Bank_Transfer;
import com.dorrevel.mcarfix.purchasereceipts.Card_Payment;
import com.dorrevel.mcarfix.purchasereceipts.Cash_Payment;
import com.dorrevel.mcarfix.purchasereceipts.Cheque_Payment;
import com.dorrevel.mcarfix.purchasereceipts.Mpesa_Receipts;
import com.dorrevel.mcarfix.purchasereceipts.PayPal;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RecordPurchaseReceipt extends AppCompatActivity {
       /**
        * Display fields bound once in onCreate; each is filled a single time from the Intent
        * extras or the computed total and is not changed afterwards.
        */
       TextView amount;
    TextView carreg;
    TextView carmakes;
    TextView carmodels;
    TextView car_yom;
    TextView caryoms;

    /**
     * Holds the "login" preferences that onCreate reads user_id and role from.
     */
    SharedPreferences sp;
    /**
     * Read from the "id" preference, or an empty string when the preference is absent; forwarded
     * as "user_id" to whichever payment screen is opened.
     */
    String user_id;
    String role;
    Dialog myDialog;
    /**
     * Copied from the Intent extras in onCreate and read later by the spinner listener, so they
     * must be assigned before any selection can happen; a missing extra leaves its field null.
     */
    String serveAmount,dealer_id,order,carregs,names,numbers,con,quantitys,vrccode = "",
            services,makes,models,yom,chasis_frame,partprice,totalprice,amountInString,pays,yoms;

    /**
     * progressDialog is rebuilt in every onStart and dismissed in onStop.
     */
    SweetAlertDialog progressDialog,errorDialog, selectedDialog;

    /**
     * The position chosen here decides which payment activity is started; see the switch in
     * onCreate.
     */
    MaterialSpinner methodpay;

    TextView orderno;
    TextView partname;
    TextView partnumber;
    TextView partcon;
    TextView service;
    TextView quantity;
    TextView  serve_price;
    TextView onepartprice;

    String[] paymentMethods = {"mPesa", "Airtel Money", "PayPal", "Card_Payment", "MasterCard"};

    /**
     * Takes a View so it can act as a click handler, and runs the default back handling for this
     * activity.
     */
    public void close(View view) {
        super.onBackPressed();

    }

    /**
     * All setup happens here: views, spinner items, user data, order data, the total, and the
     * selection listener that depends on all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_purchase_receipt);

        orderno = findViewById(R.id.order_no);
        partname = findViewById(R.id.part_name);
        partnumber = findViewById(R.id.part_number);
        partcon = findViewById(R.id.condition);
        service = findViewById(R.id.add_serve);
        quantity = findViewById(R.id.quantitys);
        onepartprice = findViewById(R.id.one_part_price);

        carreg = findViewById(R.id.reg_no);
        carmakes = findViewById(R.id.car_make);
        carmodels = findViewById(R.id.car_model);
        serve_price = findViewById(R.id.serve_price);
        methodpay = findViewById(R.id.methodPay);
        car_yom = findViewById(R.id.car_yom);
        amount = findViewById(R.id.total_price);

        // The order of these entries must match the case numbers in the listener's switch: entry 1
        // opens cash, entry 2 M-Pesa-labelled, and so on up to entry 7 for card.
        ArrayList<String> list = new ArrayList<String>();
        // A blank first entry gives position 0, which the listener treats as no choice and answers
        // with a toast.
        list.add(" ");
        list.add("Cash Payment");
        list.add("M-Pesa");
        list.add("Airtel Money");
        list.add("Paypal");
        list.add("Bank Transfer");
        list.add("Cheque Payment");
        list.add("Card Payment");
        // Uses the platform's stock spinner layouts for both the closed view and the drop-down
        // rows.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        methodpay.setAdapter(dataAdapter);

        myDialog = new Dialog(this);

        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        user_id = sp.getString("id", "");
        role = sp.getString("role", "");

        // Extras are read under the keys the calling screen used; note the car model arrives as
        // "model" but is forwarded below as "models".
        final Intent intent = getIntent();
        dealer_id = intent.getStringExtra("dealer_id");
        order = intent.getStringExtra("orderID");
        carregs = intent.getStringExtra("reg_number");
        names = intent.getStringExtra("part_name");
        serveAmount = intent.getStringExtra("servicePrice");
        numbers = intent.getStringExtra("part_number");
        con = intent.getStringExtra("condition");
        services = intent.getStringExtra("service");
        quantitys = intent.getStringExtra("quantity");
        makes = intent.getStringExtra("make");
        models = intent.getStringExtra("model");
        vrccode = intent.getStringExtra("reg_code");
        yom = intent.getStringExtra("yom");
        chasis_frame = intent.getStringExtra("chasisframe");
        partprice = intent.getStringExtra("partPrice");

        Log.d("bill", "part price received from adapter " + partprice);

        //calculate the total amount from part price times quantity plus service price
        BigDecimal serviceprice = BigDecimal.ZERO;
        // Each of the three numbers falls back to 0 when its extra is missing or not a number, and
        // the failure is only printed. The two prices may have decimals and thousands separators,
        // for example "1,500.50"; the quantity must be a whole number.
        try{
            // String.valueOf turns a null extra into the text "null", which BigDecimal rejects, so
            // a missing price also ends up as zero through the catch.
            serviceprice = new BigDecimal(String.valueOf(serveAmount).replace(",", ""));
        }catch(NumberFormatException nfe){
            System.out.println("could not convert " + nfe);
        }
        BigDecimal actualprice = BigDecimal.ZERO;
        try{
            actualprice = new BigDecimal(String.valueOf(partprice).replace(",", ""));
        }catch(NumberFormatException nfe){
            System.out.println("could not convert " + nfe);
        }
        int stocks = 0;
        try{
            // Only plain integers parse here; a quantity such as "2.5" or "1,000" fails, stays 0,
            // and the total then equals the service price alone.
            stocks = Integer.parseInt(quantitys);
        }catch(NumberFormatException nfe){
            System.out.println("could not convert " + nfe);
        }
        // Example: part price "1,200.50", quantity "2" and service "500" give 1200.50 × 2 =
        // 2401.00, plus 500 gives 2901.00.
        BigDecimal partsCost = actualprice.multiply(BigDecimal.valueOf(stocks));
        BigDecimal total = partsCost.add(serviceprice);
        // stripTrailingZeros turns 2901.00 into 2.901E+3, and toPlainString writes it back as
        // "2901"; without toPlainString a total like 1000 would print as "1E+3".
        amountInString = total.stripTrailingZeros().toPlainString();

        orderno.setText(order);
        partname.setText(names);
        partnumber.setText(numbers);
        partcon.setText(con);
        service.setText(services);
        quantity.setText(quantitys);
        // Shows the raw extra text, so any thousands separators it came with are kept on screen,
        // unlike the parsed values above.
        onepartprice.setText("KES " + partprice);
        Log.d("bill", "one part price set to text " + partprice);

        serve_price.setText("KES " + serveAmount);
        // This is the same string sent to every payment screen under "price".
        amount.setText("KES " + amountInString);
        carreg.setText(carregs);
        carmakes.setText(makes);
        carmodels.setText(models);
        car_yom.setText(yom);

        // Each branch builds a fresh Intent from the fields set earlier in onCreate; only the
        // target class and the "paymethod" label differ between branches.
        methodpay.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, final int position, long id, Object item) {

                // Position 0 is the blank entry, so nothing is started and the user is asked to
                // choose again.
                switch (position) {
                    case 0:
                        Toast.makeText(RecordPurchaseReceipt.this, "Select a valid payment option", Toast.LENGTH_SHORT).show();
                        break;

                    // Cash branch; every branch sends the same keys, so a receiving screen can
                    // read the order the same way whichever method was chosen.
                    case 1:
                        Intent cashpayment = new Intent(RecordPurchaseReceipt.this, Cash_Payment.class);
                        cashpayment.putExtra("paymethod", "Cash Payment");
                        cashpayment.putExtra("dealer_id", dealer_id);
                        cashpayment.putExtra("orderID", order);
                        cashpayment.putExtra("user_id", user_id);
                        cashpayment.putExtra("reg_number", carregs);
                        cashpayment.putExtra("part_name", names);
                        cashpayment.putExtra("condition", con);
                        cashpayment.putExtra("reg_code", vrccode);
                        cashpayment.putExtra("part_number", numbers);
                        cashpayment.putExtra("make", makes);
                        cashpayment.putExtra("models", models);
                        cashpayment.putExtra("yom", yom);
                        cashpayment.putExtra("chasisframe", chasis_frame);
                        // The computed order total, not the single part price, is what the payment
                        // screens receive.
                        cashpayment.putExtra("price", amountInString);
                        Log.d("bill", "amount going to cash " + totalprice);
                        startActivity(cashpayment);
                        break;
                    // The label sent is "Mpesa", not the "M-Pesa" text shown in the spinner.
                    case 2:
                        Intent mpesapayment = new Intent(RecordPurchaseReceipt.this, Mpesa_Receipts.class);
                        mpesapayment.putExtra("paymethod", "Mpesa");
                        mpesapayment.putExtra("dealer_id", dealer_id);
                        mpesapayment.putExtra("orderID", order);
                        mpesapayment.putExtra("user_id", user_id);
                        mpesapayment.putExtra("reg_number", carregs);
                        mpesapayment.putExtra("part_name", names);
                        mpesapayment.putExtra("condition", con);
                        mpesapayment.putExtra("reg_code", vrccode);
                        mpesapayment.putExtra("part_number", numbers);
                        mpesapayment.putExtra("make", makes);
                        mpesapayment.putExtra("models", models);
                        mpesapayment.putExtra("yom", yom);
                        mpesapayment.putExtra("chasisframe", chasis_frame);
                        mpesapayment.putExtra("price", amountInString);
                        startActivity(mpesapayment);
                        break;

                    // Airtel branch, labelled "Airtel" for the receiving screen.
                    case 3:
                        Intent airtelpayment = new Intent(RecordPurchaseReceipt.this, Airtel.class);
                        airtelpayment.putExtra("paymethod", "Airtel");
                        airtelpayment.putExtra("dealer_id", dealer_id);
                        airtelpayment.putExtra("orderID", order);
                        airtelpayment.putExtra("user_id", user_id);
                        airtelpayment.putExtra("reg_number", carregs);
                        airtelpayment.putExtra("part_name", names);
                        airtelpayment.putExtra("condition", con);
                        airtelpayment.putExtra("reg_code", vrccode);
                        airtelpayment.putExtra("part_number", numbers);
                        airtelpayment.putExtra("make", makes);
                        airtelpayment.putExtra("models", models);
                        airtelpayment.putExtra("yom", yom);
                        airtelpayment.putExtra("chasisframe", chasis_frame);
                        airtelpayment.putExtra("price", amountInString);

                        startActivity(airtelpayment);
                        break;

                    // The PayPal branch sends the lower-case label "paypal".
                    case 4:
                        Intent paypalpayment = new Intent(RecordPurchaseReceipt.this, PayPal.class);
                        paypalpayment.putExtra("paymethod", "paypal");
                        paypalpayment.putExtra("dealer_id", dealer_id);
                        paypalpayment.putExtra("orderID", order);
                        paypalpayment.putExtra("user_id", user_id);
                        paypalpayment.putExtra("reg_number", carregs);
                        paypalpayment.putExtra("part_name", names);
                        paypalpayment.putExtra("condition", con);
                        paypalpayment.putExtra("reg_code", vrccode);
                        paypalpayment.putExtra("part_number", numbers);
                        paypalpayment.putExtra("make", makes);
                        paypalpayment.putExtra("models", models);
                        paypalpayment.putExtra("yom", yom);
                        paypalpayment.putExtra("chasisframe", chasis_frame);
                        paypalpayment.putExtra("price", amountInString);
                        startActivity(paypalpayment);
                        break;

                    // Bank transfer branch, position 5 in the list.
                    case 5:
                        Intent bankpayment = new Intent(RecordPurchaseReceipt.this, Bank_Transfer.class);
                        bankpayment.putExtra("paymethod", "Bank Transfer");
                        bankpayment.putExtra("dealer_id", dealer_id);
                        bankpayment.putExtra("orderID", order);
                        bankpayment.putExtra("user_id", user_id);
                        bankpayment.putExtra("reg_number", carregs);
                        bankpayment.putExtra("part_name", names);
                        bankpayment.putExtra("condition", con);
                        bankpayment.putExtra("reg_code", vrccode);
                        bankpayment.putExtra("part_number", numbers);
                        bankpayment.putExtra("make", makes);
                        bankpayment.putExtra("models", models);
                        bankpayment.putExtra("yom", yom);
                        bankpayment.putExtra("chasisframe", chasis_frame);
                        bankpayment.putExtra("price", amountInString);

                        startActivity(bankpayment);
                        break;

                    // Cheque branch, position 6 in the list.
                    case 6:
                        Intent chequepayment = new Intent(RecordPurchaseReceipt.this, Cheque_Payment.class);
                        chequepayment.putExtra("paymethod", "Cheque Payment");
                        chequepayment.putExtra("dealer_id", dealer_id);
                        chequepayment.putExtra("orderID", order);
                        chequepayment.putExtra("user_id", user_id);
                        chequepayment.putExtra("reg_number", carregs);
                        chequepayment.putExtra("part_name", names);
                        chequepayment.putExtra("condition", con);
                        chequepayment.putExtra("reg_code", vrccode);
                        chequepayment.putExtra("part_number", numbers);
                        chequepayment.putExtra("make", makes);
                        chequepayment.putExtra("models", models);
                        chequepayment.putExtra("yom", yom);
                        chequepayment.putExtra("chasisframe", chasis_frame);
                        chequepayment.putExtra("price", amountInString);
                        startActivity(chequepayment);
                        break;

                    // The last list entry, "Card Payment", is sent with the label "Card Transfer".
                    case 7:
                        Intent cardpayment = new Intent(RecordPurchaseReceipt.this, Card_Payment.class);
                        cardpayment.putExtra("paymethod", "Card Transfer");
                        cardpayment.putExtra("dealer_id", dealer_id);
                        cardpayment.putExtra("orderID", order);
                        cardpayment.putExtra("user_id", user_id);
                        cardpayment.putExtra("reg_number", carregs);
                        cardpayment.putExtra("part_name", names);
                        cardpayment.putExtra("condition", con);
                        cardpayment.putExtra("reg_code", vrccode);
                        cardpayment.putExtra("part_number", numbers);
                        cardpayment.putExtra("make", makes);
                        cardpayment.putExtra("models", models);
                        cardpayment.putExtra("yom", yom);
                        cardpayment.putExtra("chasisframe", chasis_frame);
                        cardpayment.putExtra("price", amountInString);

                        startActivity(cardpayment);
                        break;

                    // Reached only for a position outside 0 to 7, which the eight-entry list does
                    // not produce on its own.
                    default:
                        Toast.makeText(RecordPurchaseReceipt.this, "Select a payment method", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

    }
    /**
     * Runs on each return to the visible state, so the reminder appears again after the user comes
     * back from a payment screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // A new dialog is created each time, replacing the reference to the one dismissed in the
        // previous onStop.
        progressDialog = new SweetAlertDialog(this,SweetAlertDialog.NORMAL_TYPE);
        progressDialog.setContentText("Record a purchase receipt only if you have successfully submitted payments.This will enable mCarFix to keep accurate records.");
        // The back key can close the reminder, but a tap outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Always follows an onStart, so progressDialog has been assigned by the time it is dismissed
     * here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The next onStart shows the reminder again.
        progressDialog.dismiss();
    }
}
