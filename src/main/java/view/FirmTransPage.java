/*
 * Builds a two-page Swing screen for writing to a device over a serial port. On the header page a
 * machine and a firmware update file are chosen, the file is analysed by search pattern or hex
 * offset, and the result is shown as a header dump and an info table. On the flash page firmware,
 * boot code or any binary file is written through the shared FlashImage. Three FlashImageInfoBean
 * objects carry each target's file, base address, size, ok flag and started flag between the load
 * handlers, initialTabPane, the start handler and the progress views. Widgets are created lazily
 * by their getters, so the page getters must run before code touches the fields directly.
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
import java.io.FileNotFoundException;
import java.io.IOException;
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

@SuppressWarnings("serial")
public class FirmTransPage extends JFrame{
		/**
		 * Source of the settings store, resource bundle, shared file chooser, FlashImage and main
		 * tab pane that every handler here uses; initialize reads settings and the bundle from it
		 * straight away.
		 */
		private FirmMainApp firmMainApp = null;
		private JPanel jContentPane = null;
		private JTabbedPane jTabbedPane_Temp = null;
		private JPanel jPanel_WriteHeader = null;
		private JPanel jPanel_HeaderLoad = null;
		private JPanel jPanel_HeaderInfoArea = null;
		private JLabel jLabel_HeaderOffset = null;
		private JTextField jTextField_HeaderOffset = null;
		private JLabel jLabel_MachineSelect = null;
		private JComboBox jComboBox_MachineSelect = null;
		private JLabel jLabelFirmUpdateFile = null;
		private JLabel jLabel_FirmUpdateFilePath = null;
		private JButton jButton_FirmFileChooser = null;
		private JButton jButton_Analyze = null;
		private JPanel jPanel_FlashWrite = null;
		private JLabel jLabel_SerialSelect = null;
		private JComboBox jComboBox_SerialPort = null;
		private JPanel jPanel_FirmWriteSub = null;
		private JLabel jLabel_WriteFirmAddress = null;
		private JLabel jLabel_WriteFirm1 = null;
		private JLabel jLabel_WriteFirm2 = null;
		private JTextField jTextField_WriteOffset = null;
		private JLabel jLabel_WriteFirm3 = null;
		private JButton jButton_WriteStart = null;
		private JPanel jPanel_FlashWriteInfo = null;
		private JLabel jLabel_WriteInfoMessage = null;
		private JButton jButton_WriteCancel = null;
		private JLabel jLabel_space1 = null;
		private JTabbedPane jTabbedPane_FlashWrite = null;
		private JPanel jPanel_FlashWriteInfoSub = null;
		private JPanel jPanel_BootcodeWriteSub = null;
		private JButton jButton_BootcodeLoad = null;
		private JLabel jLabel_BootcodeFilePath = null;
		private JLabel jLabel_BootcodeAddress = null;
		private JLabel jLabel_Bootcode1 = null;
		private JPanel jPanel_AnyWriteSub = null;
		private JButton jButton_AnyLoad = null;
		private JLabel jLabel_AnyFilePath = null;
		private JLabel jLabel_AnyAddress = null;
		private JLabel jLabel_Any1 = null;
		private JLabel jLabel_Any2 = null;
		private JTextField jTextField_AnyStartAddress = null;
		private JLabel jLabel_Any3 = null;
//		ファーム書き込みに関する情報をもつ
		private FlashImageInfoBean firmWriteBean = null;
//		同様にブートコードに関する情報をもつ
		private FlashImageInfoBean bootcodeWriteBean = null;
