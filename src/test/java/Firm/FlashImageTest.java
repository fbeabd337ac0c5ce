/*
 * Writes and reads flash through FlashImage over a real pseudo-terminal. Before each test socat
 * links a pty at dir/COM1 to a child JVM running board.BoardMonitor, or NoisyBoard in one test,
 * whose flash lives in flash.bin. FirmFile starts each job on FlashImage, and waitDone polls until
 * the run mode passes 90 and the port is closed. Results are checked against flash.bin and
 * copyWorkBuff. Cancel, error, Destroy during a read and a missing port are covered too.
 */
package Firm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.comm.NoSuchPortException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import common.SerialParam;

/**
 * FLASH書込 / FLASH読込 を、画面と同じく FirmFile と FlashImage から、
 * socat の疑似端末の先の基板の代替(board.BoardMonitor)に対して行う。
 */
public class FlashImageTest {

	/**
	 * BOOT is BASE + 0x3C0000, the last 0x40000 bytes of the 0x400000-byte flash.
	 */
	static private final long BASE = 0xBFC00000L;
	static private final int FLASH_SIZE = 0x400000;
	static private final long BOOT = 0xBFFC0000L;
	static private final String SERIAL = "115200,8,N,1";

	@TempDir
	File dir;

	private Process socat;
	private File port;
	private File flashFile;
	private FlashImage flash;

	@BeforeEach
	public void startBoard() throws Exception {
		startBoard("board.BoardMonitor");
	}
	/**
	 * garbledDumpLineIsReadAgain calls this again with another board class after stopping the
	 * default one.
	 */
	private void startBoard(String board) throws Exception {
		port = new File(dir, "COM1");
		flashFile = new File(dir, "flash.bin");
		// The child runs on the same JVM as the tests.
		String java = System.getProperty("java.home") + "/bin/java";
		// raw,echo=0 makes the pty pass bytes unchanged, with no terminal echo or line editing.
		ProcessBuilder pb = new ProcessBuilder("socat", "PTY,link=" + port + ",raw,echo=0",
				"EXEC:" + java + " " + board + " " + flashFile).inheritIO();
		// socat のアドレスでは ':' が区切りなので、クラスパスは環境変数で渡す
		pb.environment().put("CLASSPATH", new File("target/classes").getAbsolutePath()
				+ File.pathSeparator + new File("target/test-classes").getAbsolutePath());
		socat = pb.start();
		// Polls up to 100 × 100 ms = 10 s for the link to appear and flash.bin to reach full size.
		for(int i=0;i<100 && !(port.exists() && flashFile.length() == FLASH_SIZE);i++) {
			Thread.sleep(100);
		}
		// Only the link is asserted; a short flash.bin does not stop the test here.
		assertTrue(port.exists(), "socat did not make " + port);
		flash = new FlashImage(false);
	}

	@AfterEach
	public void stopBoard() throws InterruptedException {
		// FlashImage's port closes before the pty goes away.
		flash.Destroy();
		// The child JVM started by EXEC is destroyed, then socat itself.
		socat.descendants().forEach(ProcessHandle::destroy);
		socat.destroy();
		// socat が COM1 を消し終えてから @TempDir を消させる
		socat.waitFor();
	}

	/** 画面と同じくポートを開いてから起動する */
	private void open() throws Exception {
		// A path with no device throws NoSuchPortException here, per portWithNoDevice.
		flash.setSerialParam(port.getPath(), new SerialParam(SERIAL));
	}
	/** 終わって(90 より大きくなって)ポートが閉じるまで待つ(画面は動作中なら次を始めない) */
	private int waitDone() throws InterruptedException {
		// Up to 1200 × 50 ms = 60 s. On timeout the last mode is returned, so the caller's
		// assertEquals shows it.
		for(int i=0;i<1200 && (flash.getRunMode() <= 90 || flash.isUsed());i++) {
			Thread.sleep(50);
		}
		return flash.getRunMode();
	}

