/*
 * Holds the integer constants passed to and compared with the fingerprint API: matching security
 * levels, image and fake-detection flags, device model identifiers and image dimensions per sensor
 * family. Nothing here is computed; every member is a fixed public constant.
 */
package com.ixtaro.izzixoemapi32;

public class IzzixOEMAPI32Values {
	
	public final static int MAX_FEATUREVECT_LEN = 480;

	//-- The security level of fingerprint matching.
	public final static int HIGHEST_LEVEL = 8;
	/**
	 * The named levels skip 7 and 5: HIGHEST is 8, HIGHER 6 and HIGH 4, and from MEDIUM down they
	 * step by one to 0.
	 */
	public final static int HIGHER_LEVEL = 6;
	public final static int HIGH_LEVEL = 4;
	public final static int MEDIUM_LEVEL = 3;
	public final static int LOW_LEVEL = 2;
	public final static int LOWER_LEVEL = 1;
	public final static int LOWEST_LEVEL = 0;

	/**
	 * SECURITY_LEVEL_n is n minus one, so the scale 1 to 9 maps to 0 to 8. HIGHEST_LEVEL equals
	 * SECURITY_LEVEL_9, HIGH_LEVEL equals SECURITY_LEVEL_5 and LOWEST_LEVEL equals
	 * SECURITY_LEVEL_1.
	 */
	public final static int SECURITY_LEVEL_9 = 8;
	public final static int SECURITY_LEVEL_8 = 7;
	public final static int SECURITY_LEVEL_7 = 6;
	public final static int SECURITY_LEVEL_6 = 5;
	public final static int SECURITY_LEVEL_5 = 4;
	public final static int SECURITY_LEVEL_4 = 3;
	public final static int SECURITY_LEVEL_3 = 2;
	public final static int SECURITY_LEVEL_2 = 1;
	public final static int SECURITY_LEVEL_1 = 0;

	public final static int IZZIX_IMG_FLG_ORIGINAL = 0;
	public final static int IZZIX_IMG_FLG_EXTEND = 1;

	public final static int FAKER_FINGERPRINT_USE_NOT = 0;
	public final static int FAKER_FINGERPRINT_USE_HW = 1;
	public final static int FAKER_FINGERPRINT_USE_SW = 2;
	/**
	 * HW_SW is 3, the bitwise OR of HW (1) and SW (2).
	 */
	public final static int FAKER_FINGERPRINT_USE_HW_SW = 3;

	public final static int IZZIX_FS10 = 3;
	/**
	 * Each _S identifier is its base model plus 48: FS10 at 3 gives 51, FS11 at 4 gives 52, and
	 * FS20 at 5 gives 53.
	 */
	public final static int IZZIX_FS10_S = 51;
	public final static int IZZIX_FS11 = 4;
	public final static int IZZIX_FS11_S = 52;
	public final static int IZZIX_FS20 = 5;
	public final static int IZZIX_FS20_S = 53;
	public final static int IZZIX_FS20ITO = 54;
	public final static int IZZIX_FS11P = 7;
	public final static int IZZIX_FS11PQ_T1 = 8;
	public final static int IZZIX_FS11PQ_T2 = 9;
	public final static int IZZIX_FS11PQ_T3 = 10;
	public final static int IZZIX_FS11PQ_T4 = 11;
	public final static int IZZIX_FS11PQ_T1E1 = 12;
	public final static int IZZIX_FS11PQ_T1E2 = 13;
	public final static int IZZIX_TCS1 = 16;
	public final static int IZZIX_TCS2 = 17;
	public final static int IZZIX_AS1 = 18;
	public final static int IZZIX_MS1 = 19;
	public final static int IZZIX_C500A = 20;
	public final static int IZZIX_ATS1 = 32;
	public final static int IZZIX_VFS201 = 33;
	public final static int IZZIX_FS20V = 128;
	public final static int IZZIX_FS11PV = 129;
	public final static int IZZIX_FS20V_ITO = 130;
	public final static int IZZIX_FS20VC = 131;
	public final static int IZZIX_FS20VC_ITO = 132;
	public final static int IZZIX_FS11PWE_C = 144;
	public final static int IZZIX_FS11PWE_G = 145;
	public final static int IZZIX_FS11PWE = 146;
	public final static int IZZIX_FS11PWM_C = 147;
	public final static int IZZIX_FS11PWM_G = 148;
	public final static int IZZIX_FS11PWM = 149;
	
	public final static int IZZIX_SF1013M = 41;
	public final static int IZZIX_SF201 = 42;
	public final static int IZZIX_SF301 = 43;
	public final static int IZZIX_TCETx1 = 61;
	public final static int IZZIX_FS28V_ITO = 139;
	public final static int IZZIX_SF104 = 44;

	/**
	 * These are width and height pairs per sensor family. At one byte per pixel, as
	 * DFP_CaptureWithGain's image buffer is sized, 280 by 320 takes 89,600 bytes and 300 by 360
	 * takes 108,000. Both are well under IzxValues.MAX_IMG_SIZE.
	 */
	public final static int COR_IMG_X = 280;
	public final static int COR_IMG_Y = 320;

	public final static int COR_IMG_X_FS11PQ = 300;
	public final static int COR_IMG_Y_FS11PQ = 360;
	public final static int COR_IMG_X_FS11PQ_T1E1 = 280;
	public final static int COR_IMG_Y_FS11PQ_T1E1 = 360;
	public final static int COR_IMG_X_FS11PQ_T1E2 = 300;
	public final static int COR_IMG_Y_FS11PQ_T1E2 = 360;

	public final static int COR_IMG_X_SF3013M = 280;
	public final static int COR_IMG_Y_SF3013M = 320;

	public final static int COR_IMG_X_TCETx1 = 280;
	public final static int COR_IMG_Y_TCETx1 = 320;
}
