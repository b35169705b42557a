/*
 * Collects the device register addresses, transfer sizes, register command values and USB vendor
 * request codes used to talk to the sensor, plus a product type list. Each VendorRequestType pairs
 * a request-type byte with a request byte. prodectType wraps consecutive product codes from 0x0000
 * to 0x000C.
 */
package com.ixtaro.izzixoemapi32.izzix32.comm;

public class IzxValues {
	/* Register */
	public final static int REG_DEV_ID = 0x3000;

	public final static int REG_DEV_NAME = 0x3002;

	public final static int REG_DEV_FUNC = 0x3022;

	public final static int REG_DEV_INIT = 0x3024;

	public final static int REG_TOUCH_SENSOR = 0x1ebc;

	public final static int REG_SERIAL = 0x1FE0;

	public final static int REG_USER_DATA = 0x1fc0;
	public final static int REG_FINGER_DATA = 0x1ec0;
	public final static int REG_DEV_TYPE = 0x1ebe;	

	public final static int REG_INFO_DATA = 0x2000;

	public final static int REG_UPDATE = 0x2100;
	public final static int REG_FUNCTION_CALL = 0x2102;

	public final static int REG_ALPU_DATA = 0xEFFF;

	/**
	 * The correction area starts here, and each data block sits CORRECTION_PACKET_SIZE (0x100)
	 * above the previous one, from 0xF100 through 0xFF00. The last block therefore ends exactly at
	 * REG_MAX_ADDRESS, 0xFFFF.
	 */
	public final static int REG_CORRECTION_INFO = 0xF000;

	public final static int REG_CORRECTION_DATA_X01 = 0xF100;

	public final static int REG_CORRECTION_DATA_X02 = 0xF200;

	public final static int REG_CORRECTION_DATA_X03 = 0xF300;

	public final static int REG_CORRECTION_DATA_Y01 = 0xF400;

	public final static int REG_CORRECTION_DATA_Y02 = 0xF500;

	public final static int REG_CORRECTION_DATA_Y03 = 0xF600;

	public final static int REG_CORRECTION_DATA_X11 = 0xF700;

	public final static int REG_CORRECTION_DATA_X12 = 0xF800;

	public final static int REG_CORRECTION_DATA_X13 = 0xF900;

	public final static int REG_CORRECTION_DATA_Y11 = 0xFA00;

	public final static int REG_CORRECTION_DATA_Y12 = 0xFB00;

	public final static int REG_CORRECTION_DATA_Y13 = 0xFC00;

	public final static int REG_CORRECTION_DATA_P1 = 0xFD00;

	public final static int REG_CORRECTION_DATA_P2 = 0xFE00;

	public final static int REG_CORRECTION_DATA_P3 = 0xFF00;
	public final static int REG_MAX_ADDRESS = 0xFFFF;

	/**
	 * These are the same 0 and 1 as IZZIX_IMG_FLG_ORIGINAL and IZZIX_IMG_FLG_EXTEND in
	 * IzzixOEMAPI32Values.
	 */
	public final static int IZZIX_IMG_FLG_ORIGINAL = 0;
	public final static int IZZIX_IMG_FLG_EXTEND = 1;

	public final static int CORRECTION_PACKET_SIZE = 0x100;
	/**
	 * MAX_IMG_SIZE is exactly 150 packets of PACKET_SIZE: 150 times 4,096 is 614,400.
	 */
	public final static int MAX_IMG_SIZE = 614400;
	public final static int PACKET_SIZE = 0x1000;

	public final static int USB_HS_SIZE = 512;
	public final static int USB_FS_SIZE = 64;

	/* Init register */
	public final static int REG_UPDATE_VALUE = 0xA5A5;
	public final static int REG_LOCK_VALUE = 0xFFFF;
	public final static int REG_UNLOCK_VALUE = 0x4447;

	public enum VendorRequestType {
		/**
		 * requestType follows the USB bmRequestType layout: 0x40 is a vendor request sent from
		 * host to device, and 0xC0 one read from device to host. WRITE_DATA and READ_DATA share
		 * request 0xB4 and differ only in direction, as do the two SIO entries with 0xB6.
		 */
		IZZIX_IOCTL_WRITE_REGISTER(0x40, 0xB0),
		IZZIX_IOCTL_READ_REGISTER(0xC0, 0xB1),
		IZZIX_IOCTL_WRITE_DATA(0x40, 0xB4),
		IZZIX_IOCTL_READ_DATA(0xC0, 0xB4),
		/**
		 * RESET_SENSOR, LED_OFF, LED_ON and START_BULK carry identical pairs, so the pair alone
		 * cannot tell them apart.
		 */
		IZZIX_IOCTL_RESET_SENSOR(0x40, 0xB2),
		IZZIX_IOCTL_READ_USER_NUMBER(0xc0, 0xb5),
		IZZIX_IOCTL_LED_OFF(0x40, 0xB2),
		IZZIX_IOCTL_LED_ON(0x40, 0xB2),
		IZZIX_IOCTL_START_BULK(0x40, 0xB2),
		IZZIX_IOCTL_WRITE_SIO(0x40, 0xB6),
		IZZIX_IOCTL_READ_SIO(0xC0, 0xB6),
		IZZIX_IOCTL_READ_BUTTON(0xc0, 0xb7);
		
		
		private int requestType;
		private int request;
		
		VendorRequestType(int requestType, int request){
			this.requestType = requestType;
			this.request = request;
		}
		
		public int getRequestType(){
			return this.requestType;
		}
		
		public int getRequest(){
			return this.request;
		}
	}
	
	public enum prodectType {
		DEV_UNKNOWN(0x0000),
		DEV_FD1000(0x0001),
		DEV_FD1000V(0x0002),
		DEV_FM1000(0x0003),
		DEV_FM1000V(0x0004),
		DEV_FD2000(0x0005),
		DEV_FD2000V(0x0006),
		DEV_FD3000(0x0007),
		DEV_FD3100(0x0008),
		DEV_FD4000(0x0009),
		DEV_CB1000(0x000A),
		DEV_CB2000(0x000B),
		DEV_FDEVICE(0x000C);

		private int prodectType;
		
		prodectType(int typeValue){
			this.prodectType = typeValue;
		}
		
		public int getprodectType(){
			return this.prodectType;
		}		
	}
}
