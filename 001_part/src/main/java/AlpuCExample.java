import java.util.Random;

/**
 * Runs the security chip's challenge once on random data and prints the code that alpuc_process
 * returns (AlpuC.ERROR_CODE_TRUE when the chip is genuine).
 */
public class AlpuCExample {
	public static void main(String[] args) {
		byte[] tx_data = new byte[8];
		byte[] dx_data = new byte[8];
		new Random().nextBytes(tx_data);
		System.out.println("alpuc_process: " + new AlpuC().alpuc_process(tx_data, dx_data));
	}
}
