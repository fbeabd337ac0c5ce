/*
 * Keeps key=value settings in memory, loaded from a UTF-8 file and written back to it. Loading
 * splits each line at the first '=' and trims both sides; lines without '=' are ignored, and a
 * later duplicate key replaces an earlier one. Saving rewrites the file with only the three known
 * keys, in fixed order, and writes an empty value for any key that is missing.
 */
package Firm;

import common.TempFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 設定ファイルの書き込みと読み込み。
 * <p>
 * キーに使えない文字 半角イコール = と　任意の空白文字[\s]及び改行文字[\r\n]。
 */
public class SettingSaveFile {
	
	// 機種メニューのセレクト
	static public String common_MachineMenuSel = "common.MachineMenuSel";
	// シリアルポートリストのセレクト
	static public String common_SerialPortMenuSel = "common.SerialPortMenuSel";
	// カレントフォルダ
	static public String common_CurrentDirectory = "common.CurrentDirectory";
	
	// キー。
	static private String keys[] = new String[] {
		common_MachineMenuSel,
		common_SerialPortMenuSel,
		common_CurrentDirectory,
	};
	
	// セットアップファイル
	private File settingSaveFile;
	// キーと値のマップ
	private Map setting;
	
	public File getSettingSaveFile() {
		return settingSaveFile;
	}
	
	/**
	 * After a save and reload, a key that was missing comes back as "" rather than defaultValue,
	 * because saving writes it as empty.
	 */
	public String get(String key, String defaultValue) {
		String value = (String)setting.get(key);
		if(value == null) {
			value = defaultValue;
		} else {
			// 何もしない。
		}
		return value;
	}
	
	/**
	 * Keys outside keys are kept in memory but are not saved.
	 */
	public void put(String key, String value) {
		setting.put(key, value);
	}

	public SettingSaveFile(File settingSaveFile) throws UnsupportedEncodingException, FileNotFoundException, IOException {
		this.settingSaveFile = settingSaveFile;
		setting = new HashMap();
		BufferedReader reader = null;
		if(settingSaveFile.isFile() == false) {
			// 何もしない。
		} else {
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(settingSaveFile), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw e;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			}
			String line;
			try {
				while((line = reader.readLine()) != null) {
					// Splitting at the first '=' lets values contain '='.
					int off = line.indexOf('=');
					if(off >= 0) {
						String key = line.substring(0, off).trim();
						String value = line.substring(off+1).trim();
						setting.put(key, value);
					} else {
						// 何もしない。
					}
				}
			} finally {
				reader.close();
			}
		}
	}
	public void writeSettingSaveFile() throws UnsupportedEncodingException, FileNotFoundException, IOException {
		TempFile.mkdirs(settingSaveFile.getPath());
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(settingSaveFile), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		String value;
		try {
			for(int i=0;i<keys.length;i++) {
				value = (String)setting.get(keys[i]);
				if(value == null) {
					value = "";
				} else {
					// 何もしない。
				}
				writer.write(keys[i] + "=" + value);
				writer.newLine();					
			}
		} finally {
			writer.close();
		}
	}
}
