/*
 * 代替: javax.comm.NoSuchPortException (Java Communications API)。
 * javax.comm はどのレジストリにも実装がないため、SerialPortHandler が使う分だけを書いた代替。
 */
package javax.comm;

/**
 * ポートが存在しないときの例外。
 */
public class NoSuchPortException extends Exception {

	public NoSuchPortException(String message) {
		super(message);
	}
}
