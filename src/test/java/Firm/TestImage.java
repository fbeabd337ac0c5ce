/*
 * Builds random images with a header: fixed fields at offsets 0x00 to 0x68, then a checksum at
 * 0x58 that makes the big-endian word sum zero.
 */
package Firm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import common.commLib;

/**
 * テスト用のファームイメージ(ヘッダー、kernel、initrd、全体のワード和が 0)を作る。
 */
public class TestImage {

	/**
	 * The seed makes each image repeatable, so tests get the same bytes every run.
	 */
	static public byte[] image(int kernelLen, int initrdLen, long seed) {
		int size = FirmFile.header_size + kernelLen + initrdLen;
		byte img[] = new byte[size];
		new Random(seed).nextBytes(img);
		commLib.setBinary(1, img, 0x00, 4);
		commLib.setBinary(0x1234ABCDL, img, 0x04, 4);
		commLib.setStringToBin("testfirm", img, 0x08, 32);
		commLib.setStringToBin("sub1", img, 0x28, 32);
		commLib.setBinary(size, img, 0x54, 4);
		// The checksum field is zeroed so its random bytes do not count in the sum.
		commLib.setBinary(0, img, 0x58, 4);
		commLib.setBinary(FirmFile.header_size, img, 0x5C, 4);
		commLib.setBinary(kernelLen, img, 0x60, 4);
		commLib.setBinary(FirmFile.header_size + kernelLen, img, 0x64, 4);
		commLib.setBinary(initrdLen, img, 0x68, 4);
		commLib.setBinary(-wordSum(img), img, 0x58, 4);
		return img;
	}

	/** ビッグエンディアン 32 ビットワードの和(末尾の端数は 0 で埋めたとみなす) */
	static public long wordSum(byte b[]) {
		long sum = 0;
		for(int i=0;i<b.length;i++) {
			// Each byte is shifted by its place in its word. Byte 5 has i % 4 = 1, so it is
			// shifted left 16 bits; a trailing partial word is summed as if zero-padded.
			sum += (b[i] & 0xffL) << (8 * (3 - i % 4));
		}
		// The result wraps to 32 bits, matching the checksum field's width.
		return sum & 0xFFFFFFFFL;
	}

	static public File write(File dir, String name, byte data[]) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		return file;
	}
}
