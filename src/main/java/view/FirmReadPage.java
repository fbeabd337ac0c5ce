/*
 * Builds a Swing window with two tabs for reading data from flash over a serial port: one reads
 * only the firmware header and shows its dump and decoded fields, the other reads the whole
 * firmware, its kernel or RAM-disk part, the boot code, or a typed address range, and can save the
 * result as a .bin file. Each kind of read keeps its base address, size, started flag and ok flag
 * in one of three FlashImageInfoBean objects, which the constructor fills from the resource bundle
 * for the saved machine. A read button configures the shared FlashImage from saved settings,
 * starts readFirmFlash and disables the controls. Each later call of viewRunMethod checks the run
 * mode, refreshes the display and re-enables the controls once the read has finished.
 * initialTabPane recomputes the shown address ranges and which buttons are enabled. Components are
 * created lazily by their getters, and the tab getters must run before initialTabPane or
 * viewRunMethod, which use the fields those getters fill.
 */
package view;

import Firm.FileFilterFirm;
import Firm.FirmFile;
import Firm.FlashImage;
import Firm.SettingSaveFile;

import common.SerialParam;
import common.TempFile;
import common.commLib;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ResourceBundle;

import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;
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
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 読込画面処理クラス
 */
public class FirmReadPage extends JFrame {
	/**
	 * メインアプリケーションインスタンス
	 */
	private FirmMainApp firmMainApp = null;
	
	/**
	 * コンテンツペイン(単体表示用)
	 */
	private JPanel jContentPane = null;
	
	/**
	 * 各項目タブ
	 */
	private JTabbedPane jTabbedPane_Temp = null;
	
	/**
	 * ヘッダ情報読み込みパネル
	 */
	private JPanel jPanel_ReadHeader = null;
	
	/**
	 *  シリアルポート選択コンボボックス
	 */
	private JComboBox jComboBox_SerialPort_1 = null;
	
	/**
	 * ヘッダ情報読込情報表示パネル
	 */
	private JPanel jPanel_HeaderInfo = null;
	
	/**
	 * ヘッダ情報エリア
	 */
	private JPanel jPanel_HeaderInfoArea = null;
	
	/**
	 * ヘッダ情報読込でのフラッシュ読込編集テキストフィールド
	 */
	private JTextField jTextField_FlashAddress = null;
	
	/**
	 * 機種選択ラベル(ヘッダ情報読込でのフラッシュ読込)
	 */
	private JLabel jLabel_MachineSelect = null;
	
	/**
	 * シリアルポート選択ラベル(ヘッダ情報読込でのフラッシュ読込)
	 */
	private JLabel jLabel_SerialSelect = null;
	
	/**
	 * 機種選択コンボボックス(ヘッダ情報読込)
	 */
	private JComboBox jComboBox_MachineSelect = null;
	
	/**
	 * フラッシュアドレス選択ラベル
	 */
	private JLabel jLabel_FlashAddress = null;
	
	/**
	 * ヘッダ情報読込でのフラッシュ読込ボタン
	 */
	private JButton jButton_ReadFlashHeader = null;
	
	/**
	 * フラッシュ読込パネル
	 */
	private JPanel jPanel_FlashRead = null;
	
	/**
	 * ポート選択ラベル(フラッシュ読込パネル)
	 */
	private JLabel jLabel_SerialSelect_2 = null;
	
	/**
	 * ポート選択コンボボックス(フラッシュ読込パネル)
	 */
	private JComboBox jComboBox_SerialPort_2 = null;
	
	/**
	 * ファーム読込タブパネル
	 */
	private JPanel jPanel_FirmReadSub = null;
	
	/**
	 * ファーム読込アドレス選択ラベル
	 */
	private JLabel jLabel_ReadFirmAddress = null;
	
	/**
	 * 読込領域ラベル
	 */
	private JLabel jLabel_ReadFirm1 = null;
	
	/**
	 * フラッシュ読込開始ボタン
	 */
	private JButton jButton_ReadStart = null;
	
	/**
	 * フラッシュ読込情報パネル
	 */
	private JPanel jPanel_FlashReadInfo = null;
	
	/**
	 * 読込情報メッセージラベル
	 */
	private JLabel jLabel_ReadInfoMessage = null;
	
	/**
	 * フラッシュ読込キャンセルボタン
	 */
	private JButton jButton_ReadCancel = null;
	
	/**
	 * 読込開始ボタンとキャンセルボタンの間のスペーサーラベル
	 */
	private JLabel jLabel_space1 = null;
	
	/**
	 * ファーム・カーネル・RAMディスク・ブートコード・任意ファイルタブパネル
	 */
	private JTabbedPane jTabbedPane_FlashRead = null;
	
	/**
	 * 読込情報サブパネル
	 */
	private JPanel jPanel_FlashReadInfoSub = null;
	
	/**
	 * ブートコード読込タブペイン
	 */
	private JPanel jPanel_BootcodeReadSub = null;
	
	/**
	 * ブートコードアドレス選択ラベル
	 */
	private JLabel jLabel_BootcodeAddress = null;
	
	/**
	 * 読込領域ラベル(ブートコード)
	 */
	private JLabel jLabel_Bootcode1 = null;
	
	/**
	 * 任意ファイル読込パネル
	 */
	private JPanel jPanel_AnyReadSub = null;
	
	/**
	 * 任意ファイル読込パネルのコメントラベル
	 */
	private JLabel jLabel_Any4 = null;
	
	/**
	 * 選択アドレス範囲終端選択ラベル
	 */
	private JLabel jLabel_AnyEndAddress = null;
	
	/**
	 * 選択アドレス範囲開始選択ラベル
	 */
	private JLabel jLabel_StartAddress = null;
	
	/**
	 * 選択アドレス範囲開始アドレス設定編集フィールド
	 */
	private JTextField jTextField_AnyStartAddress = null;
	
	/**
	 * 任意ファイル項目 
	 */
	private JLabel jLabel_Any3 = null;
	
	/**
	 * ヘッダーダンプ表示パネル
	 */
	private JPanel jPanel_HeaderDumpArea = null;
	
	/**
	 * 説明ラベル1
	 */
	private JLabel jLabel_DumpInfo = null;
	
	/**
	 * 説明ラベル2
	 */
	private JLabel jLabel_HeaderInfo = null;
	
	/**
	 * スペーサーラベル
	 */
	private JLabel jLabel_space2 = null;
	
	/**
	 * フラッシュアドレスエリアラベル
	 */
	private JLabel jLabel_FlashAddressArea = null;
	
	/**
	 * フラッシュアドレス情報表示パネル
	 */
	private JLabel jLabel_FlashAddressArea_val = null;
	
	/**
	 * フラッシュエリアヘッダ情報表示パネル
	 */
	private JPanel jPanel_FlashHeaderInfo = null;
	
	/**
	 * 任意アドレス範囲編集フィールド(終了位置)
	 */
	private JTextField jTextField_AnyEndAddress = null;
	
	/**
	 * ファイル保存ボタン
	 */
	private JButton jButton_FileSave = null;
	
	/**
	 * カーネル読込タブペイン
	 */
	private JPanel jPanel_KernelReadSub = null;
	
	/**
	 * 読込領域ラベル(カーネル)
	 */
	private JLabel jLabel_ReadKernel1 = null;
	
	/**
	 * カーネル読込アドレス選択ラベル
	 */
	private JLabel jLabel_ReadKernelAddress = null;
	
	/**
	 * RAMディスク読込ペイン
	 */
	private JPanel jPanel_InitrdRead = null;
	
	/**
	 * 読込領域ラベル(RAMディスク読込)
	 */
	private JLabel jLabel_ReadInitrd1 = null;
	
	/**
	 * RAMディスク読込アドレス選択ラベル
	 */
	private JLabel jLabel_ReadInitrdAddress = null;
	
	/**
	 * ファーム読込情報
	 */
	private FlashImageInfoBean firmReadBean = null;
	
	/**
	 * ブートコード読込情報
	 */
	private FlashImageInfoBean bootcodeReadBean = null;
	
	/**
	 * 任意読込情報
	 */
	private FlashImageInfoBean anyReadBean = null;
	
	/**
	 * 現在選択しているタブ
	 */
	private int tabSel;
	
