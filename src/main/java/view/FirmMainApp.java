/*
 * Builds the main window of a firmware tool. It loads a resource bundle, a settings file and a
 * flash image object, then creates three page objects whose panels fill five tabs. Startup and
 * every tab change call initialTabPane, which resets the flash image run mode and passes a
 * page-local tab index to the page that owns the tab. A background thread asks the event dispatch
 * thread every two seconds to refresh the write and read tabs. On close the flash image is
 * destroyed and the settings are written back.
 */
package view;

import Firm.FlashImage;
import Firm.SettingSaveFile;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FirmMainApp  extends JFrame implements Runnable {

	private JPanel			jContentPane  = null;
	private JTabbedPane	jTabbedPane_GeneralMenu = null;

	private JFileChooser generalFileChooser;

	public JFileChooser getGeneralFileChooser() {
		return generalFileChooser;
	}

	/**
	 * Base name passed to ResourceBundle.getBundle; it supplies the settings file name and the
	 * debug flag.
	 */
	public static String resourceFile = "resources/MelcoFirmTrans";
	private ResourceBundle firmTransResc;
	public ResourceBundle getFirmTransResc() {
		return firmTransResc;
	}

	SettingSaveFile settingSaveFile;
	public SettingSaveFile getSettingSaveFile() {
		return settingSaveFile;
	}
	FlashImage flashImage = null;
	public FlashImage getFlashImage() {
		return flashImage;
	}

	private FirmAsemPage			firmAsemPage = null;
	private FirmTransPage			firmTransPage = null;
	private FirmReadPage			firmReadPage = null;

	/**
	 * This method initializes jTabbedPane
	 *
	 * @return javax.swing.JTabbedPane
	 */
	public JTabbedPane getJTabbedPane_GeneralMenu() {
		// Built once, on first call. The three page fields must already be set, or the addTab
		// calls throw NullPointerException, so initialize creates the pages before it calls
		// getJContentPane.
		if(jTabbedPane_GeneralMenu == null) {
			jTabbedPane_GeneralMenu = new JTabbedPane();
			jTabbedPane_GeneralMenu.setPreferredSize(new Dimension(583, 613));
			jTabbedPane_GeneralMenu.setFont(new Font("Dialog", Font.PLAIN, 12));
			jTabbedPane_GeneralMenu.addTab(
				"組み立て",
				null,
				firmAsemPage.getJPanel_Asem(),
				null
			);
			jTabbedPane_GeneralMenu.addTab(
				"ヘッダー情報(FLASH書込)",
				null,
				firmTransPage.getJPanel_WriteHeader(),
				null
			);
			jTabbedPane_GeneralMenu.addTab(
				"FLASH書込",
				null,
				firmTransPage.getJPanel_FlashWrite(),
				null
			);
			jTabbedPane_GeneralMenu.addTab(
				"ヘッダー情報(FLASH読込)",
				null,
				firmReadPage.getJPanel_ReadHeader(),
				null
			);
			jTabbedPane_GeneralMenu.addTab(
				"FLASH読込",
				null,
				firmReadPage.getJPanel_FlashRead(),
				null
			);
			// Each tab switch re-runs initialTabPane, so the newly shown page is reset.
			jTabbedPane_GeneralMenu.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					initialTabPane(true);
				}
			});
		}
		return jTabbedPane_GeneralMenu;
	}

	private JPanel getJContentPane() {
		if(jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new FlowLayout());
			jContentPane.add(getJTabbedPane_GeneralMenu(), null);
		}
		return jContentPane;
	}

	public static void main(String[] args) throws Exception {
		FirmMainApp firmMainApp = new FirmMainApp();
		firmMainApp.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		firmMainApp.setVisible(true);
	}
	public FirmMainApp() throws Exception {
		super();
		initialize();
		// Starts the refresh loop in run() only after initialize has set every field that loop
		// reads.
		new Thread(this).start();
	}

	private void initialize() throws Exception {

		// Resource bundleのロード
		this.firmTransResc
			= ResourceBundle.getBundle(resourceFile);
		System.out.println("Read resource file:"+resourceFile);

		// The settings file sits in the working directory, for example user.dir plus "/" plus the
		// name from common.setting.file.
		String userDir
			= System.getProperty("user.dir");
		String settingFileName
			= this.firmTransResc.getString("common.setting.file");

		this.settingSaveFile
			= new SettingSaveFile(
				new File(userDir + "/" + settingFileName)
			);

		// FlashImageクラスのロード
		String debugOn
			= this.firmTransResc.getString("common.Debug").trim();
		// Boolean.valueOf gives true only for "true" in any letter case; any other value turns
		// debug off.
		this.flashImage
			= new FlashImage(Boolean.valueOf(debugOn));

		// 組み立てのみのペインの構成
		this.firmAsemPage
			= new FirmAsemPage(this);
		// FLASH書き込み用ペインの構成
		this.firmTransPage
			= new FirmTransPage(this);
		// FLASH読み込み用ペインの構成
		this.firmReadPage
			= new FirmReadPage(this);


		// Window height is 611+45 = 656 pixels.
		this.setSize(600, 611+45);
		this.setContentPane(getJContentPane());
		this.setTitle("SAMPLEファームウェアツール");
		this.addWindowListener(
			new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.out.println("windowClosing()");
					flashImage.Destroy();
					if(settingSaveFile != null) {
						try {
							settingSaveFile.writeSettingSaveFile();
						}
						catch(Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		);

		// FLASH書き込み用ペインの構成
		firmTransPage.initialize2();
		// FLASH読み込み用ペインの構成
		firmReadPage.initialize2();

		generalFileChooser
			= new JFileChooser();
		generalFileChooser.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		String currentDirectory
			= this.settingSaveFile.get(SettingSaveFile.common_CurrentDirectory, "");
		// An empty stored directory leaves the chooser's default directory unchanged.
		if(!"".equals(currentDirectory)) {
			generalFileChooser.setCurrentDirectory(new File(currentDirectory));
		}
		initialTabPane(true);
	}

	/**
	 * Maps the global tab index to a page-local index by subtracting the first tab that page owns.
	 * For example, tab 4 minus 3 gives read-page index 1, and tab 2 minus 1 gives write-page index
	 * 1. The run mode is set to 0 before the page is reset.
	 */
	public void initialTabPane(boolean flag) {

		this.flashImage.setRunMode(0);

		switch(this.jTabbedPane_GeneralMenu.getSelectedIndex()) {
		case 0:		// 組み立て
			firmAsemPage.initialTabPane(
				this.jTabbedPane_GeneralMenu.getSelectedIndex() - 0,
				flag
			);
			break;
		case 1:		// FlashWrite
		case 2:
			firmTransPage.initialTabPane(
				this.jTabbedPane_GeneralMenu.getSelectedIndex() - 1,
				flag
			);
			break;
		case 3:		// FlashRead
		case 4:
			firmReadPage.initialTabPane(
				this.jTabbedPane_GeneralMenu.getSelectedIndex() - 3,
				flag
			);
			break;
		}
		this.repaint();
	}

	public void run() {
		// Runs until the thread is interrupted. The page calls are posted with invokeLater, so
		// they run on the event dispatch thread and not on this one.
		while(true) {
			// dispatch task to the event dispatch thread
			SwingUtilities.invokeLater(
				new Runnable(){
					public void run(){
						// Only tabs 2, 3 and 4 are refreshed. Tabs 0 and 1 do nothing.
						switch(jTabbedPane_GeneralMenu.getSelectedIndex()) {
						case 2:
							firmTransPage.viewRunMethod();
							repaint();
							break;
						case 3:
						case 4:
							firmReadPage.viewRunMethod();
							repaint();
						}

					}
				}
			);
			// 2.0秒(2000)毎に表示を更新する
			try {
				Thread.sleep(2000);
			}
			catch(InterruptedException ie) {
				ie.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Shared helper that builds a 12-point plain label with double buffering turned off.
	 */
	static public JLabel getFirmInfoLabel(String labelText) {
		JLabel jLabel
			= new JLabel();
		jLabel.setFont(new Font("\uff2d\uff33\u3000\u30b4\u30b7\u30c3\u30af", Font.PLAIN, 12));
		jLabel.setDoubleBuffered(false);
		jLabel.setText(labelText);
		return jLabel;
	}
}  //  @jve:decl-index=0:visual-constraint="53,30"
