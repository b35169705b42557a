/**
 * Runs an authentication exchange with a chip at I2C address DEV_ADDR through an AlpuInterface.
 * alpuc_process is the entry point. While flag_init is zero, each call first writes setup
 * registers, then runs alpu_EDR, read_us and alpu_CERTI in that order. It then sends the caller's
 * 8 bytes, reads the chip's reply and decodes it locally with alpu_dec, and the result must match
 * what was sent. alpu_dec builds its key from the key tables, the serials, two reply bytes and the
 * shared dec_access_count, which several methods update. All transfers go through the shared
 * 16-byte buffers, with data in even slots and filler in odd slots.
 */
public class AlpuC {
		/**
		 * ERROR_CODE_TRUE (zero) means success; other results are these codes or are passed
		 * through unchanged from interface calls.
		 */
		static final byte ERROR_CODE_TRUE = 0;
		static final byte ERROR_CODE_FALSE = 1;
		static final byte ERROR_CODE_WRITE_ADDR = 10;
		static final byte ERROR_CODE_WRITE_DATA = 20;
		static final byte ERROR_CODE_READ_ADDR = 30;
		static final byte ERROR_CODE_READ_DATA = 45;
		static final byte ERROR_CODE_COMPARE = 50;
		
		AlpuInterface alpu_c = new AlpuInterface();
		
		static final byte DEV_ADDR = (byte)0x7A;
		
		static final byte dec_EDR = 0;
		static final byte dec_CERTI = 1;
		static final byte dec_MAIN = 2;
		
		/**
		 * Counter with the high byte at index 0, XORed into key bytes 2 and 3. alpu_EDR sets it to
		 * 0,1, alpu_CERTI adds 2 to the low byte (giving 0,3), and alpuc_process steps it once per
		 * exchange.
		 */
		byte[]  dec_access_count = new byte[2];
		/**
		 * Set only after a matching compare; until then every call reruns the full setup sequence.
		 */
		byte    	  flag_init = 0;				
		/**
		 * Filled by read_us and XORed into every non-EDR key step; alpu_CERTI also uses
		 * user_serial1.
		 */
		byte[]	    user_serial0 = new byte[8];
		byte[]	    user_serial1 = new byte[8];

		 // key material to be provisioned
		 byte[][] EDR_Key_Base_delta = new byte[2][8];
		 /**
		  * One row per main round when dec_MAIN decodes with 8 rounds; EDR decodes use the two
		  * rows of EDR_Key_Base_delta instead.
		  */
		 byte dec_key_base_delta[][] = new byte[8][8];
		                                     
		 /**
		  * Shared by all methods; most calls overwrite only some slots, so stale bytes from an
		  * earlier call can remain.
		  */
		 byte alpuc_tx_data[] = new byte[16];
		 byte alpuc_rx_data[] = new byte[16];

		/**
		 * Keeps bytes 4..7 of each 8-byte reply: registers 0x73 and 0x74 fill user_serial0, and
		 * 0x75 and 0x76 fill user_serial1. It returns at the first failed read, leaving the
		 * serials partly updated.
		 */
		byte read_us() {
			byte[] dec_rx_data = new byte[8];
			byte error_code = alpu_c._i2c_read(DEV_ADDR, (byte)0x73, dec_rx_data, 8);
			if (error_code != ERROR_CODE_TRUE) return error_code;
			for (int i = 0; i < 4; i++) user_serial0[i] = dec_rx_data[i + 4];
			error_code = alpu_c._i2c_read(DEV_ADDR, (byte)0x74, dec_rx_data, 8);
			if (error_code != ERROR_CODE_TRUE) return error_code;
			for (int i = 4; i < 8; i++) user_serial0[i] = dec_rx_data[i];
			error_code = alpu_c._i2c_read(DEV_ADDR, (byte)0x75, dec_rx_data, 8);
			if (error_code != ERROR_CODE_TRUE) return error_code;
			for (int i = 0; i < 4; i++) user_serial1[i] = dec_rx_data[i + 4];
			error_code = alpu_c._i2c_read(DEV_ADDR, (byte)0x76, dec_rx_data, 8);
			if (error_code != ERROR_CODE_TRUE) return error_code;
			for (int i = 4; i < 8; i++) user_serial1[i] = dec_rx_data[i];
			return ERROR_CODE_TRUE;
	    }
		
