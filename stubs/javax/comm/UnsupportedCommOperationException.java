/*
 * 代替: javax.comm.UnsupportedCommOperationException (Java Communications API)。
 * javax.comm はどのレジストリにも実装がないため、SerialPortHandler が使う分だけを書いた代替。
 */
package javax.comm;

/**
 * 通信パラメータが受け付けられないときの例外。
 */
public class UnsupportedCommOperationException extends Exception {

	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