//		同様に任意ファイルに関する情報をもつ
		private FlashImageInfoBean anyWriteBean = null;
		private JPanel jPanel_HeaderDumpArea = null;
		private JLabel jLabel_DumpInfo = null;
		private JLabel jLabel_HeaderInfo = null;
		private JPanel jPanel_HeaderView = null;
		private JLabel jLabel_space2 = null;
		/**
		 * Selects which page initialTabPane refreshes: 0 for the header page, 1 for the flash
		 * page, and any other value only repaints. It stays 0 until initialTabPane(int, boolean)
		 * sets it.
		 */
		private int tabSel;
		/**
		 * ヘッダー書き込みページとフラッシュ書き込みページをまとめたTabPane
		 */
		private JTabbedPane getJTabbedPane_Temp() {
			if(jTabbedPane_Temp == null){
				jTabbedPane_Temp = new JTabbedPane();
				jTabbedPane_Temp.setPreferredSize(new Dimension(583, 608));
				jTabbedPane_Temp.setFont(new Font("Dialog", Font.PLAIN, 12));
				// The header page becomes tab index 0 and the flash page index 1; the tab titles
				// are just those digits.
				jTabbedPane_Temp.addTab("0", null, getJPanel_WriteHeader(), null);
				jTabbedPane_Temp.addTab("1", null, getJPanel_FlashWrite(), null);
			}
			return jTabbedPane_Temp;
		}
		/**
		 * This method initializes jPanel_WriteHeader
		 * 	機種選択
		 *  ファームアップデートファイル
		 *
		 * @return javax.swing.JPanel	
		 */
		public JPanel getJPanel_WriteHeader() {
			if(jPanel_WriteHeader == null){
				jLabel_MachineSelect = new JLabel();
				jLabel_MachineSelect.setText("機種選択");
				jLabel_MachineSelect.setFont(new Font("Dialog", Font.PLAIN, 12));
				jPanel_WriteHeader = new JPanel();
				jPanel_WriteHeader.setPreferredSize(new Dimension(583, 603));
				// Created here rather than in getJPanel_HeaderLoad, which adds it to its own
				// panel, so it must exist before that getter runs below; Container.add throws on a
				// null component.
				jLabelFirmUpdateFile = new JLabel();
				jLabelFirmUpdateFile.setText("ファームウェア アップデートファイル");
				jLabelFirmUpdateFile.setFont(new Font("Dialog", Font.PLAIN, 12));
				jPanel_WriteHeader.add(jLabel_MachineSelect, null);
				jPanel_WriteHeader.add(getJComboBox_MachineSelect(), null);
				jPanel_WriteHeader.add(getJPanel_HeaderLoad(), null);
				jPanel_WriteHeader.add(getJPanel_HeaderView(), null);
			}
			return jPanel_WriteHeader;
		}
		/**
		 * This method initializes jPanel_HeaderLoad
		 * 	「ファームウェア アップデートファイル」
		 *  「ファイルを指定」
		 *  ファイルパスのLabel
		 *  「ヘッダー部のオフセット（16進）」とテキストボックス
		 *  解析ボタン
		 *
		 * @return javax.swing.JPanel
		 */
		private JPanel getJPanel_HeaderLoad() {
			if(jPanel_HeaderLoad == null){
				jLabel_space2 = new JLabel();
				jLabel_space2.setPreferredSize(new Dimension(170, 16));
				jLabel_FirmUpdateFilePath = new JLabel();
				jLabel_FirmUpdateFilePath.setBackground(Color.white);
				jLabel_FirmUpdateFilePath.setText("");
				jLabel_FirmUpdateFilePath.setPreferredSize(new Dimension(535, 20));
				jLabel_FirmUpdateFilePath.setFont(new Font("Dialog", Font.PLAIN, 12));
				jLabel_FirmUpdateFilePath.setForeground(Color.black);
				jLabel_FirmUpdateFilePath.setHorizontalTextPosition(SwingConstants.LEFT);
				jLabel_FirmUpdateFilePath.setHorizontalAlignment(SwingConstants.LEFT);
				jLabel_FirmUpdateFilePath.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_HeaderOffset = new JLabel();
				jLabel_HeaderOffset.setText("ヘッダー部のオフセット(16進)");
				jLabel_HeaderOffset.setVerticalAlignment(SwingConstants.CENTER);
				jLabel_HeaderOffset.setFont(new Font("Dialog", Font.PLAIN, 12));
				jLabel_HeaderOffset.setHorizontalTextPosition(SwingConstants.LEFT);
				FlowLayout flowLayout_01 = new FlowLayout();
				flowLayout_01.setAlignment(FlowLayout.LEFT);
				flowLayout_01.setHgap(10);
				jPanel_HeaderLoad = new JPanel();
				jPanel_HeaderLoad.setLayout(flowLayout_01);
				jPanel_HeaderLoad.setPreferredSize(new Dimension(568, 120));
				jPanel_HeaderLoad.setFont(new Font("Dialog", Font.PLAIN, 12));
				jPanel_HeaderLoad.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray, 1), "ファームファイル読み込み", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12), new Color(51, 51, 51)));
				jPanel_HeaderLoad.add(jLabelFirmUpdateFile, null);
				jPanel_HeaderLoad.add(getJButton_FirmFileChooser(), null);
				jPanel_HeaderLoad.add(jLabel_space2, null);
				jPanel_HeaderLoad.add(jLabel_FirmUpdateFilePath, null);
				jPanel_HeaderLoad.add(jLabel_HeaderOffset, null);
				jPanel_HeaderLoad.add(getJTextField_HeaderOffset(), null);
				jPanel_HeaderLoad.add(getJButton_Analyze(), null);
			}
			return jPanel_HeaderLoad;
		}
		/**
		 * This method constructs jPanel_HeaderDumpArea
		 * 	ヘッダー部のダンプがいれられる部分
		 *
		 * @return javax.swing.JPanel
		 */
		private JPanel getJPanel_HeaderDumpArea() {
			if(jPanel_HeaderDumpArea == null){
				jPanel_HeaderDumpArea = new JPanel();
				jPanel_HeaderDumpArea.setPreferredSize(new Dimension(535, 100));
				jPanel_HeaderDumpArea.setFont(new Font("ＭＳ ゴシック", Font.PLAIN, 12));
				jPanel_HeaderDumpArea.setDoubleBuffered(false);
				jPanel_HeaderDumpArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			}
			return jPanel_HeaderDumpArea;
		}
		/**
		 * This method initializes jTextField_HeaderOffset
		 * 	ヘッダー部のオフセット（16進）の実際にオフセットを入力するテキストボックス
		 *
		 * @return javax.swing.JTextField	
		 */
		private JTextField getJTextField_HeaderOffset() {
			if(jTextField_HeaderOffset == null){
				jTextField_HeaderOffset = new JTextField();
				jTextField_HeaderOffset.setPreferredSize(new Dimension(80, 18));
				jTextField_HeaderOffset.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				// Text typed here is parsed as hex by the analyze button, and initialTabPane
				// overwrites it with the offset found after each successful analysis.
				jTextField_HeaderOffset.setColumns(8);
				jTextField_HeaderOffset.setHorizontalAlignment(SwingConstants.RIGHT);
				jTextField_HeaderOffset.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			return jTextField_HeaderOffset;
		}
		/**
		 * This method initializes jComboBox_MachineSelect
		 * 	機種選択コンボボックス
		 * @return javax.swing.JComboBox	
		 */
		private JComboBox getJComboBox_MachineSelect() {
			if(jComboBox_MachineSelect == null){
				ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
				SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
				jComboBox_MachineSelect = new JComboBox();
				jComboBox_MachineSelect.setFont(new Font("Dialog", Font.PLAIN, 12));
				jComboBox_MachineSelect.setPreferredSize(new Dimension(120, 20));
				
				// The combo items come from the bundle entry common.MachineMenu, split by
				// commLib.getMenuStrings, in the order that entry gives.
				String machineMenuRecord = firmTransResc.getString("common.MachineMenu");
				String[] items = commLib.getMenuStrings(machineMenuRecord);
				for (int i = 0; i < items.length; i++) {
					jComboBox_MachineSelect.addItem(items[i]);
				}
				
				// A saved machine is reselected before the listener is attached, so restoring it
				// writes nothing back. An empty saved value leaves the first added item selected,
				// as DefaultComboBoxModel selects its first element.
				String selMachine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel,"");
				if (!"".equals(selMachine)) jComboBox_MachineSelect.setSelectedItem(selMachine);
				// Every later change, including the programmatic setSelectedItem in
				// initialTabPane, stores the current item as the saved machine, which the file
				// chooser, write and load handlers read back.
				jComboBox_MachineSelect.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
//						SettingSaveFileの内容を格納し直し
						firmMainApp.getSettingSaveFile().put(
								SettingSaveFile.common_MachineMenuSel,
								(String)jComboBox_MachineSelect.getSelectedItem());
					}
				});
			}
			return jComboBox_MachineSelect;
		}
		/**
		 * This method initializes jButton_FirmFileChooser
		 * 	「ファイルの指定」ボタンを作る
		 * 	.exe、.binファイルのフィルタを設定する
		 * @return javax.swing.JButton	
		 */
		private JButton getJButton_FirmFileChooser() {
			if(jButton_FirmFileChooser == null){
				jButton_FirmFileChooser = new JButton();
				jButton_FirmFileChooser.setText("ファイルを指定");
				jButton_FirmFileChooser.setFont(new Font("Dialog", Font.PLAIN, 12));
				jButton_FirmFileChooser.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
						// The machine comes from the saved setting, not the combo. An empty
						// setting turns the bundle keys below into ones like ".SearchPattern", and
						// a missing key makes ResourceBundle.getString throw out of this listener.
						String targetMachine = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel,"");
						// The chooser is also used by the boot code and any-file handlers, so its
						// button text, title and filters are reset on every use.
						JFileChooser fileChooser = firmMainApp.getGeneralFileChooser();
						fileChooser.setApproveButtonText("解析");
						fileChooser.setDialogTitle("ファームファイル指定");
						fileChooser.resetChoosableFileFilters();
						// Both filters are offered for every machine; only the order in which they
						// are added depends on whether the saved machine is BLR3-TX4.
						if ("BLR3-TX4".equals(targetMachine)) {
							fileChooser.addChoosableFileFilter(new FileFilterFirm("bin", "バイナリー形式(.bin)"));
							fileChooser.addChoosableFileFilter(new FileFilterFirm("exe", "実行形式(.exe)"));
						}else {
							fileChooser.addChoosableFileFilter(new FileFilterFirm("exe", "実行形式(.exe)"));
							fileChooser.addChoosableFileFilter(new FileFilterFirm("bin", "バイナリー形式(.bin)"));
						} 
						// Pre-selects the firmware file recorded in firmWriteBean.
						fileChooser.setSelectedFile(firmWriteBean.getFirmFile());
						int selected = fileChooser.showOpenDialog(FirmTransPage.this);
						if (selected == JFileChooser.APPROVE_OPTION) {
							File file = fileChooser.getSelectedFile();
							jLabel_FirmUpdateFilePath.setText(file.getPath());
							// Stores the chosen file's directory as the current directory setting.
							settingSaveFile.put(SettingSaveFile.common_CurrentDirectory, TempFile.getDir(file.getPath()));
							ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
//							ファームファイル（ヘッダー含む）を探す文字列取得
							String searchPattern = firmTransResc.getString(targetMachine + ".SearchPattern").trim();
//							firmWriteBeanにファームのベースアドレスを設定
							String flashBaseAddress = firmTransResc.getString(targetMachine + ".FlashBaseAddress");
							// The base address entry is hex, so "400000" becomes 0x400000; it
							// later feeds the range label and the write call.
							firmWriteBean.setBaseAddress(Long.parseLong(flashBaseAddress,16));
							
							long offset = 0;
							// FileOffset is parsed as decimal, unlike the hex entries around it; a
							// blank entry means offset 0.
							String fileOffset = firmTransResc.getString(targetMachine + ".FileOffset").trim();
							if (fileOffset == null || "".equals(fileOffset)) {
								offset = 0;
							}else{
								offset = Long.parseLong(fileOffset);
							}
							// Analyses with the machine's search pattern and file offset, then
							// refreshes whichever page tabSel selects, with flag false so existing
							// dump rows are reused.
							analyzeFirmFile(file,searchPattern,offset);
							initialTabPane(false);
						}
					}
				});
			}
			return jButton_FirmFileChooser;
		}
		/**
		 * This method initializes jButton_Analyze
		 * 	「解析」ボタンを作る
		 * 	入力されたオフセットでファームファイルを解析し直す
		 * @return javax.swing.JButton	
		 */
		private JButton getJButton_Analyze() {
			if(jButton_Analyze == null){
				jButton_Analyze = new JButton();
				jButton_Analyze.setText("解析");
				jButton_Analyze.setFont(new Font("Dialog", Font.PLAIN, 12));
				// Stays disabled until initialTabPane refreshes the header page.
				jButton_Analyze.setEnabled(false);
				jButton_Analyze.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){

						boolean error = false;
						File file = firmWriteBean.getFirmFile();
						long offset = 0;
						String TextOffset = jTextField_HeaderOffset.getText();
						// Empty or non-hex text such as "0x100" or "1G" sets error and shows a
						// message instead of analysing; "1A0" parses to 416.
						if(TextOffset == null || "".equals(TextOffset)){
							error = true;
						}else{
							try {
								offset = Long.parseLong(TextOffset,16);
							} catch (NumberFormatException nfe) {
								error = true;
							}
						}
						if(!error){
							// Re-analyses the file already held in firmWriteBean with an empty
							// search pattern and the typed offset.
							analyzeFirmFile(file,"",offset);
							initialTabPane(false);
						} else {
							JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "オフセットは16進で指定してください", "エラー", JOptionPane.ERROR_MESSAGE);
						}
					}
				});
			}
			return jButton_Analyze;
		}
		/**
		 * 	ファームファイルを検索文字列とオフセットで解析し、
		 * 	結果をfirmWriteBeanに設定する
		 * @param file
		 * @param pattern
		 * @param offset
		 */
		private void analyzeFirmFile(File file,String pattern,long offset) {
			// The bean is pointed at the new file before the check, so it refers to that file even
			// when reading fails.
			FirmFile firm = (FirmFile)firmWriteBean.getObj();
			firmWriteBean.setFirmFile(file);
			try {
				// A failure is reported in a dialog and its stack trace printed; nothing is
				// rethrown to the caller.
				firm.FirmCheckAndRegist(file,pattern,offset);
			} catch (FileNotFoundException fnex) {
				fnex.printStackTrace();
				JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "ファイルが見つかりません", "エラー", JOptionPane.ERROR_MESSAGE);
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "ファイルが読めません", "エラー", JOptionPane.ERROR_MESSAGE);
			}
			// The ok flag is copied from the FirmFile after the attempt, whether or not it threw;
			// it gates the write button and range label in initialTabPane.
			firmWriteBean.setOk(firm.isOk());
		}
		/**
		 * Creates the bordered area that initialTabPane fills with header info labels. It starts
		 * empty, and its grid layout is replaced when the labels are first added.
		 */
		private JPanel getJPanel_HeaderInfoArea() {
			if(jPanel_HeaderInfoArea == null){
				FlowLayout flowLayout_03 = new FlowLayout();
				jPanel_HeaderInfoArea = new JPanel();
				jPanel_HeaderInfoArea.setDoubleBuffered(false);
				jPanel_HeaderInfoArea.setLayout(flowLayout_03);
				jPanel_HeaderInfoArea.setFont(new Font("Dialog", Font.PLAIN, 12));
				jPanel_HeaderInfoArea.setPreferredSize(new Dimension(535, 240));
				jPanel_HeaderInfoArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				flowLayout_03.setAlignment(FlowLayout.LEFT);
			}
			return jPanel_HeaderInfoArea;
		}
		/**
		 * This method initializes jPanel_FlashWrite
		 *  接続シリアル選択  jComboBox_SerialPort
		 *  書き込み部分のTabPanel
		 *  書き込み状態をいれるPanel
		 * @return javax.swing.JPanel	
		 */
		public JPanel getJPanel_FlashWrite() {
			if(jPanel_FlashWrite == null){
				jLabel_SerialSelect = new JLabel();
				jLabel_SerialSelect.setText("シリアル選択");
				jLabel_SerialSelect.setFont(new Font("Dialog", Font.PLAIN, 12));
				jPanel_FlashWrite = new JPanel();
				jPanel_FlashWrite.add(jLabel_SerialSelect, null);
				jPanel_FlashWrite.add(getJComboBox_SerialPort(), null);
				jPanel_FlashWrite.add(getJTabbedPane_FlashWrite(), null);
				jPanel_FlashWrite.add(getJPanel_FlashWriteInfo(), null);
			}
			return jPanel_FlashWrite;
		}
		/**
		 * This method initializes jComboBox_SerialPort
		 * 	シリアルポート選択コンボボックス
		 * @return javax.swing.JComboBox	
		 */
		private JComboBox getJComboBox_SerialPort() {
			if(jComboBox_SerialPort == null){
				SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
				ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
				jComboBox_SerialPort = new JComboBox();
				jComboBox_SerialPort.setFont(new Font("Dialog", Font.PLAIN, 12));
				jComboBox_SerialPort.setPreferredSize(new Dimension(120, 20));
				String SerialPortMenuRecord = firmTransResc.getString("common.SerialPortMenu");
				String[] items = commLib.getMenuStrings(SerialPortMenuRecord);
				for (int i = 0; i < items.length; i++) {
					jComboBox_SerialPort.addItem(items[i]);
				}
				String selPort = settingSaveFile.get(SettingSaveFile.common_SerialPortMenuSel,"");
				// Same pattern as the machine combo: items from common.SerialPortMenu, the saved
				// port restored before the listener is attached, and each later change stored as
				// the saved port.
				if (!"".equals(selPort)) jComboBox_SerialPort.setSelectedItem(selPort);
				jComboBox_SerialPort.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
//						SettingSaveFileの内容を格納し直し
						firmMainApp.getSettingSaveFile().put(
								SettingSaveFile.common_SerialPortMenuSel,
								(String)jComboBox_SerialPort.getSelectedItem());
				}
				});
			}
			return jComboBox_SerialPort;
		}
		/**
		 * This method initializes jPanel_FirmWriteSub
		 *   「書き込み範囲」「書き込みオフセット」
		 *   0000(16進)
		 * @return javax.swing.JPanel	
		 */
		private JPanel getJPanel_FirmWriteSub() {
			if(jPanel_FirmWriteSub == null){
				jLabel_WriteFirm3 = new JLabel();
				// Static hint text that never changes.
				jLabel_WriteFirm3.setText("0000(16進)");
				jLabel_WriteFirm3.setPreferredSize(new Dimension(366, 16));
				jLabel_WriteFirm3.setToolTipText("");
				jLabel_WriteFirm3.setFont(new Font("Dialog", Font.PLAIN, 12));
				FlowLayout flowLayout_04 = new FlowLayout();
				flowLayout_04.setAlignment(FlowLayout.LEFT);
				jLabel_WriteFirm2 = new JLabel();
				jLabel_WriteFirm2.setText("書き込みオフセット");
				jLabel_WriteFirm2.setFont(new Font("Dialog", Font.PLAIN, 12));
				jLabel_WriteFirm1 = new JLabel();
				jLabel_WriteFirm1.setText("書き込み範囲");
				jLabel_WriteFirm1.setFont(new Font("Dialog", Font.PLAIN, 12));
				jLabel_WriteFirm1.setHorizontalAlignment(SwingConstants.LEFT);
				jLabel_WriteFirm1.setPreferredSize(new Dimension(108, 16));
				jLabel_WriteFirmAddress = new JLabel();
				jLabel_WriteFirmAddress.setPreferredSize(new Dimension(420, 18));
				jLabel_WriteFirmAddress.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_WriteFirmAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
				jPanel_FirmWriteSub = new JPanel();
				jPanel_FirmWriteSub.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
				jPanel_FirmWriteSub.setLayout(flowLayout_04);
				jPanel_FirmWriteSub.setPreferredSize(new Dimension(568, 150));
				jPanel_FirmWriteSub.add(jLabel_WriteFirm1, null);
				jPanel_FirmWriteSub.add(jLabel_WriteFirmAddress, null);
				jPanel_FirmWriteSub.add(jLabel_WriteFirm2, null);
				jPanel_FirmWriteSub.add(getJTextField_WriteOffset(), null);
				jPanel_FirmWriteSub.add(jLabel_WriteFirm3, null);
			}
			return jPanel_FirmWriteSub;
		}
		/**
		 * This method initializes jTextField_WriteOffset
		 * 	書き込みオフセットの実際にオフセットを入力するテキストボックス
		 *
		 * @return javax.swing.JTextField
		 */
		private JTextField getJTextField_WriteOffset() {
			if(jTextField_WriteOffset == null){
				jTextField_WriteOffset = new JTextField();
				jTextField_WriteOffset.setMinimumSize(new Dimension(4, 20));
				jTextField_WriteOffset.setPreferredSize(new Dimension(40, 20));
				// Default 0000. The start handler reads this as a hex count of 64KB blocks, so "2"
				// becomes byte offset 0x20000, and it rejects counts above the firm size shifted
				// right by 16.
				jTextField_WriteOffset.setText("0000");
				jTextField_WriteOffset.setHorizontalAlignment(SwingConstants.RIGHT);
				jTextField_WriteOffset.setColumns(4);
				jTextField_WriteOffset.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			return jTextField_WriteOffset;
		}
		/**
		 * This method initializes jButton_WriteStart
		 * マイコンに書き込みを開始させるボタンの制御
		 * @return javax.swing.JButton	
		 */
		private JButton getJButton_WriteStart() {
			if(jButton_WriteStart == null){
				jButton_WriteStart = new JButton();
				jButton_WriteStart.setText("書き込み開始");
				jButton_WriteStart.setEnabled(false);
				jButton_WriteStart.setFont(new Font("Dialog", Font.PLAIN, 12));
				jButton_WriteStart.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
						ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
						FlashImage flashImage = firmMainApp.getFlashImage();
						// Refuses to start while the shared FlashImage reports it is in use.
						if (flashImage.isUsed()){
							JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "現在動作中です", "エラー", JOptionPane.ERROR_MESSAGE);
							return;
						}
						FirmFile firm = null;
//						選択中のサブタブに応じたFirmFileを取得
						switch (jTabbedPane_FlashWrite.getSelectedIndex()) {
						case 0:
							firm = (FirmFile)firmWriteBean.getObj(); 
							break;
						case 1:
							firm = (FirmFile)bootcodeWriteBean.getObj(); 
							break;
						case 2:
							firm = (FirmFile)anyWriteBean.getObj(); 
							break;
						default:
							break;
						}

						int offset = 0;
//						ファームの場合のみ書き込みオフセットを受け取る(64KB単位)
						switch (jTabbedPane_FlashWrite.getSelectedIndex()) {
						case 0:
							String TextOffset = jTextField_WriteOffset.getText();
							try {
								offset = Integer.parseInt(TextOffset,16);
								// The shift binds tighter than the comparison, so this tests
								// offset > (size >> 16). For a size of 0x28000, size >> 16 is 2,
								// so blocks 0 to 2 pass and 3 is rejected; block 2 then becomes
								// byte offset 0x20000.
								if(offset > firm.getSize() >> 16 ){
									JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "オフセットの値が大きすぎます", "エラー", JOptionPane.ERROR_MESSAGE);
									return;
								}
								offset <<= 16;
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
								JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "オフセットは16進で入力してください", "エラー", JOptionPane.ERROR_MESSAGE);
								return;
							}
							break;
						default:
						break;
						}
						
						int showStartOK = JOptionPane.showConfirmDialog(firmMainApp.getContentPane(), "書き込みを開始します。よろしいですか?", "書き込み確認", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
						// Any answer other than Yes, including closing the dialog, abandons the
						// write before the port is opened.
						if (showStartOK == javax.swing.JOptionPane.YES_OPTION){}
						else{
							return;
						}
						
						String machineString = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel,"");
						// Serial settings come from the machine's Serial_GeneralSetting bundle
						// entry, and the port name comes from the saved port selection rather than
						// straight from the combo.
						String serialSetString = firmTransResc.getString(machineString + ".Serial_GeneralSetting");
						String serialPortString = settingSaveFile.get(SettingSaveFile.common_SerialPortMenuSel,"");
						boolean writeStart = false;
						try {
//							シリアルポートを開く
							flashImage.setSerialParam(serialPortString, new SerialParam(serialSetString));
						} catch (UnsupportedCommOperationException uex) {
							// Each failure to open the port shows its own message, clears the
							// started flag of the current subtab's bean and closes the serial link
							// before returning, so no controls get locked.
							uex.printStackTrace();
							JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "このシリアルポートは使用できません", "エラー", JOptionPane.ERROR_MESSAGE);
							switch (jTabbedPane_FlashWrite.getSelectedIndex()) {
							case 0:	firmWriteBean.setStart(false); break;
							case 1:	bootcodeWriteBean.setStart(false); break;
							case 2:	anyWriteBean.setStart(false); break;
							default: break;
							}
							flashImage.closeSerial();
							return;
						} catch (NoSuchPortException nospex) {
							nospex.printStackTrace();
							JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "このシリアルポートは存在しません", "エラー", JOptionPane.ERROR_MESSAGE);
							switch (jTabbedPane_FlashWrite.getSelectedIndex()) {
							case 0:	firmWriteBean.setStart(false); break;
							case 1:	bootcodeWriteBean.setStart(false); break;
							case 2:	anyWriteBean.setStart(false); break;
							default: break;
							}
							flashImage.closeSerial();
							return;
						} catch (PortInUseException pex) {
							pex.printStackTrace();
							JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "このシリアルポートは使用中です", "エラー", JOptionPane.ERROR_MESSAGE);
							switch (jTabbedPane_FlashWrite.getSelectedIndex()) {
							case 0:	firmWriteBean.setStart(false); break;
							case 1:	bootcodeWriteBean.setStart(false); break;
							case 2:	anyWriteBean.setStart(false); break;
							default: break;
							}
							flashImage.closeSerial();
							return;
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                            JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "エラーのため書込みできません", "エラー", JOptionPane.ERROR_MESSAGE);
							switch (jTabbedPane_FlashWrite.getSelectedIndex()) {
							case 0:	firmWriteBean.setStart(false); break;
							case 1:	bootcodeWriteBean.setStart(false); break;
							case 2:	anyWriteBean.setStart(false); break;
							default: break;
				            }
				            flashImage.closeSerial();
                            return;
						}
						switch (jTabbedPane_FlashWrite.getSelectedIndex()) {
						case 0:
							// Only the firmware target rebuilds its work buffer before writing and
							// uses the block offset; boot code and any file always write at their
							// bean's base address with offset 0.
							firm.buildWorkBuff();
							firm.writeFirmFlash(flashImage, firmWriteBean.getBaseAddress(), offset);
							// The started flag lets the view methods show the FlashImage run
							// message for this target.
							firmWriteBean.setStart(true);
							writeStart = true;
							break;
						case 1:
							firm.writeFirmFlash(flashImage, bootcodeWriteBean.getBaseAddress(),0);
							bootcodeWriteBean.setStart(true);
							writeStart = true;
							break;
						case 2:
							firm.writeFirmFlash(flashImage, anyWriteBean.getBaseAddress(),0);
							anyWriteBean.setStart(true);
							writeStart = true;
							break;
							default:
						break;
						}
						if (writeStart){
//							書き込み中は操作をロックする
							JTabbedPane jTabbedPane_GeneralMenu = firmMainApp.getJTabbedPane_GeneralMenu();
							// viewRunMethod undoes this lock, and clears the started flag, once
							// the write reports it has finished.
							jComboBox_SerialPort.setEnabled(false);
							jButton_WriteStart.setEnabled(false);
							jTabbedPane_GeneralMenu.setEnabled(false);
							jTabbedPane_FlashWrite.setEnabled(false);
							jButton_WriteCancel.setEnabled(true);
						}
					}
				});
			}
			return jButton_WriteStart;
		}
		/**
		 * This method initializes jPanel_FlashWriteInfo
		 *	書き込み状況の表示まわり
		 * @return javax.swing.JPanel	
		 */
		private JPanel getJPanel_FlashWriteInfo() {
			if(jPanel_FlashWriteInfo == null){
				jLabel_space1 = new JLabel();
				jLabel_space1.setPreferredSize(new Dimension(100, 16));
				jLabel_space1.setFont(new Font("Dialog", Font.PLAIN, 10));
				jLabel_WriteInfoMessage = new JLabel();
				jLabel_WriteInfoMessage.setFont(new Font("Dialog", Font.PLAIN, 12));
				jLabel_WriteInfoMessage.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_WriteInfoMessage.setPreferredSize(new Dimension(520, 20));
				jPanel_FlashWriteInfo = new JPanel();
				jPanel_FlashWriteInfo.setPreferredSize(new Dimension(568, 420));
				jPanel_FlashWriteInfo.setBorder(BorderFactory.createTitledBorder(null, "書き込み状況", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12), null));
				jPanel_FlashWriteInfo.add(getJButton_WriteStart(), null);
				jPanel_FlashWriteInfo.add(jLabel_space1, null);
				jPanel_FlashWriteInfo.add(getJButton_WriteCancel(), null);
				jPanel_FlashWriteInfo.add(getJPanel_FlashWriteInfoSub(), null);
				jPanel_FlashWriteInfo.add(jLabel_WriteInfoMessage, null);
			}
			return jPanel_FlashWriteInfo;
		}
		/**
		 * This method initializes jButton_WriteCancel
		 *	書き込みキャンセルボタン
		 *	有効になるのは書き込み中のみ
		 * @return javax.swing.JButton	
		 */
		private JButton getJButton_WriteCancel() {
			if(jButton_WriteCancel == null){
				jButton_WriteCancel = new JButton();
				jButton_WriteCancel.setFont(new Font("Dialog", Font.PLAIN, 10));
				jButton_WriteCancel.setEnabled(false);
				jButton_WriteCancel.setText("キャンセル");
				jButton_WriteCancel.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						FlashImage flashImage = firmMainApp.getFlashImage();
//						キャンセルを要求し、実行モードが 97 以上(終了)か 0 になるまで待つ
						flashImage.setRunMode(FlashImage.THREAD_RUN_MODE_STOP);
						// Polls every 2 seconds inside the click handler, so the event dispatch
						// thread stays busy and the window does not repaint until the run mode
						// reaches the cancel range or 0; an interrupt ends the wait early.
						while ((flashImage.getRunMode() < FlashImage.THREAD_RUN_MODE_CANCEL) && (flashImage.getRunMode() != 0)){
							try {
								Thread.sleep(2000);
							} catch (InterruptedException iex) {
								iex.printStackTrace();
								break;
							}
						}
						// Refreshes the current page, which sets the start button from the ok flag
						// and disables cancel again.
						initialTabPane(false);
					}
				});
			}
			return jButton_WriteCancel;
		}
		/**
		 * This method initializes jTabbedPane_FlashWrite
		 *	 書き込み部分のTabパネル
		 * @return javax.swing.JTabbedPane	
		 */
		private JTabbedPane getJTabbedPane_FlashWrite() {
			if(jTabbedPane_FlashWrite == null){
				jTabbedPane_FlashWrite = new JTabbedPane();
				jTabbedPane_FlashWrite.setPreferredSize(new Dimension(568, 115));
				jTabbedPane_FlashWrite.setFont(new Font("Dialog", Font.PLAIN, 12));
				// The addTab order defines the indexes 0, 1 and 2 that every subtab switch in this
				// class uses.
				jTabbedPane_FlashWrite.addTab("ファーム", null, getJPanel_FirmWriteSub(), null);
				jTabbedPane_FlashWrite.addTab("ブートコード", null, getJPanel_BootcodeWriteSub(), null);
				jTabbedPane_FlashWrite.addTab("任意ファイル", null, getJPanel_AnyWriteSub(), null);
				// Attached after the tabs are added, so building the pane triggers no refresh.
				// Each later subtab switch refreshes with flag true, which on the flash page
				// resets the beans of other targets.
				jTabbedPane_FlashWrite.addChangeListener(new ChangeListener(){
					public void stateChanged(ChangeEvent e){
						initialTabPane(true);
					}
				});
			}
			return jTabbedPane_FlashWrite;
		}
		/**
		 * This method initializes jPanel_FlashWriteInfoSub
		 *	書き込み状況欄のsubﾊﾟﾈﾙ
		 * @return javax.swing.JPanel	
		 */
		private JPanel getJPanel_FlashWriteInfoSub() {
			if(jPanel_FlashWriteInfoSub == null){
				jPanel_FlashWriteInfoSub = new JPanel();
				// The view methods empty this panel and refill it with 15 label rows each time
				// progress is shown.
				jPanel_FlashWriteInfoSub.setPreferredSize(new Dimension(520, 330));
				jPanel_FlashWriteInfoSub.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			}
			return jPanel_FlashWriteInfoSub;
		}
		/**
		 * This method initializes jPanel_BootcodeWriteSub
		 *	ブートコード書き込み
		 * @return javax.swing.JPanel	
		 */
		private JPanel getJPanel_BootcodeWriteSub() {
			if(jPanel_BootcodeWriteSub == null){
				jLabel_Bootcode1 = new JLabel();
				jLabel_Bootcode1.setText("書き込み範囲");
				jLabel_Bootcode1.setPreferredSize(new Dimension(105, 16));
				jLabel_Bootcode1.setFont(new Font("Dialog", Font.PLAIN, 12));
				jLabel_BootcodeFilePath = new JLabel();
				jLabel_BootcodeFilePath.setPreferredSize(new Dimension(430, 18));
				jLabel_BootcodeFilePath.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_BootcodeFilePath.setFont(new Font("Dialog", Font.PLAIN, 12));
				jLabel_BootcodeAddress = new JLabel();
				jLabel_BootcodeAddress.setPreferredSize(new Dimension(430, 18));
				jLabel_BootcodeAddress.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_BootcodeAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
				FlowLayout flowLayout_05 = new FlowLayout();
				flowLayout_05.setAlignment(FlowLayout.LEFT);
				jPanel_BootcodeWriteSub = new JPanel();
				jPanel_BootcodeWriteSub.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
				jPanel_BootcodeWriteSub.setLayout(flowLayout_05);
				jPanel_BootcodeWriteSub.add(getJButton_BootcodeLoad(), null);
				jPanel_BootcodeWriteSub.add(jLabel_BootcodeFilePath, null);
				jPanel_BootcodeWriteSub.add(jLabel_Bootcode1, null);
				jPanel_BootcodeWriteSub.add(jLabel_BootcodeAddress, null);
			}
			return jPanel_BootcodeWriteSub;
		}
		/**
		 * This method initializes jButton_BootcodeLoad
		 *	ブートコードの「ファイル指定」
		 * @return javax.swing.JButton	
		 */
		private JButton getJButton_BootcodeLoad() {
			if(jButton_BootcodeLoad == null){
				jButton_BootcodeLoad = new JButton();
				jButton_BootcodeLoad.setFont(new Font("Dialog", Font.PLAIN, 12));
				jButton_BootcodeLoad.setText("ファイル指定");
				jButton_BootcodeLoad.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
						ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
						JFileChooser jFileChooser = firmMainApp.getGeneralFileChooser();
						jFileChooser.setApproveButtonText("読み込み");
						jFileChooser.setDialogTitle("ブートコードファイル指定");
						jFileChooser.resetChoosableFileFilters();
						// Boot code is accepted only as .bin.
						jFileChooser.addChoosableFileFilter(new FileFilterFirm("bin", "バイナリー形式(.bin)"));
						jFileChooser.setSelectedFile(bootcodeWriteBean.getFirmFile());
						int selected = jFileChooser.showOpenDialog(FirmTransPage.this);
						if (selected == JFileChooser.APPROVE_OPTION) {
							// The boot code is marked not ready before anything else, so a
							// rejected or unreadable file is never reported ready.
							bootcodeWriteBean.setOk(false);
							File file = jFileChooser.getSelectedFile();
							settingSaveFile.put(SettingSaveFile.common_CurrentDirectory, TempFile.getDir(file.getPath()));
							String machineString = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel,"");
							long baseAddress = Long.parseLong(firmTransResc.getString(machineString + ".BootLoaderAddress").trim(),16);
							// BootLoaderAddress and BootLoaderSize are hex entries; with a size of
							// "10000" a 65536-byte file is accepted and a 65537-byte one rejected.
							int bootLoaderSize = Integer.parseInt(firmTransResc.getString(machineString + ".BootLoaderSize").trim(),16);
							if(file.length() <= bootLoaderSize){
								bootcodeWriteBean.setFirmFile(file);
								bootcodeWriteBean.setBaseAddress(baseAddress);
								bootcodeWriteBean.setSize(file.length());
								// Uses the FirmFile that initialTabPane attaches to
								// bootcodeWriteBean when the boot code subtab is shown.
								FirmFile firm = ((FirmFile)bootcodeWriteBean.getObj());
								try {
									firm.FirmLoadAndRegist(file);
								} catch (FileNotFoundException fnex) {
									JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "ファイルが見つかりません", "エラー", JOptionPane.ERROR_MESSAGE);
									fnex.printStackTrace();
								} catch (Exception ex) {
									JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "ファイルが読めません", "エラー", JOptionPane.ERROR_MESSAGE);
									ex.printStackTrace();
								}
								bootcodeWriteBean.setOk(firm.isOk());
								// The refresh runs only on the accepted path; an oversize file
								// leaves the labels as they were.
								initialTabPane(false);
							}else{
								JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "サイズが大きすぎます", "エラー", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				});
			}
			return jButton_BootcodeLoad;
		}
		/**
		 * This method initializes jButton_AnyLoad
		 *	任意ファイルの「ファイル指定」
		 * @return javax.swing.JButton	
		 */
		private JButton getJButton_AnyLoad() {
			if(jButton_AnyLoad == null){
				jButton_AnyLoad = new JButton();
				jButton_AnyLoad.setFont(new Font("Dialog", Font.PLAIN, 12));
				jButton_AnyLoad.setText("ファイル指定");
				jButton_AnyLoad.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
						ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
						JFileChooser jFileChooser = firmMainApp.getGeneralFileChooser();
						jFileChooser.setApproveButtonText("読み込み");
						jFileChooser.setDialogTitle("任意ファイル指定");
						jFileChooser.resetChoosableFileFilters();
						jFileChooser.addChoosableFileFilter(new FileFilterFirm("bin", "バイナリー形式(.bin)"));
						jFileChooser.setSelectedFile(anyWriteBean.getFirmFile());
						int selected = jFileChooser.showOpenDialog(FirmTransPage.this);
						if (selected == JFileChooser.APPROVE_OPTION) {
							anyWriteBean.setOk(false);
							File file = jFileChooser.getSelectedFile();
							settingSaveFile.put(SettingSaveFile.common_CurrentDirectory, TempFile.getDir(file.getPath()));
							String machineString = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel,"");
							// FlashSize is a hex entry that caps the file length. The base address
							// is not set here; initialTabPane derives it from the start address
							// field on each refresh.
							int flashSize = Integer.parseInt(firmTransResc.getString(machineString + ".FlashSize").trim(),16);
							if(file.length() <= flashSize){
								anyWriteBean.setFirmFile(file);
								anyWriteBean.setSize(file.length());
								FirmFile firm = ((FirmFile)anyWriteBean.getObj());
							 try {
								 firm.FirmLoadAndRegist(file);
							 } catch (FileNotFoundException fnex) {
								 JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "ファイルが見つかりません", "エラー", JOptionPane.ERROR_MESSAGE);
								 fnex.printStackTrace();
							 } catch (Exception ex) {
								 JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "ファイルが読めません", "エラー", JOptionPane.ERROR_MESSAGE);
								 ex.printStackTrace();
							 }
							 anyWriteBean.setOk(firm.isOk());
							 initialTabPane(false);
							}else{
								JOptionPane.showMessageDialog(firmMainApp.getContentPane(), "サイズが大きすぎます", "エラー", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				});
			}
			return jButton_AnyLoad;
		}
		/**
		 * This method initializes jPanel_AnyWriteSub
		 *	任意ファイルの書き込みをするパネル
		 * @return javax.swing.JPanel	
		 */
		private JPanel getJPanel_AnyWriteSub() {
			if(jPanel_AnyWriteSub == null){
				jLabel_Any3 = new JLabel();
				// Static hint text; the field beside it holds the upper 16 bits of the start
				// address in hex.
				jLabel_Any3.setText("0000 (16進)");
				jLabel_Any3.setPreferredSize(new Dimension(376, 16));
				jLabel_Any3.setFont(new Font("Dialog", Font.PLAIN, 12));
				jLabel_Any2 = new JLabel();
				jLabel_Any2.setText("開始アドレス");
				jLabel_Any2.setPreferredSize(new Dimension(105, 16));
				jLabel_Any2.setFont(new Font("Dialog", Font.PLAIN, 12));
				jLabel_Any1 = new JLabel();
				jLabel_Any1.setText("書き込み範囲");
				jLabel_Any1.setPreferredSize(new Dimension(105, 16));
				jLabel_Any1.setFont(new Font("Dialog", Font.PLAIN, 12));
				jLabel_AnyFilePath = new JLabel();
				jLabel_AnyFilePath.setPreferredSize(new Dimension(430, 18));
				jLabel_AnyFilePath.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_AnyFilePath.setFont(new Font("Dialog", Font.PLAIN, 12));
				jLabel_AnyAddress = new JLabel();
				jLabel_AnyAddress.setPreferredSize(new Dimension(430, 18));
				jLabel_AnyAddress.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				jLabel_AnyAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
				FlowLayout flowLayout_06 = new FlowLayout();
				flowLayout_06.setAlignment(FlowLayout.LEFT);
				jPanel_AnyWriteSub = new JPanel();
				jPanel_AnyWriteSub.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
				jPanel_AnyWriteSub.setLayout(flowLayout_06);
				jPanel_AnyWriteSub.add(getJButton_AnyLoad(), null);
				jPanel_AnyWriteSub.add(jLabel_AnyFilePath, null);
				jPanel_AnyWriteSub.add(jLabel_Any2, null);
				jPanel_AnyWriteSub.add(getJTextField_AnyStartAddress(), null);
				jPanel_AnyWriteSub.add(jLabel_Any3, null);
				jPanel_AnyWriteSub.add(jLabel_Any1, null);
				jPanel_AnyWriteSub.add(jLabel_AnyAddress, null);
			}
			return jPanel_AnyWriteSub;
		}
		/**
		 * This method initializes jTextField_AnyStartAddress
		 *
		 * @return javax.swing.JTextField	
		 */
		private JTextField getJTextField_AnyStartAddress() {
			if(jTextField_AnyStartAddress == null){
				jTextField_AnyStartAddress = new JTextField();
				// Four columns fit the four hex digits taken from the base address.
				jTextField_AnyStartAddress.setColumns(4);
				jTextField_AnyStartAddress.setHorizontalAlignment(SwingConstants.RIGHT);
				SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
				ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();
				// Falls back to BLR3-TX4 when no machine is saved, unlike the handlers, which fall
				// back to an empty name.
				String machineString = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel,"BLR3-TX4");
				String anyBaseAddress = firmTransResc.getString(machineString + ".FlashBaseAddress");
				// Keeps the first four characters of the machine's FlashBaseAddress entry.
				// initialTabPane shifts the typed value left by 16, so "12340000" shows "1234" and
				// gives base 0x12340000; an entry shorter than four characters makes substring
				// throw.
				jTextField_AnyStartAddress.setText(anyBaseAddress.substring(0,4));
				// Every caret move or edit refreshes the current page, so the any-file ok flag and
				// address range follow the text as it is typed.
				jTextField_AnyStartAddress.addCaretListener(new CaretListener(){
					public void caretUpdate(CaretEvent e){
						initialTabPane(false);
					}
				});
			}
			return jTextField_AnyStartAddress;
		}

		/**
		 * Only prepares the beans through initialize; the page widgets are built by the getters
		 * that the owner calls.
		 */
		public FirmTransPage(FirmMainApp firmMainApp) throws Exception {
			this.firmMainApp = firmMainApp;
			initialize();
		}
		/*
		 * This method initializes this
		 *
		 * @return void
		 */
		private void initialize() throws Exception {
			SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
			ResourceBundle firmTransResc = firmMainApp.getFirmTransResc();

			firmWriteBean = new FlashImageInfoBean();
			// Only the firmware bean gets its FirmFile now; the boot code and any-file beans get
			// theirs when initialTabPane first shows their subtab.
			firmWriteBean.setObj(new FirmFile());
			bootcodeWriteBean = new FlashImageInfoBean();
			anyWriteBean = new FlashImageInfoBean();

			String machineString = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel,"BLR3-TX4");
			String anyBaseAddress = firmTransResc.getString(machineString + ".FlashBaseAddress");
			// Seeds the any-file base with the full hex FlashBaseAddress of the saved machine, or
			// of BLR3-TX4 when none is saved; initialTabPane later replaces it from the start
			// address field.
			anyWriteBean.setBaseAddress(Long.parseLong(anyBaseAddress,16));
			if (firmMainApp == null) {
					this.setSize(600, 656);
					this.setTitle("書き込み");
					this.setContentPane(getJContentPane());
			}
		}
		
		/**
		 * 機種とシリアルポートの選択が未保存なら、
		 * コンボボックスの選択値をSettingSaveFileに保存する
		 */
		public void initialize2(){
			// Needs both combo boxes to exist, so the header and flash page getters must have run.
			// Saved values are left alone, and only empty ones are filled from the combos' current
			// items.
			SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
			if ("".equals(settingSaveFile.get(SettingSaveFile.common_MachineMenuSel,"")))
				settingSaveFile.put(SettingSaveFile.common_MachineMenuSel,
					(String)jComboBox_MachineSelect.getSelectedItem());
		
			if ("".equals(settingSaveFile.get(SettingSaveFile.common_SerialPortMenuSel,"")))
				settingSaveFile.put(SettingSaveFile.common_SerialPortMenuSel,
					(String)jComboBox_SerialPort.getSelectedItem());
		}

		public void initialTabPane(int tabSel, boolean flag){
			// Sets the page that this and later refreshes target, and logs the choice to standard
			// output before refreshing.
			this.tabSel = tabSel;
			System.out.println("tabSel=" + this.tabSel);
			initialTabPane(flag);
		}

		/**
		 * 	選択中のタブに応じて表示を更新する
		 *
		 * @param flag trueのとき表示領域や他の書き込み情報をリセットする
		 */
		public void initialTabPane(boolean flag){
			SettingSaveFile settingSaveFile = firmMainApp.getSettingSaveFile();
			switch (tabSel) {
			case 0: // ヘッダー書き込みページの更新
				// With flag true the saved machine is reselected and both header areas are
				// emptied, so the next dump and info arrays rebuild their grids with fresh row
				// counts.
				if (flag){
					String selectItem = settingSaveFile.get(SettingSaveFile.common_MachineMenuSel,"");
					jComboBox_MachineSelect.setSelectedItem(selectItem);
					jPanel_HeaderDumpArea.removeAll();
					jPanel_HeaderInfoArea.removeAll();
				}
					
				// Without a chosen firmware file the header areas are left untouched.
				if (firmWriteBean.getFirmFile() != null){
					FirmFile firm = (FirmFile)firmWriteBean.getObj();
					// The offset found by the analysis is written back as hex only when the
					// analysis succeeded.
					if(firmWriteBean.isOk())
					{
						jTextField_HeaderOffset.setText(
							 commLib.getNumberStr(firm.getFileOffset(),16,8));
					}

//					ヘッダーのダンプをページに表示
					String[] stringDump = firm.getHeaderDump();

					// Rows are created only when the area is empty, so their number is set by the
					// first dump after each reset; later refreshes only replace the label texts.
					if (jPanel_HeaderDumpArea.getComponentCount() == 0) {
						jPanel_HeaderDumpArea.setLayout(
							new GridLayout(stringDump.length,1,0,0));
						for (int i=0;i<stringDump.length;i++){
							jPanel_HeaderDumpArea.add(FirmMainApp.getFirmInfoLabel(""));
						}
					}

					for (int i=0;i<stringDump.length;i++){
						((JLabel)jPanel_HeaderDumpArea.getComponent(i)).setText(stringDump[i]);
					}

					String[] stringInfo = firm.getHeaderInfo(true);

					if (jPanel_HeaderInfoArea.getComponentCount() == 0) {
						// Info strings go two per row, so 10 strings give a 5 by 2 grid.
						// GridLayout keeps the row count, so an odd count such as 9 gives 4 rows
						// spread over 3 columns.
						jPanel_HeaderInfoArea.setLayout(
							new GridLayout(stringInfo.length/2,2,0,0));
						for (int i=0;i<stringInfo.length;i++){
							jPanel_HeaderInfoArea.add(FirmMainApp.getFirmInfoLabel(""));
						}
					}
					for (int i=0;i<stringInfo.length;i++){
						((JLabel)jPanel_HeaderInfoArea.getComponent(i)).setText(stringInfo[i]);
					}
				}
				jButton_Analyze.setEnabled(firmWriteBean.isOk());
				jButton_Analyze.setEnabled(true);
				break;

			case 1: // フラッシュ書き込みページの更新
				// Progress rows are cleared on every refresh of the flash page; the view methods
				// rebuild them.
				jPanel_FlashWriteInfoSub.removeAll();

				String selectItem = settingSaveFile.get(SettingSaveFile.common_SerialPortMenuSel,"");
				// Reselecting the saved port fires the combo listener, which stores the same value
				// again.
				jComboBox_SerialPort.setSelectedItem(selectItem);

				if(jTabbedPane_FlashWrite.getSelectedIndex() == 0){
					jButton_WriteStart.setEnabled(firmWriteBean.isOk());
					jButton_WriteCancel.setEnabled(false);
					if (firmWriteBean.isOk()) {
						FirmFile firm = (FirmFile)firmWriteBean.getObj();
						// Example: base 0x400000 and size 0x18000 give (0x418000 + 0xFFFF) &
						// 0xFFFF0000 = 0x420000, so the range ends at 0x41FFFF. The mask also
						// clears any bits above 31.
						long baseAddress = firmWriteBean.getBaseAddress();
//						終了アドレスは64KB境界に切り上げる
						long endAddress = (baseAddress+firm.getSize()+65535) & 0xFFFF0000L;
						String addressString;
						addressString = commLib.getNumberStr(baseAddress,16,8)+" - "+
							commLib.getNumberStr(endAddress-1,16,8);
						jLabel_WriteFirmAddress.setText(addressString);
					} else {
							jLabel_WriteFirmAddress.setText("");
					}
					if (flag) {
//						boot以降リセット
						bootcodeWriteBean.initial();
						anyWriteBean.initial();
					}
					// Each subtab branch repaints and returns on its own, skipping the break and
					// the final repaint.
					repaint();
					return;

				}else if(jTabbedPane_FlashWrite.getSelectedIndex() == 1){
					jButton_WriteStart.setEnabled(bootcodeWriteBean.isOk());
					jButton_WriteCancel.setEnabled(false);

					if (bootcodeWriteBean.isOk()) {
						// Path and range are shown only while the boot code is ready; otherwise
						// both labels are blanked.
						String filePath = bootcodeWriteBean.getFirmFile().getPath();
						jLabel_BootcodeFilePath.setText(filePath);
						long baseAddress = bootcodeWriteBean.getBaseAddress();
						long endAddress = (baseAddress+bootcodeWriteBean.getSize()+65535) & 0xFFFF0000L;
						String addressString;
						addressString = commLib.getNumberStr(baseAddress,16,8)+" - "+
							commLib.getNumberStr(endAddress-1,16,8);
						jLabel_BootcodeAddress.setText(addressString);
					} else {
							jLabel_BootcodeFilePath.setText("");
							jLabel_BootcodeAddress.setText("");
					}
					// Creates the boot code FirmFile on the first visit; the boot code load
					// handler depends on it existing.
					if (bootcodeWriteBean.getObj() == null){
						bootcodeWriteBean.setObj(new FirmFile());
					}
					if (flag) {
//						any以降リセット
						anyWriteBean.initial();
					}
					repaint();
					return;
				}else if(jTabbedPane_FlashWrite.getSelectedIndex() == 2){
					// The any-file ok flag is recomputed on every refresh. It becomes true only
					// when the start address parses, a file is chosen and its FirmFile loaded
					// successfully; an empty field leaves the base address unchanged and ok false.
					anyWriteBean.setOk(false);

					File file = anyWriteBean.getFirmFile();
					String anyBaseAddress = jTextField_AnyStartAddress.getText();
					if (!"".equals(anyBaseAddress)){
						try{
							long SetupAddress = Long.parseLong(anyBaseAddress, 16);
							// The field holds the upper 16 bits, so "0040" gives base 0x400000.
							anyWriteBean.setBaseAddress(SetupAddress<<16);
							if(file!=null && ((FirmFile)anyWriteBean.getObj()).isOk())anyWriteBean.setOk(true);
						}catch(NumberFormatException nfe){
//							16進でない入力は書き込み不可のままにする
						}
					}
					jButton_WriteStart.setEnabled(anyWriteBean.isOk());
					jButton_WriteCancel.setEnabled(false);

					if (file != null) {
						String filePath = file.getPath();
						jLabel_AnyFilePath.setText(filePath);
					} else {
							jLabel_AnyFilePath.setText("");
					}
					if (anyWriteBean.isOk()) {
						long baseAddress = anyWriteBean.getBaseAddress();
						// Same 64KB round-up as the firmware range, using the size stored by the
						// any-file load handler.
						long endAddress = (baseAddress+anyWriteBean.getSize()+65535) & 0xFFFF0000L;
						String addressString;
						addressString = commLib.getNumberStr(baseAddress,16,8)+" - "+
							commLib.getNumberStr(endAddress-1,16,8);
						jLabel_AnyAddress.setText(addressString);
					} else {
						jLabel_AnyAddress.setText("");
					}
					// Created on the first visit, before any file can be loaded on this subtab.
					if (anyWriteBean.getObj() == null){
						anyWriteBean.setObj(new FirmFile());
					}
					if (flag) {
//						boot以降リセット
						bootcodeWriteBean.initial();
					}
					repaint();
					return;

				}
				break;
			default:
				break;
			}
			repaint();
		}
		/**
		 *		Frameとして使う場合のContentPane
		 
		 * @return javax.swing.JPanel	
		 */
		private JPanel getJContentPane() {
			if (jContentPane == null) {
				jContentPane = new JPanel();
				jContentPane.setLayout(new FlowLayout());
				// Holds the two-page tab pane; initialize is the only caller that installs it as
				// this frame's content.
				jContentPane.add(getJTabbedPane_Temp(), null);
			}
			return jContentPane;
		}
		
		/**
		 * 書き込み状況を画面に反映し、書き込みが終了していたら
		 * 操作のロックを解除する
		 */
		public void viewRunMethod(){
			boolean finished = false;
			// Picks the view for the current subtab; each view returns true once a started
			// target's FlashImage run mode is above 90.
			switch (jTabbedPane_FlashWrite.getSelectedIndex()) {
			case 0:
				finished = viewFirmWriteInfo(); break;
			case 1:
				finished = viewBootcodeWriteInfo(); break;
			case 2:
				finished = viewAnyWriteInfo(); break;
			default:
				break;
			}

			// On completion this undoes the lock set by the start handler and clears the started
			// flag, so later calls stop treating the target as running. Start is enabled
			// regardless of the target's ok flag.
			if (finished){
                JTabbedPane jTabbedPane_GeneralMenu = firmMainApp.getJTabbedPane_GeneralMenu();
                jComboBox_SerialPort.setEnabled(true);
				jButton_WriteStart.setEnabled(true);
				jTabbedPane_GeneralMenu.setEnabled(true);
				jTabbedPane_FlashWrite.setEnabled(true);
				jButton_WriteCancel.setEnabled(false);
                switch (jTabbedPane_FlashWrite.getSelectedIndex()) {
                case 0: firmWriteBean.setStart(false); break;
                case 1: bootcodeWriteBean.setStart(false); break;
                case 2: anyWriteBean.setStart(false); break;
                default: break;
                }
			}
		}

		/**
		 * Rebuilds the progress rows for the firmware target and reports whether its write has
		 * finished.
		 */
		private boolean viewFirmWriteInfo(){
			boolean finished = false;
			FirmFile firm = (FirmFile)firmWriteBean.getObj();
			FlashImage flashImage = firmMainApp.getFlashImage();
			int runMode = flashImage.getRunMode();

			// Rows are removed on every call, so a bean that is not ok leaves the area empty.
			jPanel_FlashWriteInfoSub.removeAll();

			int count = 0;
			if (firmWriteBean.isOk()){

				// Recomputes the block offset with the start handler's rule, but an invalid or
				// too-large value becomes 0 without any message. With size 0x28000, text "3"
				// exceeds 2 and gives offset 0.
				int offset = 0;
				try {
					offset = Integer.parseInt(jTextField_WriteOffset.getText(),16);
					if (offset>firm.getSize() >> 16) {offset=0;}
					offset <<= 16;
				} catch (NumberFormatException nfe) {
					offset = 0;
				}

				String[] info = firm.threadWriteInfo(flashImage,firmWriteBean.getBaseAddress(), offset);

				// There are always 15 rows. GridLayout keeps that count, so more than 15 lines
				// would spread into extra columns, and shorter lists are padded with blank labels.
				int height = 15;
				jPanel_FlashWriteInfoSub.setLayout(new GridLayout(height,1,0,0));

				for(; count<info.length; count++){
					jPanel_FlashWriteInfoSub.add(FirmMainApp.getFirmInfoLabel(info[count]));
				}
//				残りの行は空白で埋める
				for(; count<height; count++){
					jPanel_FlashWriteInfoSub.add(FirmMainApp.getFirmInfoLabel(""));
				}
			}

			// The run message appears only for a started write with a positive run mode; a mode
			// above 90 counts as finished.
			if (firmWriteBean.isStart() && runMode > 0){
				String infoMessage = flashImage.threadRunInfoMessage();
				jLabel_WriteInfoMessage.setText(infoMessage);
				if (runMode > 90) finished = true;
			}

			return finished;
		}

		/**
		 * Same as the firmware view but with offset 0 and no run mode check before the message; a
		 * missing FirmFile yields 15 blank rows.
		 */
		private boolean viewBootcodeWriteInfo(){
			boolean finished = false;
			FirmFile firm = (FirmFile)bootcodeWriteBean.getObj();
			FlashImage flashImage = firmMainApp.getFlashImage();

			jPanel_FlashWriteInfoSub.removeAll();

			if (bootcodeWriteBean.isOk()){
				String[] info = new String[0];
				int height = 15;
				if (firm != null){
					info = firm.threadWriteInfo(flashImage,bootcodeWriteBean.getBaseAddress(),0);
				}

				jPanel_FlashWriteInfoSub.setLayout(new GridLayout(height,1,0,0));

				int count = 0;
				for(; count<info.length; count++){
					jPanel_FlashWriteInfoSub.add(FirmMainApp.getFirmInfoLabel(info[count]));
				}
				for(; count<height; count++){
					jPanel_FlashWriteInfoSub.add(FirmMainApp.getFirmInfoLabel(""));
				}
			}

			if (bootcodeWriteBean.isStart()){
				String infoMessage = flashImage.threadRunInfoMessage();
				jLabel_WriteInfoMessage.setText(infoMessage);
				if (flashImage.getRunMode() > 90) finished = true;
			}

			return finished;
		}

		/**
		 * Mirrors the boot code view for the any-file target, using the base address derived from
		 * the start address field.
		 */
		private boolean viewAnyWriteInfo(){
			boolean finished = false;
			FirmFile firm = (FirmFile)anyWriteBean.getObj();
			FlashImage flashImage = firmMainApp.getFlashImage();

			jPanel_FlashWriteInfoSub.removeAll();

			if (anyWriteBean.isOk()) {
				String[] info = new String[0];
				int height = 15;

				if (firm != null) {
					info = firm.threadWriteInfo(flashImage,anyWriteBean.getBaseAddress(),0);
				}

				jPanel_FlashWriteInfoSub.setLayout(new GridLayout(height,1,0,0));

				int count = 0;
				for(; count<info.length; count++){
					jPanel_FlashWriteInfoSub.add(FirmMainApp.getFirmInfoLabel(info[count]));
				}
				for(; count<height; count++){
					jPanel_FlashWriteInfoSub.add(FirmMainApp.getFirmInfoLabel(""));
				}
			}

			if (anyWriteBean.isStart()){
				String infoMessage = flashImage.threadRunInfoMessage();
				jLabel_WriteInfoMessage.setText(infoMessage);
				if (flashImage.getRunMode() > 90) finished = true;
			}

			return finished;
		}

	/**
	 * Stacks the dump title, dump area, info title and info area, which initialTabPane fills on
	 * the header page.
	 */
	private JPanel getJPanel_HeaderView() {
		if(jPanel_HeaderView == null){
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
			jPanel_HeaderView = new JPanel();
			jPanel_HeaderView.setPreferredSize(new Dimension(568, 425));
			jPanel_HeaderView.setBorder(BorderFactory.createTitledBorder(null, "ヘッダー情報",TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12), java.awt.Color.black));
			jPanel_HeaderView.add(jLabel_DumpInfo, null);
			jPanel_HeaderView.add(getJPanel_HeaderDumpArea(), null);
			jPanel_HeaderView.add(jLabel_HeaderInfo, null);
			jPanel_HeaderView.add(getJPanel_HeaderInfoArea(), null);
		}
		return jPanel_HeaderView;
	}

}