		/**
		 * Swaps the halves and inverts the half moved to the front. For example, 00 00 00 00 0F 0F
		 * 0F 0F becomes F0 F0 F0 F0 00 00 00 00.
		 */
		void dec_not(byte[] yn_data) {

			byte[] temp = new byte[8];

			for (int i = 0; i < 4; i++) {
				temp[i] = (byte) (yn_data[i + 4] ^ 0xFF);
				temp[i + 4] = yn_data[i];
			}
			for (int i = 0; i < 8; i++)
				yn_data[i] = temp[i];
		}

		/**
		 * Also swaps halves: the new front is the old back XOR key bytes 4..7, and the new back is
		 * the old front XOR key bytes 0..3. The temp copy keeps reads unaffected by writes.
		 */
		void dec_xor(byte[] yn_data, byte[] dec_key_step) {
			byte[] temp = new byte[8];

			for (int i = 0; i < 4; i++) {
				temp[i + 4] = (byte) (yn_data[i] ^ dec_key_step[i]);
				temp[i] = (byte) (yn_data[i + 4] ^ dec_key_step[i + 4]);
			}
			for (int i = 0; i < 8; i++)
				yn_data[i] = temp[i];
		}

		/**
		 * Rotates bytes one place toward higher indexes, with byte 7 wrapping to index 0;
		 * dec_sft_R undoes it.
		 */
		void dec_sft_L(byte[] yn_data) {
			byte[] temp = new byte[8];

			for (int i = 7; i > 0; i--)
				temp[i] = yn_data[i - 1];

			temp[0] = yn_data[7];

			for (int i = 0; i < 8; i++)
				yn_data[i] = temp[i];
		}

		void dec_sft_R(byte[] yn_data) {
			byte[] temp = new byte[8];

			for (int i = 0; i < 7; i++)
				temp[i] = yn_data[i + 1];
			temp[7] = yn_data[0];
			for (int i = 0; i < 8; i++)
				yn_data[i] = temp[i];
		}

		/**
		 * Output byte i takes input byte 1,3,7,5,0,6,4,2 in turn.
		 */
		void dec_sfl(byte[] yn_data) {
			byte[] temp = new byte[8];

			temp[0] = yn_data[1];
			temp[1] = yn_data[3];
			temp[2] = yn_data[7];
			temp[3] = yn_data[5];
			temp[4] = yn_data[0];
			temp[5] = yn_data[6];
			temp[6] = yn_data[4];
			temp[7] = yn_data[2];

			for (int i = 0; i < 8; i++)
				yn_data[i] = temp[i];
		}

