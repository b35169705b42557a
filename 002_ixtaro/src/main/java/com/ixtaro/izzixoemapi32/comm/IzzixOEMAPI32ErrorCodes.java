/*
 * Maps each fingerprint API outcome to its integer code. Only FPAPIERR_OK is positive and
 * FPAPIERR_NO is 0, so a nonzero code does not mean success. Failures are negative and grouped by
 * hundreds, with the -600 group covering finger position and extraction.
 */
package com.ixtaro.izzixoemapi32.comm;

public enum IzzixOEMAPI32ErrorCodes{
	FPAPIERR_NO(0), 
	FPAPIERR_OK(1), 
	FPAPIERR_GENERAL_ERROR(-1),
	FPAPIERR_CAN_NOT_OPEN_DEVICE(-2),

	FPAPIERR_MATCH_FAILED(-101), 
	FPAPIERR_CAN_NOT_ALLOC_MEMORY(-201), 	
	FPAPIERR_VECT_FAILED(-301), 
	FPAPIERR_INVALID_IMAGESIZE(-401), 

	FPAPIERR_FAKER_FINGERPRINT(-501),

	FPAPIERR_LEFT_FINGERPRINT(-601),
	FPAPIERR_RIGHT_FINGERPRINT(-602),
	FPAPIERR_UP_FINGERPRINT(-603),
	FPAPIERR_DOWN_FINGERPRINT(-604),
	FPAPIERR_SMALL_FINGERPRINT(-605),
	FPAPIERR_EXTRACT_FAILED(-606),
	FPAPIERR_EXTRACT_INPUT_VALUE(-607),

	FPAPIERR_TOO_WET(-701),
	FPAPIERR_TOO_DRY(-702);

	
	private int errorCode;
	
	IzzixOEMAPI32ErrorCodes(int errorCode) {
		this.errorCode = errorCode;
	};
	
	public int getErrorCode(){
		return this.errorCode;		
	}
}
