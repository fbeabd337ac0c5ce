package common;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * 共通ライブラリ。
 * <p>
 * バイナリーと数値・文字列の相互変換、メニュー文字列の分解、日時の取得。
 */
public class commLib {

	// ヘッダーの文字列フィールドの文字コード(バイトがそのまま往復する)
	static private final String BIN_ENCODING = "ISO-8859-1";

	/**
	 * ビッグエンディアンのバイナリーを符号なしの値として取り出す。
	 * @param buf バッファ
	 * @param off 先頭位置
	 * @param len バイト数
	 * @return 値
	 */
	static public long getBinary(byte buf[], int off, int len) {
		long value = 0;
		for(int i=0;i<len;i++) {
			value = (value << 8) | (buf[off + i] & 0xffL);
		}
		return value;
	}

	/**
	 * 値の下位 len バイトをビッグエンディアンでバッファに書き込む。
	 * @param value 値
	 * @param buf バッファ
	 * @param off 先頭位置
	 * @param len バイト数
	 */
	static public void setBinary(long value, byte buf[], int off, int len) {
		for(int i=len-1;i>=0;i--) {
			buf[off + i] = (byte)(value & 0xff);
			value >>>= 8;
		}
	}

	/**
	 * フィールドの文字列を最初の 0 バイトの手前まで取り出す。
	 * @param buf バッファ
	 * @param off 先頭位置
	 * @param len フィールドのバイト数
	 * @return 文字列
	 */
	static public String getBinToString(byte buf[], int off, int len) {
		int end = 0;
		while(end < len && buf[off + end] != 0) {
			end++;
		}
		try {
			return new String(buf, off, end, BIN_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 文字列をフィールドに書き込む。
	 * <p>
	 * 最大 len-1 バイトまで書き込み、残りは 0 で埋める(必ず 0 バイトで終わる)。
	 * @param str 文字列
	 * @param buf バッファ
	 * @param off 先頭位置
	 * @param len フィールドのバイト数
	 */
	static public void setStringToBin(String str, byte buf[], int off, int len) {
		byte src[] = new byte[0];
		if(str != null) {
			try {
				src = str.getBytes(BIN_ENCODING);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		for(int i=0;i<len;i++) {
			if(i < len - 1 && i < src.length) {
				buf[off + i] = src[i];
			} else {
				buf[off + i] = 0;
			}
		}
	}

	/**
	 * 値を指定の基数で大文字の文字列にし、左を 0 で埋めて width 桁にする。
	 * @param value 値
	 * @param radix 基数
	 * @param width 桁数
	 * @return 文字列
	 */
	static public String getNumberStr(long value, int radix, int width) {
		StringBuffer out = new StringBuffer(Long.toString(value, radix).toUpperCase());
		while(out.length() < width) {
			out.insert(0, '0');
		}
		return out.toString();
	}

	/**
	 * カンマ区切りのメニュー文字列を項目に分ける(前後の空白は除く)。
	 * @param record メニュー文字列
	 * @return 項目の配列
	 */
	static public String[] getMenuStrings(String record) {
		List list = new ArrayList();
		StringTokenizer st = new StringTokenizer(record, ",");
		while(st.hasMoreTokens()) {
			list.add(st.nextToken().trim());
		}
		String rtn[] = new String[list.size()];
		for(int i=0;i<rtn.length;i++) {
			rtn[i] = (String)list.get(i);
		}
		return rtn;
	}

	/**
	 * 現在日時を SimpleDateFormat のパターンで文字列にする。
	 * @param pattern パターン
	 * @param locale ロケール(null のときは既定)
	 * @return 日時の文字列
	 */
	static public String getSystemDateTime(String pattern, Locale locale) {
		if(locale == null) {
			locale = Locale.getDefault();
		}
		return new SimpleDateFormat(pattern, locale).format(new Date());
	}
}