		/**
		 * Copies rx_data to dx_data and then transforms dx_data in place. Each round builds an
		 * 8-byte key step and mixes rand_data into bytes 0 and 1 and the counter into bytes 2 and
		 * 3.
		 */
		void alpu_dec(byte[] rx_data, byte[] dx_data, byte[] rand_data, int main_loop_max, int sub_loop_max, int dec_sel) {

			byte[] dec_key_step = new byte[8];

			for (int i = 0; i < 8; i++)
				dx_data[i] = rx_data[i];

			for (int main_loop = 0; main_loop < main_loop_max; main_loop++) {
				if (dec_sel == dec_EDR) {
					for (int i = 0; i < 8; i++)
						dec_key_step[i] = EDR_Key_Base_delta[main_loop][i];
				} else {
					for (int i = 0; i < 8; i++)
						dec_key_step[i] = (byte) (dec_key_base_delta[main_loop][i]
								^ user_serial0[i]
								^ user_serial1[i]);
				}
				for (int i = 0; i < 2; i++) {
					dec_key_step[i] ^= rand_data[i];
				}
				for (int i = 0; i < 2; i++) {
					dec_key_step[i + 2] ^= dec_access_count[i];
				}
				// Rotates the 64-bit key left by 3 bits sub_loop_max-1 times. The next loop
				// rotates it back one step at a time, so each round ends with the key it started
				// with.
				for (int sub_loop = 0; sub_loop < sub_loop_max - 1; sub_loop++) {
					byte temp = dec_key_step[0];
					for (int i = 0; i < 7; i++) {
						dec_key_step[i] = (byte) (((dec_key_step[i] << 3) & 0xF8) | (dec_key_step[i + 1] >> 5) & 0x07);
					}
					dec_key_step[7] = (byte) ((dec_key_step[7] << 3) & 0xF8 | (temp >> 5) & 0x07);
				}
				for (int sub_loop = 0; sub_loop < sub_loop_max - 1; sub_loop++) {
					byte temp = dec_key_step[7];
					for (int i = 7; i > 0; i--) {
						dec_key_step[i] = (byte) ((dec_key_step[i] >> 3) & 0x1F | (dec_key_step[i - 1] << 5) & 0xE0);
					}
					dec_key_step[0] = (byte) ((dec_key_step[0] >> 3) & 0x1F | (temp << 5) & 0xE0);
					// Original bits 7..6 of key byte 0 become bits 1..0, and bit 5 becomes bit 2.
					// For example, 0x60 gives 1|4=5, which selects dec_sfl. Values 2, 6 and 7
					// change nothing, and EDR mode acts only on 0 and 1.
					byte data_sel = (byte) (((dec_key_step[0] >> 6) & 0x03) | ((dec_key_step[0] >> 3) & 0x04));
					if (data_sel == 0x00) {
						dec_not(dx_data);
					} else if ((data_sel == 0x01)) {
						dec_xor(dx_data, dec_key_step);
					} else if ((dec_sel != 0x00) && (data_sel == 0x03)) {
						dec_sft_L(dx_data);
					} else if ((dec_sel != 0x00) && (data_sel == 0x04)) {
						dec_sft_R(dx_data);
					} else if ((dec_sel != 0x00) && (data_sel == 0x05)) {
						dec_sfl(dx_data);
					}
				}
			}
		}

		/**
		 * Answers the chip's challenge at register 0x30 using two EDR rounds of 32 steps, then
		 * writes the answer back.
		 */
		byte alpu_EDR() {

			byte alpu_dx_data[] = new byte[8];
			byte temp_data[] = new byte[8];
			byte rand_data[] = new byte[2];
		       
		       
			byte error_code = alpu_c._i2c_read(DEV_ADDR, (byte)0x30, alpuc_rx_data, 16);
			if (error_code != ERROR_CODE_TRUE)
				return error_code;

			// Takes the first two bytes of each four-byte group: indexes 0,1,4,5,8,9,12,13.
			for (int i = 0; i < 8; i += 2) {
				temp_data[i] = alpuc_rx_data[i * 2];
				temp_data[i + 1] = alpuc_rx_data[i * 2 + 1];
			}
			// The random bytes come from indexes 11 and 2, which are outside the data positions.
			rand_data[0] = alpuc_rx_data[4 * 2 + 3];
			rand_data[1] = alpuc_rx_data[1 * 2];

			dec_access_count[0] = 0;
			dec_access_count[1] = 1;

			alpu_dec(temp_data, alpu_dx_data, rand_data, 2, 32, dec_EDR);

			for (int i = 0; i < 8; i++)
				alpuc_tx_data[i * 2] = alpu_dx_data[i];

			// The first result byte is sent inverted with a zero partner, and the other odd slots
			// get fixed bytes.
			alpuc_tx_data[0 * 2] ^= 0xFF;
			alpuc_tx_data[0 * 2 + 1] = (byte) 0x00;

			alpuc_tx_data[1 * 2 + 1] = (byte) 0x3b;
			alpuc_tx_data[2 * 2 + 1] = (byte) 0x68;
			alpuc_tx_data[3 * 2 + 1] = (byte) 0x66;
			alpuc_tx_data[4 * 2 + 1] = (byte) 0xdc;
			alpuc_tx_data[5 * 2 + 1] = (byte) 0xee;
			alpuc_tx_data[6 * 2 + 1] = (byte) 0xf9;
			alpuc_tx_data[7 * 2 + 1] = (byte) 0xb3;
			
			error_code = alpu_c._i2c_write(DEV_ADDR, (byte)0x30, alpuc_tx_data, 16);
			if (error_code != ERROR_CODE_TRUE)
				return error_code;
			
			alpu_c._alpu_delay_ms((byte) 42);
			
			return ERROR_CODE_TRUE;

		}

