package com.ixtaro.izzixoemapi32.izzix32;

import android.content.Context;

import com.ixtaro.izzixoemapi32.IzzixOEMAPI32Values;
import com.ixtaro.izzixoemapi32.izzix32.comm.Izzix32ErrorCodes;
import com.ixtaro.izzixoemapi32.izzix32.comm.IzxValues;
import com.ixtaro.izzixoemapi32.izzix32.usb.IxtaroFPUsbDriver;

/**
 * Device layer over the USB driver. Registers are 16-bit words, little endian, in one byte-addressed
 * space: a register read or write names its address in wIndex, a data transfer moves bytes from its
 * start address. A capture starts the bulk image with the integration time in wValue and the gain
 * in wIndex; the sensor then leaves its live-finger reading (0 to 100) in REG_FUNCTION_CALL.
 */
public class Izzix32 implements Izzix32Interface {

	private final IxtaroFPUsbDriver mDriver;

	public Izzix32(Context context, IxtaroFPUsbDriver driver) {
		mDriver = driver;
	}

	public boolean isConnected() {
		return mDriver.isConnected();
	}

	private Izzix32ErrorCodes writeRegister(int address, int value) {
		if (!isConnected()) {
			return Izzix32ErrorCodes.IZZIX_ERR_DEVICE_NOT_OPEN;
		}
		if (mDriver.controlTransfer(IzxValues.VendorRequestType.IZZIX_IOCTL_WRITE_REGISTER, value, address, null, 0, 0) < 0) {
			return Izzix32ErrorCodes.IZZIX_ERR_WRITE_REGISTER;
		}
		return Izzix32ErrorCodes.IZZIX_OK;
	}

	private Izzix32ErrorCodes readRegister(int address, int[] value) {
		if (!isConnected()) {
			return Izzix32ErrorCodes.IZZIX_ERR_DEVICE_NOT_OPEN;
		}
		byte[] word = new byte[2];
		if (mDriver.controlTransfer(IzxValues.VendorRequestType.IZZIX_IOCTL_READ_REGISTER, 0, address, word, 0, 2) != 2) {
			return Izzix32ErrorCodes.IZZIX_ERR_READ_REGISTER;
		}
		value[0] = (word[0] & 0xFF) | (word[1] & 0xFF) << 8;
		return Izzix32ErrorCodes.IZZIX_OK;
	}

	private Izzix32ErrorCodes readArea(int address, int areaSize, byte[] buffer) {
		return DFP_ReadData(address, Math.min(buffer.length, areaSize), IzxValues.USB_FS_SIZE, buffer, new short[1]);
	}

	// The stored data areas are written between an unlock and a lock of REG_DEV_INIT.
	private Izzix32ErrorCodes writeArea(int address, int areaSize, byte[] buffer) {
		Izzix32ErrorCodes result = writeRegister(IzxValues.REG_DEV_INIT, IzxValues.REG_UNLOCK_VALUE);
		if (result != Izzix32ErrorCodes.IZZIX_OK) {
			return result;
		}
		result = DFP_WriteData(address, Math.min(buffer.length, areaSize), IzxValues.USB_FS_SIZE, buffer);
		Izzix32ErrorCodes lock = writeRegister(IzxValues.REG_DEV_INIT, IzxValues.REG_LOCK_VALUE);
		return result != Izzix32ErrorCodes.IZZIX_OK ? result : lock;
	}

	public Izzix32ErrorCodes DFP_GetVersion(short[] version) {
		int[] value = new int[1];
		Izzix32ErrorCodes result = readRegister(IzxValues.REG_DEV_FUNC, value);
		version[0] = (short) value[0];
		return result;
	}

	public Izzix32ErrorCodes DFP_GetSerial(byte[] serial) {
		return readArea(IzxValues.REG_SERIAL, IzxValues.REG_INFO_DATA - IzxValues.REG_SERIAL, serial);
	}

	public Izzix32ErrorCodes DFP_SetSerial(byte[] serial) {
		return writeArea(IzxValues.REG_SERIAL, IzxValues.REG_INFO_DATA - IzxValues.REG_SERIAL, serial);
	}

