package common;

import java.io.File;

/**
 * ファイルパスにかかわる処理。
 */
public class TempFile {

	/**
	 * ファイルパスのフォルダ部分を返す。
	 * @param path ファイルパス
	 * @return フォルダのパス(フォルダ部分がなければ空文字)
	 */
	static public String getDir(String path) {
		String dir = new File(path).getParent();
		if(dir == null) {
			dir = "";
		}
		return dir;
	}

	/**
	 * ファイルパスの上にある、まだないフォルダを作る。
	 * @param path ファイルパス
	 */
	static public void mkdirs(String path) {
		File dir = new File(path).getAbsoluteFile().getParentFile();
		if(dir != null) {
			dir.mkdirs();
		}
	}
}
