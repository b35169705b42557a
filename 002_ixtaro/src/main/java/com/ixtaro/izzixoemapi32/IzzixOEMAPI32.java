package com.ixtaro.izzixoemapi32;

import android.content.Context;

import com.ixtaro.fingerapi.IxtaroFingerAPI;
import com.ixtaro.izzixoemapi32.comm.IzzixOEMAPI32ErrorCodes;
import com.ixtaro.izzixoemapi32.izzix32.Izzix32;
import com.ixtaro.izzixoemapi32.izzix32.Izzix32Interface;
import com.ixtaro.izzixoemapi32.izzix32.comm.Izzix32ErrorCodes;
import com.ixtaro.izzixoemapi32.izzix32.usb.IxtaroFPUsbDriver;

/**
 * Public facade over the device driver and the finger library. Each call returns an
 * IzzixOEMAPI32ErrorCodes value and hands results back through one-element arrays.
 */
public class IzzixOEMAPI32 implements IzzixOEMAPI32Interface {

	private Izzix32Interface mIzzix32;
	private IxtaroFingerAPI mIxtaroAPI;
	private Context mContext;

	private final String IZXOEM_VERSION_STRING = "3.2.10.6";


	private static final int SENSOR_GAIN = 40;

	/**
	 * mIzzix32 is always built here as an Izzix32. That is why the (Izzix32) casts passed to
	 * mIxtaroAPI never fail.
	 */
	public IzzixOEMAPI32(Context context, IxtaroFPUsbDriver ixtaroFPUsbDriver) {
		mIzzix32 = new Izzix32(context,ixtaroFPUsbDriver);
		mIxtaroAPI = new IxtaroFingerAPI();
		mContext = context;
	}