	public Izzix32ErrorCodes DFP_GetUserData(byte[] userdata) {
		return readArea(IzxValues.REG_USER_DATA, IzxValues.REG_SERIAL - IzxValues.REG_USER_DATA, userdata);
	}

	public Izzix32ErrorCodes DFP_SetUserData(byte[] userdata) {
		return writeArea(IzxValues.REG_USER_DATA, IzxValues.REG_SERIAL - IzxValues.REG_USER_DATA, userdata);
	}

	public Izzix32ErrorCodes DFP_GetFingerData(byte[] fingerdata) {
		return readArea(IzxValues.REG_FINGER_DATA, IzxValues.REG_USER_DATA - IzxValues.REG_FINGER_DATA, fingerdata);
	}

	public Izzix32ErrorCodes DFP_SetFingerData(byte[] fingerdata) {
		return writeArea(IzxValues.REG_FINGER_DATA, IzxValues.REG_USER_DATA - IzxValues.REG_FINGER_DATA, fingerdata);
	}

	public Izzix32ErrorCodes DFP_GetInfoData(byte[] infodata) {
		return readArea(IzxValues.REG_INFO_DATA, IzxValues.REG_UPDATE - IzxValues.REG_INFO_DATA, infodata);
	}

	public Izzix32ErrorCodes DFP_SetInfoData(byte[] infodata) {
		return writeArea(IzxValues.REG_INFO_DATA, IzxValues.REG_UPDATE - IzxValues.REG_INFO_DATA, infodata);
	}

	public Izzix32ErrorCodes DFP_InitReg() {
		return writeRegister(IzxValues.REG_DEV_INIT, IzxValues.REG_UPDATE_VALUE);
	}

	public Izzix32ErrorCodes DFP_GetTouchStatus(boolean[] status) {
		int[] value = new int[1];
		Izzix32ErrorCodes result = readRegister(IzxValues.REG_TOUCH_SENSOR, value);
		status[0] = value[0] != 0;
		return result;
	}

	public Izzix32ErrorCodes DFP_GetSensorType(short[] type) {
		int[] value = new int[1];
		Izzix32ErrorCodes result = readRegister(IzxValues.REG_DEV_TYPE, value);
		type[0] = (short) value[0];
		return result;
	}

	// The product type comes from REG_DEV_ID, the sensor type from REG_DEV_TYPE.
	public Izzix32ErrorCodes DFP_GetDevInfos(int[] productType, int[] sensorType) {
		Izzix32ErrorCodes result = readRegister(IzxValues.REG_DEV_ID, productType);
		return result != Izzix32ErrorCodes.IZZIX_OK ? result : readRegister(IzxValues.REG_DEV_TYPE, sensorType);
	}

	// Image size by sensor type, as IzzixOEMAPI32.GetImageSize gives it
	private Izzix32ErrorCodes imageSize(int[] width, int[] height) {
		int[] type = new int[1];
		Izzix32ErrorCodes result = readRegister(IzxValues.REG_DEV_TYPE, type);
		boolean fs11pq = type[0] >= IzzixOEMAPI32Values.IZZIX_FS11PQ_T1 && type[0] <= IzzixOEMAPI32Values.IZZIX_FS11PQ_T1E2;
		width[0] = fs11pq && type[0] != IzzixOEMAPI32Values.IZZIX_FS11PQ_T1E1 ? IzzixOEMAPI32Values.COR_IMG_X_FS11PQ : IzzixOEMAPI32Values.COR_IMG_X;
		height[0] = fs11pq ? IzzixOEMAPI32Values.COR_IMG_Y_FS11PQ : IzzixOEMAPI32Values.COR_IMG_Y;
		return result;
	}

	private Izzix32ErrorCodes capture(int integrationTime, int gain, byte[] image, int size) {
		if (!isConnected()) {
			return Izzix32ErrorCodes.IZZIX_ERR_DEVICE_NOT_OPEN;
		}
		if (size > image.length) {
			return Izzix32ErrorCodes.IZZIX_ERR_NO_MEMORY;
		}
		if (mDriver.controlTransfer(IzxValues.VendorRequestType.IZZIX_IOCTL_START_BULK, integrationTime, gain, null, 0, 0) < 0) {
			return Izzix32ErrorCodes.IZZIX_ERR_START_BULK;
		}
		return mDriver.bulkRead(image, size) == size ? Izzix32ErrorCodes.IZZIX_OK : Izzix32ErrorCodes.IZZIX_ERR_READ_IMAGE;
	}

