/*
 * 代替: javax.comm.PortInUseException (Java Communications API)。
 * javax.comm はどのレジストリにも実装がないため、SerialPortHandler が使う分だけを書いた代替。
 */
package javax.comm;

/**
 * ポートが使用中で開けないときの例外。
 */
public class PortInUseException extends Exception {

	public PortInUseException(String message) {
		super(message);
	}
}