	/**
	 * Initialize the device, call before you use other libraries
	 *
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes initialize() {
		// The library status arrives as an int and is mapped to an error code. Any value with no
		// matching code becomes FPAPIERR_NO.
		return convertToOEMAPI32Errorcode(mIxtaroAPI.initialize((Izzix32) mIzzix32));
	}

	/**
	 * Capture fingerprint image, extract fingerprint feature
	 *
	 * @param rawImage : Captured fingerprint image
	 * @param feature  : Extracted fingerprint feature
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes getFinger(byte[] rawImage, byte[] feature) {
		// The size and quality outputs are local and are discarded. Call getFingerEx to read them.
		int[] fsize = new int[1];
		int[] quality_score = new int[1];
		return getFingerEx(rawImage, feature, fsize, quality_score);
	}

	/**
	 * Capture fingerprint image, extract fingerprint feature (extend)
	 *
	 * @param rawImage      : Captured fingerprint image
	 * @param feature       : Extracted fingerprint feature
	 * @param fsize         : {Integer} Extracted fingerprint feature size
	 * @param quality_score : {Integer} Extracted fingerprint feature quality score
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes getFingerEx(byte[] rawImage, byte[] feature, int[] fsize, int[] quality_score) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		IzzixOEMAPI32ErrorCodes resultTemp = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		int Izzix32ExAPIResult = 0;

		int IntegrationTimeTable[] = { 8, 15, 20, 120, 160 };
		int IntegrationIndex = 2;
		int width[] = new int[1];
		int height[] = new int[1];

		if (!mIzzix32.isConnected()) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		}
		// Width and height come from the reported sensor type and are passed to the check and
		// extract calls.
		GetImageSize(width, height);
		// Retry with a longer integration time for dry fingers and a shorter one for wet fingers
		for (int i = 0; i < 3; i++) {
			Izzix32ErrorCodes capture = mIzzix32.DFP_CaptureWithGain(IntegrationTimeTable[IntegrationIndex], rawImage, SENSOR_GAIN);

			// When the capture fails, its converted error replaces result and the else branch
			// below stops the loop.
			if (capture == Izzix32ErrorCodes.IZZIX_OK) {
				Izzix32ExAPIResult = mIxtaroAPI.checkImage_Lib((Izzix32) mIzzix32, rawImage, width[0], height[0]);
				result = convertToOEMAPI32Errorcode(Izzix32ExAPIResult);
			} else {
				result = convertToOEMAPI32Errorcode(capture);
			}

			if (result == IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_DRY) {
				IntegrationIndex++;
			} else if (result == IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_WET) {
				IntegrationIndex--;
			} else {
				// Any outcome other than dry or wet ends the loop and is returned: the check result
				// after a successful capture, else the capture error.
				break;
			}
		}

		// Extraction also runs when all three attempts still end dry or wet. The image is used as
		// it is.
		if (result == IzzixOEMAPI32ErrorCodes.FPAPIERR_OK || result == IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_DRY || result == IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_WET) {
			Izzix32ExAPIResult = mIxtaroAPI.extractFeature_Lib((Izzix32) mIzzix32, rawImage, width[0], height[0], feature, fsize, quality_score);
			resultTemp = convertToOEMAPI32Errorcode(Izzix32ExAPIResult);
			// A dry or wet status is kept even if extraction succeeds. An extraction error only
			// replaces an OK status.
			if (result == IzzixOEMAPI32ErrorCodes.FPAPIERR_OK) {
				result = resultTemp;
			}
		}
		return result;
	}

	public IzzixOEMAPI32ErrorCodes getFingerEx2(byte[] rawImage, int[] ImageWidth, int[] ImageHeight, int ImageFlag, int fakeJudgeLevel, float fakeCheckScore, float[] fakeScore, byte[] feature, int[] fsize,
			int[] quality_score) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		IzzixOEMAPI32ErrorCodes resultExtract = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		int IntegrationTimeTable[] = { 8, 15, 20, 120, 160 };
		int IntegrationIndex = 2;

		if (!mIzzix32.isConnected()) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		}
		// Same retry scheme as getFingerEx, starting at 20 and stepping to 120/160 when dry or
		// 15/8 when wet. Here each attempt also refreshes the image size and fakeScore.
		for (int i = 0; i < 3; i++) {
			result = getCaptureImageEx2(rawImage, ImageWidth, ImageHeight, ImageFlag, IntegrationTimeTable[IntegrationIndex], SENSOR_GAIN, fakeJudgeLevel, fakeScore);

			if (result == IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_DRY) {
				IntegrationIndex++;
			} else if (result == IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_WET) {
				IntegrationIndex--;
			} else {
				break;
			}
		}

		if (result == IzzixOEMAPI32ErrorCodes.FPAPIERR_OK || result == IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_DRY || result == IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_WET) {
			// A negative fake score skips the fake test. Only a score in the range 0 to
			// fakeCheckScore (exclusive) rejects the finger. For example, with fakeCheckScore 0.5,
			// a score of 0.3 returns FAKER_FINGERPRINT before extraction runs.
			if (fakeScore[0] >= 0 && fakeScore[0] < fakeCheckScore) {
				result = IzzixOEMAPI32ErrorCodes.FPAPIERR_FAKER_FINGERPRINT;
				return result;
			}

			int Izzix32ExAPIResult = mIxtaroAPI.extractFeature_Lib((Izzix32) mIzzix32, rawImage, ImageWidth[0], ImageHeight[0], feature, fsize, quality_score);
			resultExtract = convertToOEMAPI32Errorcode(Izzix32ExAPIResult);
			// Unlike getFingerEx, an extraction error here overrides OK, dry and wet alike.
			if (resultExtract != IzzixOEMAPI32ErrorCodes.FPAPIERR_OK) {
				result = resultExtract;
			}
		}
		return result;
	}

	/**
	 * Check the captured fingerprint image
	 *
	 * @param rawImage : Fingerprint image
	 * @param width    : Width of image
	 * @param height   : Height of image
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */

	public IzzixOEMAPI32ErrorCodes getCaptureCheckImage(byte[] rawImage, int width, int height) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		int Izzix32ExAPIResult = 0;
		if (!mIzzix32.isConnected()) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		}
		Izzix32ExAPIResult = mIxtaroAPI.checkImage_Lib((Izzix32) mIzzix32, rawImage, width, height);
		result = convertToOEMAPI32Errorcode(Izzix32ExAPIResult);

		return result;
	}

	/**
	 * Capture fingerprint Image
	 *
	 * @param rawImage : Raw Image
	 * @param nTime    : Integration time
	 * @param gain     : Sensor Gain Value
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */

	public IzzixOEMAPI32ErrorCodes getCaptureImageEx(byte[] rawImage, int nTime, int gain) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		if (!mIzzix32.isConnected()) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		}
		Izzix32ErrorCodes capture = mIzzix32.DFP_CaptureWithGain(nTime, rawImage, gain);

		result = convertToOEMAPI32Errorcode(capture);
		return result;
	}

	/**
	 * Capture fingerprint Image
	 *
	 * @param rawImage         : Raw Image
	 * @param ImageWidth       : {Integer} width
	 * @param ImageHeight      : {Integer} height
	 * @param ImageFlag        : Image flag
	 * @param nIntegrationTime : Integration time
	 * @param gain             : Sensor Gain Value
	 * @param fakeJudgeLevel   : Fake check level
	 * @param fakeScore        : {Float} fake score
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */

	public IzzixOEMAPI32ErrorCodes getCaptureImageEx2(byte[] rawImage, int[] ImageWidth, int[] ImageHeight, int ImageFlag, int nIntegrationTime, int gain, int fakeJudgeLevel, float[] fakeScore) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		int Izzix32ExAPIResult = 0;
		if (!mIzzix32.isConnected()) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		}
		// The driver fills ImageWidth, ImageHeight and fakeScore. The check below reads
		// ImageWidth[0] and ImageHeight[0] from this call.
		Izzix32ErrorCodes capture = mIzzix32.DFP_CaptureWithGainEx2(rawImage, ImageWidth, ImageHeight, ImageFlag, nIntegrationTime, gain, fakeJudgeLevel, fakeScore);
		result = convertToOEMAPI32Errorcode(capture);

		// The image check runs only after a successful capture. Its status then replaces the
		// capture status. Otherwise the converted capture error is returned.
		if (capture == Izzix32ErrorCodes.IZZIX_OK) {
			Izzix32ExAPIResult = mIxtaroAPI.checkImage_Lib((Izzix32) mIzzix32, rawImage, ImageWidth[0], ImageHeight[0]);
			result = convertToOEMAPI32Errorcode(Izzix32ExAPIResult);
		}

		return result;
	}

	/**
	 * Extract feature from raw image
	 *
	 * @param rawImage : Raw image of the finger
	 * @param width    : Width of image
	 * @param height   : Height of image
	 * @param feature  : {byte[]} Extracted fingerprint feature
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes getExtractFeature(byte[] rawImage, int width, int height, byte[] feature) {
		int[] fsize = new int[1];
		int[] quality_score = new int[1];
		return getExtractFeatureEx(rawImage, width, height, feature, fsize, quality_score);
	}

	/**
	 * Extract feature from raw image (extend)
	 *
	 * @param rawImage      : Raw image of the finger
	 * @param width         : Width of image
	 * @param height        : Height of image
	 * @param feature       : Extracted fingerprint feature
	 * @param fsize         : {Integer} Extracted fingerprint feature size
	 * @param quality_score : {Integer} Extracted fingerprint feature quality score
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes getExtractFeatureEx(byte[] rawImage, int width, int height, byte[] feature, int[] fsize, int[] quality_score) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		int FpapiResult = 0;
		if (!mIzzix32.isConnected()) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		}
		FpapiResult = mIxtaroAPI.extractFeature_Lib((Izzix32) mIzzix32, rawImage, width, height, feature, fsize, quality_score);
		result = convertToOEMAPI32Errorcode(FpapiResult);
		return result;
	}

	/**
	 * Collect feature data from three extracted features
	 *
	 * @param preTemplate      : {Byte[]} First extracted fingerprint feature
	 * @param secondTemplate   : {Byte[]} Second extracted fingerprint feature
	 * @param maxTemplate      : {Byte[]} Third extracted fingerprint feature
	 * @param collectedTemplate: {Byte[]} collected fingerprint feature
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes collectFeature(byte[] preTemplate, byte[] secondTemplate, byte[] maxTemplate, byte[] collectedTemplate) {
		int[] Size = new int[1];
		return collectFeatureEx(preTemplate, secondTemplate, maxTemplate, collectedTemplate, Size);
	}

	/**
	 * Collect feature data from three extracted features
	 *
	 * @param preTemplate      : {Byte[]} First extracted fingerprint feature
	 * @param secondTemplate   : {Byte[]} Second extracted fingerprint feature
	 * @param maxTemplate      : {Byte[]} Third extracted fingerprint feature
	 * @param collectedTemplate: {Byte[]} collected fingerprint feature
	 * @param size             : {Integer} collected fingerprint feature size
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes collectFeatureEx(byte[] preTemplate, byte[] secondTemplate, byte[] maxTemplate, byte[] collectedTemplate, int[] size) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		int FpapiResult = 0;
		if (!mIzzix32.isConnected()) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		}
		FpapiResult = mIxtaroAPI.collectFeature_Lib((Izzix32) mIzzix32, preTemplate, secondTemplate, maxTemplate, collectedTemplate, size);
		result = convertToOEMAPI32Errorcode(FpapiResult);
		return result;
	}

	/**
	 * Match features by 1:1
	 *
	 * @param fpTemplate1   : Fingerprint template
	 * @param fpTemplate2   : Fingerprint template
	 * @param securitylevel : Security level
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes matchFingerOneToOne(byte[] fpTemplate1, byte[] fpTemplate2, int securitylevel) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		int[] nScore = new int[1];
		int FpapiResult = 0;
		// No connection check is made before matching. The score is kept in a local array and
		// discarded.
		FpapiResult = mIxtaroAPI.matchFingerOneToOne_Lib((Izzix32) mIzzix32, fpTemplate1, fpTemplate2, securitylevel, nScore);

		result = convertToOEMAPI32Errorcode(FpapiResult);

		return result;
	}

	/**
	 * Match features by 1:1 extend
	 *
	 * @param fpTemplate1   : Fingerprint template
	 * @param fpTemplate2   : Fingerprint template
	 * @param securitylevel : Security level
	 * @param score         : {Integer} Matching score
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes matchFingerOneToOneEx(byte[] fpTemplate1, byte[] fpTemplate2, int securitylevel, int[] score) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		int FpapiResult = 0;
		// No connection check is made here either. score[0] receives the matching score.
		FpapiResult = mIxtaroAPI.matchFingerOneToOne_Lib((Izzix32) mIzzix32, fpTemplate1, fpTemplate2, securitylevel, score);

		result = convertToOEMAPI32Errorcode(FpapiResult);

		return result;
	}

	/**
	 * Match features by 1:N
	 *
	 * @param featureVect   : Fingerprint template
	 * @param dataBaseVects : Database of fingerprint templates
	 * @param dataBaseSize  : Feature count of the database
	 * @param securitylevel : Security level
	 * @param dataBaseIDs   : Database IDs (not used)
	 * @param findIndex     : Matched Index
	 * @param alwaysNULL    : Not used
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes matchFingerOneToN(byte[] featureVect, byte[] dataBaseVects, int dataBaseSize, int securitylevel, int[] dataBaseIDs, int[] findIndex, int[] alwaysNULL) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		int nRet;
		// A non-negative return value is the index of the matched template. A negative value is an
		// error status.
		nRet = mIxtaroAPI.matchFingerOneToN_Lib((Izzix32) mIzzix32, featureVect, dataBaseVects, dataBaseSize, securitylevel);
		if (nRet >= 0) {
			findIndex[0] = nRet;
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_OK;
		} else {
			// On failure, findIndex[0] holds the numeric code of MATCH_FAILED, not an index. The
			// status returned is the converted library value. dataBaseIDs and alwaysNULL are never
			// read or written.
			findIndex[0] = IzzixOEMAPI32ErrorCodes.FPAPIERR_MATCH_FAILED.getErrorCode();
			result = convertToOEMAPI32Errorcode(nRet);
		}

		return result;
	}

	// Check device availability by the connection state
	public IzzixOEMAPI32ErrorCodes isAvailableDevice() {

		if (!mIzzix32.isConnected()) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		}

		return IzzixOEMAPI32ErrorCodes.FPAPIERR_OK;
	}

	/**
	 * Capture touch status for once
	 *
	 * @param touch : Touch status for once
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes getTouchStatus(boolean[] touch) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;

		// isAvailableDevice returns only OK or CAN_NOT_OPEN_DEVICE, so this is a plain connection
		// check.
		if (isAvailableDevice() == IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		}

		Izzix32ErrorCodes capture = mIzzix32.DFP_GetTouchStatus(touch);
		result = convertToOEMAPI32Errorcode(capture);
		return result;
	}

	/**
	 * Get device information
	 *
	 * @param productType : ProductType info
	 * @param sensorType  : SensorType info
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes getDevInfos(int[] productType, int[] sensorType) {
		// The driver is queried directly, with no connection check first.
		Izzix32ErrorCodes capture = mIzzix32.DFP_GetDevInfos(productType, sensorType);
		return convertToOEMAPI32Errorcode(capture);
	}

	/**
	 * Get Serial
	 *
	 * @param serial : Device serial
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes getSerial(byte[] serial) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		if (!mIzzix32.isConnected()) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		}
		Izzix32ErrorCodes capture = mIzzix32.DFP_GetSerial(serial);
		result = convertToOEMAPI32Errorcode(capture);
		return result;
	}

	/**
	 * Get fingerprint api version
	 *
	 * @param result : Fingerprint API Version
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes getFingerAPIVersion(String[] result) {
		// A null array gets GENERAL_ERROR. An empty array would throw on the store below.
		if (result == null) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		}
		// The version is the constant IZXOEM_VERSION_STRING and does not depend on the device.
		result[0] = IZXOEM_VERSION_STRING;
		return IzzixOEMAPI32ErrorCodes.FPAPIERR_OK;
	}

	/**
	 * Get versions TLV
	 *
	 * @param pTLV_Data_MAX256Byte : versions TLV
	 * @return (IzzixOEMAPI32ErrorCodes) 0:Success
	 */
	public IzzixOEMAPI32ErrorCodes getDevVersions(byte[] pTLV_Data_MAX256Byte) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		if (!mIzzix32.isConnected()) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		}
		// The caller's buffer receives the TLV data. The parameter name suggests at most 256
		// bytes.
		Izzix32ErrorCodes capture = mIzzix32.DFP_GetInfoData(pTLV_Data_MAX256Byte);
		result = convertToOEMAPI32Errorcode(capture);
		return result;
	}

	public IzzixOEMAPI32ErrorCodes getCoreLocation(int[] coreX, int[] coreY, byte[] featureVect) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		// No connection check is made before the library call.
		int FpapiResult = mIxtaroAPI.getCoreLocation_Lib((Izzix32) mIzzix32, coreX, coreY, featureVect);
		result = convertToOEMAPI32Errorcode(FpapiResult);
		return result;
	}

	public IzzixOEMAPI32ErrorCodes getISOFromIxtaro(byte[] tempIxtaro, int tempIxtaroSize, byte[] template, int[] templateSize) {
		IzzixOEMAPI32ErrorCodes result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		int FpapiResult = 0;
		if (!mIzzix32.isConnected()) {
			return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		}
		FpapiResult = mIxtaroAPI.getISOFromIxtaro_Lib((Izzix32) mIzzix32, tempIxtaro, tempIxtaroSize, template, templateSize);
		result = convertToOEMAPI32Errorcode(FpapiResult);
		return result;
	}

	// Image size depends on the sensor type reported by the device
	private IzzixOEMAPI32ErrorCodes GetImageSize(int[] width, int[] height) {
		int[] productType = new int[1];
		int[] sensorType = new int[1];

		mIzzix32.DFP_GetDevInfos(productType, sensorType);
		switch (sensorType[0]) {
			// The FS11PQ sensors give 300x360, except T1E1 with 280x360. The SF sensors share the
			// default size of 280x320.
			case IzzixOEMAPI32Values.IZZIX_FS11PQ_T1:
			case IzzixOEMAPI32Values.IZZIX_FS11PQ_T2:
			case IzzixOEMAPI32Values.IZZIX_FS11PQ_T3:
			case IzzixOEMAPI32Values.IZZIX_FS11PQ_T4: {
				width[0] = IzzixOEMAPI32Values.COR_IMG_X_FS11PQ;
				height[0] = IzzixOEMAPI32Values.COR_IMG_Y_FS11PQ;
				break;
			}
			case IzzixOEMAPI32Values.IZZIX_FS11PQ_T1E1: {
				width[0] = IzzixOEMAPI32Values.COR_IMG_X_FS11PQ_T1E1;
				height[0] = IzzixOEMAPI32Values.COR_IMG_Y_FS11PQ_T1E1;
				break;
			}
			case IzzixOEMAPI32Values.IZZIX_FS11PQ_T1E2: {
				width[0] = IzzixOEMAPI32Values.COR_IMG_X_FS11PQ_T1E2;
				height[0] = IzzixOEMAPI32Values.COR_IMG_Y_FS11PQ_T1E2;
				break;
			}
			case IzzixOEMAPI32Values.IZZIX_SF1013M:
			case IzzixOEMAPI32Values.IZZIX_SF201:
			case IzzixOEMAPI32Values.IZZIX_SF301: {
				width[0] = IzzixOEMAPI32Values.COR_IMG_X;
				height[0] = IzzixOEMAPI32Values.COR_IMG_Y;
				break;
			}
			default: {
				width[0] = IzzixOEMAPI32Values.COR_IMG_X;
				height[0] = IzzixOEMAPI32Values.COR_IMG_Y;
			}
		}

		return IzzixOEMAPI32ErrorCodes.FPAPIERR_OK;
	}

	/**
	 * Maps driver status codes. Only four codes are mapped, and every other driver code becomes
	 * FPAPIERR_NO.
	 */
	private IzzixOEMAPI32ErrorCodes convertToOEMAPI32Errorcode(Izzix32ErrorCodes izzix32ErrorCode) {
		switch (izzix32ErrorCode) {
			case IZZIX_OK: {
				return IzzixOEMAPI32ErrorCodes.FPAPIERR_OK;
			}
			case IZZIX_ERROR: {
				return IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
			}
			case IZZIX_FPAPIERR_FAKER_FINGERPRINT: {
				return IzzixOEMAPI32ErrorCodes.FPAPIERR_FAKER_FINGERPRINT;
			}
			case IZZIX_ERR_DEVICE_NOT_OPEN: {
				return IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
			}
			default:
				return IzzixOEMAPI32ErrorCodes.FPAPIERR_NO;
		}
	}

	/**
	 * Maps library ints by comparing them with each code's numeric value. Order matters only if
	 * two codes share a value, in which case the first match wins. Unknown values become
	 * FPAPIERR_NO.
	 */
	private IzzixOEMAPI32ErrorCodes convertToOEMAPI32Errorcode(int ErrorCodeValue) {
		IzzixOEMAPI32ErrorCodes result;
		if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_OK.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_OK;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_GENERAL_ERROR;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_MATCH_FAILED.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_MATCH_FAILED;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_ALLOC_MEMORY.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_ALLOC_MEMORY;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_VECT_FAILED.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_VECT_FAILED;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_INVALID_IMAGESIZE.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_INVALID_IMAGESIZE;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_FAKER_FINGERPRINT.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_FAKER_FINGERPRINT;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_LEFT_FINGERPRINT.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_LEFT_FINGERPRINT;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_RIGHT_FINGERPRINT.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_RIGHT_FINGERPRINT;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_UP_FINGERPRINT.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_UP_FINGERPRINT;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_DOWN_FINGERPRINT.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_DOWN_FINGERPRINT;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_SMALL_FINGERPRINT.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_SMALL_FINGERPRINT;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_EXTRACT_FAILED.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_EXTRACT_FAILED;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_EXTRACT_INPUT_VALUE.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_EXTRACT_INPUT_VALUE;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_WET.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_WET;
		} else if (ErrorCodeValue == IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_DRY.getErrorCode()) {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_DRY;
		} else {
			result = IzzixOEMAPI32ErrorCodes.FPAPIERR_NO;
		}

		return result;
	}
}
