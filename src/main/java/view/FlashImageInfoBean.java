/*
 * Mutable holder for one flash image: the loaded object and its file, the flash address and size,
 * and ok and start flags that callers set and read.
 */
package view;

import java.io.File;

/**
 * 画面が一つのイメージについて持つ情報。
 * <p>
 *   obj はそのイメージの FirmFile、firmFile はそのファイル。<br>
 *   baseAddress と size はフラッシュ上の番地と大きさ。<br>
 */
public class FlashImageInfoBean {

	private Object obj = null;
	private File firmFile = null;
	private long baseAddress = 0;
	private long size = 0;
	private boolean ok = false;
	private boolean start = false;

	/**
	 * ファイルを忘れる。番地と大きさはそのまま。
	 */
	public void initial() {
		// After this call, getBaseAddress and getSize still report the old region while isOk and
		// isStart are false.
		firmFile = null;
		obj = null;
		ok = false;
		start = false;
	}

	/**
	 * obj is typed Object, so callers must cast it back to what they stored.
	 */
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
	public File getFirmFile() {
		return firmFile;
	}
	public void setFirmFile(File firmFile) {
		this.firmFile = firmFile;
	}
	public long getBaseAddress() {
		return baseAddress;
	}
	public void setBaseAddress(long baseAddress) {
		this.baseAddress = baseAddress;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public boolean isOk() {
		return ok;
	}
	public void setOk(boolean ok) {
		this.ok = ok;
	}
	public boolean isStart() {
		return start;
	}
	public void setStart(boolean start) {
		this.start = start;
	}
}
