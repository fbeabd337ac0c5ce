/*
 * 代替: 基板(BLR3-TX4)のブートモニター。
 * 実機は手に入らないため、その代わりに標準入力でコマンド行を受け、標準出力に答える。
 * socat が疑似端末を作ってこのプログラムにつなぐ(README を参照)。
 * フラッシュの中身はファイルに持つ(なければ FF で埋めて作り、書き込みのたびに保存する)。
 */
package board;

import java.io.BufferedReader;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import common.commLib;

/**
 * ブートモニターの代替。
 * <p>
 *   ledstop → RET:0<br>
 *   md AAAAAAAA → AAAAAAAA から 16 バイトずつ 8 行、空行、RET:0(フラッシュの外は RET:1)<br>
 *   writeb OOOO (16進 128 桁) → 64KiB の書き込みバッファの OOOO に 64 バイト → RET:0<br>
 *   writef AAAAAAAA SSSSSSSS → バッファのワード和が SSSSSSSS でフラッシュ内なら書き込み RET:0、違えば RET:5<br>
 *   ほか → RET:1<br>
 *   どの行も CR LF で終わり、最初に受けたコマンド行をそのまま返す。
 */
public class BoardMonitor {

	// 書き込みバッファの大きさ
	static private final int WRITE_BUFF_SIZE = 0x10000;
	// md 一回のダンプ(16バイト×8行)
	static private final int MD_LINES = 8;

	private File flashFile;
	private long baseAddress;
	private byte flash[];
	private byte writeBuff[] = new byte[WRITE_BUFF_SIZE];
	private OutputStream out;

	/**
	 * 引数: フラッシュのファイル [先頭番地(16進) [大きさ(16進)]]
	 */
	public static void main(String[] args) throws IOException {
		long base = args.length > 1 ? Long.parseLong(args[1], 16) : 0xBFC00000L;
		int size = args.length > 2 ? Integer.parseInt(args[2], 16) : 0x400000;
		BoardMonitor board = new BoardMonitor(new File(args[0]), base, size, System.out);
		board.run(System.in);
	}

	public BoardMonitor(File flashFile, long baseAddress, int size, OutputStream out) throws IOException {
		this.flashFile = flashFile;
		this.baseAddress = baseAddress;
		this.out = new BufferedOutputStream(out);
		flash = new byte[size];
		for(int i=0;i<flash.length;i++) {
			flash[i] = (byte)0xff;
		}
		if(flashFile.isFile()) {
			InputStream in = new FileInputStream(flashFile);
			int pos = 0;
			int len;
			while(pos < flash.length && (len = in.read(flash, pos, flash.length - pos)) > 0) {
				pos += len;
			}
			in.close();
		} else {
			OutputStream fout = new FileOutputStream(flashFile);
			fout.write(flash);
			fout.close();
		}
	}

	/**
	 * コマンド行を読み終わるまで答える。
	 */
	public void run(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		String line;
		while((line = reader.readLine()) != null) {
			println(line);
			println(command(line.trim().split(" +")));
		}
	}

	/**
	 * 一つのコマンドを実行し、最後の行(RET:n)を返す。
	 */
	private String command(String tokens[]) throws IOException {
		try {
			if(tokens.length == 1 && "ledstop".equals(tokens[0])) {
				return "RET:0";
			} else if(tokens.length == 2 && "md".equals(tokens[0])) {
				return md(Long.parseLong(tokens[1], 16));
			} else if(tokens.length == 3 && "writeb".equals(tokens[0])) {
				return writeb(Integer.parseInt(tokens[1], 16), tokens[2]);
			} else if(tokens.length == 3 && "writef".equals(tokens[0])) {
				return writef(Long.parseLong(tokens[1], 16), Long.parseLong(tokens[2], 16));
			}
		} catch (NumberFormatException e) {
			// 何もしない(RET:1)
		}
		return "RET:1";
	}

	private String md(long address) throws IOException {
		long off = address - baseAddress;
		if(off < 0 || off + MD_LINES * 16 > flash.length) {
			return "RET:1";
		}
		for(int iy=0;iy<MD_LINES;iy++) {
			StringBuffer line = new StringBuffer(commLib.getNumberStr(address + iy * 16, 16, 8) + " :");
			for(int ix=0;ix<16;ix++) {
				if(ix % 4 == 0) {
					line.append(" ");
				}
				line.append(commLib.getNumberStr(flash[(int)off + iy * 16 + ix] & 0xffL, 16, 2));
			}
			println(line.toString());
		}
		println("");
		return "RET:0";
	}

	private String writeb(int buffOffset, String hex) {
		if(hex.length() != 128 || buffOffset < 0 || buffOffset + 64 > WRITE_BUFF_SIZE) {
			return "RET:1";
		}
		for(int i=0;i<64;i++) {
			writeBuff[buffOffset + i] = (byte)Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return "RET:0";
	}

	private String writef(long address, long checksum) throws IOException {
		long sum = 0;
		for(int i=0;i<WRITE_BUFF_SIZE;i+=4) {
			sum += commLib.getBinary(writeBuff, i, 4);
		}
		long off = address - baseAddress;
		if((sum & 0xffffffffL) != checksum || off < 0 || off + WRITE_BUFF_SIZE > flash.length) {
			return "RET:5";
		}
		System.arraycopy(writeBuff, 0, flash, (int)off, WRITE_BUFF_SIZE);
		RandomAccessFile file = new RandomAccessFile(flashFile, "rw");
		file.seek(off);
		file.write(writeBuff);
		file.close();
		return "RET:0";
	}

	private void println(String line) throws IOException {
		out.write((line + "\r\n").getBytes("ISO-8859-1"));
		out.flush();
	}
}
