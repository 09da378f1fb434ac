/*
 * Inflates the token history layout and nothing more; bucky leaves through the back path.
 */
package com.dorrevel.mcarfix.payments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * The token history screen: its title and a way back.
 */
public class TokenHistory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_history);
    }

    /**
     * super.onBackPressed() lets any back callback registered with the activity act before the
     * screen closes.
     */
    public void bucky(View view) {
        super.onBackPressed();
    }
}
