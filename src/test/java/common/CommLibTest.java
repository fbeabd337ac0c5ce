/*
 * Checks the commLib conversions that header reading, writing and display rely on.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * commLib の変換(ヘッダーの読み書きと表示が頼るもの)。
 */
public class CommLibTest {

	@Test
	public void binaryIsUnsignedBigEndian() {
		byte buf[] = new byte[8];
		// Four bytes go at 1..4 and two at 5..6, with the most significant byte first.
		commLib.setBinary(0x1234ABCDL, buf, 1, 4);
		commLib.setBinary(0xFFFEL, buf, 5, 2);
		assertArrayEquals(new byte[] {0, 0x12, 0x34, (byte)0xAB, (byte)0xCD, (byte)0xFF, (byte)0xFE, 0}, buf);
		assertEquals(0x1234ABCDL, commLib.getBinary(buf, 1, 4));
		assertEquals(0xFFFEL, commLib.getBinary(buf, 5, 2));
		// 下位 len バイトだけを書く
		commLib.setBinary(-1L, buf, 0, 2);
		assertEquals(0xFFFFL, commLib.getBinary(buf, 0, 2));
		assertEquals(0x34, buf[2]);
	}

	@Test
	public void stringFieldEndsWithZeroAndIsZeroFilled() {
		byte buf[] = new byte[6];
		for(int i=0;i<buf.length;i++) {
			buf[i] = 0x55;
		}
		// A 4-byte field takes three characters plus a zero, and the byte after the field keeps
		// 0x55.
		commLib.setStringToBin("abcdefgh", buf, 1, 4);
		assertArrayEquals(new byte[] {0x55, 'a', 'b', 'c', 0, 0x55}, buf);
		assertEquals("abc", commLib.getBinToString(buf, 1, 4));
		// A shorter string zero-fills the rest of the field.
		commLib.setStringToBin("x", buf, 1, 4);
		assertArrayEquals(new byte[] {0x55, 'x', 0, 0, 0, 0x55}, buf);
		assertEquals("x", commLib.getBinToString(buf, 1, 4));
		// 0 バイトのないフィールドは長さいっぱい
		assertEquals("UUU", commLib.getBinToString(new byte[] {'U', 'U', 'U'}, 0, 3));
	}

	@Test
	public void numberStrIsUpperCaseAndZeroPadded() {
		assertEquals("00ABCDEF", commLib.getNumberStr(0xabcdefL, 16, 8));
		assertEquals("0007", commLib.getNumberStr(7, 10, 4));
		// A width smaller than the digit count pads nothing and cuts nothing.
		assertEquals("12345", commLib.getNumberStr(12345, 10, 2));
	}

	@Test
	public void menuStringsAreTrimmed() {
		// Spaces around each comma-separated item are trimmed.
		assertArrayEquals(new String[] {"COM1", "COM2", "BLR3-TX4"}, commLib.getMenuStrings(" COM1, COM2 ,BLR3-TX4"));
	}

	@Test
	public void systemDateTimeFollowsPattern() {
		// A null locale falls back to the default; the pattern yields 14 digits.
		String now = commLib.getSystemDateTime("yyyyMMddHHmmss", null);
		assertTrue(now.matches("[0-9]{14}"), now);
	}
}
