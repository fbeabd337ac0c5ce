/*
 * Runs a background worker thread that checks a shared run mode every 500 ms and, when a caller
 * sets read or write mode, drives a serial-connected device with text commands to dump or program
 * flash memory. Callers open the port with setSerialParam and start a job with readFlash or
 * writeFlash. They then poll getRunMode until it settles on CANCEL, ERROR or DONE, and collect
 * read data with copyWorkBuff. Reads issue one "md" per 0x80-aligned block and parse eight 16-byte
 * hex lines. Writes stage 64 KiB blocks, padded with 0xff, through 0x40-byte "writeb" commands and
 * commit each one with "writef" and a checksum.
 */
package Firm;

import common.SerialParam;
import common.SerialPortHandler;
import common.commLib;

import java.io.IOException;
import java.util.List;
import java.util.TooManyListenersException;

import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;

/**
 * シリアルポート経由でフラッシュメモリの読み込み・書き込みを行うスレッド。
 * <p>
 *   readFlash() / writeFlash() で処理を起動し、getRunMode() で状態を確認する。<br>
 *   読み込み結果は copyWorkBuff() で取り出す。<br>
 *   終了時は Destroy() を呼ぶ。<br>
 */
public class FlashImage extends Thread {

	/**
	 * READ and WRITE must stay below STOP, because the completion check in serialCntrl only sets
	 * DONE while the mode is below STOP.
	 */
	static public final int THREAD_RUN_MODE_READ 				= 1;
	static public final int THREAD_RUN_MODE_WRITE 				= 2;
	// 途中停止の要求
	static public final int THREAD_RUN_MODE_STOP 				= 9;

	/**
	 * Result states are numbered above STOP so that the completion check never overwrites them.
	 */
	static public final int THREAD_RUN_MODE_CANCEL				= 97;
	static public final int THREAD_RUN_MODE_ERROR				= 98;
	static public final int THREAD_RUN_MODE_DONE 				= 99;
	
	private SerialPortHandler sph = new SerialPortHandler();
	
	/**
	 * When true, writes stage each block but skip the "writef" commit.
	 */
	private boolean debug;
	/**
	 * run_address advances only as data is confirmed, while end_address stays fixed as the
	 * exclusive end of the job.
	 */
	private long run_address;
	private long end_address;
	
	// 書き込み用バッファオフセット
	private int buffOffset;
	
	/**
	 * Written by both the caller thread and the worker thread, so it is volatile.
	 */
	private volatile int runMode;
	/**
	 * Counts consecutive failures and is reset on each success; a failure arriving while it is
	 * already 3 aborts, so the fourth failure in a row ends the job.
	 */
	private int errCnt;
	private int bytes;
	private byte workBuff[];
	
	private boolean bAllErr;
	
	/**
	 * Holds 1 while running; Destroy sets 0 to request exit, and run sets -1 once its loop has
	 * ended.
	 */
	private volatile int run_flag;
	