	/**
	 * This method initializes jTabbedPane_Temp	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getJTabbedPane_Temp() {
		// Used only by getJContentPane for standalone display. The two tab titles "0" and "1"
		// match the tabSel values that initialTabPane and viewRunMethod switch on.
		if (jTabbedPane_Temp == null) {
			jTabbedPane_Temp = new JTabbedPane();
			jTabbedPane_Temp.setPreferredSize(new Dimension(583, 608));
			jTabbedPane_Temp.setFont(new Font("Dialog", Font.PLAIN, 12));
			jTabbedPane_Temp.addTab("0", null, getJPanel_ReadHeader(), null);
			jTabbedPane_Temp.addTab("1", null, getJPanel_FlashRead(), null);
		}
		return jTabbedPane_Temp;
	}

	/**
	 * This method initializes jPanel_ReadHeader	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getJPanel_ReadHeader() {
		// Building this panel also creates the machine combo, port combo 1, the address field, the
		// read button and the dump and info panels. initialTabPane case 0 and viewRunMethod use
		// those fields directly, so this must be called before them.
		if (jPanel_ReadHeader == null) {
			jLabel_MachineSelect = new JLabel();
			jLabel_MachineSelect.setText("機種選択");
			jLabel_MachineSelect.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_SerialSelect = new JLabel();
			jLabel_SerialSelect.setText("シリアル選択");
			jLabel_SerialSelect.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel_ReadHeader = new JPanel();
			jPanel_ReadHeader.setPreferredSize(new Dimension(583, 603));
			jPanel_ReadHeader.add(jLabel_MachineSelect, null);
			jPanel_ReadHeader.add(getJComboBox_MachineSelect(), null);
			jPanel_ReadHeader.add(jLabel_SerialSelect, null);
			jPanel_ReadHeader.add(getJComboBox_SerialPort_1(), null);
			jPanel_ReadHeader.add(getJPanel_HeaderInfo(), null);
			jPanel_ReadHeader.add(getJPanel_FlashHeaderInfo(), null);
		}
		return jPanel_ReadHeader;
	}
	/**
	 * This method initializes jPanel_HeaderInfo	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_HeaderInfo() {
		// The value label jLabel_FlashAddressArea_val stays empty until initialTabPane case 0
		// writes the inclusive "start - end" range of a successful header read into it.
		if (jPanel_HeaderInfo == null) {
			jLabel_FlashAddress = new JLabel();
			jLabel_FlashAddress.setText("FLASH 読込アドレス(16進)");
			jLabel_FlashAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_space2 = new JLabel();
			jLabel_space2.setPreferredSize(new Dimension(140, 16));
			jLabel_FlashAddressArea = new JLabel();
			jLabel_FlashAddressArea.setText("読み込み範囲");
			jLabel_FlashAddressArea.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_FlashAddressArea.setHorizontalAlignment(SwingConstants.LEFT);
			jLabel_FlashAddressArea.setPreferredSize(new Dimension(108, 16));
			jLabel_FlashAddressArea_val = new JLabel();
			jLabel_FlashAddressArea_val.setPreferredSize(new Dimension(420, 18));
			jLabel_FlashAddressArea_val.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jLabel_FlashAddressArea_val.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel_HeaderInfo = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			jPanel_HeaderInfo.setLayout(flowLayout);
			jPanel_HeaderInfo.setPreferredSize(new Dimension(568, 100));
			jPanel_HeaderInfo.setDoubleBuffered(false);
			jPanel_HeaderInfo.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel_HeaderInfo.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray, 1), "FLASH 読み込み", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12), new Color(51, 51, 51)));
			jPanel_HeaderInfo.add(jLabel_FlashAddress, null);
			jPanel_HeaderInfo.add(getJTextField_FlashAddress(), null);
			jPanel_HeaderInfo.add(getJButton_ReadFlashHeader(), null);
			jPanel_HeaderInfo.add(jLabel_space2, null);
			jPanel_HeaderInfo.add(jLabel_FlashAddressArea, null);
			jPanel_HeaderInfo.add(jLabel_FlashAddressArea_val, null);
		}
		return jPanel_HeaderInfo;
	}

	/**
	 * This method initializes jPanel_HeaderDumpArea	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_HeaderDumpArea() {
		// The panel starts with no children. initialTabPane adds one label per header dump line
		// the first time it finds the panel empty.
		if (jPanel_HeaderDumpArea == null) {
			jPanel_HeaderDumpArea = new JPanel();
			jPanel_HeaderDumpArea.setPreferredSize(new Dimension(535, 100));
			jPanel_HeaderDumpArea.setDoubleBuffered(false);
			jPanel_HeaderDumpArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		return jPanel_HeaderDumpArea;
	}

	/**
	 * This method initializes jTextField_FlashAddress	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField_FlashAddress() {
		if (jTextField_FlashAddress == null) {
			jTextField_FlashAddress = new JTextField();
			jTextField_FlashAddress.setPreferredSize(new Dimension(80, 18));
			jTextField_FlashAddress.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jTextField_FlashAddress.setColumns(8);
			jTextField_FlashAddress.setHorizontalAlignment(JTextField.RIGHT);
			jTextField_FlashAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
			// The default text is the flash base address for the saved machine, read from the
			// resource bundle. The read button later parses it with Long.parseLong(text, 16).
			// ResourceBundle.getString throws MissingResourceException if the key for that machine
			// is absent.
			SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
			ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
			String machine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel, "BLR3-TX4");
			String flashAddress = firmTransResc.getString(machine + ".FlashBaseAddress");
			jTextField_FlashAddress.setText(flashAddress);
		}
		return jTextField_FlashAddress;
	}
	
	/**
	 * This method initializes jComboBox_MachineSelect	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBox_MachineSelect() {
		if (jComboBox_MachineSelect == null) {
			ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
			SettingSaveFile settingSaveFile = this.firmMainApp.getSettingSaveFile();
			jComboBox_MachineSelect = new JComboBox();
			jComboBox_MachineSelect.setFont(new Font("Dialog", Font.PLAIN, 12));
			jComboBox_MachineSelect.setPreferredSize(new Dimension(120, 20));
			// The items come from the resource key common.MachineMenu, converted into an array by
			// commLib.getMenuStrings.
			String[] machineStr = commLib.getMenuStrings(firmTransResc.getString("common.MachineMenu"));
			
			for (int i = 0; i < machineStr.length; i++){
				jComboBox_MachineSelect.addItem(machineStr[i]);
			}
			// 保存ファイルからのロード
			String machine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel, "");
			// An empty saved value leaves the combo on its first item, which initialize2 then
			// stores. For a non-editable JComboBox, setSelectedItem with a value not in the list
			// leaves the selection unchanged.
			if (!"".equals(machine)) {
				jComboBox_MachineSelect.setSelectedItem(machine);
			}
			// 監視者登録
			jComboBox_MachineSelect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// 変更された場合、保存ファイルに書き込み
					SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
					// Each selection change is written straight to the settings. The read handlers
					// and initialTabPane take the machine from the settings, not from this combo.
					settingSaveFile.put(SettingSaveFile.common_MachineMenuSel,
							(String) jComboBox_MachineSelect.getSelectedItem());
				}
			});
		}
		return jComboBox_MachineSelect;
	}
	
	/**
	 * This method initializes jButton_ReadFlashHeader	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton_ReadFlashHeader() {
		if (jButton_ReadFlashHeader == null) {
			jButton_ReadFlashHeader = new JButton();
			jButton_ReadFlashHeader.setText("FLASH 読み込み");
			jButton_ReadFlashHeader.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton_ReadFlashHeader
					.addActionListener(new java.awt.event.ActionListener() {
						// The header read runs in this order: refuse if FlashImage is busy, ask
						// for confirmation, open the serial port, parse the address, then start
						// the read. The port is opened before the address is checked, so each
						// early return after that point closes it again.
						public void actionPerformed(java.awt.event.ActionEvent e) {
							SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
							ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
							FlashImage flash = firmMainApp.getFlashImage();
							// One FlashImage is shared by every read in the application, and only
							// one transfer may run on it at a time.
							if (flash.isUsed()) {
								JOptionPane.showMessageDialog(firmMainApp.getContentPane(),
										"現在動作中です", "エラー",
										JOptionPane.ERROR_MESSAGE);
								return;
							}
							
							int choice = JOptionPane.showConfirmDialog(firmMainApp
									.getContentPane(), "読み込みを開始します。よろしいですか?", "読み込み確認", JOptionPane.YES_NO_OPTION,
									JOptionPane.INFORMATION_MESSAGE);
							if (choice != JOptionPane.YES_OPTION) {
								return; // 中止する
							}
							
							// 各種パラメータセット
							// シリアルパラメータセット
							String machine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel, "");

							// The serial settings string is looked up by machine. If no machine
							// was ever saved, the key becomes ".Serial_GeneralSetting" and
							// getString throws for a missing key.
							String serialSetting = firmTransResc.getString(machine + ".Serial_GeneralSetting");
							String serialport = settingSaveFile.get(SettingSaveFile.common_SerialPortMenuSel, "");
							// The four catch blocks differ only in their message. Each one clears
							// the started flag so viewFirmHeaderInfo does not treat this attempt
							// as running, and closes the port so the next attempt can reopen it.
							try {
								flash.setSerialParam(serialport,
										new SerialParam(serialSetting));
							} catch (UnsupportedCommOperationException e1) {
								e1.printStackTrace();
								JOptionPane.showMessageDialog(firmMainApp
										.getContentPane(), "このシリアルポートは使用できません", "エラー",
										JOptionPane.ERROR_MESSAGE);
								// 失敗処理
								firmReadBean.setStart(false);
								flash.closeSerial(); //ポートは閉じておく
								return;
							} catch (NoSuchPortException e1) {
								e1.printStackTrace();
								JOptionPane.showMessageDialog(firmMainApp
										.getContentPane(), "このシリアルポートは存在しません", "エラー",
										JOptionPane.ERROR_MESSAGE);
								// 失敗処理
								firmReadBean.setStart(false);
								flash.closeSerial(); //ポートは閉じておく
								return;
							} catch (PortInUseException e1) {
								e1.printStackTrace();
								JOptionPane.showMessageDialog(firmMainApp
										.getContentPane(), "このシリアルポートは使用中です", "エラー",
										JOptionPane.ERROR_MESSAGE);
								// 失敗処理
								firmReadBean.setStart(false);
								flash.closeSerial(); //ポートは閉じておく
								return;
							} catch (IOException e1) {
								e1.printStackTrace();
								JOptionPane.showMessageDialog(firmMainApp
										.getContentPane(), "エラーのため書込みできません", "エラー",
										JOptionPane.ERROR_MESSAGE);
								// 失敗処理
								firmReadBean.setStart(false);
								flash.closeSerial(); //ポートは閉じておく
								return;
							}
							long baseAddress = 0;
							// フラッシュパラメータセット
							
							boolean fault = false;
							// An empty field or text that is not hex sets fault. For example
							// "A0000" parses to 655360, while "G1" throws NumberFormatException.
							String str = jTextField_FlashAddress.getText();
							if (str == null || "".equals(str)) {
								fault = true;
							} else {
								try {
									baseAddress = Long.parseLong(str, 16);
								} catch(NumberFormatException exp) {
									fault = true;
								}
							}
							// The serial port was opened in the try block above, so it is closed
							// here before returning.
							if (fault) {
								JOptionPane.showMessageDialog(firmMainApp
										.getContentPane(), "オフセットは16進で指定してください", "エラー",
										JOptionPane.ERROR_MESSAGE);
								flash.closeSerial(); //ポートは閉じておく
								return;
							}
							// The bean records the header range and is marked started before the
							// read begins. viewFirmHeaderInfo reports completion only while
							// isStart() is true. The size is narrowed to int for readFirmFlash.
							firmReadBean.setBaseAddress(baseAddress);
							firmReadBean.setSize(FirmFile.header_size);
							firmReadBean.setStart(true);
							FirmFile firm = (FirmFile) firmReadBean.getObj();
							firm.readFirmFlash(flash, firmReadBean.getBaseAddress(), (int)firmReadBean.getSize());
							
							// GeneralTabPane Disable
							firmMainApp.getJTabbedPane_GeneralMenu().setEnabled(false);
							jComboBox_MachineSelect.setEnabled(false);
							jComboBox_SerialPort_1.setEnabled(false);
							jButton_ReadFlashHeader.setEnabled(false);
							jTextField_FlashAddress.setEnabled(false);
						}	
					});
		}
		return jButton_ReadFlashHeader;
	}

	/**
	 * This method initializes jPanel_HeaderInfoArea	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_HeaderInfoArea() {
		// The FlowLayout alignment is set after setLayout and still takes effect, because the
		// panel holds that same layout object. initialTabPane later replaces it with a two-column
		// GridLayout.
		if (jPanel_HeaderInfoArea == null) {
			FlowLayout flowLayout1 = new FlowLayout();
			jPanel_HeaderInfoArea = new JPanel();
			jPanel_HeaderInfoArea.setDoubleBuffered(false);
			jPanel_HeaderInfoArea.setLayout(flowLayout1);
			jPanel_HeaderInfoArea.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel_HeaderInfoArea.setPreferredSize(new Dimension(535, 240));
			jPanel_HeaderInfoArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			flowLayout1.setAlignment(FlowLayout.LEFT);
		}
		return jPanel_HeaderInfoArea;
	}
	
	/**
	 * This method initializes jPanel_FlashRead	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getJPanel_FlashRead() {
		// The sub-tab indexes 0–4 of getJTabbedPane_FlashRead, together with tabSel 1, decide
		// which bean every handler below uses.
		if (jPanel_FlashRead == null) {
			jLabel_SerialSelect_2 = new JLabel();
			jLabel_SerialSelect_2.setText("シリアル選択");
			jLabel_SerialSelect_2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel_FlashRead = new JPanel();
			jPanel_FlashRead.add(jLabel_SerialSelect_2, null);
			jPanel_FlashRead.add(getJComboBox_SerialPort_2(), null);
			jPanel_FlashRead.add(getJTabbedPane_FlashRead(), null);
			jPanel_FlashRead.add(getJPanel_FlashReadInfo(), null);
		}
		return jPanel_FlashRead;
	}
	/**
	 * This method initializes jComboBox_SerialPort_1	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBox_SerialPort_1() {
		// Both port combos write the same setting key. initialTabPane case 1 copies the saved
		// value into combo 2, but nothing in this class copies it back into this combo.
		if (jComboBox_SerialPort_1 == null) {
			SettingSaveFile settingSaveFile = this.firmMainApp.getSettingSaveFile();
			ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
			jComboBox_SerialPort_1 = new JComboBox();
			jComboBox_SerialPort_1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jComboBox_SerialPort_1.setPreferredSize(new Dimension(120, 20));
			String[] portStr = commLib.getMenuStrings(firmTransResc.getString("common.SerialPortMenu"));
			for (int i = 0; i < portStr.length; i++){
				jComboBox_SerialPort_1.addItem(portStr[i]);
			}
			String port = settingSaveFile.get(SettingSaveFile.common_SerialPortMenuSel, "");
			if(!"".equals(port)) {
				jComboBox_SerialPort_1.setSelectedItem(port);
			}
			// 監視者登録
			jComboBox_SerialPort_1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
					settingSaveFile.put(SettingSaveFile.common_SerialPortMenuSel,
							(String) jComboBox_SerialPort_1.getSelectedItem());
				}
			});
		}
		return jComboBox_SerialPort_1;
	}
	/**
	 * This method initializes jComboBox_SerialPort_2	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBox_SerialPort_2() {
		// Built the same way as combo 1 and shares its setting. initialize2 reads this combo to
		// seed the port setting when none is saved.
		if (jComboBox_SerialPort_2 == null) {
			// コンポーネント処理前初期化
			SettingSaveFile settingSaveFile = this.firmMainApp.getSettingSaveFile();
			ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
			
			jComboBox_SerialPort_2 = new JComboBox();
			jComboBox_SerialPort_2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jComboBox_SerialPort_2.setPreferredSize(new Dimension(120, 20));
			String[] portStr = commLib.getMenuStrings(firmTransResc.getString("common.SerialPortMenu"));
			for (int i = 0; i < portStr.length; i++){
				jComboBox_SerialPort_2.addItem(portStr[i]);
			}
			String port = settingSaveFile.get(SettingSaveFile.common_SerialPortMenuSel, "");
			if(!"".equals(port)) {
				jComboBox_SerialPort_2.setSelectedItem(port);
			}
			// 監視者登録
			jComboBox_SerialPort_2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// 変更された場合、保存ファイルに書き込み
					SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
					settingSaveFile.put(SettingSaveFile.common_SerialPortMenuSel, (String) jComboBox_SerialPort_2.getSelectedItem());
				}
			});
		}
		return jComboBox_SerialPort_2;
	}
	
	/**
	 * This method initializes jPanel_FirmReadSub	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_FirmReadSub() {
		// The range label is filled by initialTabPane when the firmware sub-tab is selected. It is
		// cleared when the header bean is not yet ok.
		if (jPanel_FirmReadSub == null) {
			jLabel_ReadFirm1 = new JLabel();
			jLabel_ReadFirm1.setText("読み込み範囲");
			jLabel_ReadFirm1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_ReadFirm1.setHorizontalAlignment(SwingConstants.LEFT);
			jLabel_ReadFirm1.setPreferredSize(new Dimension(108, 16));
			jLabel_ReadFirmAddress = new JLabel();
			jLabel_ReadFirmAddress.setPreferredSize(new Dimension(425, 18));
			jLabel_ReadFirmAddress.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jLabel_ReadFirmAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel_FirmReadSub = new JPanel();
			jPanel_FirmReadSub.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			jPanel_FirmReadSub.setPreferredSize(new Dimension(568, 150));
			jPanel_FirmReadSub.add(jLabel_ReadFirm1, null);
			jPanel_FirmReadSub.add(jLabel_ReadFirmAddress, null);
		}
		return jPanel_FirmReadSub;
	}
	
	/**
	 * This method initializes jButton_ReadStart	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton_ReadStart() {
		// The button starts disabled. initialTabPane enables it only when the bean for the
		// selected sub-tab reports isOk(), and viewRunMethod turns it back on after a read
		// finishes.
		if (jButton_ReadStart == null) {
			jButton_ReadStart = new JButton();
			jButton_ReadStart.setText("読み込み開始");

			jButton_ReadStart.setEnabled(false);
			jButton_ReadStart.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton_ReadStart
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) { 
							SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
							ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
							FlashImage flash = firmMainApp.getFlashImage();
							if (flash.isUsed()) {
								JOptionPane.showMessageDialog(firmMainApp
										.getContentPane(), "現在動作中です", "エラー",
										JOptionPane.ERROR_MESSAGE);
								return;
							}
							
							FirmFile firmFile = null;
							// Sub-tabs 0–2 (firmware, kernel, RAM disk) all use firmReadBean,
							// because they read parts of the same image described by the header.
							// Boot code uses bootcodeReadBean and the free range uses anyReadBean.
							// Any other index leaves firmFile null.
							switch (jTabbedPane_FlashRead.getSelectedIndex()) {
							case 0:
							case 1:
							case 2:
								firmFile = (FirmFile) firmReadBean.getObj();
								break;
							case 3:
								firmFile = (FirmFile) bootcodeReadBean.getObj();
								break;
							case 4:
								firmFile = (FirmFile) anyReadBean.getObj();
								break;
							}
							
							// The confirmation is asked only after the busy check, so no prompt is
							// shown while a transfer is still running.
							int choice = JOptionPane.showConfirmDialog(firmMainApp
									.getContentPane(), "読み込みを開始します。よろしいですか?", "読み込み確認", JOptionPane.YES_NO_OPTION,
									JOptionPane.INFORMATION_MESSAGE);
							if (choice != JOptionPane.YES_OPTION) {
								return; // 中止する
							}
							
							// 各種パラメータセット
							// シリアルパラメータセット
							// 保存ファイルからの読み込み
							
							String machine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel, "");
							
							// As in the header read, the serial settings depend on the saved
							// machine and the port comes from the saved setting shared by both
							// combos.
							String serialSetting = firmTransResc.getString(machine + ".Serial_GeneralSetting");
							String serialport = settingSaveFile.get(SettingSaveFile.common_SerialPortMenuSel, "");
							try {
								flash.setSerialParam(serialport,
										new SerialParam(serialSetting));
							} catch (UnsupportedCommOperationException e1) {
								e1.printStackTrace();
								JOptionPane.showMessageDialog(firmMainApp
										.getContentPane(), "このシリアルポートは使用できません", "エラー",
										JOptionPane.ERROR_MESSAGE);
								// 失敗処理
								switch (jTabbedPane_FlashRead.getSelectedIndex()) {
								case 0:
								case 1:
								case 2:
									firmReadBean.setStart(false);
									break;
								case 3:
									bootcodeReadBean.setStart(false);
									break;
								case 4:
									anyReadBean.setStart(false);
									break;
								}
								flash.closeSerial();  //ポートは閉じておく
								return;
							} catch (NoSuchPortException e1) {
								e1.printStackTrace();
								JOptionPane.showMessageDialog(firmMainApp
										.getContentPane(), "このシリアルポートは存在しません", "エラー",
										JOptionPane.ERROR_MESSAGE);
								// 失敗処理
								switch (jTabbedPane_FlashRead.getSelectedIndex()) {
								case 0:
								case 1:
								case 2:
									firmReadBean.setStart(false);
									break;
								case 3:
									bootcodeReadBean.setStart(false);
									break;
								case 4:
									anyReadBean.setStart(false);
									break;
								}
								flash.closeSerial(); //ポートは閉じておく
								return;
							} catch (PortInUseException e1) {
								e1.printStackTrace();
								JOptionPane.showMessageDialog(firmMainApp
										.getContentPane(), "このシリアルポートは使用中です", "エラー",
										JOptionPane.ERROR_MESSAGE);
								// 失敗処理
								switch (jTabbedPane_FlashRead.getSelectedIndex()) {
								case 0:
								case 1:
								case 2:
									firmReadBean.setStart(false);
									break;
								case 3:
									bootcodeReadBean.setStart(false);
									break;
								case 4:
									anyReadBean.setStart(false);
									break;
								}
								flash.closeSerial(); //ポートは閉じておく
								return;
							} catch (IOException e1) {
								e1.printStackTrace();
								JOptionPane.showMessageDialog(firmMainApp
										.getContentPane(), "エラーのため読み込みできません", "エラー",
										JOptionPane.ERROR_MESSAGE);
								// 失敗処理
								switch (jTabbedPane_FlashRead.getSelectedIndex()) {
								case 0:
								case 1:
								case 2:
									firmReadBean.setStart(false);
									break;
								case 3:
									bootcodeReadBean.setStart(false);
									break;
								case 4:
									anyReadBean.setStart(false);
									break;
								}
								flash.closeSerial(); //ポートは閉じておく
								return;
							}

							// フラッシュパラメータセット
							boolean success = false;
							switch (jTabbedPane_FlashRead.getSelectedIndex()) {
							// Whole firmware: reads from the header base address for the size that
							// the FirmFile reports after the header was read.
							case 0:
								success = true;
								firmReadBean.setStart(true);
								firmFile.readFirmFlash(
										flash, firmReadBean.getBaseAddress(), firmFile
												.getSize());
								break;
							// Kernel: the start is the base address plus the kernel offset. For
							// example, base 0x100000 with offset 0x40 reads kernel_size bytes from
							// 0x100040.
							case 1:
								success = true;
								firmReadBean.setStart(true);
								firmFile.readFirmFlash(
										flash, firmReadBean.getBaseAddress()+
										firmFile.getKernel_offset(), firmFile
												.getKernel_size());
								break;
							// RAM disk: the same scheme as the kernel, using the initrd offset and
							// size from the header.
							case 2:
								success = true;
								firmReadBean.setStart(true);
								firmFile.readFirmFlash(
										flash, firmReadBean.getBaseAddress()+
										firmFile.getInitrd_offset(), firmFile
												.getInitrd_size());
								break;
							// Boot code: the address and size are the values set in initialize
							// from the machine's resource entries.
							case 3:
								success = true;
								bootcodeReadBean.setStart(true);
								firmFile.readFirmFlash(
										flash, bootcodeReadBean.getBaseAddress(),
										(int) bootcodeReadBean.getSize());
								break;
							// Free range: the base address and size are the values initialTabPane
							// case 4 last parsed from the two text fields.
							case 4:
								success = true;
								anyReadBean.setStart(true);
								firmFile.readFirmFlash(
										flash, anyReadBean.getBaseAddress(),
										(int) anyReadBean.getSize());
								break;
							}
							// During the read, only Cancel stays usable. viewRunMethod or the
							// Cancel handler later restore the other controls.
							if (success) {
								JTabbedPane tab = firmMainApp
										.getJTabbedPane_GeneralMenu();
								jComboBox_SerialPort_2.setEnabled(false);
								jButton_ReadStart.setEnabled(false);
								jButton_FileSave.setEnabled(false);
								tab.setEnabled(false);
								jTabbedPane_FlashRead.setEnabled(false);
								jButton_ReadCancel.setEnabled(true);
							}
						}	
					});
		}
		return jButton_ReadStart;
	}
	
	/**
	 * This method initializes jPanel_FlashReadInfo 
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_FlashReadInfo() {
		// The status panel holds, in flow order, the start button, a spacer, the cancel button,
		// the per-read info grid, the progress message line and the save button.
		if (jPanel_FlashReadInfo == null) {
			jLabel_space1 = new JLabel();
			jLabel_space1.setPreferredSize(new Dimension(100, 16));
			jLabel_space1.setFont(new Font("Dialog", Font.PLAIN, 10));
			jLabel_ReadInfoMessage = new JLabel();
			jLabel_ReadInfoMessage.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_ReadInfoMessage.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jLabel_ReadInfoMessage.setPreferredSize(new Dimension(520, 20));
			jPanel_FlashReadInfo = new JPanel();
			jPanel_FlashReadInfo.setPreferredSize(new Dimension(568, 450));
			jPanel_FlashReadInfo.setBorder(BorderFactory.createTitledBorder(null, "読み込み状況", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12), null));
			jPanel_FlashReadInfo.add(getJButton_ReadStart(), null);
			jPanel_FlashReadInfo.add(jLabel_space1, null);
			jPanel_FlashReadInfo.add(getJButton_ReadCancel(), null);
			jPanel_FlashReadInfo.add(getJPanel_FlashReadInfoSub(), null);
			jPanel_FlashReadInfo.add(jLabel_ReadInfoMessage, null);
			jPanel_FlashReadInfo.add(getJButton_FileSave(), null);
		}
		return jPanel_FlashReadInfo;
	}
	
	/**
	 * This method initializes jButton_ReadCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton_ReadCancel() {
		// The handler sets FlashImage to stop mode, then checks every 2000 ms until the run mode
		// reaches THREAD_RUN_MODE_CANCEL or higher, or returns to 0. The wait runs inside the
		// button handler on the event thread. An interrupt ends the wait early. Afterwards,
		// initialTabPane(false) recomputes the start and cancel buttons for the selected tab.
		if (jButton_ReadCancel == null) {
			jButton_ReadCancel = new JButton();
			jButton_ReadCancel.setFont(new Font("Dialog", Font.PLAIN, 10));
			jButton_ReadCancel.setEnabled(false);
			jButton_ReadCancel.setText("キャンセル");
			jButton_ReadCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					//	スレッドに取り消し命令
					FlashImage flash = firmMainApp.getFlashImage();
					flash.setRunMode(FlashImage.THREAD_RUN_MODE_STOP);
					// 取り消し完了(97)など終了(97以上)または待機状態(0)になるまで待つ
					while (true) {
						if (flash.getRunMode() >= FlashImage.THREAD_RUN_MODE_CANCEL
								|| flash.getRunMode() == 0) {
							
							break;
						}
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
							break;
						}
						
					}
					initialTabPane(false);
					repaint();
				}
			});
		}
		return jButton_ReadCancel;
	}
	
	/**
	 * This method initializes jTabbedPane_FlashRead	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getJTabbedPane_FlashRead() {
		// The order of addTab fixes the index used by every switch in this class: 0 firmware, 1
		// kernel, 2 RAM disk, 3 boot code, 4 free range.
		if (jTabbedPane_FlashRead == null) {
			jTabbedPane_FlashRead = new JTabbedPane();
			jTabbedPane_FlashRead.setPreferredSize(new Dimension(568, 85));
			jTabbedPane_FlashRead.setFont(new Font("Dialog", Font.PLAIN, 12));
			jTabbedPane_FlashRead.addTab("ファーム", null, getJPanel_FirmReadSub(), null);
			jTabbedPane_FlashRead.addTab("カーネル", null, getJPanel_KernelReadSub(), null);
			jTabbedPane_FlashRead.addTab("RAM DISK", null, getJPanel_InitrdRead(), null);
			jTabbedPane_FlashRead.addTab("ブートコード", null, getJPanel_BootcodeReadSub(), null);
			jTabbedPane_FlashRead.addTab("任意ファイル", null, getJPanel_AnyReadSub(), null);
			// The listener is added after the tabs exist, so adding the first tab does not call
			// initialTabPane before its other fields are built. Switching tabs passes true, which
			// resets the beans the new tab does not use.
			jTabbedPane_FlashRead.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					initialTabPane(true);
					repaint();
				}
			});
		}
		return jTabbedPane_FlashRead;
	}
	
	/**
	 * This method initializes jPanel_FlashReadInfoSub	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_FlashReadInfoSub() {
		// Each viewFirmReadInfo, viewBootcodeReadInfo or viewAnyReadInfo call empties this panel
		// and refills it with a 16-row grid of labels.
		if (jPanel_FlashReadInfoSub == null) {
			jPanel_FlashReadInfoSub = new JPanel();
			jPanel_FlashReadInfoSub.setPreferredSize(new Dimension(520, 330));
			jPanel_FlashReadInfoSub.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel_FlashReadInfoSub.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		return jPanel_FlashReadInfoSub;
	}
	
	/**
	 * This method initializes jPanel_BootcodeReadSub	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_BootcodeReadSub() {
		if (jPanel_BootcodeReadSub == null) {
			jLabel_Bootcode1 = new JLabel();
			jLabel_Bootcode1.setText("読み込み範囲");
			jLabel_Bootcode1.setPreferredSize(new Dimension(105, 16));
			jLabel_Bootcode1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_BootcodeAddress = new JLabel();
			jLabel_BootcodeAddress.setPreferredSize(new Dimension(425, 18));
			jLabel_BootcodeAddress.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jLabel_BootcodeAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel_BootcodeReadSub = new JPanel();
			jPanel_BootcodeReadSub.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			jPanel_BootcodeReadSub.add(jLabel_Bootcode1, null);
			jPanel_BootcodeReadSub.add(jLabel_BootcodeAddress, null);
		}
		return jPanel_BootcodeReadSub;
	}
	
	/**
	 * This method initializes jButton_FileSave	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton_FileSave() {
		// The save button writes FlashImage's work buffer, that is, whatever the last finished
		// read left there. It is enabled only when viewRunMethod sees THREAD_RUN_MODE_DONE. The
		// dialog preselects anyReadBean's file, and the chosen directory is stored as the current
		// directory before writing.
		if (jButton_FileSave == null) {
			jButton_FileSave = new JButton();
			jButton_FileSave.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton_FileSave.setEnabled(false);
			jButton_FileSave.setText("ファイル保存");
			jButton_FileSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
						SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
						JFileChooser fileChooser = firmMainApp.getGeneralFileChooser();
						fileChooser.setApproveButtonText("ファイル保存");
						fileChooser.setDialogTitle("任意ファイル指定");
						fileChooser.resetChoosableFileFilters();
						fileChooser.addChoosableFileFilter(new FileFilterFirm("bin", 
								"バイナリー形式(.bin)"));
						fileChooser.setSelectedFile(anyReadBean.getFirmFile());
						int choice = fileChooser.showOpenDialog(FirmReadPage.this);
						if (choice == JFileChooser.APPROVE_OPTION) {
							File opfile = fileChooser.getSelectedFile();
							settingSaveFile.put(SettingSaveFile.common_CurrentDirectory, TempFile.getDir(opfile.getPath()));
							try {
								// The stream is closed in finally, even when write fails. Any
								// exception from opening, writing or closing shows the same error
								// dialog.
								OutputStream out = new FileOutputStream(opfile);
								try {
									out.write(firmMainApp.getFlashImage().copyWorkBuff());
								} finally {
									out.close();
								}
							} catch (Exception e1) {
								JOptionPane.showMessageDialog(firmMainApp
										.getContentPane(), "ファイル書き込みエラー", "エラー",
										JOptionPane.ERROR_MESSAGE);
								e1.printStackTrace();
							}
						}
				}
			});
		}
		return jButton_FileSave;
	}
	
	/**
	 * This method initializes jPanel_AnyReadSub	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_AnyReadSub() {
		// The two text fields define an inclusive hex range. initialTabPane case 4 parses them on
		// every caret move and sets anyReadBean from them.
		if (jPanel_AnyReadSub == null) {
			jLabel_Any3 = new JLabel();
			jLabel_Any3.setPreferredSize(new Dimension(300, 16));
			jLabel_Any3.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_StartAddress = new JLabel();
			jLabel_StartAddress.setText("開始アドレス(16進)");
			jLabel_StartAddress.setPreferredSize(new Dimension(120, 16));
			jLabel_StartAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_AnyEndAddress = new JLabel();
			jLabel_AnyEndAddress.setText("終了アドレス(16進)");
			jLabel_AnyEndAddress.setPreferredSize(new Dimension(120, 16));
			jLabel_AnyEndAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_Any4 = new JLabel();
			jLabel_Any4.setPreferredSize(new Dimension(300, 16));
			jPanel_AnyReadSub = new JPanel();
			jPanel_AnyReadSub.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			jPanel_AnyReadSub.add(jLabel_StartAddress, null);
			jPanel_AnyReadSub.add(getJTextField_AnyStartAddress(), null);
			jPanel_AnyReadSub.add(jLabel_Any3, null);
			jPanel_AnyReadSub.add(jLabel_AnyEndAddress, null);
			jPanel_AnyReadSub.add(getJTextField_AnyEndAddress(), null);
			jPanel_AnyReadSub.add(jLabel_Any4, null);
		}
		return jPanel_AnyReadSub;
	}
	
	/**
	 * This method initializes jTextField_AnyStartAddress	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField_AnyStartAddress() {
		// The start field defaults to the machine's flash base address. Every caret movement,
		// including each keystroke, calls initialTabPane(false), which re-parses both fields and
		// enables or disables the start button. That redraw covers the free-range tab only when
		// tabSel is 1.
		if (jTextField_AnyStartAddress == null) {
			jTextField_AnyStartAddress = new JTextField();
			jTextField_AnyStartAddress.setColumns(8);
			jTextField_AnyStartAddress.setHorizontalAlignment(JTextField.RIGHT);
			SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
			ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
			String machine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel, "BLR3-TX4");
			String flashAddress = firmTransResc.getString(machine + ".FlashBaseAddress");
			jTextField_AnyStartAddress.setText(flashAddress);
			jTextField_AnyStartAddress.addCaretListener(new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					initialTabPane(false);
					repaint();
				}
			});
		}
		return jTextField_AnyStartAddress;
	}
	
	/**
	 * This method initializes jPanel_FlashHeaderInfo	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_FlashHeaderInfo() {
		if (jPanel_FlashHeaderInfo == null) {
			jLabel_DumpInfo = new JLabel();
			jLabel_DumpInfo.setText("ヘッダーダンプリスト");
			jLabel_DumpInfo.setPreferredSize(new Dimension(535, 16));
			jLabel_DumpInfo.setHorizontalAlignment(SwingConstants.CENTER);
			jLabel_DumpInfo.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jLabel_DumpInfo.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_HeaderInfo = new JLabel();
			jLabel_HeaderInfo.setText("ヘッダー情報");
			jLabel_HeaderInfo.setPreferredSize(new Dimension(535, 16));
			jLabel_HeaderInfo.setHorizontalAlignment(SwingConstants.CENTER);
			jLabel_HeaderInfo.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jLabel_HeaderInfo.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel_FlashHeaderInfo = new JPanel();
			jPanel_FlashHeaderInfo.setPreferredSize(new Dimension(568, 444));
			jPanel_FlashHeaderInfo.setBorder(BorderFactory.createTitledBorder(null, "ヘッダー情報", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12), null));
			jPanel_FlashHeaderInfo.add(jLabel_DumpInfo, null);
			jPanel_FlashHeaderInfo.add(getJPanel_HeaderDumpArea(), null);
			jPanel_FlashHeaderInfo.add(jLabel_HeaderInfo, null);
			jPanel_FlashHeaderInfo.add(getJPanel_HeaderInfoArea(), null);
		}
		return jPanel_FlashHeaderInfo;
	}

	/**
	 * This method initializes jTextField_AnyEndAddress	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField_AnyEndAddress() {
		// The end field starts empty, so the free-range bean is not ok, and reading is blocked,
		// until an end address is typed.
		if (jTextField_AnyEndAddress == null) {
			jTextField_AnyEndAddress = new JTextField();
			jTextField_AnyEndAddress.setColumns(8);
			jTextField_AnyEndAddress.setHorizontalAlignment(JTextField.RIGHT);
			jTextField_AnyEndAddress.addCaretListener(new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					initialTabPane(false);
					repaint();		
				}
			});
		}
		return jTextField_AnyEndAddress;
	}
	
	/**
	 * This method initializes jPanel_KernelReadSub	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_KernelReadSub() {
		// Filled by initialTabPane case 1 with the kernel range: the header base plus kernel
		// offset, through that start plus kernel size minus one.
		if (jPanel_KernelReadSub == null) {
			jLabel_ReadKernel1 = new JLabel();
			jLabel_ReadKernel1.setText("読み込み範囲");
			jLabel_ReadKernel1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_ReadKernel1.setHorizontalAlignment(SwingConstants.LEFT);
			jLabel_ReadKernel1.setPreferredSize(new Dimension(108, 16));
			jLabel_ReadKernelAddress = new JLabel();
			jLabel_ReadKernelAddress.setPreferredSize(new Dimension(425, 18));
			jLabel_ReadKernelAddress.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jLabel_ReadKernelAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel_KernelReadSub = new JPanel();
			jPanel_KernelReadSub.add(jLabel_ReadKernel1, null);
			jPanel_KernelReadSub.add(jLabel_ReadKernelAddress, null);
		}
		return jPanel_KernelReadSub;
	}
	
	/**
	 * This is the default constructor
	 */
	public FirmReadPage(FirmMainApp app) throws Exception {
		// firmMainApp must be assigned before initialize, because initialize reads the settings
		// and resource bundle from it at once.
		super();
		firmMainApp = app;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() throws Exception {
		
		// The constructor propagates any failure here, such as a missing resource key or hex text
		// that does not parse.
		SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
		ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
		
		// ファーム情報読み込み
		String machine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel, "BLR3-TX4");
		
		firmReadBean = new FlashImageInfoBean();
		String str = firmTransResc.getString(machine + ".FlashBaseAddress");
		
		// The header bean gets only its base address here. Its size is set when the header read
		// button is pressed.
		firmReadBean.setBaseAddress(Long.parseLong(str,16));
		
		// ブートコード読み込み情報
		bootcodeReadBean = new FlashImageInfoBean();
		String address = firmTransResc.getString(machine + ".BootLoaderAddress");
		String size = firmTransResc.getString(machine + ".BootLoaderSize");
		
		// Boot address and size are both hex strings in the resource bundle.
		bootcodeReadBean.setBaseAddress(Long.parseLong(address,16));
		bootcodeReadBean.setSize(Long.parseLong(size,16));
		
		// 任意ファイル情報
		anyReadBean = new FlashImageInfoBean();
		anyReadBean.setBaseAddress(Long.parseLong(str,16));
		// The free-range size defaults to the distance between the boot loader address and the
		// flash base. For example, base 0x0 and boot 0x30000 give a size of 0x30000 = 196608.
		anyReadBean.setSize( Math.abs(
				Long.parseLong(address,16) - Long.parseLong(str,16) ));
		
		if (firmMainApp == null) {
			this.setSize(600, 656);
			this.setTitle("読み込み");
			this.setContentPane(getJContentPane());
		}
		
		// 読み込み情報表示を初期化
		FirmFile firmFile = new FirmFile();
		
		// Only the header bean gets its FirmFile here. The boot and free-range beans receive
		// theirs lazily in initialTabPane cases 3 and 4.
		firmReadBean.setObj(firmFile);

	}
	
