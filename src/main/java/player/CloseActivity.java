/*
 * Shows the close layout and finishes the activity when its close button is tapped; it does
 * nothing else.
 */
package player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.R;

public class CloseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                finish();
            }
        });
    }
}
