/*
 * Troubleshooting menu. Each handler either opens DashboardWarnings or calls openSymptom with a
 * category key and three string-array resources. openSymptom turns each array into an ArrayList
 * and sends the lists with the key, so Symptom receives plain lists and needs no resource ids.
 */
package com.dorrevel.mcarfix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Troubleshooting menu: opens the dashboard warning lights reference, or Symptom for one of the
 * four symptom categories with that category's suggestion lists (string arrays in
 * res/values/repair_service.xml).
 */
public class Troubleshooting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshooting);
    }

    /**
     * Opens the warning lights screen with no extras; the View parameter fits a layout click
     * handler.
     */
    public void warningLights(View view) {
        startActivity(new Intent(this, DashboardWarnings.class));
    }

    public void looksLike(View view) {
        openSymptom("looks_like", R.array.looks_like_symptoms, R.array.looks_like_whens, R.array.looks_like_wheres);
    }

    public void smellsLike(View view) {
        openSymptom("smells_like", R.array.smells_like_symptoms, R.array.smells_like_whens, R.array.smells_like_wheres);
    }

    public void soundsLike(View view) {
        openSymptom("sounds_like", R.array.sounds_like_symptoms, R.array.sounds_like_whens, R.array.sounds_like_wheres);
    }

    public void feelsLike(View view) {
        openSymptom("feels_like", R.array.feels_like_symptoms, R.array.feels_like_whens, R.array.feels_like_wheres);
    }

    /** Opens Symptom with the category and its symptom, when and where lists. */
    private void openSymptom(String symptomLike, int symptomsRes, int whensRes, int wheresRes) {
        // Symptom gets the lists under the keys symptoms, whens and wheres, and the category under
        // symptom_like.
        Intent intent = new Intent(this, Symptom.class);
        intent.putStringArrayListExtra("symptoms", list(symptomsRes));
        intent.putStringArrayListExtra("whens", list(whensRes));
        intent.putStringArrayListExtra("wheres", list(wheresRes));
        intent.putExtra("symptom_like", symptomLike);
        startActivity(intent);
    }

    private ArrayList<String> list(int arrayRes) {
        // Arrays.asList gives a fixed-size view of the array; copying it into an ArrayList gives
        // the type putStringArrayListExtra takes.
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(arrayRes)));
    }

    /**
     * Finishes this activity, returning to the screen below it; the View parameter fits a layout
     * click handler.
     */
    public void bucky(View view) {
        finish();
    }
}