	/**
	 * 引数なしのイニシャライザ<br>
	 * 親側のメニューバー初期化が終わった後に呼ぶ
	 */
	public void initialize2() {
		// When no machine or port has been saved yet, the combos' current items, normally their
		// first entries, are stored. Later lookups of machine + key then have a real machine name.
		// This needs jComboBox_MachineSelect and jComboBox_SerialPort_2 to exist already.
		SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
		String machine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel, "");
		if ("".equals(machine)) {
			settingSaveFile.put(SettingSaveFile.common_MachineMenuSel, (String) this.jComboBox_MachineSelect.getSelectedItem());
		}
		String serial = settingSaveFile.get(SettingSaveFile.common_SerialPortMenuSel, "");
		if("".equals(serial)) {
			settingSaveFile.put(SettingSaveFile.common_SerialPortMenuSel, (String) this.jComboBox_SerialPort_2.getSelectedItem());
		}
	}
				
	/**
	 * This method initializes jPanel_InitrdRead	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_InitrdRead() {
		if (jPanel_InitrdRead == null) {
			jLabel_ReadInitrd1 = new JLabel();
			jLabel_ReadInitrd1.setText("読み込み範囲");
			jLabel_ReadInitrd1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_ReadInitrd1.setHorizontalAlignment(SwingConstants.LEFT);
			jLabel_ReadInitrd1.setPreferredSize(new Dimension(108, 16));
			jLabel_ReadInitrdAddress = new JLabel();
			jLabel_ReadInitrdAddress.setPreferredSize(new Dimension(425, 18));
			jLabel_ReadInitrdAddress.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jLabel_ReadInitrdAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel_InitrdRead = new JPanel();
			jPanel_InitrdRead.add(jLabel_ReadInitrd1, null);
			jPanel_InitrdRead.add(jLabel_ReadInitrdAddress, null);
		}
		return jPanel_InitrdRead;
	}
	
	/**
	 * フレームが表示されるときにタブ内容を初期化します。
	 * @param tabSel 初期化するタブ番号(0=ヘッダー情報読み込み、1=フラッシュ読み込み)
	 * @param init	選択タブを変更したかどうかフラグ<br>true=変更された、false=されてない
	 */
	public void initialTabPane(int tabSel, boolean init) {
		// The stored tabSel also steers later calls to initialTabPane(boolean) and viewRunMethod
		// until the next call of this overload.
		this.tabSel = tabSel;
		System.out.println("tabSel=" + this.tabSel);
		initialTabPane(init);
	}
	
	/**
	 * カレントのタブ内容を再描画
	 * @param init	選択タブを変更したかどうかフラグ<br>true=変更された、false=されてない
	 */
	public void initialTabPane(boolean init) {
		// Only tabSel 0 and 1 are handled. Any other value just repaints. With init true, state
		// that belongs to the tab being left is reset.
		SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
		ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
		String machine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel, "");
		FirmFile firmFile;
		switch (tabSel) {
		case 0:  // ヘッダー情報読み込み
			// Restoring the combo fires its listener, which writes the same value back. The two
			// panels are emptied so the next successful header is laid out with fresh row counts.
			if (init) {
				jComboBox_MachineSelect.setSelectedItem(machine);
				jPanel_HeaderDumpArea.removeAll();
				jPanel_HeaderInfoArea.removeAll();
			}
			// The range shown is inclusive. For example, base 0x100000 with size 0x200 gives an
			// end of 0x1001FF. Both values are formatted by commLib.getNumberStr with radix 16 and
			// width 8.
			if (firmReadBean.isOk()) {
				firmFile = (FirmFile) firmReadBean.getObj();
				long start = firmReadBean.getBaseAddress();
				long end = firmReadBean.getBaseAddress() + firmFile.getSize() - 1;
				String startHex = commLib.getNumberStr(start, 16, 8);
				String  endHex = commLib.getNumberStr(end, 16, 8);
				jLabel_FlashAddressArea_val.setText(startHex + " - " + endHex);
				//	ヘッダ部分ダンプのセット
				String[] info = firmFile.getHeaderDump();
				// Labels are created only when the panel is empty, and later calls only change
				// their text. This assumes the number of dump lines matches the number of existing
				// labels.
				if (jPanel_HeaderDumpArea.getComponentCount() == 0) {
					jPanel_HeaderDumpArea.setLayout(new GridLayout(info.length, 1, 0, 0));
					for (int i = 0; i < info.length; i++) {
						jPanel_HeaderDumpArea.add(FirmMainApp.getFirmInfoLabel(""));
					}
				}
				for (int i = 0 ; i < info.length ; i++) {
					((JLabel) jPanel_HeaderDumpArea.getComponent(i)).setText(info[i]);
				}
				//	ヘッダ情報のセット
				info = firmFile.getHeaderInfo(false);
				if (jPanel_HeaderInfoArea.getComponentCount() == 0) {
					// Header info comes as pairs laid out in two columns. For example, 10 strings
					// give 5 rows of 2.
					jPanel_HeaderInfoArea.setLayout(new GridLayout(info.length/2, 2, 0, 0));
					for (int i = 0; i < info.length; i++) {
						jPanel_HeaderInfoArea.add(FirmMainApp.getFirmInfoLabel(""));
					}
				}
				for (int i = 0 ; i < info.length ; i++) {
					((JLabel) jPanel_HeaderInfoArea.getComponent(i)).setText(info[i]);
				}
			}
			break;
		
		case 1: {// フラッシュ読み込み
			// The info grid is emptied here and rebuilt by the view methods. Setting the port
			// combo from the saved value fires its listener, which stores the same value again.
			jPanel_FlashReadInfoSub.removeAll();
			String serial = settingSaveFile.get(SettingSaveFile.common_SerialPortMenuSel, "");
			jComboBox_SerialPort_2.setSelectedItem(serial);
			
			switch (jTabbedPane_FlashRead.getSelectedIndex()) {
			case 0: {// ファーム読み込みタブ
				firmFile = (FirmFile) firmReadBean.getObj();
				// The firmware, kernel and RAM-disk tabs can start only after a successful header
				// read, because their ranges come from that header.
				jButton_ReadStart.setEnabled(firmReadBean.isOk());
				jButton_ReadCancel.setEnabled(false);
				if (firmReadBean.isOk()) {
					long start = firmReadBean.getBaseAddress();
					// end is exclusive here and printed as end-1. For example, base 0x100000 with
					// size 0x1000 shows 00100000 - 00100FFF.
					long end = firmReadBean.getBaseAddress() + firmFile.getSize();
					String startHex = commLib.getNumberStr(start, 16, 8);
					String  endHex = commLib.getNumberStr(end-1, 16, 8);
					jLabel_ReadFirmAddress.setText(startHex + " - " + endHex);
				} else {
					jLabel_ReadFirmAddress.setText("");
				}
				
				// 初期化
				if (init) {
					// Switching to this tab resets the boot and free-range beans. firmReadBean is
					// left alone, so the header result survives.
					bootcodeReadBean.initial();
					anyReadBean.initial();
				}
				break;
			}
			case 1:	{// カーネル読み込みタブ
				firmFile = (FirmFile) firmReadBean.getObj();
				jButton_ReadStart.setEnabled(firmReadBean.isOk());			
				jButton_ReadCancel.setEnabled(false);
				if (firmReadBean.isOk()) {
					// Kernel example: base 0x100000, offset 0x40, size 0x100 give 00100040 -
					// 0010013F.
					long start = (firmReadBean.getBaseAddress() + firmFile.getKernel_offset());
					long end = (start + firmFile.getKernel_size());
					String startHex = commLib.getNumberStr(start, 16, 8);
					String  endHex = commLib.getNumberStr(end-1, 16, 8);
					jLabel_ReadKernelAddress.setText(startHex + " - " + endHex);
				} else {
					jLabel_ReadKernelAddress.setText("");
				}
				
				// 初期化
				if (init) {
					bootcodeReadBean.initial();
					anyReadBean.initial();
				}
				break;
			}
			case 2: {// RAM DISK 読み込みタブ
				firmFile = (FirmFile) firmReadBean.getObj();
				jButton_ReadStart.setEnabled(firmReadBean.isOk());
				jButton_ReadCancel.setEnabled(false);
				if (firmReadBean.isOk()) {
					long start = (firmReadBean.getBaseAddress() + firmFile.getInitrd_offset());
					long end = (start + firmFile.getInitrd_size());
					String startHex = commLib.getNumberStr(start, 16, 8);
					String  endHex = commLib.getNumberStr(end-1, 16, 8);
					jLabel_ReadInitrdAddress.setText(startHex + " - " + endHex);
				} else {
					jLabel_ReadInitrdAddress.setText("");
				}
				// 初期化
				if (init) {
					bootcodeReadBean.initial();
					anyReadBean.initial();
				}
				break;
			}
			case 3: {// ブートコード 読み込みタブ
				// The boot range is always shown, because its address and size are fixed from
				// resources and do not depend on the header read.
				long start = bootcodeReadBean.getBaseAddress();
				long end = bootcodeReadBean.getBaseAddress() + bootcodeReadBean.getSize();
				String startHex = commLib.getNumberStr(start, 16, 8);
				String  endHex = commLib.getNumberStr(end-1, 16, 8);
				jLabel_BootcodeAddress.setText(startHex + " - " + endHex);
				
				// When the bean holds no object, a FirmFile sized to the boot region is created
				// and the bean is marked ok. The start button can then be used as soon as this tab
				// is shown.
				if (bootcodeReadBean.getObj() == null) {
					FirmFile frm = new FirmFile();
					frm.setSize((int) bootcodeReadBean.getSize());
					bootcodeReadBean.setObj(frm);
					bootcodeReadBean.setOk(true);
				}
				
				jButton_ReadStart.setEnabled(bootcodeReadBean.isOk());
				jButton_ReadCancel.setEnabled(false);

				// 初期化
				if (init) {
					anyReadBean.initial();
				}
				break;	
			}
			case 4: {// 任意ファイル読み込みタブ
				// The ok flag is cleared first and set again only after all checks pass, so a
				// failed parse cannot leave an old true in place.
				if (anyReadBean.getObj() == null) {
					anyReadBean.setObj(new FirmFile());
				}
				anyReadBean.setOk(false);  // いったんフラグ立ちを落とす
				boolean isOk = true;
				long start = 0;
				long end;
				long size;
				
				// If the start text is empty or not hex, start stays 0 and isOk is false. The end
				// check below still runs against that 0.
				String str = jTextField_AnyStartAddress.getText();
				if (!"".equals(str)) {	// 開始アドレス
					try {
						start = Long.parseLong(str, 16);
						anyReadBean.setBaseAddress(start);
					} catch(NumberFormatException exp) {
						isOk = false;
					}
				} else {
					isOk = false;
				}
				
				str = jTextField_AnyEndAddress.getText();
				if (!"".equals(str)) {	//	終了アドレス
					try {
						end = Long.parseLong(str, 16);
						// The range is inclusive: start 0x1000 and end 0x1FFF give size 0x1000 =
						// 4096. If end is below start, the size is zero or negative and the
						// flash-size check below rejects it.
						anyReadBean.setSize(end - start + 1);
						FirmFile opnFile =
							(FirmFile) anyReadBean.getObj();
						opnFile.setSize((int) anyReadBean.getSize());
					} catch(NumberFormatException exp) {
						isOk = false;
					}
				} else {
					isOk = false;
				}
				
				// FlashSize is read as hex for the saved machine. Sizes up to and including this
				// value are accepted.
				str = firmTransResc.getString(machine + ".FlashSize");

				size = Long.parseLong(str, 16);
				if (anyReadBean.getSize() <= 0 || anyReadBean.getSize() > size) {
					isOk = false;
				}
				
				anyReadBean.setOk(isOk);
				jButton_ReadStart.setEnabled(anyReadBean.isOk());
				jButton_ReadCancel.setEnabled(false);
				// Here only the boot bean is reset. The free-range bean was just recomputed from
				// the fields, and the header bean keeps its result.
				if (init) {
					bootcodeReadBean.initial();
				}
				break;
			}
			}
			break;
		}
		default:
			break;
		}
		repaint();
	}
	
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Used only when the window is shown on its own. It wraps both tabs in a FlowLayout panel.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new FlowLayout());
			jContentPane.add(getJTabbedPane_Temp(), null);
		}
		return jContentPane;
	}
	
	/**
	 * 起動状態を調べて結果表示を適切に行う
	 */
	public void viewRunMethod() {
		// The header tab and the flash tab each have their own completion check. The completion
		// block below then restores the controls and clears the started flag of the bean that was
		// reading.
		boolean doneStateFlag = false; 
		if (tabSel == 0) {
			// ヘッダー読み込み完成制御
			doneStateFlag = viewFirmHeaderInfo();
			// When the header read finishes, the work buffer is copied into the FirmFile header
			// buffer and checked against the machine's flash size. That size is parsed here with
			// Integer.parseInt, while other code uses Long.
			if (doneStateFlag){
				FirmFile firm = (FirmFile) firmReadBean.getObj();
				firm.setHeader_buf(firmMainApp.getFlashImage().copyWorkBuff());
				// ヘッダーチェック
				SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
				ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
				String machine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel, "");
				firm.setHeaderCheckToOk(Integer.parseInt(firmTransResc.getString(machine + ".FlashSize"),16));
			}
		} else {
			int subTabSel = jTabbedPane_FlashRead.getSelectedIndex();
			// 各項目の読み込み情報を表示
			switch(subTabSel) {
			case 0:
			case 1:
			case 2:
				doneStateFlag = viewFirmReadInfo(subTabSel);
				break;
			case 3:
				doneStateFlag = viewBootcodeReadInfo();
				break;
			case 4:
				doneStateFlag = viewAnyReadInfo();
				break;
			}
		}
		
		// After completion, every control disabled by either read button is enabled again and
		// Cancel is disabled. The start button is enabled here whatever the bean's ok flag.
		if (doneStateFlag) { // 終了フラグが立っていたら
			FlashImage flash = firmMainApp.getFlashImage();
			// GeneralTabPane Enable
			firmMainApp.getJTabbedPane_GeneralMenu().setEnabled(true);
			jComboBox_MachineSelect.setEnabled(true);
			jComboBox_SerialPort_1.setEnabled(true);
			jButton_ReadFlashHeader.setEnabled(true);
			jComboBox_SerialPort_2.setEnabled(true);
			jButton_ReadStart.setEnabled(true);
			jTabbedPane_FlashRead.setEnabled(true);
			jTextField_FlashAddress.setEnabled(true);
			jButton_ReadCancel.setEnabled(false);
			// 読み込み開始フラグOFF
			if (tabSel == 0) {
				firmReadBean.setStart(false);
				// The header counts as ok only when the run mode equals THREAD_RUN_MODE_DONE.
				// initialTabPane(false) then shows the new range, dump and info.
				if(flash.getRunMode() == FlashImage.THREAD_RUN_MODE_DONE){
					firmReadBean.setOk(true);
				}
				initialTabPane(false);
			} else {
				// Saving is offered only after a read that ended in THREAD_RUN_MODE_DONE, so a
				// cancelled or failed read leaves the button disabled.
				jButton_FileSave.setEnabled(flash.getRunMode() == FlashImage.THREAD_RUN_MODE_DONE);
				switch (jTabbedPane_FlashRead.getSelectedIndex()) {
				case 0:
				case 1:
				case 2:
					firmReadBean.setStart(false);
					break;
				case 3:
					bootcodeReadBean.setStart(false);
					break;
				case 4:
					anyReadBean.setStart(false);
					break;
				}
			} 
		}
	}
	/**
	 * ヘッダ情報読み込みの終了判定<br>終了したらtrue
	 * @return 終了フラグ
	 */
	private boolean viewFirmHeaderInfo() {
		// Returns true only while the header bean is marked started and the run mode is above 90.
		// A run mode of 0 or lower never counts as finished.
		boolean ret = false;
		FlashImage flash = firmMainApp.getFlashImage();
		int runMode = flash.getRunMode();
		if(firmReadBean.isStart()) {
			if (runMode > 0) {
				if (runMode > 90) {
					ret = true;
				}
			}
		} 
		return ret;
	}
	
	/**
	 * ファーム、カーネル、RAM DISK 読み込み時メッセージ及び読み込み領域表示<br>
	 * 終了したらtrue
	 * @param subTabSel 選択中のタブ番号(0=ファーム、1=カーネル、2=RAM DISK)
	 * @return 終了フラグ
	 */
	private boolean viewFirmReadInfo(int subTabSel) {
		// The info grid is rebuilt on every call. The firmware range starts from the header base,
		// and kernel or RAM disk shift it by their offset and replace the size, exactly as the
		// start button did.
		boolean ret = false;
		FirmFile frm = (FirmFile) firmReadBean.getObj();
		FlashImage flash = firmMainApp.getFlashImage();
		int runMode = flash.getRunMode();
		
		//読み込み領域の情報を記載(上)
		
		jPanel_FlashReadInfoSub.removeAll();
		if (firmReadBean.isOk()) {
			// 読み込み領域サイズの取得
			long baseAddr = firmReadBean.getBaseAddress();
			int size = frm.getSize();
			switch (subTabSel){
			case 1:
				baseAddr += frm.getKernel_offset();
				size = frm.getKernel_size();
				break;
			case 2:
				baseAddr += frm.getInitrd_offset();
				size = frm.getInitrd_size();
				break;
			}
			String[] str = frm.threadReadInfo(flash, baseAddr, size);
			int     height = 16;
			// The grid always has 16 rows, and unused rows get blank labels. For example, 5 info
			// lines give 5 text labels and 11 blank ones. GridLayout adds columns if more than 16
			// strings arrive.
			jPanel_FlashReadInfoSub.setLayout(new GridLayout(height, 1, 0, 0));
			int count = 0;
			for (count = 0;count < str.length; count++){
				jPanel_FlashReadInfoSub.add(FirmMainApp.getFirmInfoLabel(str[count]));	
			}
			for (; count < height; count++) {
				jPanel_FlashReadInfoSub.add(FirmMainApp.getFirmInfoLabel(""));	
			}
		}
		
		// The progress message is updated only while this bean is started and the run mode is
		// positive. A run mode above 90 marks the read as finished.
		if(firmReadBean.isStart() && runMode > 0) {
			String message = flash.threadRunInfoMessage();
			jLabel_ReadInfoMessage.setText(message);
			
			if (runMode > 90) {
				ret = true;
			}
		} 
		return ret;
	}
	
	/**
	 * ブートコード読み込み時メッセージ及び読み込み領域表示
	 * <br>終了したらtrue
	 * @return 終了フラグ
	 */
	private boolean viewBootcodeReadInfo() {
		// The same fixed 16-row layout is used. The null check covers a boot bean that has been
		// reset, and with no object only blank rows are shown.
		boolean ret = false;
		FirmFile frm = (FirmFile) bootcodeReadBean.getObj();
		FlashImage flash = firmMainApp.getFlashImage();
		jPanel_FlashReadInfoSub.removeAll();
		if (bootcodeReadBean.isOk()) {
			// 読み込み領域サイズの取得
			String[] str = new String[0];
			int     height = 16;
			
			if (frm != null) {
				str = frm.threadReadInfo(flash, bootcodeReadBean.getBaseAddress(), 
						(int) bootcodeReadBean.getSize());
			}
			jPanel_FlashReadInfoSub.setLayout(new GridLayout(height, 1, 0, 0));
			int count = 0;
			for (count = 0;count < str.length; count++){
				jPanel_FlashReadInfoSub.add(FirmMainApp.getFirmInfoLabel(str[count]));	
			}
			for (; count < height; count++) {
				jPanel_FlashReadInfoSub.add(FirmMainApp.getFirmInfoLabel(""));	
			}
		}
		
		// Unlike viewFirmReadInfo, the message is shown whenever the bean is started, without
		// first checking for a positive run mode.
		if(bootcodeReadBean.isStart()) {
			// 途中経過の更新
			String message = flash.threadRunInfoMessage();
			jLabel_ReadInfoMessage.setText(message);
			// 終了フラグチェック
			if (flash.getRunMode() > 90) {
				ret = true;
			}
		} 
		
		return ret;
	}
	
	/**
	 * 任意ファイル読み込み時メッセージ及び読み込み領域表示
	 * <br>終了したらtrue
	 * @return 終了フラグ
	 */
	private boolean viewAnyReadInfo() {
		// Mirrors viewBootcodeReadInfo for the free range, using the base address and inclusive
		// size that initialTabPane case 4 parsed from the text fields.
		boolean ret = false;
		FirmFile frm = (FirmFile) anyReadBean.getObj();
		FlashImage flash = firmMainApp.getFlashImage();
		jPanel_FlashReadInfoSub.removeAll();
		if (anyReadBean.isOk()) {
			// 読み込み領域サイズの取得
			String[] str = new String[0];
			int     height = 16;
			
			if (frm != null) {
				str = frm.threadReadInfo(flash, anyReadBean.getBaseAddress(), 
						(int) anyReadBean.getSize());
			}
			jPanel_FlashReadInfoSub.setLayout(new GridLayout(height, 1, 0, 0));
			int count = 0;
			for (count = 0;count < str.length; count++){
				jPanel_FlashReadInfoSub.add(FirmMainApp.getFirmInfoLabel(str[count]));	
			}
			for (; count < height; count++) {
				jPanel_FlashReadInfoSub.add(FirmMainApp.getFirmInfoLabel(""));	
			}
		}
		
		// Progress and completion come from the shared FlashImage. Only a run mode above 90 ends
		// the read.
		if(anyReadBean.isStart()) {
			// 途中経過の更新
			String message = flash.threadRunInfoMessage();
			jLabel_ReadInfoMessage.setText(message);
			// 終了フラグチェック
			if (flash.getRunMode() > 90) {
				ret = true;
			}
		} 
		
		return ret;
	}
}
