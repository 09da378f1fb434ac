/*
 * Lets the user choose how to get a warning repaired: autoGarage opens FilterSearchGarage and
 * individualMech opens MechanicsFix, each passing on the warnHeading and warnDescription extras
 * received in the starting intent.
 */
package com.dorrevel.mcarfix.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

public class CustomRepair extends AppCompatActivity {

    boolean check = false;
    Button btnmech, btnautogarage;
    TextView tvHeading, tvDescriptor;
    String warnHeading, warnDescriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_repair);
        btnautogarage = findViewById(R.id.btnautogarage);
        btnmech = findViewById(R.id.btnmech);
        if (check) {

            btnmech.setBackgroundColor(Color.GRAY);
            btnautogarage.setBackgroundColor(Color.GRAY);
        }
        Intent intent = getIntent();
        // getStringExtra gives null for an absent extra, and that null is forwarded unchanged; the
        // description arrives and leaves under the key "warnDescription".
        warnHeading = intent.getStringExtra("warnHeading");
        warnDescriptor = intent.getStringExtra("warnDescription");
    }

    public void autoGarage(View view) {
        // Neither handler finishes this activity, so returning from the next screen comes back
        // here.
        check = true;
        Intent intent = new Intent(CustomRepair.this, FilterSearchGarage.class);
        intent.putExtra("warnHeading", warnHeading);
        intent.putExtra("warnDescription", warnDescriptor);
        startActivity(intent);
    }

    public void individualMech(View view) {
        check = true;
        Intent intent = new Intent(CustomRepair.this, MechanicsFix.class);
        intent.putExtra("warnHeading", warnHeading);
        intent.putExtra("warnDescription", warnDescriptor);
        startActivity(intent);
    }
}
