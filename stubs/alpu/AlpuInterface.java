/*
 * STAND-IN for the I2C bus with the security chip on it, so that AlpuC runs without the hardware.
 * Each sub-address is one plain memory that a write fills and a read returns; a device address
 * other than the chip's fails with AlpuC's address codes, a length beyond the memory with its data
 * codes. It computes no answer of the chip: the chip's challenge is a genuine-hardware check, so
 * alpuc_process ends in ERROR_CODE_COMPARE here.
 */
import java.util.Random;

public class AlpuInterface {
	private static final int MEMORY_SIZE = 16;

	private final byte[][] memory = new byte[256][MEMORY_SIZE];
	private final Random random = new Random();

	public byte _i2c_read(byte devAddr, byte subAddr, byte[] buf, int len) {
		if (devAddr != AlpuC.DEV_ADDR)
			return AlpuC.ERROR_CODE_READ_ADDR;
		if (len > MEMORY_SIZE || len > buf.length)
			return AlpuC.ERROR_CODE_READ_DATA;
		System.arraycopy(memory[subAddr & 0xFF], 0, buf, 0, len);
		return AlpuC.ERROR_CODE_TRUE;
	}

	public byte _i2c_write(byte devAddr, byte subAddr, byte[] buf, int len) {
		if (devAddr != AlpuC.DEV_ADDR)
			return AlpuC.ERROR_CODE_WRITE_ADDR;
		if (len > MEMORY_SIZE || len > buf.length)
			return AlpuC.ERROR_CODE_WRITE_DATA;
		System.arraycopy(buf, 0, memory[subAddr & 0xFF], 0, len);
		return AlpuC.ERROR_CODE_TRUE;
	}

	public void _alpu_delay_ms(byte ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public byte _alpu_rand() {
		return (byte) random.nextInt(256);
	}
}
