/*
 * 代替: javax.comm.SerialPort (Java Communications API)。
 * javax.comm はどのレジストリにも実装がないため、SerialPortHandler が使う分だけを書いた代替。
 * 実際の通信は jSerialComm に任せる。
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import com.fazecast.jSerialComm.SerialPortDataListener;

/**
 * 開いたシリアルポート。
 */
public class SerialPort {

	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int STOPBITS_1_5 = 3;

	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;

	private com.fazecast.jSerialComm.SerialPort port;
	private SerialPortEventListener listener = null;
	private boolean notifyDataAvailable = false;

	SerialPort(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	/**
	 * 通信パラメータを設定する。
	 * @throws UnsupportedCommOperationException 受け付けられないとき
	 */
	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
		int stop;
		if(stopBits == STOPBITS_1) {
			stop = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
		} else if(stopBits == STOPBITS_2) {
			stop = com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS;
		} else if(stopBits == STOPBITS_1_5) {
			stop = com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS;
		} else {
			throw new UnsupportedCommOperationException("stop bits " + stopBits);
		}
		// パリティの値は jSerialComm と同じ
		if(dataBits < 5 || dataBits > 8 || parity < PARITY_NONE || parity > PARITY_EVEN
				|| !port.setComPortParameters(baudrate, dataBits, stop, parity)) {
			// Parity above PARITY_EVEN is rejected here, unlike javax.comm, whose SerialPort also
			// defines mark and space parity.
			throw new UnsupportedCommOperationException(baudrate + "," + dataBits + "," + parity + "," + stopBits);
		}
	}

	public InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return port.getOutputStream();
	}

	/**
	 * イベントリスナーを登録する(一つだけ)。
	 * @throws TooManyListenersException すでに登録されているとき
	 */
	public void addEventListener(SerialPortEventListener lsnr) throws TooManyListenersException {
		if(listener != null) {
			throw new TooManyListenersException();
		}
		listener = lsnr;
		port.addDataListener(new SerialPortDataListener() {
			public int getListeningEvents() {
				return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
			}
			public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event) {
				if(notifyDataAvailable) {
					listener.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
				}
			}
		});
	}

	public void notifyOnDataAvailable(boolean enable) {
		notifyDataAvailable = enable;
	}

	public void close() {
		port.removeDataListener();
		port.closePort();
	}
}
