package Firm;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
* Class to filter files based on a file's suffix
*/
public class FileFilterFirm extends FileFilter {
   
  private String suffix;
  private String msg;
 
  public FileFilterFirm(String tmpsuffix, String tmpmsg) {
    suffix = tmpsuffix.toLowerCase();
    msg = tmpmsg;
  }
 
  @Override
  public boolean accept(File f) {

    if(f.isDirectory()) {
      return true;
    }
   
    //get the extension
    String extension = "";
    String fileName = f.getName();
 
    int i = fileName.lastIndexOf('.');
 
    if(i > 0 && i < fileName.length() - 1) {
      extension = fileName.substring(i+1).toLowerCase();
    }

    if(extension.equals(suffix)) {
      return true ;
    }

    return false ;
     
  }
 
  //The description of this filter
  @Override
  public String getDescription() {
    return msg;
  }

}
