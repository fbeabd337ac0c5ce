/*
 * Runs BoardMonitor over a stream that overwrites character 11, the first hex digit after
 * "XXXXXXXX : ", with x on the third dump line of the whole run. The counter is never reset, so
 * later dumps pass unchanged.
 */
package board;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * 雑音のある回線の先の基板: BoardMonitor の答えのうち、最初の md のダンプ 3 行目を一度だけ
 * 長さはそのままで 16 進でない文字に化けさせる。
 * 引数は BoardMonitor と同じ(フラッシュのファイル)。
 */
public class NoisyBoard {

	public static void main(String[] args) throws IOException {
		FilterOutputStream noisy = new FilterOutputStream(System.out) {
			private int dumpLines = 0;
			public void write(byte b[], int off, int len) throws IOException {
				String line = new String(b, off, len, "ISO-8859-1");
				// Matches only when one write call holds exactly one dump line ending in CR LF.
				if(line.matches("[0-9A-F]{8} :.*\r\n") && ++dumpLines == 3) {
					b = (line.substring(0, 11) + "x" + line.substring(12)).getBytes("ISO-8859-1");
					off = 0;
				}
				out.write(b, off, len);
			}
		};
		new BoardMonitor(new File(args[0]), 0xBFC00000L, 0x400000, noisy).run(System.in);
	}
}
