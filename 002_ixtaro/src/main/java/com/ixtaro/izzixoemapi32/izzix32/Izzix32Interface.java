/*
 * Declares the low-level device interface: a connection check, reading and writing stored data
 * blocks and device memory, and raw image capture. Every DFP_ method returns an Izzix32ErrorCodes
 * value and passes data through caller-supplied arrays.
 */
package com.ixtaro.izzixoemapi32.izzix32;

import com.ixtaro.izzixoemapi32.izzix32.comm.Izzix32ErrorCodes;

public interface Izzix32Interface {
	boolean isConnected();
	
	Izzix32ErrorCodes DFP_GetVersion(short[] version);
	Izzix32ErrorCodes DFP_GetSerial(byte[] serial);
	Izzix32ErrorCodes DFP_SetSerial(byte[] serial);
	Izzix32ErrorCodes DFP_GetUserData(byte[] userdata);
	Izzix32ErrorCodes DFP_SetUserData(byte[] userdata);
	Izzix32ErrorCodes DFP_GetFingerData(byte[] fingerdata);
	Izzix32ErrorCodes DFP_SetFingerData(byte[] fingerdata);
	Izzix32ErrorCodes DFP_GetInfoData(byte[] infodata);
	Izzix32ErrorCodes DFP_SetInfoData(byte[] infodata);
	
	Izzix32ErrorCodes DFP_InitReg();	
	Izzix32ErrorCodes DFP_GetTouchStatus(boolean[] status);
	Izzix32ErrorCodes DFP_GetSensorType(short[] type);
	
	Izzix32ErrorCodes DFP_GetDevInfos(int[] productType, int[] sensorType);
	/**
	 * image must hold the sensor's width times height bytes.
	 */
	Izzix32ErrorCodes DFP_CaptureWithGain(int integrationTime, byte[] image, int gain);
	/**
	 * Takes its arguments in the same order as getCaptureImageEx2. DFP_CaptureWithGain, by
	 * contrast, puts integrationTime before the image, whereas getCaptureImageEx puts rawImage
	 * first.
	 */
	Izzix32ErrorCodes DFP_CaptureWithGainEx2(byte[] image, int[] width, int[] height, int imageFlag, int integrationTime, int gain, int fakeJudgeLevel, float[] fakeScore);
	
	Izzix32ErrorCodes DFP_Capture(int index, byte[] image, int size);
	
	Izzix32ErrorCodes DFP_ReadData(int addr, int size, int packetSize, byte[] pBuf, short[] pStatus);
	Izzix32ErrorCodes DFP_WriteData(int addr, int size, int packetSize, byte[] pBuf);

}
