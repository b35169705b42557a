/*
 * Launcher screen that inflates its layout and starts the USB test activity when the connect
 * button is tapped. It keeps no state and does no USB work itself.
 */
package com.ixtaro.testactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtaro.izzixoemapi32.izzix32.R;

public class DemoMainActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_PERMISSION_LOCATION = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_main);

        Button BtnUsbConnect = findViewById(R.id.btn_connect_usb);
        BtnUsbConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explicit intent names the target class directly, so the test activity needs
                // no intent filter to be reached.
                Intent intent = new Intent(DemoMainActivity.this, UsbTestActivity.class);
                startActivity(intent);
            }
        });
    }

}
