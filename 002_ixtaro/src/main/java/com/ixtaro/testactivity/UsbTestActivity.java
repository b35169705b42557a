/*
 * Demo screen that captures fingerprints through a USB driver wrapped by the OEM API, then runs
 * one-to-one and one-to-N matching on the captured templates. onCreate builds the driver, builds
 * the API around it and wires four buttons. onStart connects and registers this activity as the
 * driver's callback listener, and onStop closes the driver and ends the activity. Enroll buttons
 * capture into feature1, and the one-to-N enroll button also copies it into a slot of
 * comparmFeatures. Match buttons capture into feature2 and compare it against those stored
 * templates. Connection callbacks enable or disable all four buttons, and only the connect
 * callback initializes the API.
 */
package com.ixtaro.testactivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ixtaro.izzixoemapi32.IzzixOEMAPI32;
import com.ixtaro.izzixoemapi32.IzzixOEMAPI32Interface;
import com.ixtaro.izzixoemapi32.IzzixOEMAPI32Values;
import com.ixtaro.izzixoemapi32.comm.IzzixOEMAPI32ErrorCodes;
import com.ixtaro.izzixoemapi32.izzix32.R;
import com.ixtaro.izzixoemapi32.izzix32.comm.util.Utils;
import com.ixtaro.izzixoemapi32.izzix32.usb.IxtaroFPImageHelper;
import com.ixtaro.izzixoemapi32.izzix32.usb.IxtaroFPUsbDriver;
import com.ixtaro.izzixoemapi32.izzix32.usb.UsbException;

public class UsbTestActivity extends AppCompatActivity implements IxtaroFPUsbDriver.IxtaroFPUsbCallBack {

    /**
     * One driver instance is shared by the API wrapper and this activity's connect, close and
     * isConnected calls.
     */
    private IxtaroFPUsbDriver mUsb;
    private IzzixOEMAPI32Interface mIzzixOEMAPI32;

    //UI관련
    private ImageView mFPview1, mFPview2;
    TextView mBtnOneToOneEnrollScan, mBtnOneToOneMatchScan, mBtnOneToNEnrollScan, mBtnOneToNMatchScan;
    TextView mTextEnrollImageExtractResult, mTextMatchingImageExtractResult;
    TextView mTextOneToOneMatchingResult, mTextOneToNMatchingResult ,mTextOneToNEnrollCount;

    //Feature 관련
    private final int FEATURE_SIZE_ISO_MAX = 630;      //for ISO feature
    byte[][] izzxFeature = new byte[3][FEATURE_SIZE_ISO_MAX];
    /**
     * Both enroll buttons write feature1, so a one-to-N enrollment replaces the template used by
     * the next one-to-one match.
     */
    private byte[] feature1 = new byte[IzzixOEMAPI32Values.MAX_FEATUREVECT_LEN], feature2 = new byte[IzzixOEMAPI32Values.MAX_FEATUREVECT_LEN];

