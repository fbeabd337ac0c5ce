/*
 * Serial traffic runs on two threads that share one lock. The comm library's event thread calls
 * serialEvent, which turns incoming bytes into complete lines in rbuf and then calls notifyAll. A
 * caller thread blocks in compareBuffering until a line equal to one of its patterns arrives or
 * time runs out. Calls must come in order: portOpen first, then readerOpen and writerOpen. close
 * nulls the streams, so a later serialEvent or println does nothing.
 */
package common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * シリアルポートの送受信。
 * <p>
 *   portOpen() で開き、readerOpen() / writerOpen() で送受信を始める。<br>
 *   受信したデータは行(LF 区切り、CR は捨てる)ごとに受信バッファにためる。<br>
 *   compareBuffering() で受信バッファに期待する行が来るのを待つ。<br>
 */
public class SerialPortHandler implements SerialPortEventListener {

	/**
	 * Application name passed to open(); the comm API reports it as the port's owner while the
	 * port is held.
	 */
	static private final String PORT_OWNER = "MelcoFirmTrans";
	// ポートを開くときの待ち時間(ミリ秒)
	static private final int OPEN_TIMEOUT = 2000;

	/**
	 * null means closed; isUsed, close and readerOpen all test this field.
	 */
	private SerialPort port = null;
	/**
	 * Set by readerOpen and writerOpen, and cleared by close.
	 */
	private InputStream in = null;
	private OutputStream out = null;

	// 受信バッファ(受信した行)
	private List rbuf = new ArrayList();
	// 受信途中の行
	private StringBuffer rline = new StringBuffer();

	/**
	 * ポートを開き、通信パラメータを設定する。
	 * @param portName ポート名
	 * @param param 通信パラメータ
	 */
	public void portOpen(String portName, SerialParam param) throws UnsupportedCommOperationException, NoSuchPortException, PortInUseException, IOException {
		// An unknown port name throws NoSuchPortException here, as FlashImageTest.portWithNoDevice
		// expects.
		CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(portName);
		// open() waits up to OPEN_TIMEOUT ms for another owner to release the port, then throws
		// PortInUseException.
		port = portId.open(PORT_OWNER, OPEN_TIMEOUT);
		// If this throws, port is already assigned, so isUsed returns true and close() is still
		// needed.
		port.setSerialPortParams(param.getBaudRate(), param.getDataBits(), param.getStopBits(), param.getParity());
	}

	/**
	 * ポートが開いているか。
	 */
	public boolean isUsed() {
		// True from portOpen until close, even before readerOpen or writerOpen.
		return port != null;
	}

	/**
	 * ポートを閉じる。開いていなければ何もしない。
	 */
	public void close() {
		if(port != null) {
			port.close();
			// Nulling the streams makes a late serialEvent or println return at its null test.
			port = null;
			in = null;
			out = null;
		} else {
			// 何もしない。
		}
	}

	/**
	 * 受信を始める。
	 */
	public void readerOpen() throws TooManyListenersException, IOException {
		if(port == null) {
			throw new IOException("ポートが閉じられています");
		}
		in = port.getInputStream();
		// Lines from an earlier session are dropped, so compareBuffering line indexes count from
		// this session.
		clearRbuf();
		// The comm API allows one listener per port, so a second readerOpen on the same open port
		// throws TooManyListenersException.
		port.addEventListener(this);
		// Without this the port sends no DATA_AVAILABLE events and nothing is ever buffered.
		port.notifyOnDataAvailable(true);
	}

	/**
	 * 送信を始める。
	 */
	public void writerOpen() throws IOException {
		// port is used without a null test, so this must follow portOpen.
		out = port.getOutputStream();
	}

	/**
	 * 受信イベント。来ているデータを受信バッファに行ごとにためる。
	 */
	public void serialEvent(SerialPortEvent ev) {
		// The field is read once, so a close on another thread between the test and the read
		// cannot cause a NullPointerException.
		InputStream is = in;
		if(ev.getEventType() != SerialPortEvent.DATA_AVAILABLE || is == null) {
			return;
		}
		byte data[];
		int len;
		try {
			// Only bytes already available are read. A count of zero gives an empty array, but
			// notifyAll still runs.
			data = new byte[is.available()];
			len = is.read(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		synchronized(this) {
			for(int i=0;i<len;i++) {
				// Each byte maps to a char from 0 to 255, the same one-byte mapping println uses.
				char c = (char)(data[i] & 0xff);
				// A line reaches rbuf only when LF arrives; a trailing part stays in rline for the
				// next event. For example, "RET:0\r\nAB" adds "RET:0" and leaves "AB".
				if(c == '\n') {
					rbuf.add(rline.toString());
					rline.setLength(0);
				} else if(c == '\r') {
					// CR は捨てる
				} else {
					rline.append(c);
				}
			}
			// Wakes compareBuffering, which rescans from its saved position.
			notifyAll();
		}
	}

	/**
	 * 一行を CR LF を付けて送る。
	 */
	public void println(String line) {
		// Local copy for the same reason as in serialEvent.
		OutputStream os = out;
		if(os == null) {
			// ポートが閉じられている: 送れないので返事も来ず、呼び出し側の返事待ちがエラーにする
			return;
		}
		try {
			// ISO-8859-1 sends each char from 0 to 255 as exactly one byte.
			os.write((line + "\r\n").getBytes("ISO-8859-1"));
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On interrupt the trace is printed and the sleep ends early.
	 */
	public void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 受信バッファを空にする。
	 */
	public synchronized void clearRbuf() {
		rbuf.clear();
		// The partial line goes too, so stray bytes cannot prefix the next line.
		rline.setLength(0);
	}

	/**
	 * 受信した行(from 行目以降)がパターンのどれかと一致するまで待つ。
	 * @param patterns パターン
	 * @param from 比較を始める行
	 * @param limit 待ち時間(100ミリ秒単位)
	 * @return 0 番目に一致したパターンの番号(Integer)、続いて一致した行までの受信行。時間切れのときは null
	 */
	public synchronized List compareBuffering(String patterns[], int from, int limit) {
		// limit counts 100 ms units, so 30 means 3000 ms. The deadline is fixed once, so wakeups
		// do not extend it.
		long deadline = System.currentTimeMillis() + limit * 100L;
		// pos survives each wait, so lines already compared are not compared again.
		int pos = from;
		while(true) {
			for(;pos<rbuf.size();pos++) {
				for(int i=0;i<patterns.length;i++) {
					// Whole-line exact match; CR is already stripped and lines before from are
					// never compared.
					if(patterns[i].equals(rbuf.get(pos))) {
						List rets = new ArrayList();
						rets.add(Integer.valueOf(i));
						// The lines returned start at rbuf index 0, not at from. For example, with
						// rbuf ["md X","A","RET:0"] and pattern "RET:0" the result is [0,"md
						// X","A","RET:0"]. rbuf itself is not cleared.
						rets.addAll(rbuf.subList(0, pos + 1));
						return rets;
					}
				}
			}
			long rest = deadline - System.currentTimeMillis();
			if(rest <= 0) {
				return null;
			}
			try {
				// wait releases the lock so serialEvent can add lines. The loop recomputes rest
				// after each wakeup.
				wait(rest);
			} catch (InterruptedException e) {
				// An interrupt returns null, the same as a timeout.
				return null;
			}
		}
	}
}
