/*
 * Declares the application-level fingerprint API: capturing raw images, extracting feature
 * templates from them, combining and matching templates, and querying the device. Every method
 * reports its outcome as an IzzixOEMAPI32ErrorCodes value instead of throwing. Results come back
 * through caller-allocated arrays. The signatures chain together: a rawImage filled by a capture
 * method, with its width and height, is the input of the extraction methods. Their feature arrays
 * are in turn the inputs of collectFeature and the match methods.
 */
package com.ixtaro.izzixoemapi32;

import com.ixtaro.izzixoemapi32.comm.IzzixOEMAPI32ErrorCodes;

public interface IzzixOEMAPI32Interface {
	IzzixOEMAPI32ErrorCodes initialize();
	IzzixOEMAPI32ErrorCodes getFinger(byte[] rawImage, byte[] feature);
	/**
	 * As in getFingerEx2, fsize and quality_score are one-element out-parameters, not inputs.
	 */
	IzzixOEMAPI32ErrorCodes getFingerEx(byte[] rawImage, byte[] feature, int[] fsize, int[] quality_score);
	/**
	 * Single-element arrays such as ImageWidth, ImageHeight, fsize and quality_score act as
	 * out-parameters the caller reads back after the call.
	 */
	IzzixOEMAPI32ErrorCodes getFingerEx2(byte[] rawImage, int[] ImageWidth, int[] ImageHeight, int ImageFlag, int fakeJudgeLevel, float fakeCheckScore, float[] fakeScore, byte[] feature, int[] fsize, int[] quality_score);
	
	IzzixOEMAPI32ErrorCodes getCaptureCheckImage(byte[] rawImage, int width, int height);
	IzzixOEMAPI32ErrorCodes getCaptureImageEx(byte[] rawImage, int nTime, int gain);
	IzzixOEMAPI32ErrorCodes getCaptureImageEx2(byte[] rawImage, int[] ImageWidth, int[] ImageHeight, int ImageFlag, int nIntegrationTime, int gain, int fakeJudgeLevel, float[] fakeScore);
	
	IzzixOEMAPI32ErrorCodes getExtractFeature(byte[] rawImage, int width, int height, byte[] feature);
	IzzixOEMAPI32ErrorCodes getExtractFeatureEx(byte[] rawImage, int width, int height, byte[] feature, int[] fsize, int[] quality_score);
	
	IzzixOEMAPI32ErrorCodes collectFeature( byte[] preTemplate, byte[] secondTemplate, byte[] maxTemplate, byte[] collectedTemplate);
	IzzixOEMAPI32ErrorCodes collectFeatureEx(byte[] preTemplate, byte[] secondTemplate, byte[] maxTemplate, byte[] collectedTemplate, int[] size);
	
	/**
	 * securitylevel takes one of the level constants from IzzixOEMAPI32Values, which run from 0 to
	 * 8.
	 */
	IzzixOEMAPI32ErrorCodes matchFingerOneToOne( byte[] fpTemplate1, byte[] fpTemplate2, int securitylevel);
	IzzixOEMAPI32ErrorCodes matchFingerOneToOneEx( byte[] fpTemplate1, byte[] fpTemplate2, int securitylevel, int[] score);
	
	/**
	 * dataBaseVects holds dataBaseSize templates packed together; findIndex receives the index of
	 * the matched template.
	 */
	IzzixOEMAPI32ErrorCodes matchFingerOneToN(byte[] featureVect, byte[] dataBaseVects, int dataBaseSize, int securitylevel, int[] dataBaseIDs, int[] findIndex, int[] alwaysNULL);
	
	IzzixOEMAPI32ErrorCodes isAvailableDevice();
	IzzixOEMAPI32ErrorCodes getTouchStatus(boolean[] touch);
	IzzixOEMAPI32ErrorCodes getDevInfos(int[] productType, int[] sensorType);
	IzzixOEMAPI32ErrorCodes getSerial(byte[] serial);
	/**
	 * The version string comes back in a one-element String array, the same out-parameter pattern
	 * the int and boolean arrays follow.
	 */
	IzzixOEMAPI32ErrorCodes getFingerAPIVersion(String[] result);
	IzzixOEMAPI32ErrorCodes getDevVersions(byte[] pTLV_Data_MAX256Byte);
	IzzixOEMAPI32ErrorCodes getCoreLocation(int[] coreX, int[] coreY, byte[] featureVect);
	/**
	 * templateSize receives the length actually written into template, which may be shorter than
	 * the array.
	 */
	IzzixOEMAPI32ErrorCodes getISOFromIxtaro(byte[] tempIxtaro, int tempIxtaroSize, byte[] template, int[] templateSize);
}
