/*
 * Builds the window for assembling a firmware image. The user picks a machine, loads and analyzes
 * a template firmware file, edits the header fields, swaps in kernel and ramdisk images,
 * recomputes the checksum and saves the result. A single FirmFile, held inside firmAsemBean, is
 * the shared state that every button handler reads and changes. initialTabPane copies that
 * FirmFile into the widgets, and InputCheckAndSet validates the widgets and copies them back. The
 * widgets are built lazily by their getters, so getJPanel_Asem must run before initialTabPane or
 * any handler, because those touch the text fields, labels and dump panel directly without
 * building them.
 */
package view;

import Firm.FileFilterFirm;
import Firm.FirmFile;
import Firm.SettingSaveFile;

import common.TempFile;
import common.commLib;
import common.commValid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * 組み立て画面
 */
public class FirmAsemPage extends JFrame {

	/**
	 * Supplies the resource bundle, the settings store, the shared file chooser and the parent
	 * component for dialogs. Most handlers and getJComboBox_MachineSelect call it without a null
	 * check.
	 */
	private FirmMainApp firmMainApp = null;

	private JPanel jContentPane = null;

	private JTabbedPane jTabbedPane_Temp = null;

	private JPanel jPanel_Asem = null;
	
	private JButton jButton_FirmFileChooser = null;

	private JLabel jLabel_FirmUpdateFilePath = null;

	/**
	 * Holds the FirmFile being assembled, reached through getObj() and cast in every handler, plus
	 * the template file last chosen and the ok flag from analysis.
	 */
	private FlashImageInfoBean firmAsemBean = null;

	private JLabel jLabel_MachineSelect = null;

	/**
	 * The selection is mirrored into the settings store under common_MachineMenuSel, and the other
	 * handlers read the machine from there rather than from this box.
	 */
	private JComboBox jComboBox_MachineSelect = null;
	
	private JPanel jPanel_HeaderInfo = null;	// ＠＠＠　ヘッダ情報　＠＠＠
	
	private JLabel jLabel_info_ver = null;
	private JTextField jTextField_info_ver = null;

	private JLabel jLabel_space1 = null;

	private JLabel jLabel_firmid = null;
	private JTextField jTextField_firmid = null;

	private JLabel jLabel_firmname = null;
	private JTextField jTextField_firmname = null;

	private JLabel jLabel_subver = null;
	private JTextField jTextField_subver = null;

	private JLabel jLabel_ver_major = null;
	private JTextField jTextField_ver_major = null;

	private JLabel jLabel_space3 = null;

	private JLabel jLabel_ver_minor = null;
	private JTextField jTextField_ver_minor = null;

	private JLabel jLabel_build = null;
	private JTextField jTextField_build = null;

	private JLabel jLabel_space4 = null;

	private JLabel jLabel_date = null;
	private JTextField jTextField_year = null;
	private JLabel jLabel_slash1 = null;
	private JTextField jTextField_month = null;
	private JLabel jLabel_slash2 = null;
	private JTextField jTextField_day = null;
	
	private JLabel jLabel_time = null;
	private JTextField jTextField_hour = null;
	private JLabel jLabel_colon1 = null;
	private JTextField jTextField_min = null;
	private JLabel jLabel_colon2 = null;
	private JTextField jTextField_sec = null;

	private JLabel jLabel_size = null;
	private JLabel jLabel_size_val = null;
	private JLabel jLabel_chksum = null;
	private JLabel jLabel_chksum_val = null;
	private JButton jButton_chksum_calc = null;
	private JButton jButton_set_now = null;
	
	private JLabel jLabel_kernel_offset = null;
	private JLabel jLabel_kernel_offset_val = null;
	private JLabel jLabel_kernel_size = null;
	private JLabel jLabel_kernel_size_val = null;
	private JButton jButton_kernel_load = null;

	private JLabel jLabel_initrd_offset = null;
	private JLabel jLabel_initrd_offset_val = null;
	private JLabel jLabel_initrd_size = null;
	private JLabel jLabel_initrd_size_val = null;
	private JButton jButton_initrd_load = null;
	
	private JButton jButton_FirmAsemSave = null;

	private JLabel jLabel_space5 = null;
	private JLabel jLabel_space6 = null;

	private JPanel jPanel_kernel = null;

	private JPanel jPanel_initrd = null;

	private JButton jButton_kernel_save = null;
	private JButton jButton_initrd_save = null;
	private JLabel jLabel_space7 = null;
	private JLabel jLabel_space8 = null;

	/**
	 * Default names offered in the save and load dialogs. The save handlers replace each one with
	 * the file the user picks; the load handlers only use them as the initial selection.
	 */
	private File saveFirmF = null;
	private File saveKernelF = null;
	private File saveRamDiskF = null;

	/**
	 * Holds one label per header dump line. The labels are created by initialTabPane on demand and
	 * then reused.
	 */
	private JPanel jPanel_HeaderDumpArea = null;
	private JLabel jLabel_DumpInfo = null;
	
	/**
	 * Stored by the two-argument initialTabPane and printed there; nothing else in this class
	 * reads it.
	 */
	private int tabSel;	// 現在タブ位置

	// コンストラクタ
	public FirmAsemPage(FirmMainApp firmMainApp) throws Exception {
		// Must be assigned before initialize(), which decides from this reference whether to build
		// a standalone frame.
		this.firmMainApp = firmMainApp;
		initialize();
	}

	// 初期処理
	private void initialize() throws Exception {
		// The frame builds its own content pane only without a main app. Otherwise the caller is
		// expected to take the panel from the public getJPanel_Asem.
		if(firmMainApp == null){
		    this.setSize(600, 650);
		    this.setTitle("組み立て");
			this.setContentPane(getJContentPane());
		}
		// A fresh, empty FirmFile, so the header fields can be shown and edited even before any
		// template is loaded.
		firmAsemBean = new FlashImageInfoBean();
		firmAsemBean.setObj(new FirmFile());

		// Relative names, so the File objects resolve against the process working directory until
		// the user picks a real location.
		saveFirmF = new File("firm_image.bin");
		saveKernelF = new File("kernel_image.gzip");
		saveRamDiskF = new File("initrd_image.gzip");
	}

	private JPanel getJContentPane() {
		// Lazy creation: the pane and its tabbed child are built once and reused on later calls.
		if (jContentPane == null) {
			FlowLayout flowLayout1 = new FlowLayout();
			flowLayout1.setAlignment(FlowLayout.CENTER);
			jContentPane = new JPanel();
			jContentPane.setLayout(flowLayout1);
			jContentPane.add(getJTabbedPane_Temp(), null);
		}
		return jContentPane;
	}