	private FirmFile writeImage(byte image[], int offset) throws Exception {
		FirmFile firm = new FirmFile();
		firm.FirmCheckAndRegist(TestImage.write(dir, "firm.bin", image), "", 0);
		assertTrue(firm.isOk());
		open();
		// buildWorkBuff comes before the write.
		firm.buildWorkBuff();
		firm.writeFirmFlash(flash, BASE, offset);
		assertEquals(FlashImage.THREAD_RUN_MODE_DONE, waitDone());
		return firm;
	}

	private byte[] read(FirmFile firm, long address, int size) throws Exception {
		open();
		// The same FirmFile is reused; the bytes come from FlashImage's work buffer.
		firm.readFirmFlash(flash, address, size);
		assertEquals(FlashImage.THREAD_RUN_MODE_DONE, waitDone());
		return flash.copyWorkBuff();
	}

	@Test
	public void writtenImageReadsBackAsFirmKernelAndRamDisk() throws Exception {
		byte image[] = TestImage.image(0x12000, 0x9001, 7);
		FirmFile firm = writeImage(image, 0);
		byte inFlash[] = Files.readAllBytes(flashFile.toPath());
		// Flash from address 0 holds the image exactly.
		assertArrayEquals(image, Arrays.copyOf(inFlash, image.length));
		// Offset 0x20000 lies beyond what was written and must still read FF.
		assertEquals((byte)0xFF, inFlash[0x20000]);

		// FLASH読込 の ファイル保存 が書くのは copyWorkBuff() のバイト
		assertArrayEquals(image, read(firm, BASE, firm.getSize()));
		// Kernel and initrd are read at BASE plus their header offsets.
		assertArrayEquals(Arrays.copyOfRange(image, firm.getKernel_offset(), firm.getInitrd_offset()),
				read(firm, BASE + firm.getKernel_offset(), firm.getKernel_size()));
		assertArrayEquals(Arrays.copyOfRange(image, firm.getInitrd_offset(), image.length),
				read(firm, BASE + firm.getInitrd_offset(), firm.getInitrd_size()));
	}

	@Test
	public void offsetWriteSendsTheImageFromThatBlock() throws Exception {
		byte image[] = TestImage.image(0x18000, 0x100, 8);
		// With offset 0x10000, writing starts from that point of the image at the same flash
		// address.
		writeImage(image, 0x10000);
		byte inFlash[] = Files.readAllBytes(flashFile.toPath());
		byte erased[] = new byte[0x10000];
		Arrays.fill(erased, (byte)0xFF);
		// Flash below 0x10000 stays FF.
		assertArrayEquals(erased, Arrays.copyOf(inFlash, 0x10000));
		assertArrayEquals(Arrays.copyOfRange(image, 0x10000, image.length), Arrays.copyOfRange(inFlash, 0x10000, image.length));
	}

	@Test
	public void headerReadFromFlash() throws Exception {
		byte image[] = TestImage.image(0x3000, 0x1000, 9);
		writeImage(image, 0);
		FirmFile header = new FirmFile();
		// The header is read from flash into a FirmFile that loaded no file and is then checked
		// against the flash size.
		header.setHeader_buf(read(header, BASE, FirmFile.header_size));
		header.setHeaderCheckToOk(FLASH_SIZE);
		assertTrue(header.isOk());
		assertEquals("testfirm", header.getFirmname());
		assertEquals(image.length, header.getSize());
		assertEquals(0x3000, header.getKernel_size());
		assertEquals(FirmFile.header_size + 0x3000, header.getInitrd_offset());
	}

	@Test
	public void bootCodeAndAnyAreaAreWrittenAndRead() throws Exception {
		byte boot[] = TestImage.image(0x7000, 0x123, 10);
		FirmFile bootFile = new FirmFile();
		// The boot image is loaded with FirmLoadAndRegist rather than FirmCheckAndRegist.
		bootFile.FirmLoadAndRegist(TestImage.write(dir, "boot.bin", boot));
		open();
		bootFile.writeFirmFlash(flash, BOOT, 0);
		assertEquals(FlashImage.THREAD_RUN_MODE_DONE, waitDone());
		// A fresh FirmFile is enough for reading.
		assertArrayEquals(boot, read(new FirmFile(), BOOT, boot.length));
		// 任意ファイルの読み込み(0x80 境界でない開始と終了)
		assertArrayEquals(Arrays.copyOfRange(boot, 0x35, 0x1234), read(new FirmFile(), BOOT + 0x35, 0x1234 - 0x35));
	}

