/*
 * Shows a fixed directory of vehicle financing providers as a vertically scrolling list. onCreate
 * inflates the layout and configures the RecyclerView. It then fills a list with forty-two
 * CarFinancingModel entries built from string literals and passes that list, together with the
 * activity, to a CarFinancingAdapter attached to the RecyclerView. Both fields are written only in
 * onCreate, so every creation of the activity, including recreation after a configuration change,
 * rebuilds the data from scratch instead of reading anything from savedInstanceState.
 */
package com.dorrevel.mcarfix.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.CarFinancingAdapter;
import com.dorrevel.mcarfix.model.CarFinancingModel;

import java.util.ArrayList;
import java.util.List;

public class CarFinancing extends AppCompatActivity {

    /**
     * Null until onCreate looks it up in the inflated layout, so it must not be touched before
     * setContentView has run.
     */
    RecyclerView recyclerView;
    /**
     * A fresh ArrayList on each onCreate; the order of the add calls below is the order in which
     * rows appear.
     */
    List<CarFinancingModel> carFinancingModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first so AppCompat finishes its own setup before the layout is
        // inflated.
        super.onCreate(savedInstanceState);
        // Must come before findViewById, because before inflation the lookup returns null and the
        // next call would throw a NullPointerException.
        setContentView(R.layout.activity_car_financing);

