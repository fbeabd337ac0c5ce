/*
 * 代替: javax.comm.CommPortIdentifier (Java Communications API)。
 * javax.comm はどのレジストリにも実装がないため、SerialPortHandler が使う分だけを書いた代替。
 * 実際の通信は jSerialComm に任せる。
 */
package javax.comm;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * ポートの識別子。ポート名はシリアルデバイスのパス(相対パスは作業フォルダから)。
 */
public class CommPortIdentifier {

	private com.fazecast.jSerialComm.SerialPort port;

	private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	/**
	 * ポート名から識別子を得る。
	 * @param portName ポート名
	 * @return 識別子
	 * @throws NoSuchPortException そのポートがないとき
	 */
	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		try {
			return new CommPortIdentifier(com.fazecast.jSerialComm.SerialPort.getCommPort(portName));
		} catch (SerialPortInvalidPortException e) {
			throw new NoSuchPortException(portName);
		}
	}

	/**
	 * ポートを開く。
	 * @param appname 所有者名
	 * @param timeout 待ち時間(ミリ秒、この代替では使わない)
	 * @return シリアルポート
	 * @throws PortInUseException 開けないとき
	 */
	public SerialPort open(String appname, int timeout) throws PortInUseException {
		if(!port.openPort()) {
			throw new PortInUseException(port.getSystemPortPath());
		}
		// 読み込みは来ているバイトが 1 つ以上になるまで待つ
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
		return new SerialPort(port);
	}
}
