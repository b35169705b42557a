/*
 * Lists the low-level device status codes. IZZIX_OK is 1 and IZZIX_NONE is 0; failures are
 * negative. The -100 group covers register, sensor, bulk and LED control, the -200 group device,
 * image and memory, and the -300 group data transfer and addressing. The -501 code shares its
 * value with FPAPIERR_FAKER_FINGERPRINT.
 */
package com.ixtaro.izzixoemapi32.izzix32.comm;

public enum Izzix32ErrorCodes{
	IZZIX_OK(1),
	IZZIX_ERROR(-1),
	IZZIX_NONE(0),

	/* Error */
	IZZIX_ERR_WRITE_REGISTER(-101),

	IZZIX_ERR_READ_REGISTER(-102),

	IZZIX_ERR_RESET_SENSOR(-103),

	IZZIX_ERR_START_BULK(-104),

	IZZIX_ERR_LED_ON(-105),

	IZZIX_ERR_LED_OFF(-106),

	IZZIX_ERR_OK_LED_ON(-107),
	
	IZZIX_ERR_DEVICE_NOT_OPEN(-201),

	IZZIX_ERR_READ_IMAGE(-202),

	IZZIX_ERR_NO_MEMORY(-203),

	IZZIX_ERR_READ_DATA(-301),

	IZZIX_ERR_WRITE_DATA(-302),

	IZZIX_ERR_ADDR_RANGE(-303),

	IZZIX_ERR_DATA_NUMBER(-304),
	IZZIX_ERROR_DES(-401),

	IZZIX_FPAPIERR_FAKER_FINGERPRINT(-501);

	private int errorCode;
	
	Izzix32ErrorCodes(int errorCode) {
		this.errorCode = errorCode;
	};
	
	public int getErrorCode(){
		return this.errorCode;		
	}	
}