	public long getRun_address() {
		return run_address;
	}
	public long getEnd_address() {
		return end_address;
	}
	public int getBuffOffset() {
		return buffOffset;
	}
	public synchronized void setRunMode(int runMode) {
		this.runMode = runMode;
	}
	public int getRunMode() {
		return runMode;
	}
	public long getErrCnt() {
		return errCnt;
	}
	/**
	 * The thread starts immediately with runMode 0, so it idles until a job is requested.
	 */
	public FlashImage(boolean debug) {
		this.debug = debug;
		run_flag = 1;
		this.start();
	}
	/**
	 * Waits for run to report -1, which can take up to one 500 ms sleep plus any job still in
	 * progress; an interrupt ends the wait early.
	 */
	public void Destroy() {
		sph.close();

		run_flag = 0;

		// クリアされるまで待つ
		while(run_flag != -1) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
	public boolean isUsed() {
		return sph.isUsed();
	}
	public void setSerialParam(String portName, SerialParam param) throws UnsupportedCommOperationException, NoSuchPortException, PortInUseException, IOException {
		sph.close();
		sph.portOpen(portName, param);
	}
	public void closeSerial() {
		sph.close();
	}
	/**
	 * The fields are set before the volatile mode write, so a worker that sees READ also sees this
	 * job's address and length; for example, run_address 0x1000 and bytes 0x100 give end_address
	 * 0x1100.
	 */
	public void readFlash(long run_address, int bytes)
	{
		this.run_address = run_address;
		this.bytes = bytes;
		// 終了アドレスを求めておく。
		this.end_address = this.run_address + this.bytes;
		// 新規コピーになるように……
		this.workBuff = null; 
		this.setRunMode(THREAD_RUN_MODE_READ);
		
	}
	/**
	 * workBuff is null from readFlash until the worker allocates it, so call this only after the
	 * read has finished; the copy keeps the caller from sharing the worker's array.
	 */
	public byte[] copyWorkBuff() {
		byte copy[] = new byte[workBuff.length];
		for(int i=0;i<copy.length;i++) {
			copy[i] = workBuff[i];
		}
		return copy;
	}
	/**
	 * The array is kept by reference, not copied, and must hold at least bytes entries, because
	 * blocks are filled from it up to that length.
	 */
	public void writeFlash(long run_address, byte workBuff[], int bytes)
	{
		this.run_address = run_address;
		this.bytes = bytes;
		// 終了アドレスを求めておく。
		this.end_address = this.run_address + this.bytes;
		this.workBuff = workBuff;
		this.setRunMode(THREAD_RUN_MODE_WRITE);
	}
	/**
	 * Returns an empty string for the idle and STOP modes.
	 */
	public String threadRunInfoMessage() {
		String msg = "";
		int runMode = this.getRunMode();
		if(runMode == THREAD_RUN_MODE_READ) {
			msg = "読み込み中";
		} else if(runMode == THREAD_RUN_MODE_WRITE) {
			msg = "書き込み中";
		} else if(runMode == THREAD_RUN_MODE_CANCEL) {
			msg = "キャンセルされました";
		} else if(runMode == THREAD_RUN_MODE_ERROR) {
			msg = "エラーになりました";
		} else if(runMode == THREAD_RUN_MODE_DONE) {
			msg = "正常終了";
		}
		return msg;
	}
	/**
	 * A STOP seen while no job is running, including after DONE, closes the port and becomes
	 * CANCEL.
	 */
	public void run() {
		while(run_flag == 1) {
			int runMode = this.getRunMode();
			if(runMode == THREAD_RUN_MODE_READ || runMode == THREAD_RUN_MODE_WRITE ) {
				serialCntrl();
			} else if(runMode == THREAD_RUN_MODE_STOP) {
				// 処理中でないときの途中停止の要求(開始前・終了後)
				sph.close();
				this.setRunMode(THREAD_RUN_MODE_CANCEL);
			}
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		run_flag = -1;
	}
	
	/**
	 * If the reader or writer fails to open, bAllErr skips all work, and the method ends by
	 * closing the port and setting ERROR.
	 */
	private void serialCntrl() {

		bAllErr = false;
		errCnt = 0;
		
		try {
			sph.readerOpen();
			sph.writerOpen();
		} catch(TooManyListenersException e) {
			e.printStackTrace();
			bAllErr = true;
		} catch(IOException e) {
			e.printStackTrace();
			bAllErr = true;
		}
		// LEDの点滅を止める。
		if(!bAllErr) {
			sph.println("ledstop");
			sph.sleep(300);
		} else {
			// 何もしない
		}
		
		if(!bAllErr) {
			if(this.getRunMode() == THREAD_RUN_MODE_READ) {
				workBuff = new byte[bytes];
				// For example, run_address 0x1234 gives outAddress 0x1200 and bufferOff 0x34,
				// which is the number of leading dump bytes to skip.
				long outAddress = (run_address & 0xffffff80L); // 0x80で割り切れる番地を頭に持ってくる
				int bufferOff = (int)(run_address - outAddress);
				int buffPos = 0;
				loopA:do {
					if(buffPos >= bytes) {
						break loopA;
					}
					
					boolean err = false;
					List readLines = outMD(outAddress);
					if(readLines == null || readLines.size() != 12) { // 先頭2行+ダンプ8行+末尾2行
						err = true;
						// 何もしない
					}
					// ワークエリアのコピー
					long run_address_copy = run_address;
					// Progress goes into copies and is committed only after all eight lines parse,
					// so a failed block is re-read from the same state.
					long outAddress_copy = outAddress;
					int buffPos_copy = buffPos; 
					int bufferOff_copy = bufferOff;
					
					if(!err) {
						loopB:for(int iy=0;iy<8;iy++) {
							String readLine = (String)readLines.get(iy + 2);
							
							// The length is 46: an 8-digit address, 2 separator characters, 32 hex
							// digits and 4 group gaps, which matches the offsets analyzeDump
							// expects.
							if(readLine.length() != (8+2+32+4)) {
								err = true;
								break loopB;
							} else {
								// 何もしない
							}
							System.out.println(readLine);
							byte dump[] = analyzeDump(outAddress_copy, readLine);
							
							if(dump == null) {
								err = true;
								break loopB;
							} else {
								// 何もしない
							}
							
							// 16バイト分の採り込みと解析
							for(int ix=0;ix<16;ix++) {
								// outAddressはrun_addressより前から始まっているので
								// run_addressに達するまでのバイナリーは採り込む必要がない。
								if(bufferOff == 0) {
									// Once end_address is reached, the rest of the last block is
									// dropped.
									if(run_address_copy < end_address) {
										workBuff[buffPos_copy] = dump[ix];
										buffPos_copy++;
										run_address_copy++;
									} else {
										// 何もしない
									}
								} else {
									// スルーして良い。
								}
								// This changes the real bufferOff rather than a copy, so the error
								// path restores it from bufferOff_copy.
								if(bufferOff > 0) {
									bufferOff--;
								} else {
									// 何もしない。
								}
							}
							outAddress_copy += 0x10;
						}
					} else {
						// 何もしない。
					}
					// ワークエリアのコピー
					if(!err) {
						// 一度の全部取り終えたのでワークエリアをコピーする(ここに来たらエラーが無かったということ。)
						run_address = run_address_copy;
						buffPos = buffPos_copy; 
						
						outAddress += 0x80;
						// 正常読み込み
						errCnt = 0;
					} else {
						// 読み直しのため、読み飛ばすバイト数を戻す
						bufferOff = bufferOff_copy;
						// Retries the same outAddress; the fourth consecutive bad block aborts
						// with bAllErr.
						if(errCnt == 3) {
							bAllErr = true;
						} else {
							errCnt++;
						}
					}
					if(bAllErr) {
						// ループ脱出
						break loopA;
					} else {
						// 何もしない
					}
					
					// 途中停止の処理
					if(this.getRunMode() == THREAD_RUN_MODE_STOP) {
						this.setRunMode(THREAD_RUN_MODE_CANCEL);
					} else {
						// 何もしない。
					}
				} while(this.getRunMode() != THREAD_RUN_MODE_CANCEL);
			} else if(this.getRunMode() == THREAD_RUN_MODE_WRITE) {
				
				// 書き込みブロック(最大64キロバイト)
				int blockSize = 0x10000;
				// 0x10000 / 0x40 gives 1024 writeb commands per block.
				byte block[] = new byte[blockSize];
				int blockPos = 0;

				loopA:while(blockPos < bytes) {
					
					// blockを0xff埋めする。
					for(int i=0;i<block.length;i++) {
						block[i] = (byte)0xff;
					}
					
					// loopAの１周分のbytesを出す。
					int realBytes = bytes - blockPos;

					if(realBytes > block.length) {
						realBytes = block.length;
					}
					
					for(int i=0;i<realBytes;i++) {
						block[i] = workBuff[blockPos+i];
					}
					
					{
						// 書き込みバッファ用エラーカウンタの初期化
						int blockErrCnt = 0;
						// 書き込みバッファに書き込み 0x0000 から 0xffc0 まで
						buffOffset = 0;
						// A failed writeb is retried at the same offset, and a fourth consecutive
						// failure aborts.
						loopB:while(buffOffset < block.length) {
							
							if(outWRITEB(buffOffset, block)) {
								// エラーカウンタ、プログレスバーの操作
								buffOffset += 0x40;
								blockErrCnt = 0;
							} else {
								if(blockErrCnt == 3) {
									bAllErr = true;
									break loopB;
								} else {
									blockErrCnt++;
								}
							}
								
							// 途中停止の処理
							if(this.getRunMode() == THREAD_RUN_MODE_STOP) {
								// After this break the mode is no longer WRITE, so the commit
								// below is skipped and the STOP check turns the mode into CANCEL.
								break loopB;
							} else {
								// 何もしない。
							}
						}
						// A failed writef leaves blockPos unchanged, so the next pass re-stages
						// the same block and tries the commit again.
						if(!bAllErr && !debug && this.getRunMode() == THREAD_RUN_MODE_WRITE) {
							// フラッシュメモリに書き込みを起動する。
							if(outWRITEF(run_address, block)) {
								// エラーカウンタ、プログレスバーの操作
								blockPos += block.length;
								// Advances by the full block even for a short final block, so
								// blockPos passes bytes and the loop ends.
								run_address += block.length;
								errCnt = 0;
							} else {
								if(errCnt == 3) {
									bAllErr = true;
								} else {
									errCnt++;
								}
							}
						} else if(debug) {
							// デバッグ時はフラッシュに書き込まずに次のブロックへ
							blockPos += block.length;
							run_address += block.length;
						} else {
							// 何もしない
						}
					}
					if(bAllErr) {
						break loopA;
					} else {
						// 何もしない
					}
					// 途中停止の処理
					if(this.getRunMode() == THREAD_RUN_MODE_STOP) {
						this.setRunMode(THREAD_RUN_MODE_CANCEL);
					} else {
						// 何もしない。
					}
					if(this.getRunMode() == THREAD_RUN_MODE_CANCEL) {
						break loopA;
					} else {
						// 次のブロック
						continue loopA;
					}
				}
			} else {
				// 何もしない
			}

			// キャンセルされていなければ正常終了にする。
			if(!bAllErr && this.getRunMode() < THREAD_RUN_MODE_STOP) {
				this.setRunMode(THREAD_RUN_MODE_DONE);
			} else {
				// 何もしない。
			}
		} else {
			// 何もしない。
		}
		
		sph.close();

		// ERROR is set after the port is closed, so a caller that sees it finds the port already
		// closed.
		if(bAllErr) {
			this.setRunMode(THREAD_RUN_MODE_ERROR);
		} else {
			// 何もしない。
		}
	}
	/**
	 * Returns null if the line's address does not match outAddress or a hex pair fails to parse.
	 * Byte i starts at 11+2i plus one for each completed group of four; for i=15 that is
	 * 11+30+3=44, the last pair in a 46-character line.
	 */
	private byte[] analyzeDump(long outAddress, String readLine) {
		String addressStr = commLib.getNumberStr(outAddress, 16, 8);
		byte dump[] = null;
		if(addressStr.equals(readLine.substring(0,8))) {
			int len = 16;
			dump = new byte[len];
			for(int i=0;i<len;i++) {
				int st = 11 + 2 * i;
				if(i >= 4) st++;
				if(i >= 8) st++;
				if(i >= 12) st++;
				String hexStr = readLine.substring(st, st + 2);
				try {
					dump[i] = (byte)Integer.parseInt(hexStr, 16);
				} catch (NumberFormatException e) {
					// 化けた行は読み直す
					return null;
				}
			}
		} else {
			// 何もしない
		}
		return dump;
	}
	/**
	 * The receive buffer is cleared first so that only the reply to this command is matched; null
	 * means no "RET:0" reply arrived.
	 */
	private List outMD(long outAddress) {
		StringBuffer command = new StringBuffer();
		command.append(
				"md " + commLib.getNumberStr(outAddress, 16, 8));
		sph.clearRbuf();
		sph.println(command.toString());
		
		// 返事待ち
		return sph.compareBuffering(new String[] {"RET:0",}, 0, 10);
	}
	/**
	 * The command is a 4-digit hex offset followed by 128 hex digits for 0x40 bytes; any non-null
	 * reply counts as success.
	 */
	private boolean outWRITEB(int buffOffset, byte buffer[]) {
		StringBuffer command = new StringBuffer();
		command.append(
				"writeb " + commLib.getNumberStr(buffOffset, 16, 4) + " ");
		for(int i=0;i<0x40;i++) {
			command.append(commLib.getNumberStr(buffer[buffOffset + i] & 0xffL, 16, 2));
		}
		sph.clearRbuf();
		sph.println(command.toString());
		System.out.println(command.toString());

		// 返事待ち
		List rets = sph.compareBuffering(new String[] {"RET:0",}, 0, 10);
		boolean ok = false;
		if(rets == null) {
			ok = false;
		} else {
			ok = true;
		}
		return ok;
	}
	/**
	 * The checksum adds the block as big-endian 32-bit words and keeps the low 32 bits; for
	 * example, bytes 01 02 03 04 add 0x01020304. The buffer length must be a multiple of 4.
	 */
	private boolean outWRITEF(long outAddress, byte buffer[]) {
		long checksum = 0x0L;
		for(int i=0;i<buffer.length;i+=4) {
			checksum += 0L
				| ((buffer[i+0] & 0xffL) << 24)
				| ((buffer[i+1] & 0xffL) << 16)
				| ((buffer[i+2] & 0xffL) << 8)
				| ((buffer[i+3] & 0xffL) << 0)
				;
		}
		StringBuffer command = new StringBuffer();
		command.append(
				"writef " + commLib.getNumberStr(outAddress, 16, 8) + " "
				+ commLib.getNumberStr(checksum & 0xffffffffL, 16, 8));
		sph.clearRbuf();
		sph.println(command.toString());
		// 待ち時間0.5秒
		sph.sleep(500);

		// 返事待ち
		List rets = sph.compareBuffering(new String[] {"RET:0","RET:5",}, 0, 20000);
		boolean ok = true;
		int ret = -1;
		if(rets == null) {
			ok = false;
		} else {
			// Only a first element equal to 0 counts as success; any other value fails the commit.
			ret = ((Integer)rets.get(0)).intValue();
			if(ret == 0) {
				// 何もしない
			} else {
				ok = false;
			}
		}
		return ok;
	}
}
