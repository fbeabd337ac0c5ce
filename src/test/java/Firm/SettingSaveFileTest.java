/*
 * Settings put into one SettingSaveFile and written with writeSettingSaveFile are read back by a
 * new instance on the same path. The path's setting folder does not exist yet, so the write must
 * create it.
 */
package Firm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 終了時に設定を書き、次の起動で読み戻す。
 */
public class SettingSaveFileTest {

	@TempDir
	File dir;

	@Test
	public void settingsWrittenOnCloseAreReadOnNextStart() throws Exception {
		File file = new File(dir, "setting/FirmTrans.ini");
		SettingSaveFile setting = new SettingSaveFile(file);
		// A key absent from a fresh file gives the default passed to get.
		assertEquals("", setting.get(SettingSaveFile.common_SerialPortMenuSel, ""));
		setting.put(SettingSaveFile.common_MachineMenuSel, "BLR3-TX4");
		setting.put(SettingSaveFile.common_SerialPortMenuSel, "COM3");
		// A value containing a space must survive the round trip.
		setting.put(SettingSaveFile.common_CurrentDirectory, "/tmp/firm dir");
		setting.writeSettingSaveFile();

		SettingSaveFile next = new SettingSaveFile(file);
		assertEquals("BLR3-TX4", next.get(SettingSaveFile.common_MachineMenuSel, ""));
		assertEquals("COM3", next.get(SettingSaveFile.common_SerialPortMenuSel, ""));
		assertEquals("/tmp/firm dir", next.get(SettingSaveFile.common_CurrentDirectory, ""));
	}
}
