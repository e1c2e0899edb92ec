/*
 * Full-screen barcode scanner built on ZXingScannerView. The camera starts in onResume and stops
 * in onPause, or as soon as a code is decoded; the decoded text is then shown in a
 * ResultScanDialog. The cameraWorking flag keeps stopCamera from running twice, and resumeScanning
 * restarts the camera. The activity finishes on back and whenever it stops, so it never stays in
 * the background.
 */
package com.elrino.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.zxing.Result;
import com.elrino.dialog.ResultScanDialog;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends FragmentActivity implements ZXingScannerView.ResultHandler{
	
    private ZXingScannerView mScannerView;
    /**
     * True between startCamera and stopCamera. It keeps a decoded result followed by a pause from
     * stopping the camera twice.
     */
    private boolean cameraWorking;

    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
        cameraWorking= true;
    }

    @Override
    public void onPause() {
    	Log.d("Scanner", "paused");
    	stopCameraIfShould();
        super.onPause();
    }

	private void stopCameraIfShould() {
		if(cameraWorking){
            mScannerView.stopCamera();
            cameraWorking=false;
        }
	}

    @Override
    public void handleResult(Result rawResult) {
    	try{
	        stopCameraIfShould();
	    	ResultScanDialog resultScanDialog = ResultScanDialog.newInstance(rawResult.getText());
			resultScanDialog.show(getSupportFragmentManager(), "results");
    	} catch (IllegalStateException e){
    		// the dialog cannot be shown once the activity state is saved
    	}
    }
    
    /**
     * Restarts the camera and sets the flag again, so the next pause stops it.
     */
    public void resumeScanning(){
    	Log.d("Scanner", "resumeScanning");
    	mScannerView.startCamera();
        cameraWorking= true;
    }

    
	@Override
	public void onBackPressed() {
		Log.d("Scanner", "back pressed");
		finish();
	}
	
	@Override
	protected void onDestroy() {
		mScannerView= null;
		super.onDestroy();
	}
	
	/**
	 * Finishing on stop means that coming back to the app always starts a fresh scanner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
}