        // The ID has to match the spelling used in the layout resource exactly, or the lookup
        // returns null.
        recyclerView = findViewById(R.id.recylcerViewFinancing);
        // Declares that changes in adapter content do not change the RecyclerView's own size, so
        // it can skip re-measuring itself. This holds here because the list is never changed after
        // onCreate.
        recyclerView.setHasFixedSize(true);
        // A LinearLayoutManager built with only a context uses the default vertical orientation,
        // giving one row per entry from top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each entry takes four strings which, judging by the values, are a display name, a web
        // address, an email address and a phone number, in that order. Values are stored exactly
        // as written. Phone numbers mix formats, some grouped with spaces, some unspaced and some
        // with a leading plus-sign country code, so code that dials or parses them cannot assume
        // one format.
        carFinancingModelList = new ArrayList<>();
        carFinancingModelList.add(new CarFinancingModel("Kenya Bankers Sacco Society Ltd","https://www.kenyabankers.coop", "help@kenyabankers.coop","020 5146500"));
        carFinancingModelList.add(new CarFinancingModel("IZWE Loans Kenya", "https://www.izwekenya.com", "info@izwekenya.com","0709 530000"));
        carFinancingModelList.add(new CarFinancingModel("Platinum Credit, Nairobi Head Office","https://www.platinumcredit.co.ke", "info@platinumcredit.co.ke","0709 900000"));
        carFinancingModelList.add(new CarFinancingModel("Progressive Credit Limited","https://www.progressivecr.com","info@progressivecr.com","0702 714345"));
        carFinancingModelList.add(new CarFinancingModel("GetBucks Kenya", "https://www.za.getbucks.com", "info@getbucks.com","020 2434017"));
        carFinancingModelList.add(new CarFinancingModel("Premier Credit Limited", "https://www.premierkenya.co.ke","info@premiergroup.co.ke","0709 176000"));
        carFinancingModelList.add(new CarFinancingModel("Africa Credit Limited", "http://www.acl.co.ke","info@acl.co.ke", "0702 222803"));
        carFinancingModelList.add(new CarFinancingModel("Progressive Credit", "http://www.progressivecr.com","info@progressivecr.com","0702 698577"));
        carFinancingModelList.add(new CarFinancingModel("Standard Investment Bank", "https://www.sc.com/ke", "Ke.Service@sc.com","020 2228967"));
        carFinancingModelList.add(new CarFinancingModel("Cheki", "https://www.cheki.co.ke", "info@cheki.co.ke","0788 952492"));
        carFinancingModelList.add(new CarFinancingModel("Century Deposit Taking Microfinance Limited","https://www.century.co.ke", "info@century.co.ke","020 2664282"));
        carFinancingModelList.add(new CarFinancingModel("Sumac Microfinance Bank", "https://www.sumacmicrofinancebank.co.ke","info@sumacmicrofinancebank.co.ke","0725 223499"));
        carFinancingModelList.add(new CarFinancingModel("Speed Capital Limited", "http://www.speedcapital.co.ke", "info@speedcapital.co.ke","0714 505414"));
        carFinancingModelList.add(new CarFinancingModel("Faulu Kenya", "https://www.faulukenya.com", "info@faulukenya.com", "020 2388088"));
        carFinancingModelList.add(new CarFinancingModel("Kenya Highlands Sacco Ltd", "http://www.kenyahighlandssacco.co.ke", "info@kenyahighlandssacco.co.ke","0719471633"));
        carFinancingModelList.add(new CarFinancingModel("Kegeco Motors", "https://www.kegeco.co.ke", "info@kegeco.co.ke","0723 757575"));
        carFinancingModelList.add(new CarFinancingModel("Vehicle and Equipment Leasing Limited", "http://www.vaell.com", "ilease@vaell.com","0786 982479"));
        carFinancingModelList.add(new CarFinancingModel("Motorshop.co.ke", "https://www.motorshop.co.ke", "info@motorshop.co.ke","0728088739"));
        carFinancingModelList.add(new CarFinancingModel("Kenya Auto Bazaar Association", "http://www.kaba.co.ke", "info@kaba.co.ke","020 2110086"));
        carFinancingModelList.add(new CarFinancingModel("Nissan Kenya", "http://www.nissankenya.com","service@nissankenya.com","0736 407533"));
        carFinancingModelList.add(new CarFinancingModel("Fortis Limited", "http://www.fortisauto.com", "sales@fortisauto.com", "0722 272829"));
        carFinancingModelList.add(new CarFinancingModel("World Navi Co. Ltd","https://www.worldnavi.co.ke", "csc-africa@worldnavi.co.jp","0712 325088"));
        carFinancingModelList.add(new CarFinancingModel("MOGO - car loans, car leasing, logbook loans, asset finance","https://www.mogo.co.ke","info@mogo.co.ke","0768469112"));
        carFinancingModelList.add(new CarFinancingModel("Mwananchi Credit Limited", "https://www.mwananchicredit.com", "info@mwananchicredit.com","0709 147000"));
        carFinancingModelList.add(new CarFinancingModel("Ngao Credit Limited", "https://www.ngaocredit.com","info@ngaocredit.com","0709 650000"));
        carFinancingModelList.add(new CarFinancingModel("ASL Credit Ltd", "https://www.aslcredit.co.ke"," info@aslcredit.co.ke","020 2054138"));
        carFinancingModelList.add(new CarFinancingModel("Samchi Credit Limited","http://samchicredit.co.ke", "info@samchicredit.co.ke.","0708 777770"));
        carFinancingModelList.add(new CarFinancingModel("Jijenge Credit Limited", "http://www.jijengecredit.com", "info@jijengecredit.com","0711 282727"));
        carFinancingModelList.add(new CarFinancingModel("Springboard Capital Ltd", "http://springboardcapital.co.ke", "info@springboardcapital.co.ke","020 5133700"));
        carFinancingModelList.add(new CarFinancingModel("Eclof Kenya", "http://www.eclof-kenya.org", "info@eclof-kenya.org","0705 658385"));
        carFinancingModelList.add(new CarFinancingModel("Musoni Microfinance ", "https://www.musoni.co.ke", "info@musoni.co.ke","0774 592597"));
        carFinancingModelList.add(new CarFinancingModel("Kifedha Limited", "https://www.kifedha.co.ke", "info@kifedha.co.ke","0791 573231"));
        carFinancingModelList.add(new CarFinancingModel("Maridady Motors Sacco","https://www.maridadymotors.com", "ceo@maridadymotors.co.ke","0714 663923"));
        carFinancingModelList.add(new CarFinancingModel("Maisha Microfinance Bank", "https://maishabank.com", " info@maishabank.com","0709567000"));
        carFinancingModelList.add(new CarFinancingModel("Caritas Microfinance Bank", "https://caritas-mfb.co.ke", "info@caritas-mfb.co.ke","020 5151500"));
        carFinancingModelList.add(new CarFinancingModel("Milhan Access Capital Limited", "http://milhanaccesscapital.com", "info@milhanaccesscapital.com","0790 309958"));
        carFinancingModelList.add(new CarFinancingModel("I&M bank","https://www.imbank.com", "customercare@imbank.co.ke", "+254 20 322 1000"));
        carFinancingModelList.add(new CarFinancingModel("Kenya women finance trust (kwft)","https://www.kwftbank.com", "info@kwftbank.com", "020 2176924"));
        carFinancingModelList.add(new CarFinancingModel("BIMAS LTD", "http://www.bimaskenya.com", "info@bimaskenya.com", "+254706831645"));
        carFinancingModelList.add(new CarFinancingModel("Standard Chartered Bank", "https://www.sc.com/ke", "Talk-Us@sc.com", "020 3293000"));
        carFinancingModelList.add(new CarFinancingModel("Platinum Credit Ltd", "https://platinumcredit.co.ke", "info@platinumcredit.co.ke", "0709 900 000"));
        carFinancingModelList.add(new CarFinancingModel("KENYA COMMERCIAL BANK","https://ke.kcbgroup.com", "info@ke.kcbgroup.com", "0711 087000"));

        // The activity is passed as the context and the list is already complete at this point, so
        // the adapter has all forty-two entries before the RecyclerView's first layout pass.
        CarFinancingAdapter carFinancingAdapter = new CarFinancingAdapter(this,carFinancingModelList);
        // Attaching the adapter is the last step, and until it runs the RecyclerView has no items
        // to show.
        recyclerView.setAdapter(carFinancingAdapter);
    }
}
