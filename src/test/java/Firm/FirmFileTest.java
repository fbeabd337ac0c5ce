/*
 * Drives FirmFile the way the screens call it. An image file is loaded with FirmCheckAndRegist,
 * given a search pattern and a typed offset, then edited, rebuilt with buildHeader and saved.
 * TestImage supplies images whose 32-bit big-endian word sum is zero. The tests check isOk, the
 * header getters and the checksum line of getHeaderInfo.
 */
package Firm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import common.commLib;

/**
 * 組み立てとヘッダー情報(FLASH書込)の解析を、画面と同じ呼び方で。
 */
public class FirmFileTest {

	/**
	 * JUnit gives each test a new empty directory.
	 */
	@TempDir
	File dir;

	// getHeaderInfo の chksum の値の位置
	static private final int INFO_CHKSUM = 19;

	/**
	 * Assembly round trip: the header of a loaded template, plus a new kernel and RAM disk, is
	 * saved and loaded back.
	 */
	@Test
	public void assembledImageLoadsBackWithChecksumOk() throws Exception {
		FirmFile firm = new FirmFile();
		// An empty pattern with offset 0 reads the header from the start of the file.
		firm.FirmCheckAndRegist(TestImage.write(dir, "template.bin", TestImage.image(0x1000, 0x801, 1)), "", 0);
		assertTrue(firm.isOk());

		// kernel / RAM DISK 読み込み(画面は読み込むたびにチェックサムを計算し直す)
		byte kernel[] = Arrays.copyOf(TestImage.image(0x4F97, 0, 2), 0x5003);
		// The kernel is 0x5003 bytes, not a multiple of four, so the initrd starts off word
		// alignment. Both are zero-padded copies of random images.
		byte initrd[] = Arrays.copyOf(TestImage.image(0x2F94, 0, 3), 0x3000);
		firm.loadKernelFile(TestImage.write(dir, "kernel.gzip", kernel));
		firm.buildHeader(true);
		firm.loadRamDiskFile(TestImage.write(dir, "initrd.gzip", initrd));
		firm.buildHeader(true);
		// 項目を変えて ファイル保存(チェックサムが変われば更新する)
		firm.setFirmname("newname");
		firm.setVer_major(7);
		// buildHeader(false) after the edits leaves the checksum unmatched, so the word sum is
		// nonzero. buildHeader(true) then makes it zero.
		firm.buildHeader(false);
		assertNotEquals(0, firm.checksum_calc());
		firm.buildHeader(true);
		assertEquals(0, firm.checksum_calc());
		File saved = new File(dir, "firm_image.bin");
		firm.saveFirmFile(saved);
		File savedKernel = new File(dir, "kernel_image.gzip");
		firm.saveKernelFile(savedKernel);

		byte image[] = Files.readAllBytes(saved.toPath());
		assertEquals(0, TestImage.wordSum(image));
		// The saved file is header, kernel and initrd back to back with no padding.
		assertEquals(FirmFile.header_size + 0x5003 + 0x3000, image.length);
		assertArrayEquals(kernel, Files.readAllBytes(savedKernel.toPath()));
		assertArrayEquals(initrd, Arrays.copyOfRange(image, FirmFile.header_size + 0x5003, image.length));

		FirmFile back = new FirmFile();
		// Loading the saved file back shows the offsets were rewritten: the kernel right after the
		// header, the initrd right after the kernel.
		back.FirmCheckAndRegist(saved, "", 0);
		assertTrue(back.isOk());
		assertEquals("newname", back.getFirmname());
		assertEquals(7, back.getVer_major());
		assertEquals(FirmFile.header_size, back.getKernel_offset());
		assertEquals(0x5003, back.getKernel_size());
		assertEquals(FirmFile.header_size + 0x5003, back.getInitrd_offset());
		assertEquals(0x3000, back.getInitrd_size());
		// Row INFO_CHKSUM holds the stored checksum as eight hex digits followed by the compare
		// result.
		assertEquals(commLib.getNumberStr(back.getChksum(), 16, 8) + "  Compare [OK]", back.getHeaderInfo(true)[INFO_CHKSUM]);
	}

	@Test
	public void analyzeShowsNgForDamagedOrInconsistentImage() throws Exception {
		byte image[] = TestImage.image(0x2000, 0x100, 4);
		FirmFile firm = new FirmFile();

		byte damaged[] = image.clone();
		// One flipped bit makes the word sum nonzero, so the stored checksum no longer matches.
		damaged[0x1000] ^= 0x01;
		firm.FirmCheckAndRegist(TestImage.write(dir, "damaged.bin", damaged), "", 0);
		assertFalse(firm.isOk());
		assertTrue(firm.getHeaderInfo(true)[INFO_CHKSUM].contains("Compare [NG]"));
		assertNotEquals(0, firm.getCalc_chksum());

		// ヘッダーの size よりファイルが短い
		firm.FirmCheckAndRegist(TestImage.write(dir, "short.bin", Arrays.copyOf(image, image.length - 1)), "", 0);
		// The file is one byte shorter than the size field.
		assertFalse(firm.isOk());

		// ワード和は 0 でも kernel と initrd が size に収まらない
		byte layout[] = image.clone();
		commLib.setBinary(0x2001, layout, 0x60, 4);
		commLib.setBinary(0, layout, 0x58, 4);
		commLib.setBinary(-TestImage.wordSum(layout), layout, 0x58, 4);
		firm.FirmCheckAndRegist(TestImage.write(dir, "layout.bin", layout), "", 0);
		// The checksum passes, yet the image is rejected, so isOk also checks the layout.
		assertEquals(0, firm.getCalc_chksum());
		assertFalse(firm.isOk());

		// The same object loads a good image after the failures and reports ok.
		firm.FirmCheckAndRegist(TestImage.write(dir, "good.bin", image), "", 0);
		assertTrue(firm.isOk());
	}

	@Test
	public void analyzeAtTypedOffset() throws Exception {
		File f = TestImage.write(dir, "off20.bin", behindJunk(0x20, TestImage.image(0x800, 0x80, 5)));
		FirmFile firm = new FirmFile();
		// At offset 0 the 0x11 junk is read as the header.
		firm.FirmCheckAndRegist(f, "", 0);
		assertFalse(firm.isOk());
		firm.FirmCheckAndRegist(f, "", 0x20);
		assertTrue(firm.isOk());
		assertEquals(0x20, firm.getFileOffset());
		assertEquals("testfirm", firm.getFirmname());
	}

	@Test
	public void searchPatternFindsTheHeader() throws Exception {
		FirmFile firm = new FirmFile();
		// The pattern is the first eight bytes TestImage writes (1, then 0x1234ABCD), found at the
		// unaligned offset 0x33.
		firm.FirmCheckAndRegist(TestImage.write(dir, "exe.bin", behindJunk(0x33, TestImage.image(0x800, 0x80, 6))),
				"00 00 00 01 12 34 AB CD", 0);
		assertTrue(firm.isOk());
		assertEquals(0x33, firm.getFileOffset());
		// パターンが無ければ読めないファイル
		assertThrows(IOException.class, () -> firm.FirmCheckAndRegist(TestImage.write(dir, "none.bin", new byte[0x200]), "00 00 00 01 12 34 AB CD", 0));
	}

	/** イメージの前に 0x11 を junk バイト置いたファイルの中身 */
	static private byte[] behindJunk(int junk, byte image[]) {
		byte file[] = new byte[junk + image.length];
		// Filler 0x11 is used so the junk is not zeros.
		Arrays.fill(file, (byte)0x11);
		System.arraycopy(image, 0, file, junk, image.length);
		return file;
	}
}