		/**
		 * Depends on user_serial1, so read_us must already have run. It XORs a fixed block with
		 * that serial and writes it in the even slots at register 0x40.
		 */
		byte alpu_CERTI() {
			byte temp_data[] = new byte[8];

			byte error_code;

			temp_data[0] = (byte) (0xE1 ^ user_serial1[0]);
			temp_data[1] = (byte) (0x56 ^ user_serial1[1]);
			temp_data[2] = (byte) (0x47 ^ user_serial1[2]);
			temp_data[3] = (byte) (0x2c ^ user_serial1[3]);

			temp_data[4] = (byte) (0xBD ^ user_serial1[4]);
			temp_data[5] = (byte) (0x3D ^ user_serial1[5]);
			temp_data[6] = (byte) (0x2E ^ user_serial1[6]);
			temp_data[7] = (byte) (0x03 ^ user_serial1[7]);
			dec_access_count[1] += 2;

			for (int i = 1; i < 8; i += 2) {
				alpuc_tx_data[i * 2] = alpu_c._alpu_rand();
			}

			for (int i = 0; i < 8; i++)
				alpuc_tx_data[i * 2] = temp_data[i];

			error_code = alpu_c._i2c_write(DEV_ADDR, (byte)0x40, alpuc_tx_data, 16);
			if (error_code != ERROR_CODE_TRUE)
				return error_code;

			return ERROR_CODE_TRUE;

		}
		