	/**
	 * タブペインを生成します
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane_Temp() {
		if (jTabbedPane_Temp == null) {
			jTabbedPane_Temp = new JTabbedPane();
			// Sized slightly smaller than the 600x650 frame set in initialize.
			jTabbedPane_Temp.setPreferredSize(new Dimension(583, 613));
			jTabbedPane_Temp.setFont(new Font("Dialog", Font.PLAIN, 12));
			jTabbedPane_Temp.addTab("組み立て", null, getJPanel_Asem(), null);
		}
		return jTabbedPane_Temp;
	}
	/**
	 * 組み立てタブペイン
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getJPanel_Asem() {

		// Components are added in FlowLayout order: machine label, combo, header panel, save
		// button. Building the header panel here also creates the path label, the text fields and
		// the dump panel that later code uses without null checks.
		if (jPanel_Asem == null) {
			jPanel_Asem = new JPanel();
			jLabel_MachineSelect = new JLabel();
			jLabel_MachineSelect.setText("機種選択");
			jLabel_MachineSelect.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel_Asem.add(jLabel_MachineSelect, null);
			jPanel_Asem.add(getJComboBox_MachineSelect(), null);
			jPanel_Asem.add(getJPanel_HeaderInfo(), null);	// ＠＠＠　ヘッダ情報　＠＠＠
			jPanel_Asem.add(getJButton_FirmAsemSave(), null);
			
		}
		return jPanel_Asem;
	} 

	/**
	 * 機種選択
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBox_MachineSelect() {

		// Reads the resource bundle and settings through firmMainApp, so this getter needs a
		// non-null main app.
		if (jComboBox_MachineSelect == null) {
			ResourceBundle resc = firmMainApp.getFirmTransResc();
			SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();

			jComboBox_MachineSelect = new JComboBox();
			jComboBox_MachineSelect.setFont(new Font("Dialog", Font.PLAIN, 12));
			jComboBox_MachineSelect.setPreferredSize(new Dimension(120, 20));

			// 作成プルダウンメニュー
			String values = resc.getString("common.MachineMenu");
			// The combo items come from the resource key common.MachineMenu, split by
			// commLib.getMenuStrings. The same item strings are later used as prefixes for the
			// per-machine resource keys.
			String[] strarray = commLib.getMenuStrings(values);
			for (int i = 0; i < strarray.length; i++) {
				jComboBox_MachineSelect.addItem(strarray[i]);
			}

			// 前回プルダウンメニュー選択値
			String machineMenuSel = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel, "");
			if(!"".equals(machineMenuSel)){
				jComboBox_MachineSelect.setSelectedItem(machineMenuSel);
			}

			// 選択メニュー
			jComboBox_MachineSelect.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {	// actionPerformed()メソッドのコールバック処理
					SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
					// Every selection change is persisted right away, because the file-chooser
					// handler looks the machine up in the settings, not in the combo.
					settingSaveFile.put(SettingSaveFile.common_MachineMenuSel, (String)jComboBox_MachineSelect.getSelectedItem());
				}
			});
		}
		return jComboBox_MachineSelect;
	}

	/**
	 * 雛型ファイル指定ボタン
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_FirmFileChooser() {

		if (jButton_FirmFileChooser == null) {
			jButton_FirmFileChooser = new JButton();
			jButton_FirmFileChooser.setText("雛型ファイルを指定");
			jButton_FirmFileChooser.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton_FirmFileChooser.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {

					SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
					// The machine name decides the filter order and which resource keys are read
					// further down. An empty string when nothing is stored yields keys like
					// ".SearchPattern".
					String machine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel, "");	// 現在機種
					
					JFileChooser chooser = firmMainApp.getGeneralFileChooser();
					chooser.setApproveButtonText("雛型読み込み");
					chooser.setDialogTitle("ファームファイル指定");
					chooser.resetChoosableFileFilters();
					// Only the machine named "BLR3-TX4" gets the .bin filter listed ahead of .exe;
					// every other machine gets the reverse order.
					if("BLR3-TX4".equals(machine)){
						chooser.addChoosableFileFilter(new FileFilterFirm("bin", "バイナリー形式(.bin)"));
						chooser.addChoosableFileFilter(new FileFilterFirm("exe", "実行形式(.exe)"));
					}else{
						chooser.addChoosableFileFilter(new FileFilterFirm("exe", "実行形式(.exe)"));
						chooser.addChoosableFileFilter(new FileFilterFirm("bin", "バイナリー形式(.bin)"));
					}
					// Preselects the template chosen last time. On the first use this is whatever
					// the new bean returns before any file is set.
					chooser.setSelectedFile(firmAsemBean.getFirmFile());
					int selected = chooser.showOpenDialog(FirmAsemPage.this);	// ファイル選択ダイアログを表示

					if (selected == JFileChooser.APPROVE_OPTION) {

						ResourceBundle resc = firmMainApp.getFirmTransResc();
						File file = chooser.getSelectedFile();	// 選択ファイルを取得
						// Shows the chosen path. The directory derived from it by TempFile.getDir
						// is saved as the current directory for later dialogs.
						jLabel_FirmUpdateFilePath.setText(file.getPath());
						settingSaveFile.put(SettingSaveFile.common_CurrentDirectory, TempFile.getDir(file.getPath()));

						// Resource keys are built from the machine name, so a machine "M" needs
						// "M.SearchPattern", "M.FlashBaseAddress" and "M.FileOffset".
						// ResourceBundle.getString throws MissingResourceException if any key is
						// absent.
						String searchPattern = resc.getString(machine + ".SearchPattern").trim();
						String offset_str = resc.getString(machine + ".FlashBaseAddress");
						// The base address is read as hexadecimal, so the text "1000" gives 4096.
						firmAsemBean.setBaseAddress(Long.parseLong(offset_str,16));
						long fileOffset = 0;
						// The file offset is decimal, and a blank value after trimming leaves it
						// at 0. For example, "512" gives an offset of 512, while "" keeps 0.
						String fileOffsetStr = resc.getString(machine + ".FileOffset").trim();
						if(fileOffsetStr != null && !"".equals(fileOffsetStr)){
							fileOffset = Long.parseLong(fileOffsetStr);
						}
						// Analysis updates the shared FirmFile in place. Passing false to the
						// refresh keeps the combo as it is and reuses any dump labels already
						// created.
						analyzeFirmFile(file, searchPattern, fileOffset);
						initialTabPane(false);
					}
				}
			});
		}
		return jButton_FirmFileChooser;
	}
	
	/**
	 * 組み立て保存ボタン
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_FirmAsemSave() {

		if (jButton_FirmAsemSave == null) {
			jButton_FirmAsemSave = new JButton();
			jButton_FirmAsemSave.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton_FirmAsemSave.setText("ファイル保存");
			jButton_FirmAsemSave.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					// Validation also copies every text field into the FirmFile. If any field
					// fails, the save stops before anything is rebuilt or written.
					if(!InputCheckAndSet()) return;	// 入力チェックおよびデータセット
					FirmFile firmFile = (FirmFile)firmAsemBean.getObj();
					// The header is rebuilt with false first so that checksum_calc runs on the
					// current field values. A nonzero result is taken to mean the stored checksum
					// is out of date, and buildHeader(true) then rewrites it. The user is told,
					// and the display is refreshed to show the new value.
					firmFile.buildHeader(false);
					long chksum = firmFile.checksum_calc();
					if(chksum != 0){	// checksumを再計算
						JOptionPane.showMessageDialog(
								firmMainApp.getContentPane(),
								"チェックサムが変わりました\nチェックサムを更新します", "", JOptionPane.INFORMATION_MESSAGE);
						firmFile.buildHeader(true);
						initialTabPane(false);	// チェックサムを書き換え
					}

					JFileChooser chooser = firmMainApp.getGeneralFileChooser();
					chooser.setApproveButtonText("保存");
					chooser.setDialogTitle("ファームファイル保存");
					chooser.resetChoosableFileFilters();
					chooser.addChoosableFileFilter(new FileFilterFirm("bin", "バイナリー形式(.bin)"));
					// Proposes the last saved name. showOpenDialog is used with "保存" as the
					// approve text, so the dialog works as a save dialog.
					chooser.setSelectedFile(saveFirmF);
					int selected = chooser.showOpenDialog(FirmAsemPage.this);	// ファイル選択ダイアログを表示

					if (selected == JFileChooser.APPROVE_OPTION) {
						// The chosen file is remembered even if the overwrite question below is
						// declined, so the next save proposes this name.
						saveFirmF = chooser.getSelectedFile();	// 選択ファイルを取得
						boolean isOk = true;
						if (saveFirmF.exists()) {
	                        int answer = JOptionPane.showConfirmDialog(firmMainApp.getContentPane(), "既に存在します。上書きしてもよろしいですか?", saveFirmF.getName(), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
	                        // Any answer other than YES, including closing the confirm dialog,
	                        // cancels the write.
	                        if( answer != JOptionPane.YES_OPTION ){
	                        	isOk = false;
	                        }
	                    }
						if(isOk){
							try{
								// A write failure is printed and shown in a dialog. It is not
								// rethrown, and the in-memory FirmFile stays as it was.
								firmFile.saveFirmFile(saveFirmF);
							}catch(Exception e1){
								e1.printStackTrace();
								JOptionPane.showMessageDialog(firmMainApp.getContentPane()
										, "ファイル書き込みエラー", "エラー"
										, JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			});
		}
		return jButton_FirmAsemSave;
	}

	/**
	 * 解析
	 * @param firmF
	 * @param searchPattern
	 * @param fileOffset
	 */
	private void analyzeFirmFile(File firmF, String searchPattern, long fileOffset){
		// The same FirmFile object is reused for each template. The file is recorded in the bean
		// before parsing, so getFirmFile() is non-null afterwards even if parsing fails.
		// initialTabPane will then still try to show a dump.
		FirmFile firmFile = (FirmFile)firmAsemBean.getObj();
		firmAsemBean.setFirmFile(firmF);
		try{
			// FileNotFoundException has to be caught before the general Exception, because it is a
			// subclass. In the other order the compiler rejects the second catch as unreachable.
			firmFile.FirmCheckAndRegist(firmF, searchPattern, fileOffset);	// 解析
		}catch(FileNotFoundException e){
			JOptionPane.showMessageDialog(jContentPane, "ファイルが見つかりません" 
					, "エラー", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}catch(Exception e){
			JOptionPane.showMessageDialog(jContentPane, "ファイルが読めません" 
					, "エラー", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		// Records the FirmFile's own ok flag whether or not an exception was caught, so a failed
		// read is reflected only through isOk().
		firmAsemBean.setOk(firmFile.isOk());
	}

	/**
	 * ヘッダ情報エリア
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_HeaderInfo() {
		// Creates the labels first and then adds everything to a left-aligned FlowLayout 560 wide.
		// Rows wrap purely by width. For example, the first field row is 100+110+40+100+110 = 460
		// plus default 5-pixel gaps, about 490. The 100+370 firmname pair then no longer fits and
		// starts a new row.
		if(jPanel_HeaderInfo == null){
			{
				// This label is later written by the template file chooser handler. It must exist
				// before that button can be clicked, which holds because both are created in this
				// method.
				jLabel_FirmUpdateFilePath = new JLabel();
				jLabel_FirmUpdateFilePath.setText("");
				jLabel_FirmUpdateFilePath.setPreferredSize(new Dimension(390, 18));
				jLabel_FirmUpdateFilePath.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_FirmUpdateFilePath.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
		
			{	// ＠＠＠　ヘッダダンプエリア　＠＠＠
				// Title bar shown above the dump panel. It is 535 wide, so it takes a row of its
				// own.
				jLabel_DumpInfo = new JLabel();
				jLabel_DumpInfo.setText("ヘッダーダンプリスト");
				jLabel_DumpInfo.setPreferredSize(new Dimension(535, 16));
				jLabel_DumpInfo.setHorizontalAlignment(SwingConstants.CENTER);
				jLabel_DumpInfo.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_DumpInfo.setFont(new Font("Dialog", Font.PLAIN, 12));
			}

			{	// ＠＠＠　基本ヘッダ情報エリア　＠＠＠
				// The radix in each caption matches the parsing: info ver and firm id use base 16
				// in both initialTabPane and InputCheckAndSet, while the version and build fields
				// use base 10.
				jLabel_info_ver = new JLabel();
				jLabel_info_ver.setText("info ver(16進)");
				jLabel_info_ver.setPreferredSize(new Dimension(100, 16));
				jLabel_info_ver.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_info_ver.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			{
				// Fixed-width spacers like this one exist only to push the following components
				// across or onto the next FlowLayout row.
				jLabel_space1 = new JLabel();
				jLabel_space1.setPreferredSize(new Dimension(40, 10));
			}
			{
				jLabel_firmid = new JLabel();
				jLabel_firmid.setText("firm id(16進)");
				jLabel_firmid.setPreferredSize(new Dimension(100, 16));
				jLabel_firmid.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_firmid.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			{
				jLabel_firmname = new JLabel();
				// The 31-character limit in the caption is enforced by the over_length:31 rule in
				// InputValidation.
				jLabel_firmname.setText("firmname(31文字)");
				jLabel_firmname.setPreferredSize(new Dimension(100, 16));
				jLabel_firmname.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_firmname.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			{
				jLabel_subver = new JLabel();
				jLabel_subver.setText("subver(31文字)");
				jLabel_subver.setPreferredSize(new Dimension(100, 16));
				jLabel_subver.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_subver.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			{
				jLabel_ver_major = new JLabel();
				jLabel_ver_major.setText("ver major(10進)");
				jLabel_ver_major.setPreferredSize(new Dimension(100, 16));
				jLabel_ver_major.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_ver_major.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			{
				jLabel_space3 = new JLabel();
				jLabel_space3.setPreferredSize(new Dimension(40, 10));
			}
			{
				jLabel_ver_minor = new JLabel();
				jLabel_ver_minor.setText("ver minor(10進)");
				jLabel_ver_minor.setPreferredSize(new Dimension(100, 16));
				jLabel_ver_minor.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_ver_minor.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			{
				jLabel_build = new JLabel();
				jLabel_build.setText("build(10進)");
				jLabel_build.setPreferredSize(new Dimension(100, 16));
				jLabel_build.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_build.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			{
				// 280 pixels fill the rest of the build row, so the date fields start on a fresh
				// row.
				jLabel_space4 = new JLabel();
				jLabel_space4.setPreferredSize(new Dimension(280, 16));
			}
			{
				jLabel_date = new JLabel();
				jLabel_date.setText("日付");
				jLabel_date.setPreferredSize(new Dimension(50, 16));
				jLabel_date.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_date.setFont(new Font("Dialog", Font.PLAIN, 12));

				jLabel_time = new JLabel();
				jLabel_time.setText("時刻");
				jLabel_time.setPreferredSize(new Dimension(50, 16));
				jLabel_time.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_time.setFont(new Font("Dialog", Font.PLAIN, 12));

				jLabel_slash1 = new JLabel();
				jLabel_slash1.setText("/");
				// The separators use a fixed Japanese font, unlike the Dialog font used by the
				// captions.
				jLabel_slash1.setFont(new Font("ＭＳ ゴシック", Font.PLAIN, 12));

				jLabel_slash2 = new JLabel();
				jLabel_slash2.setText("/");
				jLabel_slash2.setFont(new Font("ＭＳ ゴシック", Font.PLAIN, 12));

				jLabel_colon1 = new JLabel();
				jLabel_colon1.setText(":");
				jLabel_colon1.setFont(new Font("ＭＳ ゴシック", Font.PLAIN, 12));

				jLabel_colon2 = new JLabel();
				jLabel_colon2.setText(":");
				jLabel_colon2.setFont(new Font("ＭＳ ゴシック", Font.PLAIN, 12));
			}
			{
				jLabel_size = new JLabel();
				jLabel_size.setText("サイズ");
				jLabel_size.setPreferredSize(new Dimension(100, 16));
				jLabel_size.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_size.setFont(new Font("Dialog", Font.PLAIN, 12));

				// Filled by initialTabPane with the size in hex followed by the decimal value in
				// parentheses. It is display-only; the user cannot edit it.
				jLabel_size_val = new JLabel();
				jLabel_size_val.setText("");
				jLabel_size_val.setPreferredSize(new Dimension(200, 16));
				jLabel_size_val.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_size_val.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			{
				jLabel_space5 = new JLabel();
				jLabel_space5.setPreferredSize(new Dimension(200, 16));
			}
			{
				jLabel_chksum = new JLabel();
				jLabel_chksum.setText("チェックサム");
				jLabel_chksum.setPreferredSize(new Dimension(100, 16));
				jLabel_chksum.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_chksum.setFont(new Font("Dialog", Font.PLAIN, 12));

				// Display-only; the checksum changes only through buildHeader(true), triggered by
				// the calculate, load or save actions.
				jLabel_chksum_val = new JLabel();
				jLabel_chksum_val.setPreferredSize(new Dimension(110, 16));
				jLabel_chksum_val.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_chksum_val.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			{
				jLabel_space6 = new JLabel();
				jLabel_space6.setPreferredSize(new Dimension(230, 16));
			}
			{
				jLabel_space7 = new JLabel();
				jLabel_space7.setPreferredSize(new Dimension(20, 16));
			}
			{
				jLabel_space8 = new JLabel();
				jLabel_space8.setPreferredSize(new Dimension(20, 16));
			}
			{
				FlowLayout flowLayout = new FlowLayout();
				flowLayout.setAlignment(FlowLayout.LEFT);
				jPanel_HeaderInfo = new JPanel();
				jPanel_HeaderInfo.setLayout(flowLayout);
				// 560x520 fits inside the 583x613 tab area, leaving room below for the save
				// button.
				jPanel_HeaderInfo.setPreferredSize(new Dimension(560, 520));
				jPanel_HeaderInfo.setBorder(BorderFactory.createTitledBorder(null, "ヘッダー情報", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12), Color.black));
				// The order of these add calls is the visual order, and the spacer widths assume
				// it. Reordering changes where rows wrap.
				jPanel_HeaderInfo.add(getJButton_FirmFileChooser(), null);
				jPanel_HeaderInfo.add(jLabel_FirmUpdateFilePath, null);
				jPanel_HeaderInfo.add(jLabel_DumpInfo, null);
				jPanel_HeaderInfo.add(getJPanel_HeaderDumpArea(), null);
				jPanel_HeaderInfo.add(jLabel_info_ver, null);
				jPanel_HeaderInfo.add(getJTextField_info_ver(), null);
				jPanel_HeaderInfo.add(jLabel_space1, null);
				jPanel_HeaderInfo.add(jLabel_firmid, null);
				jPanel_HeaderInfo.add(getJTextField_firmid(), null);
				
				jPanel_HeaderInfo.add(jLabel_firmname, null);
				jPanel_HeaderInfo.add(getJTextField_firmname(), null);
				jPanel_HeaderInfo.add(jLabel_subver, null);
				jPanel_HeaderInfo.add(getJTextField_subver(), null);
				jPanel_HeaderInfo.add(jLabel_ver_major, null);
				jPanel_HeaderInfo.add(getJTextField_ver_major(), null);
				jPanel_HeaderInfo.add(jLabel_space3, null);
				jPanel_HeaderInfo.add(jLabel_ver_minor, null);
				jPanel_HeaderInfo.add(getJTextField_ver_minor(), null);
				jPanel_HeaderInfo.add(jLabel_build, null);
				jPanel_HeaderInfo.add(getJTextField_build(), null);
				jPanel_HeaderInfo.add(jLabel_space4, null);
				jPanel_HeaderInfo.add(jLabel_date, null);
				jPanel_HeaderInfo.add(getJTextField_year(), null);
				jPanel_HeaderInfo.add(jLabel_slash1, null);
				jPanel_HeaderInfo.add(getJTextField_month(), null);
				jPanel_HeaderInfo.add(jLabel_slash2, null);
				jPanel_HeaderInfo.add(getJTextField_day(), null);
				jPanel_HeaderInfo.add(jLabel_time, null);
				jPanel_HeaderInfo.add(getJTextField_hour(), null);
				jPanel_HeaderInfo.add(jLabel_colon1, null);
				jPanel_HeaderInfo.add(getJTextField_min(), null);
				jPanel_HeaderInfo.add(jLabel_colon2, null);
				jPanel_HeaderInfo.add(getJTextField_sec(), null);
				jPanel_HeaderInfo.add(getJButton_set_now(), null);

				jPanel_HeaderInfo.add(jLabel_size, null);
				jPanel_HeaderInfo.add(jLabel_size_val, null);
				jPanel_HeaderInfo.add(jLabel_space5, null);
				jPanel_HeaderInfo.add(jLabel_chksum, null);
				jPanel_HeaderInfo.add(jLabel_chksum_val, null);
				jPanel_HeaderInfo.add(getJButton_chksum_calc(), null);
				jPanel_HeaderInfo.add(jLabel_space6, null);

				// Each image panel is 320 wide, so its load button, spacer and save button fit on
				// the same row beside it.
				jPanel_HeaderInfo.add(getJPanel_kernel(), null);
				jPanel_HeaderInfo.add(getJButton_kernel_load(), null);
				jPanel_HeaderInfo.add(jLabel_space7, null);
				jPanel_HeaderInfo.add(getJButton_kernel_save(), null);
				jPanel_HeaderInfo.add(getJPanel_initrd(), null);
				jPanel_HeaderInfo.add(getJButton_initrd_load(), null);
				jPanel_HeaderInfo.add(jLabel_space8, null);
				jPanel_HeaderInfo.add(getJButton_initrd_save(), null);
			}
		}
		return jPanel_HeaderInfo;
	}

	/**
	 * info verテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_info_ver() {

		// Holds hex text with no prefix. InputValidation limits it to 8 digits.
		if (jTextField_info_ver == null) {
			jTextField_info_ver = new JTextField();
			jTextField_info_ver.setPreferredSize(new Dimension(110, 20));
		}
		return jTextField_info_ver;
	}

	/**
	 * firm IDテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_firmid() {

		if (jTextField_firmid == null) {
			jTextField_firmid = new JTextField();
			jTextField_firmid.setPreferredSize(new Dimension(110, 20));
		}
		return jTextField_firmid;
	}

	/**
	 * firmnameテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_firmname() {
		if (jTextField_firmname == null) {
			jTextField_firmname = new JTextField();
			// Wider than the numeric fields because the name may hold up to 31 characters.
			jTextField_firmname.setPreferredSize(new Dimension(370, 20));
		}
		return jTextField_firmname;
	}
	/**
	 * subverテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_subver() {

		if (jTextField_subver == null) {
			jTextField_subver = new JTextField();
			jTextField_subver.setPreferredSize(new Dimension(370, 20));
		}
		return jTextField_subver;
	}
	/**
	 * ver majorテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_ver_major(){

		if (jTextField_ver_major == null) {
			jTextField_ver_major = new JTextField();
			jTextField_ver_major.setPreferredSize(new Dimension(110, 20));
		}
		return jTextField_ver_major;
	}
	/**
	 * ver minorテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_ver_minor() {

		if (jTextField_ver_minor == null) {
			jTextField_ver_minor = new JTextField();
			jTextField_ver_minor.setPreferredSize(new Dimension(110, 20));
		}
		return jTextField_ver_minor;
	}
	/**
	 * buildテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_build() {

		if (jTextField_build == null) {
			jTextField_build = new JTextField();
			jTextField_build.setPreferredSize(new Dimension(110, 20));
		}
		return jTextField_build;
	}
	/**
	 * yearテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_year() {

		if (jTextField_year == null) {
			jTextField_year = new JTextField();
			// Width is given in columns rather than pixels: 4 for the year and 2 for the other
			// date and time parts.
			jTextField_year.setColumns(4);
		}
		return jTextField_year;
	}
	/**
	 * monthテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_month() {

		if (jTextField_month == null) {
			jTextField_month = new JTextField();
			jTextField_month.setColumns(2);
		}
		return jTextField_month;
	}
	/**
	 * dayテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_day() {

		if (jTextField_day == null) {
			jTextField_day = new JTextField();
			jTextField_day.setColumns(2);
		}
		return jTextField_day;
	}
	/**
	 * hourテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_hour() {

		if (jTextField_hour == null) {
			jTextField_hour = new JTextField();
			jTextField_hour.setColumns(2);
		}
		return jTextField_hour;
	}
	/**
	 * minテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_min() {

		if (jTextField_min == null) {
			jTextField_min = new JTextField();
			jTextField_min.setColumns(2);
		}
		return jTextField_min;
	}
	/**
	 * secテキストボックス
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_sec() {

		if (jTextField_sec == null) {
			jTextField_sec = new JTextField();
			jTextField_sec.setColumns(2);
		}
		return jTextField_sec;
	}

	/**
	 * チェックサム計算ボタン
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_chksum_calc() {

		if (jButton_chksum_calc == null) {
			jButton_chksum_calc = new JButton();
			jButton_chksum_calc.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton_chksum_calc.setText("計算");
			jButton_chksum_calc.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Same validate-and-copy step as the save button. Without it the checksum
					// would be computed from stale FirmFile values, not from what is on screen.
					if(!InputCheckAndSet()) return;	// 入力チェックおよびデータセット
					FirmFile firmFile = (FirmFile)firmAsemBean.getObj();
					// true makes buildHeader recompute and store the checksum. The refresh then
					// shows it and any other header values the rebuild changed.
					firmFile.buildHeader(true);	// チェックサム再計算
					initialTabPane(false);
				}
			});
		}
		return jButton_chksum_calc;
	} 
	/**
	 * 現在日時セットボタン
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_set_now() {

		if (jButton_set_now == null) {
			jButton_set_now = new JButton();
			jButton_set_now.setText("現在日時を設定");
			jButton_set_now.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton_set_now.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Writes the current time into the FirmFile and rebuilds the header without a
					// checksum. Only the six date and time fields are copied back to the screen,
					// so edits in the other fields stay on screen but are not yet in the FirmFile.
					setNowDateTime();
					FirmFile firmFile = (FirmFile) firmAsemBean.getObj();
					firmFile.buildHeader(false);
					// The FirmFile stores the year as an offset from 1900, so a stored 0 shows as
					// 1900 and a stored 255 as 2155.
					String year = String.valueOf(firmFile.getYear() + 1900);
					String month = String.valueOf(firmFile.getMonth());
					String day = String.valueOf(firmFile.getDay());
					String hour = String.valueOf(firmFile.getHour());
					String min = String.valueOf(firmFile.getMin());
					String sec = String.valueOf(firmFile.getSec());
					jTextField_year.setText(year);
					jTextField_month.setText(month);
					jTextField_day.setText(day);
					jTextField_hour.setText(hour);
					jTextField_min.setText(min);
					jTextField_sec.setText(sec);
					repaint();
				}
			});
		}
		return jButton_set_now;
	}

	/**
	 * カーネルイメージ読み込みボタン
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_kernel_load() {

		if (jButton_kernel_load == null) {
			jButton_kernel_load = new JButton();
			jButton_kernel_load.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton_kernel_load.setText("読み込み");
			jButton_kernel_load.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					// Kernel loading skips InputCheckAndSet. The refresh that follows overwrites
					// any text field edits that were not yet copied into the FirmFile.
					JFileChooser chooser = firmMainApp.getGeneralFileChooser();
					chooser.setApproveButtonText("読み込み");
					chooser.setDialogTitle("カーネルイメージファイル指定");
					chooser.resetChoosableFileFilters();
					chooser.addChoosableFileFilter(new FileFilterFirm("gzip", "圧縮形式(.gzip)"));
					// Starts from the last kernel save name; loading does not change saveKernelF.
					chooser.setSelectedFile(saveKernelF);
					int selected = chooser.showOpenDialog(FirmAsemPage.this);	// ファイル選択ダイアログを表示

					if (selected == JFileChooser.APPROVE_OPTION) {
						SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
						File file = chooser.getSelectedFile();	// 選択ファイルを取得
						// Remembers the directory of the loaded file for later dialogs, even if
						// reading it then fails.
						settingSaveFile.put(SettingSaveFile.common_CurrentDirectory
								, TempFile.getDir(file.getPath()));

						boolean isOk = true;
						FirmFile firmFile = (FirmFile)firmAsemBean.getObj();
						try{
							firmFile.loadKernelFile(file);
						}catch(java.io.FileNotFoundException e1){
							e1.printStackTrace();
							JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "ファイルが見つかりません", "エラー", JOptionPane.ERROR_MESSAGE);
							isOk = false;
						}catch(Exception e1){
							e1.printStackTrace();
							JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "ファイルが読めません", "エラー", JOptionPane.ERROR_MESSAGE);
							isOk = false;
						}
						if(isOk){	// ファイルが読めたのでオフセットとサイズ計算
							// Only after a successful read is the header rebuilt with a checksum,
							// which per the comment above also recomputes the kernel offset and
							// size. The screen is then refreshed. On failure the FirmFile is left
							// as it is and nothing is redrawn.
							firmFile.buildHeader(true);	// チェックサム再計算
							initialTabPane(false);
						}
					}
				}
			});
		}
		return jButton_kernel_load;
	}
	
	/**
	 * カーネルイメージ保存ボタン
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_kernel_save() {

		if (jButton_kernel_save == null) {
			jButton_kernel_save = new JButton();
			jButton_kernel_save.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton_kernel_save.setText("書き込み");
			jButton_kernel_save.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					JFileChooser chooser = firmMainApp.getGeneralFileChooser();
					// Saving writes whatever kernel data the FirmFile currently holds. There is no
					// validation step and no header rebuild here.
					FirmFile firmFile = (FirmFile)firmAsemBean.getObj();
					chooser.setApproveButtonText("保存");
					chooser.setDialogTitle("カーネルイメージファイル保存");
					chooser.resetChoosableFileFilters();
					chooser.addChoosableFileFilter(new FileFilterFirm("gzip", "圧縮形式(.gzip)"));
					chooser.setSelectedFile(saveKernelF);
					int selected = chooser.showOpenDialog(FirmAsemPage.this);	// ファイル選択ダイアログを表示
					if (selected == JFileChooser.APPROVE_OPTION) {
						// Remembered before the overwrite check, so a declined overwrite still
						// changes the next proposed name.
						saveKernelF = chooser.getSelectedFile();	// 選択ファイルを取得

						boolean isOk = true;
						if (saveKernelF.exists()) {
	                        int answer = JOptionPane.showConfirmDialog(firmMainApp.getContentPane(), "既に存在します。上書きしてもよろしいですか?", saveKernelF.getName(), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
	                        if( answer != JOptionPane.YES_OPTION ){
	                        	isOk = false;
	                        }
	                    }

						if(isOk){
							try{
								firmFile.saveKernelFile(saveKernelF);
							}catch(Exception e1){
								e1.printStackTrace();
								JOptionPane.showMessageDialog(firmMainApp.getContentPane()
										, "ファイル書き込みエラー", "エラー"
										, JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			});
		}
		return jButton_kernel_save;
	} 

	/**
	 * ramdiskイメージ読み込みボタン
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_initrd_load() {

		if (jButton_initrd_load == null) {
			jButton_initrd_load = new JButton();
			jButton_initrd_load.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton_initrd_load.setText("読み込み");
			jButton_initrd_load.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					// Mirrors the kernel load path, using the ramdisk loader and saveRamDiskF.
					// Unsaved text field edits are likewise replaced by the refresh.
					JFileChooser chooser = firmMainApp.getGeneralFileChooser();
					chooser.setApproveButtonText("読み込み");
					chooser.setDialogTitle("RAM DISK イメージファイル指定");
					chooser.resetChoosableFileFilters();
					chooser.addChoosableFileFilter(new FileFilterFirm("gzip", "圧縮形式(.gzip)"));
					chooser.setSelectedFile(saveRamDiskF);
					int selected = chooser.showOpenDialog(FirmAsemPage.this);	// ファイル選択ダイアログを表示
					if (selected == JFileChooser.APPROVE_OPTION) {
						SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
						File file = chooser.getSelectedFile();	// 選択ファイルを取得
						settingSaveFile.put(SettingSaveFile.common_CurrentDirectory
								, TempFile.getDir(file.getPath()));

						boolean isOk = true;
						FirmFile firmFile = (FirmFile)firmAsemBean.getObj();
						try{
							firmFile.loadRamDiskFile(file);
						}catch(java.io.FileNotFoundException e1){
							e1.printStackTrace();
							JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "ファイルが見つかりません", "エラー", JOptionPane.ERROR_MESSAGE);
							isOk = false;
						}catch(Exception e1){
							e1.printStackTrace();
							JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "ファイルが読めません", "エラー", JOptionPane.ERROR_MESSAGE);
							isOk = false;
						}
						if(isOk){	// ファイルが読めたのでオフセットとサイズ計算
							// The header rebuild after a successful load recomputes the checksum
							// and, per the comment above, the ramdisk offset and size.
							firmFile.buildHeader(true);	// チェックサム再計算
							initialTabPane(false);
						}
					}
				}
			});
		}
		return jButton_initrd_load;
	}
	
	/**
	 * ramdiskイメージ保存ボタン
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_initrd_save() {

		if (jButton_initrd_save == null) {
			jButton_initrd_save = new JButton();
			jButton_initrd_save.setText("書き込み");
			jButton_initrd_save.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton_initrd_save.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					JFileChooser chooser = firmMainApp.getGeneralFileChooser();
					// Writes the current ramdisk data of the FirmFile without validating or
					// rebuilding the header.
					FirmFile firmFile = (FirmFile)firmAsemBean.getObj();
					chooser.setApproveButtonText("保存");
					chooser.setDialogTitle("RAM DISK イメージファイル保存");
					chooser.resetChoosableFileFilters();
					chooser.addChoosableFileFilter(new FileFilterFirm("gzip", "圧縮形式(.gzip)"));
					chooser.setSelectedFile(saveRamDiskF);
					int selected = chooser.showOpenDialog(FirmAsemPage.this);	// ファイル選択ダイアログを表示
					if (selected == JFileChooser.APPROVE_OPTION) {
						// Updated before the overwrite confirmation, just as in the kernel and
						// firmware save handlers.
						saveRamDiskF = chooser.getSelectedFile();	// 選択ファイルを取得
						
						boolean isOk = true;
						if (saveRamDiskF.exists()) {
	                        int answer = JOptionPane.showConfirmDialog(firmMainApp.getContentPane(), "既に存在します。上書きしてもよろしいですか?", saveRamDiskF.getName(), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
	                        if( answer != JOptionPane.YES_OPTION ){
	                        	isOk = false;
	                        }
	                    }
						if(isOk){
							try{
								firmFile.saveRamDiskFile(saveRamDiskF);
							}catch(Exception e1){
								e1.printStackTrace();
								JOptionPane.showMessageDialog(firmMainApp.getContentPane()
										, "ファイル書き込みエラー", "エラー"
										, JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			});
		}
		return jButton_initrd_save;
	}

	/**
	 * kernelパネル
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_kernel() {

		if (jPanel_kernel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			jPanel_kernel = new JPanel();
			jPanel_kernel.setLayout(flowLayout);
			// 320x50 holds two rows, each a 100-wide caption and a 200-wide value.
			jPanel_kernel.setPreferredSize(new Dimension(320, 50));
			{
				jLabel_kernel_offset = new JLabel();
				jLabel_kernel_offset.setText("kernel offset");
				jLabel_kernel_offset.setPreferredSize(new Dimension(100, 16));
				jLabel_kernel_offset.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_kernel_offset.setFont(new Font("Dialog", Font.PLAIN, 12));

				// Display-only; initialTabPane fills it with the kernel offset in hex and decimal.
				jLabel_kernel_offset_val = new JLabel();
				jLabel_kernel_offset_val.setPreferredSize(new Dimension(200, 16));
				jLabel_kernel_offset_val.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_kernel_offset_val.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			{
				jLabel_kernel_size = new JLabel();
				jLabel_kernel_size.setText("kernel size");
				jLabel_kernel_size.setPreferredSize(new Dimension(100, 16));
				jLabel_kernel_size.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_kernel_size.setFont(new Font("Dialog", Font.PLAIN, 12));

				jLabel_kernel_size_val = new JLabel();
				jLabel_kernel_size_val.setPreferredSize(new Dimension(200, 16));
				jLabel_kernel_size_val.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_kernel_size_val.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			jPanel_kernel.add(jLabel_kernel_offset, null);
			jPanel_kernel.add(jLabel_kernel_offset_val, null);
			jPanel_kernel.add(jLabel_kernel_size, null);
			jPanel_kernel.add(jLabel_kernel_size_val, null);
		}
		return jPanel_kernel;
	} 

	/**
	 * initrdパネル
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_initrd() {

		if (jPanel_initrd == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			jPanel_initrd = new JPanel();
			jPanel_initrd.setLayout(flowLayout);
			jPanel_initrd.setPreferredSize(new Dimension(320, 50));
			{
				// Built the same way as the kernel panel; the values are filled by initialTabPane.
				jLabel_initrd_offset = new JLabel();
				jLabel_initrd_offset.setText("initrd offset");
				jLabel_initrd_offset.setPreferredSize(new Dimension(100, 16));
				jLabel_initrd_offset.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_initrd_offset.setFont(new Font("Dialog", Font.PLAIN, 12));

				jLabel_initrd_offset_val = new JLabel();
				jLabel_initrd_offset_val.setPreferredSize(new Dimension(200, 16));
				jLabel_initrd_offset_val.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_initrd_offset_val.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			{
				jLabel_initrd_size = new JLabel();
				jLabel_initrd_size.setText("initrd size");
				jLabel_initrd_size.setPreferredSize(new Dimension(100, 16));
				jLabel_initrd_size.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel_initrd_size.setFont(new Font("Dialog", Font.PLAIN, 12));

				jLabel_initrd_size_val = new JLabel();
				jLabel_initrd_size_val.setPreferredSize(new Dimension(200, 16));
				jLabel_initrd_size_val.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_initrd_size_val.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			jPanel_initrd.add(jLabel_initrd_offset, null);
			jPanel_initrd.add(jLabel_initrd_offset_val, null);
			jPanel_initrd.add(jLabel_initrd_size, null);
			jPanel_initrd.add(jLabel_initrd_size_val, null);
		}
		return jPanel_initrd;
	} 

	/**
	 * 画面初期化
	 * @param tabSel
	 * @param machine_init
	 */
	public void initialTabPane(int tabSel, boolean machine_init){
		// Stores the tab index, logs it to standard output, and then runs the same refresh as the
		// one-argument form.
		this.tabSel = tabSel;
		System.out.println("tabSel=" + this.tabSel);
		initialTabPane(machine_init);
	}
	/**
	 * 画面初期化
	 * @param machine_init
	 */
	public void initialTabPane(boolean machine_init){
		// Copies the FirmFile into every widget. It requires the header panel and combo to have
		// been built already, because it uses the fields directly.
		SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
		FirmFile firmFile = (FirmFile)firmAsemBean.getObj();
		// With true, the combo is reset from the saved machine and the dump labels are removed.
		// The block below then recreates them to match the new dump.
		if(machine_init){
			// 機種選択
			String machine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel, "");	// 現在機種
			jComboBox_MachineSelect.setSelectedItem(machine);
			jPanel_HeaderDumpArea.removeAll();
		}
		// The dump is shown only once a template file has been recorded in the bean. Before that,
		// only the field values below are refreshed.
		if(firmAsemBean.getFirmFile() != null){ // ヘッダータブ ＠＠＠　ヘッダーダンプエリア　＠＠＠
			// Labels are created only when the panel is empty: one per dump line in a one-column
			// grid, so 6 lines give GridLayout(6,1) and six labels. Later calls reuse them by
			// index. This relies on the dump never having more lines than labels, or getComponent
			// fails.
			if(jPanel_HeaderDumpArea.getComponentCount() == 0){
				String[] headerDump = firmFile.getHeaderDump();
				jPanel_HeaderDumpArea.setLayout(new GridLayout(headerDump.length,1,0,0));
				for(int ii = 0; ii < headerDump.length; ii++){
					jPanel_HeaderDumpArea.add(FirmMainApp.getFirmInfoLabel(""));
				}
			}
			String[] headerDump = firmFile.getHeaderDump();
			for(int ii = 0; ii < headerDump.length; ii++){
				((JLabel)jPanel_HeaderDumpArea.getComponent(ii)).setText(headerDump[ii]);
			}
		}
		// ＠＠＠　基本ヘッダ情報エリア　＠＠＠
		String info_ver	= Long.toString(firmFile.getInfo_ver(), 16);
		// info_ver and firm id are shown as lowercase hex with no padding, so 255 shows as "ff".
		// Parsing back with radix 16 accepts that form.
		String firmid	= Long.toString(firmFile.getFirmid(), 16);
		String firmname	= firmFile.getFirmname();
		String subver	= firmFile.getSubver();
		String ver_major= String.valueOf(firmFile.getVer_major());
		String ver_minor= String.valueOf(firmFile.getVer_minor());
		String build	= String.valueOf(firmFile.getBuild());
		// Adds 1900 back to the stored year offset. InputCheckAndSet and setNowDateTime subtract
		// it again.
		String year		= String.valueOf(firmFile.getYear() + 1900);
		String month	= String.valueOf(firmFile.getMonth());
		String day		= String.valueOf(firmFile.getDay());
		String hour		= String.valueOf(firmFile.getHour());
		String min		= String.valueOf(firmFile.getMin());
		String sec		= String.valueOf(firmFile.getSec());
		jTextField_info_ver.setText(info_ver);
		jTextField_firmid.setText(firmid);
		jTextField_firmname.setText(firmname);
		jTextField_subver.setText(subver);
		jTextField_ver_major.setText(ver_major);
		jTextField_ver_minor.setText(ver_minor);
		jTextField_build.setText(build);
		jTextField_year.setText(year);
		jTextField_month.setText(month);
		jTextField_day.setText(day);
		jTextField_hour.setText(hour);
		jTextField_min.setText(min);
		jTextField_sec.setText(sec);

		// Each size and offset is shown as hex via commLib.getNumberStr with arguments 16 and 8,
		// followed by the decimal value in parentheses. The checksum gets only the hex form.
		String size 	= commLib.getNumberStr(firmFile.getSize(), 16, 8)
							  + " (" + String.valueOf(firmFile.getSize()) + ")";
		String chksum 	= commLib.getNumberStr(firmFile.getChksum(), 16, 8);
		String k_offset = commLib.getNumberStr(firmFile.getKernel_offset(), 16, 8)
							  + " (" + String.valueOf(firmFile.getKernel_offset()) + ")";
		String k_size 	= commLib.getNumberStr(firmFile.getKernel_size(), 16, 8)
							  + " (" + String.valueOf(firmFile.getKernel_size()) + ")";
		String i_offset = commLib.getNumberStr(firmFile.getInitrd_offset(), 16, 8)
							  + " (" + String.valueOf(firmFile.getInitrd_offset()) + ")";
		String i_size 	= commLib.getNumberStr(firmFile.getInitrd_size(), 16, 8)
							  + " (" + String.valueOf(firmFile.getInitrd_size()) + ")";
		jLabel_size_val.setText(size);
		jLabel_chksum_val.setText(chksum);
		jLabel_kernel_offset_val.setText(k_offset);
		jLabel_kernel_size_val.setText(k_size);
		jLabel_initrd_offset_val.setText(i_offset);
		jLabel_initrd_size_val.setText(i_size);
		repaint();
	}

	/**
	 * 現在時刻設定
	 */
	private void setNowDateTime(){
		// The 14-character pattern is split at fixed positions 0-4, 4-6, 6-8, 8-10, 10-12 and
		// 12-14. Changing the pattern string would break these substrings.
		String nowDateTime = commLib.getSystemDateTime("yyyyMMddHHmmss", null);
		String year_str	= nowDateTime.substring(0,4);
		String month_str= nowDateTime.substring(4,6);
		String day_str	= nowDateTime.substring(6,8);
		String hour_str	= nowDateTime.substring(8,10);
		String min_str	= nowDateTime.substring(10,12);
		String sec_str	= nowDateTime.substring(12,14);
		FirmFile firmFile = (FirmFile)firmAsemBean.getObj();
		// The year is stored minus 1900, while the month is stored as formatted, from 1 to 12,
		// with no adjustment.
		firmFile.setYear(Integer.parseInt(year_str) - 1900);
		firmFile.setMonth(Integer.parseInt(month_str));
		firmFile.setDay(Integer.parseInt(day_str));
		firmFile.setHour(Integer.parseInt(hour_str));
		firmFile.setMin(Integer.parseInt(min_str));
		firmFile.setSec(Integer.parseInt(sec_str));
	}


	/**
	 * 入力チェックおよびデータセット
	 * @return 入力エラーがなければtrue
	 */
	private boolean InputCheckAndSet(){
		// All or nothing: if any rule fails, all messages are shown in one dialog, one per line,
		// and the FirmFile is not touched.
		String[] resultMsg = InputValidation();
		if(resultMsg.length > 0){
			StringBuffer sb = new StringBuffer();
			for(int ii = 0; ii < resultMsg.length; ii++){
				if(ii > 0){
					sb.append("\n");
				}
				sb.append(resultMsg[ii]);
			}
			JOptionPane.showMessageDialog(firmMainApp.getContentPane()
					, sb.toString()
					, "エラー", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// 画面 → データ転送
		String info_ver	 	= jTextField_info_ver.getText();
		// The parsing below cannot hit malformed numbers for the fields that InputValidation marks
		// required with hex or number rules. firmname and subver have no required rule, so empty
		// strings are stored as they are.
		String firmid 		= jTextField_firmid.getText();
		String firmname 	= jTextField_firmname.getText();
		String subver 		= jTextField_subver.getText();
		String ver_major	= jTextField_ver_major.getText();
		String ver_minor	= jTextField_ver_minor.getText();
		String build 		= jTextField_build.getText();
		String year 		= jTextField_year.getText();
		String month 		= jTextField_month.getText();
		String day 			= jTextField_day.getText();
		String hour 		= jTextField_hour.getText();
		String min 			= jTextField_min.getText();
		String sec			= jTextField_sec.getText();
		FirmFile firmFile = (FirmFile)firmAsemBean.getObj();
		// At most 8 hex digits, so the largest value, ffffffff = 4294967295, still fits in a long.
		firmFile.setInfo_ver(Long.parseLong(info_ver, 16));
		firmFile.setFirmid(Long.parseLong(firmid, 16));
		firmFile.setFirmname(firmname);
		firmFile.setSubver(subver);
		firmFile.setVer_major(Integer.parseInt(ver_major));
		firmFile.setVer_minor(Integer.parseInt(ver_minor));
		firmFile.setBuild(Integer.parseInt(build));
		// The year range 1900 to 2155 from validation becomes a stored offset of 0 to 255.
		firmFile.setYear(Integer.parseInt(year) - 1900);
		firmFile.setMonth(Integer.parseInt(month));
		firmFile.setDay(Integer.parseInt(day));
		firmFile.setHour(Integer.parseInt(hour));
		firmFile.setMin(Integer.parseInt(min));
		firmFile.setSec(Integer.parseInt(sec));
		return true;
	}
	
	/**
	 * 入力チェック
	 * @return エラーメッセージの配列
	 */
	private String[] InputValidation(){

		// Collects messages from every field instead of stopping at the first failure, so the user
		// sees all problems at once.
		List<String> msgList = new ArrayList<String>();

		// 画面値
		String info_ver		= jTextField_info_ver.getText();
		// Reads the raw text again here, so validation sees exactly what InputCheckAndSet will
		// parse right afterwards.
		String firmid		= jTextField_firmid.getText();
		String firmname		= jTextField_firmname.getText();
		String subver		= jTextField_subver.getText();
		String ver_major	= jTextField_ver_major.getText();
		String ver_minor	= jTextField_ver_minor.getText();
		String build		= jTextField_build.getText();
		String year			= jTextField_year.getText();
		String month		= jTextField_month.getText();
		String day			= jTextField_day.getText();
		String hour			= jTextField_hour.getText();
		String min			= jTextField_min.getText();
		String sec			= jTextField_sec.getText();
		// 入力チェック
		addList(msgList, commValid.checkValid(info_ver   	, "info ver" , new String[]{
				"required::{0}は必須入力です。",
				"hex::{0}は16進入力です。",
				"over_length:8:{0}は最大{1}桁です。"}, false));
		// Each rule string has the form name:argument:message. The message's {0} and {1}
		// correspond to the label passed as the second argument and to the rule's argument, so
		// "over_length:8" reports a maximum of 8 digits.
		addList(msgList, commValid.checkValid(firmid   	,"firm id"	, new String[]{
				"required::{0}は必須入力です。",
				"hex::{0}は16進入力です。",
				"over_length:8:{0}は最大{1}桁です。"}, false));
		// Only a length limit: an empty name passes, and so does any character.
		addList(msgList, commValid.checkValid(firmname   	,"firmname"	, new String[]{
				"over_length:31:{0}は最大{1}桁です。"}, false));
		addList(msgList, commValid.checkValid(subver   	,"subver"	, new String[]{
				"over_length:31:{0}は最大{1}桁です。"}, false));
		// Decimal range 0 to 65535 for major, minor and build alike.
		addList(msgList, commValid.checkValid(ver_major   	,"ver major", new String[]{
				"required::{0}は必須入力です。",
				"number::{0}は数値入力です。",
				"number_less_equal:65535:{0}は最大値{1}です。",
				"number_grater_equal:0:{0}は最小値{1}です。"}, false));
		addList(msgList, commValid.checkValid(ver_minor   	,"ver minor", new String[]{
				"required::{0}は必須入力です。",
				"number::{0}は数値入力です。",
				"number_less_equal:65535:{0}は最大値{1}です。",
				"number_grater_equal:0:{0}は最小値{1}です。"}, false));
		addList(msgList, commValid.checkValid(build   	    ,"build"   , new String[]{
				"required::{0}は必須入力です。",
				"number::{0}は数値入力です。",
				"number_less_equal:65535:{0}は最大値{1}です。",
				"number_grater_equal:0:{0}は最小値{1}です。"}, false));
		// Years outside 1900 to 2155 are rejected, which keeps the stored offset between 0 and
		// 255.
		addList(msgList, commValid.checkValid(year   	    ,"年"      , new String[]{
				"required::{0}は必須入力です。",
				"number::{0}は数値入力です。",
				"number_less_equal:2155:{0}は最大値{1}です。",
				"number_grater_equal:1900:{0}は最小値{1}です。"}, false));
		// Month, day, hour, minute and second are checked only against 0 to 99, not calendar
		// rules, so a month of 13 or a second of 75 passes.
		addList(msgList, commValid.checkValid(month   	    ,"月"      , new String[]{
				"required::{0}は必須入力です。",
				"number::{0}は数値入力です。",
				"number_less_equal:99:{0}は最大値{1}です。",
				"number_grater_equal:0:{0}は最小値{1}です。"}, false));
		addList(msgList, commValid.checkValid(day   	    ,"日"      , new String[]{
				"required::{0}は必須入力です。",
				"number::{0}は数値入力です。",
				"number_less_equal:99:{0}は最大値{1}です。",
				"number_grater_equal:0:{0}は最小値{1}です。"}, false));
		addList(msgList, commValid.checkValid(hour   	    ,"時"      , new String[]{
				"required::{0}は必須入力です。",
				"number::{0}は数値入力です。",
				"number_less_equal:99:{0}は最大値{1}です。",
				"number_grater_equal:0:{0}は最小値{1}です。"}, false));
		addList(msgList, commValid.checkValid(min   	    ,"分"      , new String[]{
				"required::{0}は必須入力です。",
				"number::{0}は数値入力です。",
				"number_less_equal:99:{0}は最大値{1}です。",
				"number_grater_equal:0:{0}は最小値{1}です。"}, false));
		addList(msgList, commValid.checkValid(sec   	    ,"秒"      , new String[]{
				"required::{0}は必須入力です。",
				"number::{0}は数値入力です。",
				"number_less_equal:99:{0}は最大値{1}です。",
				"number_grater_equal:0:{0}は最小値{1}です。"}, false));

		// An empty array means no errors; InputCheckAndSet tests only its length.
		String[] msgArray = new String[msgList.size()];
		for(int ii = 0; ii < msgArray.length; ii++){
			msgArray[ii] = msgList.get(ii);
		}
		return msgArray;
	}

	/**
	 * List値追加
	 * @param list
	 * @param str_array
	 * @return
	 */
	private List addList(List list, String[] str_array){
		// A null list or null message array is returned untouched, so a null result from
		// checkValid adds nothing. The returned list is the same object passed in, and the callers
		// here ignore it.
		if(list == null || str_array == null){
			return list;
		}
		for(int ii = 0; ii < str_array.length; ii++){
			list.add(str_array[ii]);
		}
		return list;
	}

	/**
	 * ヘッダダンプエリア
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_HeaderDumpArea() {

		// Starts with the default FlowLayout. initialTabPane replaces it with a one-column
		// GridLayout when it first fills the dump labels.
		if (jPanel_HeaderDumpArea == null) {
			jPanel_HeaderDumpArea = new JPanel();

			// The 100-pixel height is fixed, so the more dump lines there are, the less height
			// each grid row gets.
			jPanel_HeaderDumpArea.setPreferredSize(new Dimension(540, 100));
			jPanel_HeaderDumpArea.setFont(new Font("ＭＳ ゴシック", Font.PLAIN, 12));
			jPanel_HeaderDumpArea.setDoubleBuffered(false);
			jPanel_HeaderDumpArea.setBorder(BorderFactory
					.createBevelBorder(BevelBorder.LOWERED));
		}
		return jPanel_HeaderDumpArea;
	} 

	
}
