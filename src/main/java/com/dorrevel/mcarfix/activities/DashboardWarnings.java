/*
 * Shows a fixed, hard-coded catalogue of dashboard warning lights as a vertically scrolling list.
 * On creation the activity inflates its layout, configures the RecyclerView, fills a list with 25
 * WarnModel entries (each holding two strings and a drawable resource id), and then hands that
 * list to a WarnAdapter that becomes the RecyclerView's adapter. Nothing is loaded from storage or
 * the network, and the entries never change after onCreate. A separate click handler, bucky,
 * leaves the screen through the default back behaviour.
 */
package com.dorrevel.mcarfix.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.WarnAdapter;
import com.dorrevel.mcarfix.model.WarnModel;

import java.util.ArrayList;
import java.util.List;

public class DashboardWarnings extends AppCompatActivity {
    /**
     * Assigned in onCreate, so it is null until onCreate has run; any use of it before then would
     * throw a NullPointerException.
     */
    RecyclerView recyclerWarn;
    /**
     * Rebuilt from scratch on every onCreate, so a recreated activity, for example after rotation,
     * shows the same 25 entries again.
     */
    List<WarnModel> warnModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call has to come first so the AppCompat machinery is set up before the
        // content view is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_warnings);
        // findViewById returns null if the inflated layout has no view with this id, and the next
        // line would then throw.
        recyclerWarn = findViewById(R.id.recycleWarnings);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // it can skip a full relayout when items change.
        recyclerWarn.setHasFixedSize(true);
        // A LinearLayoutManager built with only a Context lays items out vertically in a single
        // column, one row per WarnModel.
        recyclerWarn.setLayoutManager(new LinearLayoutManager(this));
        warnModelList = new ArrayList<>();
        // The order of these add calls is the order shown on screen: index 0 is the oil pressure
        // entry and index 24 is the DEF entry. Each constructor call takes a title, a description
        // and an R.drawable id for the icon.
        warnModelList.add(new WarnModel("Oil Pressure Warning",
                "If this light stays lit it indicates loss of oil pressure. Immediately check oil and pressure.",
                R.drawable.twentyfive));
        warnModelList.add(new WarnModel("Coolant Temp Warning", "Indicates temperature has exceeded normal limits. Check coolant level, fan operation,radiator cap, coolant leaks.",
                R.drawable.sixteen));
        warnModelList.add(new WarnModel("Battery/Charging Alert", "Indicates voltage level is below normal level and the vehicle’s charging system is not functioning properly. Check battery terminals, alternator belt, and battery condition.",
                R.drawable.fifteen));
        warnModelList.add(new WarnModel("Check Engine or Malfunction Indicator Light(MIL)",
                "Indicates the engine computer has set a Diagnostic Trouble Code (DTC).Usually requires diagnosis with a professional scan tool.",
                R.drawable.fourteen));
        warnModelList.add(new WarnModel("Reduced Power Warning", "Indicates Engine Computer has limited engine power output. The ECM has many levels of reduced power depending on what component has failed in its control system. Usually requires diagnosis with a professional scan tool.",
                R.drawable.thirteen));
        warnModelList.add(new WarnModel("Transmission Temperature", "Transmission is operating at higher than optimum temperature as transmission fluid is hotter than normal.Check transmission fluid level and engine coolant level",
                R.drawable.twelve));
        warnModelList.add(new WarnModel("Overdrive Light", "This symbol indicates that the vehicle’s overdrive system has been manually turned off. Typically the overdrive system is controlled by an on/off switch.",
                R.drawable.elevn));
        warnModelList.add(new WarnModel("Fog Lamp", "Indicates that the vehicle’s front fog lamps are illuminated.",
                R.drawable.one));
        warnModelList.add(new WarnModel("ABS Light", "Indicates that the Anti-lock Brake computer has set a code and needs professional diagnosis.",
                R.drawable.ninetn));
        warnModelList.add(new WarnModel("TPMS(Tire Pressure Monitoring System", "Indicates the tire pressure monitoring system has found a tire with low air pressure or there may be asensor malfunction. Check tire pressure.Some vehicles will allow manual reset of TPMS warning light and others will require professional diagnosis. Refer to owner’s manual.",
                R.drawable.eighteen));
        warnModelList.add(new WarnModel("Airbag Fault", "If this light stays illuminated after starting it indicates that the vehicle has found a fault in the airbag system and the computer has set a code. Professional repair of the supplemental restraint system is highly recommended.",
                R.drawable.seventeen));
        warnModelList.add(new WarnModel("Service Vehicle Soon", "Typically indicates a lighting or other electrical problem that is controlled by the BCM (body control module). Check all lights, head lights, turn signals, brake lights,and hazard lights. This symbol may also be used to warn driver of a traction control problem, or a communication problem between modules.",
                R.drawable.twentyfour));
        warnModelList.add(new WarnModel("Door Ajar", "Indicates that a door(including hood and trunk) is not closed. Open and close all doors,including hood and trunk. If vehicle is left in this condition overnight it can drain the battery.",
                R.drawable.four));
        warnModelList.add(new WarnModel("Washer Fluid Reminder", "Indicates washer fluid is low.Fill washer fluid reservoir. The cap has a symbol that looks like a windshield. Some vehicles have separate reservoirs for front and rear window washers.",
                R.drawable.two));
        warnModelList.add(new WarnModel("Brake System", "Indicates one of three possible conditions: parking brake is on;problem with the braking system/brake fluid is low, or ABS problem.Check brake fluid and make sure the parking brake is fully released. If the problem is in the ABS system, it may need a professional diagnosis.",
                R.drawable.ten));
        // The description string begins with a newline character, and that break is part of the
        // stored text passed to the adapter.
        warnModelList.add(new WarnModel("Oil Change Reminder", "\n" +
                "Indicates that oil life has expired. This is monitored by the ECM; the interval can be mileage or a combination of readings taken by the ECM. The reset procedure is listed in the owner’s manual. Some vehicles require the use of special tools to reset the light.",
                R.drawable.three));
        warnModelList.add(new WarnModel("Traction Control or ESP", "Illuminates when the vehicle’s traction control/anti-skid or electronic stability system is in use. Usually an indicator that conditions are slippery.",
                R.drawable.twenty));
        warnModelList.add(new WarnModel("Security Alert", "If the symbol lights momentarily it may mean that the ignition switch is locked and will need the proper transponder-equipped key to re-start. If the symbol is vehicle is on, then it typically indicates a malfunction in the security system.",
                R.drawable.eight));
        warnModelList.add(new WarnModel("Gas Cap", "The check gas cap light indicates that the gas cap is not tightened properly. If not addressed,quite often the Check Engine Light will also illuminate.",
                R.drawable.twentyone));
        warnModelList.add(new WarnModel("Lamp Out", "Indicates that there is an exterior light on the vehicle that is not functioning properly.",
                R.drawable.twentythree));
        warnModelList.add(new WarnModel("ESP Fault", "Indicates that there is a problem with the vehicle’s traction control/anti-skid or electronic stability system.",
                R.drawable.nine));
        warnModelList.add(new WarnModel("Cruise Control", "Indicates that cruise control is set during driving.",
                R.drawable.twentytwo));
        warnModelList.add(new WarnModel("Glow Plug(Diesel)", "On diesel vehicles this light indicates that the engine’s glow plugs are warming up and the engine should not be started until this light goes out.",
                R.drawable.five));
        warnModelList.add(new WarnModel("DPF light(Diesel)", " The diesel exhaust particulate filter has failed its test and needs to be serviced.",
                R.drawable.sev));
        warnModelList.add(new WarnModel("DEF Light(Diesel)", "The diesel exhaust fluid reservior is low on fluid.",
                R.drawable.six));
        // The adapter is created and attached only after all 25 entries have been added, so the
        // first layout pass already sees the complete list and no change notification is needed.
        WarnAdapter adapter=new WarnAdapter(this,warnModelList);
        recyclerWarn.setAdapter(adapter);
    }
    // Returns to the previous screen.
    public void bucky(View view) {
        // The public visibility and single View parameter give this method the signature Android
        // requires for a handler named in a layout's android:onClick attribute. Calling
        // super.onBackPressed runs AppCompatActivity's default back handling, which finishes this
        // activity unless a registered back callback intercepts it.
        super.onBackPressed();}
}
