/*
 * 代替: javax.comm.SerialPortEventListener (Java Communications API)。
 * javax.comm はどのレジストリにも実装がないため、SerialPortHandler が使う分だけを書いた代替。
 */
package javax.comm;

import java.util.EventListener;

/**
 * シリアルポートのイベントを受け取るリスナー。
 */
public interface SerialPortEventListener extends EventListener {

	public void serialEvent(SerialPortEvent ev);
}