	/** 0x80 境界でない読み込みで、最初の md の後のほうの行が化けても、読み直して同じバイトになる */
	@Test
	public void garbledDumpLineIsReadAgain() throws Exception {
		// The default board from @BeforeEach is stopped first; @AfterEach stops the noisy one.
		stopBoard();
		startBoard("board.NoisyBoard");
		byte image[] = TestImage.image(0x1000, 0x100, 13);
		FirmFile firm = writeImage(image, 0);
		// The read starts unaligned at BASE + 0x35 and still returns the original bytes despite
		// the garbled line.
		assertArrayEquals(Arrays.copyOfRange(image, 0x35, 0x135), read(firm, BASE + 0x35, 0x100));
	}

	@Test
	public void readPastTheFlashEndsInError() throws Exception {
		open();
		// The read starts 0x80 below the end of flash and asks for 0x100 bytes, so half lies
		// beyond it.
		new FirmFile().readFirmFlash(flash, BASE + FLASH_SIZE - 0x80, 0x100);
		assertEquals(98, waitDone());
		assertEquals("エラーになりました", flash.threadRunInfoMessage());
	}

	@Test
	public void cancelDuringWrite() throws Exception {
		FirmFile firm = new FirmFile();
		// A 0x40000-byte kernel makes a write long enough to cancel partway.
		firm.FirmLoadAndRegist(TestImage.write(dir, "any.bin", TestImage.image(0x40000, 0, 11)));
		open();
		firm.writeFirmFlash(flash, BASE, 0);
		// Waits until the write's buffer offset has moved or the mode has left WRITE.
		while(flash.getRunMode() == FlashImage.THREAD_RUN_MODE_WRITE && flash.getBuffOffset() == 0) {
			Thread.sleep(10);
		}
		// Setting STOP is how a cancel is requested.
		flash.setRunMode(FlashImage.THREAD_RUN_MODE_STOP);
		assertEquals(FlashImage.THREAD_RUN_MODE_CANCEL, waitDone());
		assertEquals("キャンセルされました", flash.threadRunInfoMessage());
		// The cancel came before the write reached flash offset 0x30000.
		assertEquals((byte)0xFF, Files.readAllBytes(flashFile.toPath())[0x30000]);
	}

	/** 処理中でないときの キャンセル(開始前、または終了後)もポートを閉じて 97 になり、次の書き込みができる */
	@Test
	public void cancelWithNoRunInProgress() throws Exception {
		open();
		// No job is running when the cancel is requested.
		flash.setRunMode(FlashImage.THREAD_RUN_MODE_STOP);
		assertEquals(FlashImage.THREAD_RUN_MODE_CANCEL, waitDone());
		assertFalse(flash.isUsed());
		// A full write still succeeds after that cancel.
		writeImage(TestImage.image(0x1000, 0x100, 12), 0);
	}

	/** 読み込み中に画面を閉じる(Destroy がポートを閉じる)と、読み込みはエラーで終わり Destroy が戻る */
	@Test
	public void destroyDuringReadReturns() throws Exception {
		open();
		// Reading all 4 MiB keeps the job busy long after the 1.5 s sleep.
		new FirmFile().readFirmFlash(flash, BASE, FLASH_SIZE);
		Thread.sleep(1500);
		FlashImage reading = flash;
		// The field now holds a new FlashImage, so @AfterEach destroys that one. The reading
		// instance's Destroy must return within 30 s.
		flash = new FlashImage(false);
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> reading.Destroy());
	}

	@Test
	public void portWithNoDevice() {
		// Nothing ever creates COM2.
		assertThrows(NoSuchPortException.class,
				() -> flash.setSerialParam(new File(dir, "COM2").getPath(), new SerialParam(SERIAL)));
	}
}