		/**
		 * Changes tx_data: bytes 0 and 7 are replaced by values taken from the reply. dx_data
		 * receives the decode. Up to two passes are made, and the first matching pass returns
		 * success.
		 */
		public byte alpuc_process(byte tx_data[], byte dx_data[]) {

			    byte error_code = (byte) ERROR_CODE_FALSE;
				byte[] ex_data = new byte[8];
				byte[] rand_data = new byte[2];
				byte dec_loop;
				byte sub_address,sub_address_org = (byte) 0xEF;

				for (int z = 0; z < 2; z++) { 

					sub_address = sub_address_org;

				// Failures of the three setup writes are ignored; only alpu_EDR, read_us and
				// alpu_CERTI can abort.
				if (flag_init == 0) {


					// Zeroes the buffer so the writes to 0x80 and 0x20 send zeros.
					for(int i=0; i<16; i++)alpuc_tx_data[i]=0;
					alpu_c._i2c_write(DEV_ADDR, (byte)0x80, alpuc_tx_data, 8);
					alpu_c._alpu_delay_ms((byte) 1);
					
					alpu_c._i2c_write(DEV_ADDR, (byte)0x20, alpuc_tx_data, 1);
					alpu_c._alpu_delay_ms((byte) 1);
					
					alpuc_tx_data[0] = (byte) 0x83;
					alpu_c._i2c_write(DEV_ADDR, (byte)0x22, alpuc_tx_data, 1);
					alpu_c._alpu_delay_ms((byte) 1);

					
					error_code = alpu_EDR();
					if (error_code != ERROR_CODE_TRUE)
						return error_code;

					
					alpu_c._alpu_delay_ms((byte) 1);
					error_code = read_us();
					if (error_code != ERROR_CODE_TRUE)
						return error_code;

					error_code = alpu_CERTI();
					if (error_code != ERROR_CODE_TRUE)
						return error_code;
					
				}

				// Caller data goes in even slots and fresh random bytes in odd slots.
				for (int i = 0; i < 8; i++) {
					alpuc_tx_data[i * 2 + 0] = tx_data[i];
					alpuc_tx_data[i * 2 + 1] = alpu_c._alpu_rand();
				}

				error_code = alpu_c._i2c_read(DEV_ADDR, sub_address, alpuc_rx_data, 16);

				if (error_code != ERROR_CODE_TRUE)
					return error_code;

				for (int i = 0; i < 8; i += 2) {
					ex_data[i] = alpuc_rx_data[i * 2];
					ex_data[i + 1] = alpuc_rx_data[i * 2 + 1];
				}

			

				rand_data[0] = alpuc_rx_data[4 * 2 + 3];
				rand_data[1] = alpuc_rx_data[1 * 2];
				

				// For example, if reply byte 11 is 0x5A, byte 0 becomes 0xA5. Copying into tx_data
				// makes the compare expect these values.
				alpuc_tx_data[0 * 2] = (byte) (~rand_data[0]);
				alpuc_tx_data[7 * 2] = rand_data[1];

				tx_data[0] = alpuc_tx_data[0 * 2];
				tx_data[7] = alpuc_tx_data[7 * 2];
				

				error_code = alpu_c._i2c_write(DEV_ADDR, sub_address, alpuc_tx_data, 16);
				if (error_code != ERROR_CODE_TRUE)
					return error_code;
			

				// Gives the chip 5 ms before its reply is read.
				alpu_c._alpu_delay_ms((byte) 5);

              
				error_code = alpu_c._i2c_read(DEV_ADDR, sub_address, alpuc_rx_data, 16);
				if (error_code != ERROR_CODE_TRUE)
					return error_code;
		
				for (int i = 0; i < 8; i += 2) {
					ex_data[i] = alpuc_rx_data[i * 2];
					ex_data[i + 1] = alpuc_rx_data[i * 2 + 1];
				}

				
				rand_data[0] = alpuc_rx_data[4 * 2 + 3];
				rand_data[1] = alpuc_rx_data[1 * 2];
			
				
				// 16-bit access counter: carry into the high byte
				if (dec_access_count[1] == (byte) 0xFF) {
					// For example, 0x00,0xFF becomes 0x01,0x00; the high byte wraps from 0xFF to
					// 0x00 with no further carry.
					dec_access_count[0]++;
					dec_access_count[1] = 0;
				} else {
					dec_access_count[1]++;
				}
				
				// The second pass takes data from reply bytes 3..6, 10 and 12..14 and zeroes
				// rand_data and the counter, so the key depends only on the tables and serials.
				if (z != 0) {
					ex_data[0] = alpuc_rx_data[3];
					ex_data[1] = alpuc_rx_data[4];
					ex_data[2] = alpuc_rx_data[5];
					ex_data[3] = alpuc_rx_data[6];

					ex_data[4] = alpuc_rx_data[10];
					ex_data[5] = alpuc_rx_data[12];
					ex_data[6] = alpuc_rx_data[13];
					ex_data[7] = alpuc_rx_data[14];

					rand_data[0] = 0;
					rand_data[1] = 0;
					dec_access_count[0] = 0;
					dec_access_count[1] = 0;	
				}
				
				// With one loop, a single 8-round, 128-step decode runs; copying back into ex_data
				// matters only for more loops.
				dec_loop = 1;

				for (int i = 0; i < dec_loop; i++) {

					alpu_dec(ex_data, dx_data, rand_data, 8, 128, dec_MAIN);
				

					for (int j = 0; j < 8; j++)
						ex_data[j] = dx_data[j];
				}
				
				
				// Compares all 8 bytes, including the rewritten bytes 0 and 7; a mismatch moves on
				// to the next pass.
				for (int i = 0; i < 8; i++) {
					if (tx_data[i] != dx_data[i]) {
						error_code = (byte) ERROR_CODE_COMPARE;
						break;	
					}
				}
				if (error_code == ERROR_CODE_TRUE)  {
					flag_init = 1;
					return ERROR_CODE_TRUE;
				}
			}

				// Reached only when both passes mismatch, so this is ERROR_CODE_COMPARE.
				return error_code;
		}
	 }