	/**
	 * Captures size bytes with the given integration time at the sensor's own gain.
	 */
	public Izzix32ErrorCodes DFP_Capture(int integrationTime, byte[] image, int size) {
		return capture(integrationTime, 0, image, size);
	}

	/**
	 * Captures one image of the sensor's size.
	 *
	 * @param integrationTime : Integration time
	 * @param image           : Captured image
	 * @param gain            : Sensor gain
	 */
	public Izzix32ErrorCodes DFP_CaptureWithGain(int integrationTime, byte[] image, int gain) {
		int[] width = new int[1];
		int[] height = new int[1];
		Izzix32ErrorCodes result = imageSize(width, height);
		return result != Izzix32ErrorCodes.IZZIX_OK ? result : capture(integrationTime, gain, image, width[0] * height[0]);
	}

	/**
	 * Captures one image of the sensor's size and gives its size and the sensor's fake score
	 * (0 to 1, lower is more likely fake); the score is -1 when fakeJudgeLevel is
	 * FAKER_FINGERPRINT_USE_NOT. The image flag asks for no correction here.
	 */
	public Izzix32ErrorCodes DFP_CaptureWithGainEx2(byte[] image, int[] width, int[] height, int imageFlag, int integrationTime, int gain, int fakeJudgeLevel, float[] fakeScore) {
		Izzix32ErrorCodes result = imageSize(width, height);
		if (result == Izzix32ErrorCodes.IZZIX_OK) {
			result = capture(integrationTime, gain, image, width[0] * height[0]);
		}
		if (result != Izzix32ErrorCodes.IZZIX_OK || fakeJudgeLevel == IzzixOEMAPI32Values.FAKER_FINGERPRINT_USE_NOT) {
			fakeScore[0] = -1;
			return result;
		}
		int[] reading = new int[1];
		result = readRegister(IzxValues.REG_FUNCTION_CALL, reading);
		fakeScore[0] = reading[0] / 100f;
		return result;
	}

	// Moves size bytes at addr in control transfers of packetSize, counting the packets moved.
	private Izzix32ErrorCodes transferData(IzxValues.VendorRequestType request, Izzix32ErrorCodes failure, int addr, int size, int packetSize, byte[] buffer, short[] packets) {
		if (!isConnected()) {
			return Izzix32ErrorCodes.IZZIX_ERR_DEVICE_NOT_OPEN;
		}
		if (addr < 0 || addr + size > IzxValues.REG_MAX_ADDRESS + 1) {
			return Izzix32ErrorCodes.IZZIX_ERR_ADDR_RANGE;
		}
		if (size > buffer.length || packetSize <= 0) {
			return Izzix32ErrorCodes.IZZIX_ERR_DATA_NUMBER;
		}
		packets[0] = 0;
		for (int done = 0; done < size; done += packetSize) {
			int length = Math.min(packetSize, size - done);
			if (mDriver.controlTransfer(request, 0, addr + done, buffer, done, length) != length) {
				return failure;
			}
			packets[0]++;
		}
		return Izzix32ErrorCodes.IZZIX_OK;
	}

	/**
	 * Reads size bytes from addr in control transfers of packetSize; pStatus receives the number
	 * of packets read.
	 */
	public Izzix32ErrorCodes DFP_ReadData(int addr, int size, int packetSize, byte[] pBuf, short[] pStatus) {
		return transferData(IzxValues.VendorRequestType.IZZIX_IOCTL_READ_DATA, Izzix32ErrorCodes.IZZIX_ERR_READ_DATA,
				addr, size, packetSize, pBuf, pStatus);
	}

	public Izzix32ErrorCodes DFP_WriteData(int addr, int size, int packetSize, byte[] pBuf) {
		return transferData(IzxValues.VendorRequestType.IZZIX_IOCTL_WRITE_DATA, Izzix32ErrorCodes.IZZIX_ERR_WRITE_DATA,
				addr, size, packetSize, pBuf, new short[1]);
	}
}
