/*
 * Exercises AlpuC's challenge and its decoding steps without the genuine chip. run sends a fixed
 * eight-byte challenge, and FailingBus swaps in a bus whose read or write at one sub-address
 * fails. The decode tests check each byte transform and alpu_dec directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class AlpuCTest {

	/** The bus stand-in with one step made to fail with AlpuC's data code of its direction. */
	private static class FailingBus extends AlpuInterface {
		final boolean write;
		/**
		 * Compared with the byte subAddr of each bus call. The byte cast in the constructor lets
		 * 0xEF and 0x80 match, since as bytes both are negative.
		 */
		final byte subAddr;

		FailingBus(boolean write, int subAddr) {
			this.write = write;
			this.subAddr = (byte) subAddr;
		}

		@Override
		public byte _i2c_read(byte devAddr, byte subAddr, byte[] buf, int len) {
			// Only a call in the failing direction at the chosen sub-address fails. Every other
			// call gets AlpuInterface's own behaviour.
			return !write && subAddr == this.subAddr ? AlpuC.ERROR_CODE_READ_DATA : super._i2c_read(devAddr, subAddr, buf, len);
		}

		@Override
		public byte _i2c_write(byte devAddr, byte subAddr, byte[] buf, int len) {
			return write && subAddr == this.subAddr ? AlpuC.ERROR_CODE_WRITE_DATA : super._i2c_write(devAddr, subAddr, buf, len);
		}
	}

	private static byte run(AlpuC alpu) {
		byte[] tx = {1, 2, 3, 4, 5, 6, 7, 8};
		return alpu.alpuc_process(tx, new byte[8]);
	}

	@Test
	public void challengeWithoutTheGenuineChipEndsInCompare() {
		AlpuC alpu = new AlpuC();
		// With AlpuInterface's default bus the challenge reaches the compare and fails there, and
		// flag_init stays 0.
		assertEquals(AlpuC.ERROR_CODE_COMPARE, run(alpu));
		assertEquals(0, alpu.flag_init);
	}

	@Test
	public void failingBusStepReturnsThatStepsCode() {
		Object[][] steps = {
				{false, 0x30, AlpuC.ERROR_CODE_READ_DATA}, {true, 0x30, AlpuC.ERROR_CODE_WRITE_DATA},
				{false, 0x74, AlpuC.ERROR_CODE_READ_DATA}, {true, 0x40, AlpuC.ERROR_CODE_WRITE_DATA},
				{false, 0xEF, AlpuC.ERROR_CODE_READ_DATA}, {true, 0xEF, AlpuC.ERROR_CODE_WRITE_DATA},
				// the setup writes before the exchange are not checked
				{true, 0x80, AlpuC.ERROR_CODE_COMPARE}};
		for (Object[] step : steps) {
			AlpuC alpu = new AlpuC();
			// Each case builds its own AlpuC and bus, so the failing step is the only difference
			// between cases.
			alpu.alpu_c = new FailingBus((Boolean) step[0], (Integer) step[1]);
			assertEquals(step[2], run(alpu));
		}
	}

	@Test
	public void decodeTransformsMoveAndInvertBytes() {
		AlpuC alpu = new AlpuC();
		byte[] data = {0, 1, 2, 3, 4, 5, 6, 7};
		alpu.dec_not(data);
		assertArrayEquals(new byte[] {~4, ~5, ~6, ~7, 0, 1, 2, 3}, data);

		data = new byte[] {0, 1, 2, 3, 4, 5, 6, 7};
		alpu.dec_xor(data, new byte[] {1, 1, 1, 1, 2, 2, 2, 2});
		// The upper half, XORed with the key's upper half, moves to the front (4^2=6). The lower
		// half, XORed with the key's lower half, moves to the back (0^1=1).
		assertArrayEquals(new byte[] {6, 7, 4, 5, 1, 0, 3, 2}, data);

		data = new byte[] {0, 1, 2, 3, 4, 5, 6, 7};
		alpu.dec_sft_L(data);
		// dec_sft_L moves each byte up one place, and the last byte wraps to the front; dec_sft_R
		// undoes it.
		assertArrayEquals(new byte[] {7, 0, 1, 2, 3, 4, 5, 6}, data);
		alpu.dec_sft_R(data);
		assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7}, data);

		alpu.dec_sfl(data);
		// Because the input is 0 to 7, the result shows dec_sfl's order: output byte 0 takes input
		// byte 1, output byte 1 takes input byte 3, and so on.
		assertArrayEquals(new byte[] {1, 3, 7, 5, 0, 6, 4, 2}, data);
	}

	@Test
	public void decodeRunsOneTransformPerSubLoopAndLeavesItsInput() {
		AlpuC alpu = new AlpuC();
		byte[] rx = {10, 20, 30, 40, 50, 60, 70, 80};
		byte[] dx = new byte[8];
		byte[] rand = new byte[2];

		alpu.alpu_dec(rx, dx, rand, 2, 1, AlpuC.dec_EDR);
		assertArrayEquals(rx, dx);

		// zero keys select dec_not on every pass: one pass inverts, four restore the data
		alpu.alpu_dec(rx, dx, rand, 1, 2, AlpuC.dec_MAIN);
		byte[] once = rx.clone();
		alpu.dec_not(once);
		assertArrayEquals(once, dx);
		alpu.alpu_dec(rx, dx, rand, 1, 5, AlpuC.dec_EDR);
		assertArrayEquals(rx, dx);
		// alpu_dec writes only into dx; rx keeps its values.
		assertArrayEquals(new byte[] {10, 20, 30, 40, 50, 60, 70, 80}, rx);

		// the device random changes the key step and so the result
		alpu.alpu_dec(rx, dx, new byte[] {(byte) 0x40, 0}, 1, 2, AlpuC.dec_MAIN);
		assertFalse(Arrays.equals(once, dx));
	}
}
