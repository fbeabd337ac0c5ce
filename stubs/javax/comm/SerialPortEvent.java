/*
 * 代替: javax.comm.SerialPortEvent (Java Communications API)。
 * javax.comm はどのレジストリにも実装がないため、SerialPortHandler が使う分だけを書いた代替。
 */
package javax.comm;

import java.util.EventObject;

/**
 * シリアルポートのイベント。
 */
public class SerialPortEvent extends EventObject {

	// 受信データあり
	public static final int DATA_AVAILABLE = 1;

	private int eventType;

	/**
	 * Unlike the Java Communications API, this stub has no old or new value.
	 */
	public SerialPortEvent(SerialPort srcport, int eventType) {
		super(srcport);
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
