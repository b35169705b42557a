package com.ixtaro.izzixoemapi32;

import com.ixtaro.izzixoemapi32.comm.IzzixOEMAPI32ErrorCodes;

/**
 * Results come back as error codes rather than exceptions; outputs are written into
 * caller-supplied arrays, usually of length one.
 */
public interface IzzixOEMAPI32Interface {
	IzzixOEMAPI32ErrorCodes initialize();
	IzzixOEMAPI32ErrorCodes getFinger(byte[] buf, byte[] text);
	IzzixOEMAPI32ErrorCodes getFingerEx(byte[] buf, byte[] text, int[] width, int[] height);
	/**
	 * Single-element arrays such as width, height, textSize and fingerQuality act as
	 * out-parameters the caller reads back after the call.
	 */
	IzzixOEMAPI32ErrorCodes getFingerEx2(byte[] buf, int[] width, int[] height, int qualityok, int scanCount, float scanResolution, float[] fPCQualityScore, byte[] text, int[] textSize, int[] fingerQuality);
	
	IzzixOEMAPI32ErrorCodes getCaptureCheckImage(byte[] buf, int width, int height);
	IzzixOEMAPI32ErrorCodes getCaptureImageEx(byte[] buf, int width, int height);
	IzzixOEMAPI32ErrorCodes getCaptureImageEx2(byte[] buf, int[] width, int[] height, int qualityok, int scancount, int w_scan_wait_mic, int WrongQualityType, float[] fPCQualityScore);
	
	IzzixOEMAPI32ErrorCodes getExtractFeature(byte[] buf, int width, int height, byte[] text);
	IzzixOEMAPI32ErrorCodes getExtractFeatureEx(byte[] buf, int width, int height, byte[] text, int[] textSize, int[] fingerQuality);
	
	IzzixOEMAPI32ErrorCodes collectFeature( byte[] src1, byte[] src2, byte[] dst1, byte[] dst2);
	IzzixOEMAPI32ErrorCodes collectFeatureEx(byte[] text1, byte[] text2, byte[] text3, byte[] text4, int[] resultQuality);
	
	IzzixOEMAPI32ErrorCodes matchFingerOneToOne( byte[] text1, byte[] text2, int secu);
	IzzixOEMAPI32ErrorCodes matchFingerOneToOneEx( byte[] text1, byte[] text2, int secu, int[] score);
	
	/**
	 * text2 holds count templates packed together; matchedFingerIndex and allScore receive the
	 * per-template results.
	 */
	IzzixOEMAPI32ErrorCodes matchFingerOneToN(byte[] text1, byte[] text2, int count, int secu, int[] matchedFingerIndex, int[] allScore, int[] maxScoreResultQuality);
	
	IzzixOEMAPI32ErrorCodes isAvailableDevice();
	IzzixOEMAPI32ErrorCodes getTouchStatus(boolean[] touch);
	IzzixOEMAPI32ErrorCodes getDevInfos(int[] types, int[] hardVersion);
	IzzixOEMAPI32ErrorCodes getSerial(byte[] serial);
	IzzixOEMAPI32ErrorCodes getFingerAPIVersion(String[] version);
	IzzixOEMAPI32ErrorCodes getDevVersions(byte[] firmwareVersion);
	IzzixOEMAPI32ErrorCodes getCoreLocation(int[] cx, int[] cy, byte[] pszCameraType);
	/**
	 * textOutSize receives the length actually written into textOut, which may be shorter than the
	 * array.
	 */
	IzzixOEMAPI32ErrorCodes getISOFromIxtaro(byte[] textSrc, int textSize, byte[] textOut, int[] textOutSize);
}
