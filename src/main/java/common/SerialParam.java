/*
 * Splits a serial setting string with commLib.getMenuStrings and turns its four items into
 * numbers. The parity letter is mapped to a SerialPort constant in either case, and the getters
 * return the stored values.
 */
package common;

import javax.comm.SerialPort;

/**
 * シリアルポートの通信パラメータ。
 * <p>
 * 「ボーレート,データビット,パリティ(N/E/O),ストップビット」の形の設定
 * (例 115200,8,N,1)を分解して持つ。
 */
public class SerialParam {

	private int baudRate;
	private int dataBits;
	private int parity;
	private int stopBits;

	/**
	 * @param setting 「ボーレート,データビット,パリティ,ストップビット」
	 */
	public SerialParam(String setting) {
		// getMenuStrings skips empty tokens, so "8,,N" loses a position; fewer than four items
		// throws ArrayIndexOutOfBoundsException and non-numeric text throws NumberFormatException.
		String items[] = commLib.getMenuStrings(setting);
		baudRate = Integer.parseInt(items[0]);
		dataBits = Integer.parseInt(items[1]);
		String parityStr = items[2].toUpperCase();
		if("N".equals(parityStr)) {
			parity = SerialPort.PARITY_NONE;
		} else if("E".equals(parityStr)) {
			parity = SerialPort.PARITY_EVEN;
		} else if("O".equals(parityStr)) {
			parity = SerialPort.PARITY_ODD;
		} else {
			throw new IllegalArgumentException("パリティは N/E/O で指定してください:" + setting);
		}
		// Stop bits stay as the raw number: "1" and "2" equal STOPBITS_1 and STOPBITS_2, while
		// "1.5" fails to parse.
		stopBits = Integer.parseInt(items[3]);
	}

	public int getBaudRate() {
		return baudRate;
	}
	public int getDataBits() {
		return dataBits;
	}
	public int getParity() {
		return parity;
	}
	public int getStopBits() {
		return stopBits;
	}
}