    //1:N 최대 등록 index
    private final int ONE_TO_N_ENROLL_FEATRUE_MAX_NUM = 4;
    /**
     * Next slot to fill. After four enrollments it wraps to 0, so the fifth replaces slot 0.
     */
    private int mEnrolledFPIdx = 0;
    /**
     * Counts filled slots, at most four, and is the count handed to matchFingerOneToN.
     */
    private int mEnrolledFPCount = 0;
    /**
     * Four 480-byte templates packed back to back into 1920 bytes, with slot i starting at offset
     * i*480.
     */
    private byte[] comparmFeatures = new byte[ONE_TO_N_ENROLL_FEATRUE_MAX_NUM*IzzixOEMAPI32Values.MAX_FEATUREVECT_LEN];


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_demo);

        mUsb = new IxtaroFPUsbDriver(this);
        // The API is given the driver created just above, so the driver must exist before this
        // line.
        mIzzixOEMAPI32 = new IzzixOEMAPI32(this, mUsb);




        mFPview1 = findViewById(R.id.usb_imageView1);
        mFPview2 = findViewById(R.id.usb_imageView2);

        mTextEnrollImageExtractResult = findViewById(R.id.TextView_EnrollExtractResult);
        mTextMatchingImageExtractResult = findViewById(R.id.TextView_MatchingExtractResult);

        mTextOneToOneMatchingResult = findViewById(R.id.TextView_OneToOneMatchingResult);
        mTextOneToNMatchingResult = findViewById(R.id.TextView_OneToNMatchingResult);
        mTextOneToNEnrollCount = findViewById(R.id.TextView_EnrollCountValue);
        // Starts at "0" to match the initial mEnrolledFPCount.
        mTextOneToNEnrollCount.setText("0");

        mBtnOneToOneEnrollScan = findViewById(R.id.btn_usb_OneToOne_FP_Scan1);
        mBtnOneToOneEnrollScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
                // Allocated fresh for each click and larger than the 280x320 = 89600 bytes
                // rendered below.
                byte[] image = new byte[307200];
                int[] imgWidth = new int[1];
                int[] imgHeight = new int[1];
                float fakeScore[] = new float[1];

                int[] featureCount = new int[1];
                int[] featureScore = new int[1];

                // The one-element arrays serve as out-parameters, and the template lands in
                // feature1.
                result = mIzzixOEMAPI32.getFingerEx2(image, imgWidth, imgHeight, IzzixOEMAPI32Values.IZZIX_IMG_FLG_ORIGINAL, IzzixOEMAPI32Values.FAKER_FINGERPRINT_USE_HW_SW,
                        0.15f, fakeScore, feature1, featureCount, featureScore);
                // Only a general error hides the image, so results such as a fake finger still
                // display the capture.
                if (result != IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR) {
                    // The bitmap uses a fixed 280x320 size, not the imgWidth and imgHeight values
                    // returned by the capture.
                    Bitmap fpImage = IxtaroFPImageHelper.createGrayImageWithInversionFromImageBuffer(image, IzzixOEMAPI32Values.COR_IMG_X, IzzixOEMAPI32Values.COR_IMG_Y);
                    mFPview1.setImageBitmap(Utils.rotateBitmap(fpImage, 0));
                } else {
                    mFPview1.setImageResource(android.R.color.transparent);
                }
                // Clears the match-side image and texts so a new enrollment never sits next to an
                // earlier comparison.
                mFPview2.setImageResource(android.R.color.transparent);

                mTextEnrollImageExtractResult.setText(" " + result);

                mTextMatchingImageExtractResult.setText(" ");
                mTextOneToOneMatchingResult.setText(" ");
            }
        });

        mBtnOneToOneMatchScan = findViewById(R.id.btn_usb_OneToOne_FP_Scan2);
        mBtnOneToOneMatchScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
                byte[] image = new byte[307200];
                int[] imgWidth = new int[1];
                int[] imgHeight = new int[1];
                float fakeScore[] = new float[1];

                int[] featureCount = new int[1];

                int[] featureScore = new int[1];

                // The probe template goes into feature2, leaving the enrolled feature1 untouched.
                result = mIzzixOEMAPI32.getFingerEx2(image, imgWidth, imgHeight, IzzixOEMAPI32Values.IZZIX_IMG_FLG_ORIGINAL, IzzixOEMAPI32Values.FAKER_FINGERPRINT_USE_HW_SW,
                        0.15f, fakeScore, feature2, featureCount, featureScore);
                mTextMatchingImageExtractResult.setText(" " + result);
                if (result == IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR) {
                    mFPview2.setImageResource(android.R.color.transparent);

                    mTextOneToOneMatchingResult.setText(" ");
                } else if (result == IzzixOEMAPI32ErrorCodes.FPAPIERR_FAKER_FINGERPRINT) {
                    Bitmap fpImage = IxtaroFPImageHelper.createGrayImageWithInversionFromImageBuffer(image, IzzixOEMAPI32Values.COR_IMG_X, IzzixOEMAPI32Values.COR_IMG_Y);
                    mFPview2.setImageBitmap(Utils.rotateBitmap(fpImage, 0));

                    mTextOneToOneMatchingResult.setText(" ");
                } else {
                    // Every remaining result, not only FPAPIERR_OK, falls through to matching.
                    Bitmap fpImage = IxtaroFPImageHelper.createGrayImageWithInversionFromImageBuffer(image, IzzixOEMAPI32Values.COR_IMG_X, IzzixOEMAPI32Values.COR_IMG_Y);
                    mFPview2.setImageBitmap(Utils.rotateBitmap(fpImage, 0));

                    int[] score = new int[1];
                    // Compares the enrolled feature1 with this capture. The score comes back in
                    // score[0] and is shown next to the result.
                    result = mIzzixOEMAPI32.matchFingerOneToOneEx(feature1, feature2, IzzixOEMAPI32Values.HIGHER_LEVEL, score);
                    mTextOneToOneMatchingResult.setText(" " + result + "(score :" + score[0] + ")");
                }
            }
        });

        mBtnOneToNEnrollScan = findViewById(R.id.btn_usb_OneToN_FP_Scan1);
        mBtnOneToNEnrollScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
                byte[] image = new byte[307200];
                int[] imgWidth = new int[1];
                int[] imgHeight = new int[1];
                float fakeScore[] = new float[1];

                int[] featureCount = new int[1];
                int[] featureScore = new int[1];

                result = mIzzixOEMAPI32.getFingerEx2(image, imgWidth, imgHeight, IzzixOEMAPI32Values.IZZIX_IMG_FLG_ORIGINAL, IzzixOEMAPI32Values.FAKER_FINGERPRINT_USE_HW_SW,
                        0.15f, fakeScore, feature1, featureCount, featureScore);
                // The image is shown for any non-general-error result, but only the three results
                // checked below store a template.
                if (result != IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR) {
                    Bitmap fpImage = IxtaroFPImageHelper.createGrayImageWithInversionFromImageBuffer(image, IzzixOEMAPI32Values.COR_IMG_X, IzzixOEMAPI32Values.COR_IMG_Y);
                    mFPview1.setImageBitmap(Utils.rotateBitmap(fpImage, 0));

                    if(result == IzzixOEMAPI32ErrorCodes.FPAPIERR_OK
                            || result == IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_DRY
                            || result == IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_WET){
                        // Enrollment slots wrap around once full
                        if (mEnrolledFPIdx >= ONE_TO_N_ENROLL_FEATRUE_MAX_NUM) {
                            mEnrolledFPIdx = 0;
                        }

                        // For example, with mEnrolledFPIdx at 2, feature1 fills bytes 960 through
                        // 1439. The index is advanced only after the copy, so a slot is never
                        // skipped.
                        System.arraycopy(feature1, 0, comparmFeatures, mEnrolledFPIdx * IzzixOEMAPI32Values.MAX_FEATUREVECT_LEN, IzzixOEMAPI32Values.MAX_FEATUREVECT_LEN);
                        mEnrolledFPIdx++;
                        mEnrolledFPCount = Math.max(mEnrolledFPCount, mEnrolledFPIdx);

                        // Shows the number of filled slots, which matching will search.
                        mTextOneToNEnrollCount.setText(String.valueOf(mEnrolledFPCount));
                    }
                } else {
                    mFPview1.setImageResource(android.R.color.transparent);
                }
                mFPview2.setImageResource(android.R.color.transparent);

                mTextEnrollImageExtractResult.setText(" " + result);

                mTextMatchingImageExtractResult.setText(" ");
                mTextOneToNMatchingResult.setText(" ");
            }
        });

        mBtnOneToNMatchScan = findViewById(R.id.btn_usb_OneToN_FP_Scan2);
        mBtnOneToNMatchScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
                byte[] image = new byte[307200];
                int[] imgWidth = new int[1];
                int[] imgHeight = new int[1];
                float fakeScore[] = new float[1];

                int[] featureCount = new int[1];

                int[] featureScore = new int[1];

                result = mIzzixOEMAPI32.getFingerEx2(image, imgWidth, imgHeight, IzzixOEMAPI32Values.IZZIX_IMG_FLG_ORIGINAL, IzzixOEMAPI32Values.FAKER_FINGERPRINT_USE_HW_SW,
                        0.15f, fakeScore, feature2, featureCount, featureScore);
                mTextMatchingImageExtractResult.setText(" " + result);
                if (result == IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR) {
                    mFPview2.setImageResource(android.R.color.transparent);

                    mTextOneToNMatchingResult.setText(" ");
                } else if (result == IzzixOEMAPI32ErrorCodes.FPAPIERR_FAKER_FINGERPRINT) {
                    Bitmap fpImage = IxtaroFPImageHelper.createGrayImageWithInversionFromImageBuffer(image, IzzixOEMAPI32Values.COR_IMG_X, IzzixOEMAPI32Values.COR_IMG_Y);
                    mFPview2.setImageBitmap(Utils.rotateBitmap(fpImage, 0));

                    mTextOneToNMatchingResult.setText(" ");
                } else {
                    Bitmap fpImage = IxtaroFPImageHelper.createGrayImageWithInversionFromImageBuffer(image, IzzixOEMAPI32Values.COR_IMG_X, IzzixOEMAPI32Values.COR_IMG_Y);
                    mFPview2.setImageBitmap(Utils.rotateBitmap(fpImage, 0));

                    int[] findIndex = new int[1];
                    // Sized to the filled slot count, so it is zero-length before any one-to-N
                    // enrollment.
                    int[] pdwMatchedID = new int[mEnrolledFPCount];

                    // Searches the first mEnrolledFPCount templates of comparmFeatures for
                    // feature2. The matched position is returned through findIndex.
                    result = mIzzixOEMAPI32.matchFingerOneToN(feature2, comparmFeatures, mEnrolledFPCount, IzzixOEMAPI32Values.LOWER_LEVEL, pdwMatchedID, findIndex, null);
                    mTextOneToNMatchingResult.setText(" " + result + " ,  FindIndex : " + findIndex[0]);
                }
            }
        });

        // The API has not reported a connection yet, so this disables the buttons. They are
        // re-enabled only by onFPUsbConnected.
        if (!mUsb.isConnected()) {
            onFPUsbDisConnected();
        }
    }

    private void setControlBtn(boolean isConnected) {
        // All four buttons are switched together, since every handler needs a live sensor.
        mBtnOneToOneMatchScan.setEnabled(isConnected);
        mBtnOneToOneEnrollScan.setEnabled(isConnected);
        mBtnOneToNMatchScan.setEnabled(isConnected);
        mBtnOneToNEnrollScan.setEnabled(isConnected);
    }

    @Override
    public void onFPUsbConnected() {
        // Uses the driver's actual state rather than assuming true, so the buttons follow the real
        // connection.
        setControlBtn(mUsb.isConnected());
        Toast.makeText(this, "Ixtaro Usb Connected", Toast.LENGTH_SHORT).show();

        // The API is initialized only after the driver reports a connection, and again on each
        // reconnect.
        mIzzixOEMAPI32.initialize();
    }

    @Override
    public void onFPUsbDisConnected() {
        setControlBtn(mUsb.isConnected());
        Toast.makeText(this, "Ixtaro Usb DisConnected", Toast.LENGTH_SHORT).show();
    }

    /**
     * Raw data and log callbacks are required by the callback interface but are ignored here.
     */
    @Override
    public void onFPUsbReceivedData(byte[] receivedData) {

    }

    @Override
    public void onFPUsbReceivedData(String sensorset) {

    }

    @Override
    public void onFPUsbSendLog(String event) {

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Connects only when not already connected, avoiding a second connect on a repeated
            // start.
            if (!mUsb.isConnected()) {
                mUsb.connect();
            }
        } catch (UsbException e) {
            // A failed connect is only logged, so the activity stays open with the buttons as they
            // were left.
            e.printStackTrace();
        }
        // The listener is registered even when the connect attempt above threw.
        mUsb.setCallbackListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The driver is closed on every stop, so leaving the screen releases the device.
            mUsb.close();
        } catch (UsbException e) {
            e.printStackTrace();
        }
        // Finishing here means returning to this screen creates a new activity with a fresh driver
        // and empty enrollment slots.
        finish();
    }
}
