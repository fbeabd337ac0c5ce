/*
 * Holds one firmware image as a fixed 0x6C-byte header followed by kernel and initrd sections, and
 * moves it between files, byte arrays, parsed header fields and a FlashImage. Loading paths fill
 * header_buf and call setBuffToParam to decode the fields. They then require the 32-bit word sum
 * of the whole image to be zero and the sections to fit before splitting out kernel_buf and
 * initrd_buf and setting ok. Editing runs the other way: setters and
 * loadKernelFile/loadRamDiskFile change fields or sections, buildHeader re-encodes header_buf with
 * new sizes and checksum, and buildWorkBuff joins the buffers for writeFirmFlash. The thread*Info
 * methods draw sector progress maps from FlashImage's run state, sharing ok, size and the buffers
 * with the other steps.
 */
package Firm;

import common.commLib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Firmware 自体に係る処理をまとめたクラス
 */
public class FirmFile {
		/**
		 * This firmware is an image data.<br>
		 * header , kernel , initrd
		 */
		public static int header_size = 0x6C ;
		
		/**
		 * Set by each load method and by setHeaderCheckToOk. getHeaderInfo shows it as the
		 * checksum compare result, and the thread*Info maps only show live progress while it is
		 * true.
		 */
		private boolean ok = false ;	// image size check , checksum check, kernel length check

		// From HEADER
		private long  info_ver ;
		private long  firmid ;
		private String  firmname ;
		private String  subver ;
		private int   ver_major ;
		private int   ver_minor ;
		private int   build ;
		private int   year;		// years since 1900
		private int   month;	// 1-12
		private int   day;		// 1 - 31
		private int   hour;		// 0-23
		private int   min;		// 0-59
		private int   sec;		// 0-59
		/**
		 * Total image length in bytes, taken from the header or recomputed by buildHeader as
		 * header + kernel + initrd. buildWorkBuff and writeFirmFlash size their copies from it, so
		 * it must match the buffers before they run.
		 */
		private int   size ;
		/**
		 * Stored checksum word, chosen so that the 32-bit word sum of the complete image, this
		 * field included, comes to zero.
		 */
		private long  chksum ;
		
		private int   kernel_offset ;	// same to header size
		private int   kernel_size ;
		private int   initrd_offset ;
		private int   initrd_size ;
		
		/**
		 * Sum computed over a loaded image; 0 means the image is consistent. It is cleared before
		 * each check and after buildHeader rewrites the checksum.
		 */
		private long   calc_chksum ;
		
		/**
		 * Raw header bytes. setBuffToParam decodes the fields from here and buildHeader encodes
		 * them back, so the fields and this buffer can disagree between those two calls.
		 */
		private byte[] header_buf ;
		private byte[] kernel_buf ;
		private byte[] initrd_buf ;
		
		// workbuff
		private byte[] work_buff ;
		/**
		 * Start of the header inside the loaded file: the caller's offset, or the match position
		 * when a search string was given.
		 */
		private long fileOffset ;		// オフセットitemがある場合のサーチでみつけた

		/**
		 * Replaces the header with the given array and re-decodes every field from it; ok and the
		 * section buffers are left as they were.
		 */
		public void setHeader_buf(byte[] header_buf) {
			this.header_buf = header_buf;
			setBuffToParam() ;
		}
		
		/**
		 * Splits on spaces and parses each token as hex, e.g. "1F 8B" gives {0x1F, (byte)0x8B}.
		 * The cast keeps only the low 8 bits, so "1FF" becomes 0xFF; a non-hex token throws
		 * NumberFormatException.
		 */
		private byte[] cnvSearchStringToByte(String Str)
		{
			String Token ;
			List list = new ArrayList() ;
			StringTokenizer st = new StringTokenizer( Str ," ") ;

			byte out[] = null;
			int i, ii ;
			
			while(st.hasMoreTokens()) {
				list.add(st.nextToken()) ;
			}
			
			out = new byte[list.size()] ;

			for(i=0 ; i<out.length ; i++) {
				Token = (String)list.get(i);
				ii = Integer.parseInt(Token , 16) ;
				out[i] = (byte)ii ;
			}
			return out ;
		}
		
		
		/**
		 * Naive first-match search returning the start index or -1. A pattern longer than target
		 * skips the loop and yields -1; an empty pattern matches at 0.
		 */
		public static int SearchMatchByte( byte[] target , byte[] search)
		{
			int i , j , match ;
			
			for(i=0 ; i<=target.length-search.length ; i++) {
				match = 0 ;
				
				for(j=0 ; j<search.length ; j++) {
					if(target[i+j] == search[j]) {
						match++;
					}
					else {
						break ;
					}
				}
				
				if(match == search.length) {
					return i ;
				}
			}
			
			return -1 ;
		}

	/**
	 * Adds each byte into one 32-bit accumulator at the shift its position inside a big-endian
	 * word gives. bytesize is the number of bytes already summed before image[off], so a section
	 * can continue a sum that ended mid-word.
	 */
	protected long checksum_calc(byte[] image , int off, int len  , int bytesize )
	{
		long acc = 0 ;
		int pos ;
		int mask = 0x00000003 ;
	
		// big-endian 32bit word sum, byte position aligned by bytesize
		for(pos = 0 ; pos<len ; pos++) {
			// Shift is (3 - (absolute position & 3)) * 8: positions 0,1,2,3 land at shifts
			// 24,16,8,0, so each aligned 4-byte group adds as one big-endian word.
			acc += (image[pos+off] & 0xFFL) << ((3 - ((pos+off+bytesize)&mask))*8) ;
			// Keeps the running sum modulo 2^32 so carries out of bit 31 are dropped.
			acc &= 0xFFFFFFFFL ;
		}
		
		return(acc) ;
	}
	
	/**
	 * Sums header, kernel and initrd as if they were one contiguous image, carrying the running
	 * byte count so word alignment stays right across section joins.
	 */
	public long checksum_calc() 
	{
		long acc = 0 ;
		int bytesize = 0 ;
		
		acc = checksum_calc(header_buf , 0 , header_buf.length , bytesize & 3) ;
		bytesize += header_buf.length ;
		
		if(kernel_buf != null) {
			// Example: header 108 bytes gives bytesize 108 (aligned, 108 & 3 = 0); a 5-byte kernel
			// then makes bytesize 113, so initrd's first byte is summed at shift (3 - 1) * 8 = 16.
			acc = (acc + checksum_calc(kernel_buf , 0 , kernel_buf.length , bytesize & 3)) & 0xFFFFFFFFL ;
			bytesize += kernel_buf.length ;
		}
		
		if(initrd_buf != null) {
			acc = (acc + checksum_calc(initrd_buf , 0 , initrd_buf.length , bytesize & 3)) & 0xFFFFFFFFL ;
			bytesize += initrd_buf.length ;
		}
		
		return(acc) ;
	}

	/**
	 * バイナリイメージをロードして検査処理<br>
	 * あらかじめヘッダが存在する前提。
	 * @param file ロード元ファイル
	 * @param searchStr サーチ文字列。
	 * @param fileOffset サーチ文字列が無い場合に使うファイル内のオフセット。
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void FirmCheckAndRegist( File file , String searchStr , long fileOffset) throws FileNotFoundException, IOException
	{	
			// Cleared first so that any early exception leaves the object marked as not verified.
			ok = false ;

			byte[] searchByte = null ;
			byte[] tmpbuf = null ;
			
			// A non-empty search string takes priority over the given offset; null or empty uses
			// the offset unchanged.
			if((searchStr != null) && (!"".equals(searchStr))) {
				searchByte = cnvSearchStringToByte(searchStr) ;
			}
			
			this.fileOffset = fileOffset ;	// if not search. the value is "offset of this item " which is setted in file
			
			InputStream in = null ;
			try { 
				in = new BufferedInputStream(new FileInputStream(file)) ;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				throw e1 ;
			}
			
			if(searchByte != null) {
				byte[] _buff ;
				int _fileOffset = 0 ;

				// Only the first 256 KiB (or the whole file if shorter) is scanned, with a single
				// read call; a pattern not found there throws IOException.
				_buff = new byte[(int)(file.length() > (256*1024) ? (256*1024) : file.length())] ;
				in.read(_buff) ;
				_fileOffset = SearchMatchByte(_buff , searchByte) ;
				if(_fileOffset < 0) {	// not found
					in.close();
					throw new IOException() ;
				}
				
				// The stream has been consumed by the scan, so it is closed and reopened to read
				// again from byte 0 before skipping to the match.
				this.fileOffset = _fileOffset ;
				
				in.close();
				in = new BufferedInputStream(new FileInputStream(file)) ; // retry
			}

			// skip to the header
			in.read(new byte[(int)this.fileOffset]) ;

			kernel_buf = null ;
			initrd_buf = null ;

			// header_buf is replaced before the read so the fields can still be decoded and shown
			// even when the rest of the checks fail.
			tmpbuf = new byte[header_size] ;
			header_buf = tmpbuf ;
			
			// A file too short to hold a full 0x6C-byte header after the offset is rejected here.
			if(in.read(tmpbuf) != tmpbuf.length) {
				in.close();
				throw new IOException() ;
			}
			
			setBuffToParam() ;

			// The declared size must exceed the header and fit within the file length; a negative
			// size from a decoded word of 0x80000000 or more also fails here, leaving ok false.
			if((size > header_buf.length) && (size <= file.length())) {	
				byte[] img_buf = new byte[size] ;	//max image size

				for(int i=0 ; i<header_buf.length ; i++) {	// copy head
					img_buf[i] = header_buf[i] ;
				}
				
				calc_chksum = 0 ;
				// Reads the remainder of the image after the header in one call; if nothing is
				// read, calc_chksum stays 0 but ok stays false.
				if(in.read(img_buf,header_buf.length , size-header_buf.length) > 0) {
					calc_chksum = checksum_calc(img_buf , 0 , size  , 0) ;
					// A correct image sums to 0 because buildHeader stores the negated sum in the
					// checksum field; the layout test then guards the section copies below against
					// running past the image.
					if((calc_chksum == 0) && isImageLayoutValid(img_buf.length)) {
						// Kernel bytes are taken straight after the header and initrd straight
						// after the kernel; the offset fields from the header are not used for the
						// split.
						int pos  = header_buf.length ;
						ok = true ;
						kernel_buf = new byte[kernel_size] ;
						for(int i=0 ; i<kernel_buf.length ; i++) { // copy kernel
							kernel_buf[i] = img_buf[pos + i] ;
						}
						pos += kernel_buf.length ;
						
						initrd_buf = new byte[initrd_size] ;
						for(int i=0 ; i<initrd_buf.length ; i++) { // copy initrd
							initrd_buf[i] = img_buf[pos + i] ;
						}
					}
				}
			}

			in.close();
	}
	
	/**
	 * Same check as the file version, for an image already in memory starting at index 0. buff
	 * must hold at least 0x6C bytes, and here size may equal the header length, giving empty
	 * sections.
	 */
	public void FirmCheckAndRegist(byte [] buff) {
		
		header_buf = new byte[header_size] ;
		kernel_buf = null ;
		initrd_buf = null ;
		
		for(int i=0 ; i<header_buf.length ; i++) {
			header_buf[i] = buff[i] ;
		}

		ok = false ;
		setBuffToParam() ;
		
		calc_chksum = 0 ;
		if((size >= header_buf.length) && (size <= buff.length)) {
			calc_chksum = checksum_calc(buff , 0 , size  , 0) ;
			if((calc_chksum == 0) && isImageLayoutValid(size)) {
				int pos  = header_buf.length ;
				ok = true ;
				kernel_buf = new byte[kernel_size] ;
				for(int i=0 ; i<kernel_buf.length ; i++) { // copy kernel
					kernel_buf[i] = buff[pos + i] ;
				}
				pos += kernel_buf.length ;
				
				initrd_buf = new byte[initrd_size] ;
				for(int i=0 ; i<initrd_buf.length ; i++) { // copy initrd
					initrd_buf[i] = buff[pos + i] ;
				}
			}
		}
	}

	/**
	 * The sum is done in long so large sizes cannot wrap: with a 108-byte header, kernel
	 * 0x7FFFFFFF and initrd 1, the long total 2147483756 exceeds any int image length, whereas an
	 * int sum would wrap negative and pass.
	 */
	private boolean isImageLayoutValid(int imageLen) {
		return (kernel_size >= 0) && (initrd_size >= 0)
				&& ((long)header_buf.length + kernel_size + initrd_size <= imageLen) ;
	}

 	
	/**
	 * Decodes every header field from its fixed offset in header_buf; header_buf must be at least
	 * 0x6C bytes. Date fields are single unsigned bytes.
	 */
	public void setBuffToParam() {
		info_ver   = commLib.getBinary(header_buf,0x00,4);
		firmid     = commLib.getBinary(header_buf,0x04,4);
		firmname   = commLib.getBinToString(header_buf,0x08,32); 
		subver     = commLib.getBinToString(header_buf,0x28,32); 
		ver_major  = (int)commLib.getBinary(header_buf,0x48,2);
		ver_minor  = (int)commLib.getBinary(header_buf,0x4A,2);
		build      = (int)commLib.getBinary(header_buf,0x4C,2);
		
		year       = header_buf[0x4E]&0xFF;
		month      = header_buf[0x4F]&0xFF;
		day        = header_buf[0x50]&0xFF;
		hour       = header_buf[0x51]&0xFF;
		min        = header_buf[0x52]&0xFF;
		sec        = header_buf[0x53]&0xFF;

		// The four-byte words are cast to int, so values of 0x80000000 and above become negative;
		// the range checks elsewhere reject those.
		size       = (int)commLib.getBinary(header_buf,0x54,4);
		
		chksum     = commLib.getBinary(header_buf,0x58,4);
		
		kernel_offset = (int)commLib.getBinary(header_buf,0x5C,4);
		kernel_size   = (int)commLib.getBinary(header_buf,0x60,4);
		initrd_offset = (int)commLib.getBinary(header_buf,0x64,4);
		initrd_size   = (int)commLib.getBinary(header_buf,0x68,4);
	}
	
	/**
	 * Range-only check that ignores the checksum: each size and offset must lie in 0..size_limit,
	 * and ok is set from that alone. The local ok shadows the field until the last line.
	 */
	public void setHeaderCheckToOk(int size_limit)
	{
			boolean ok = true ;
				
			if((size < 0) || (size > size_limit)) ok = false ;
			if((kernel_offset < 0) || (kernel_offset > size_limit)) ok = false ;
			if((kernel_size < 0) || (kernel_size > size_limit)) ok = false ;
			if((initrd_offset < 0) || (initrd_offset > size_limit)) ok = false ;
			if((initrd_size < 0) || (initrd_size > size_limit)) ok = false ;
				
			this.ok = ok ;
	}	

	/**
	 * Re-encodes every field into header_buf, creating it if absent. Offsets and sizes are
	 * recomputed from the current kernel and initrd buffers, so those must be set before this
	 * call.
	 */
	public void buildHeader(boolean reCalcChkSum)
	{
		
		if(header_buf == null) {
			header_buf = new byte[header_size] ;
		}
		
		commLib.setBinary(info_ver,header_buf,0x00,4);
		commLib.setBinary(firmid,header_buf,0x04,4);
		commLib.setStringToBin(firmname,header_buf,0x08,32); 
		commLib.setStringToBin(subver,header_buf,0x28,32); 
		commLib.setBinary(ver_major,header_buf,0x48,2);
		commLib.setBinary(ver_minor,header_buf,0x4A,2);
		commLib.setBinary(build,header_buf,0x4C,2);
		
		header_buf[0x4E] = (byte)(year & 0xFF) ;
		header_buf[0x4F] = (byte)(month & 0xFF) ;
		header_buf[0x50] = (byte)(day & 0xFF) ;
		header_buf[0x51] = (byte)(hour & 0xFF) ;
		header_buf[0x52] = (byte)(min & 0xFF) ;
		header_buf[0x53] = (byte)(sec & 0xFF) ;

		// The layout is always header, then kernel, then initrd; a null section counts as size 0.
		kernel_offset = header_buf.length ;
		kernel_size = 0 ;
		if(kernel_buf != null) {
			kernel_size= kernel_buf.length ;
		}
		initrd_offset = kernel_offset + kernel_size ;
		initrd_size = 0 ;
		if(initrd_buf != null) {
			initrd_size = initrd_buf.length ;
		}	
		// Example: 108-byte header, 0x1000 kernel, no initrd gives size 0x106C, kernel_offset 0x6C
		// and initrd_offset 0x106C.
		size = header_buf.length + kernel_size + initrd_size ;
		commLib.setBinary(size,header_buf,0x54,4);
		commLib.setBinary(kernel_offset,header_buf,0x5C,4);
		commLib.setBinary(kernel_size,header_buf,0x60,4);
		commLib.setBinary(initrd_offset,header_buf,0x64,4);
		commLib.setBinary(initrd_size,header_buf,0x68,4);
		
		// The size fields are written before the sum is taken, so they are covered by it. The
		// field sits at 0x58, which is word-aligned, so storing -sum mod 2^32 cancels exactly: a
		// sum of 0x10 stores 0xFFFFFFF0, and 0x10 + 0xFFFFFFF0 masks to 0.
		if(reCalcChkSum){
			// checksum field holds the negated sum so that the whole image sums to 0
			commLib.setBinary(0L,header_buf,0x58,4);
			chksum = checksum_calc() ;
			chksum = (-chksum) & 0xFFFFFFFFL ;
			commLib.setBinary(chksum,header_buf,0x58,4);
			
			// The image now verifies by construction, so the computed sum is reported as 0.
			calc_chksum = 0 ;
		}
		
		return ;
	}

	/**
	 * Reads the whole file raw into work_buff and sets size to the file length, without decoding a
	 * header or checking a sum. ok only says that some bytes were read; an empty file leaves it
	 * false.
	 */
	public void FirmLoadAndRegist( File file ) throws FileNotFoundException, IOException
	{
			ok = false ;

			InputStream in = null ;
			try { 
				in = new BufferedInputStream(new FileInputStream(file)) ;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				throw e1 ;
			}
			
			size = (int)file.length() ;
			work_buff= new byte[size] ;	//max image size
				
			calc_chksum = 0 ;
			if(in.read(work_buff) > 0) {
				ok = true ;
			}
				
			in.close();
	}

	/**
	 * Returns label/value pairs in alternating slots, 14 pairs and so 28 entries. With chk true
	 * the checksum value gets an OK or NG suffix based on ok, not on a fresh sum.
	 */
	public String [] getHeaderInfo(boolean chk) {
		List sl = new ArrayList() ;
		String rtn[] ;
		
		sl.add("info ver") ;
		sl.add(commLib.getNumberStr(info_ver , 16,8)) ;
		
		sl.add("firmid") ;
		sl.add(commLib.getNumberStr(firmid , 16,8)) ;
		sl.add("firmname") ;
		sl.add(firmname) ;
		sl.add("subver") ;
		sl.add(subver) ;
		sl.add("ver major") ;
		sl.add(String.valueOf(ver_major)) ;
		sl.add("ver minor") ;
		sl.add(String.valueOf(ver_minor)) ;
		sl.add("build") ;
		sl.add(String.valueOf(build)) ;
		
		sl.add("date") ;
		sl.add(getDate()) ;

		String tmp = commLib.getNumberStr(size , 16,8) + " (" +String.valueOf(size) + ")";
		sl.add("size") ;
		sl.add(tmp) ;
		tmp = commLib.getNumberStr(chksum , 16,8) ; 
		if(chk == true) {
			if(ok) {
				tmp = tmp + "  Compare [OK]" ;
			}
			else {
				// On NG the computed sum is appended with getNumberStr's second argument set to
				// 10, where the other values here use 16.
				tmp = tmp + "  Compare [NG] (" + commLib.getNumberStr(calc_chksum , 10,8) + ")" ;
			}
		}
		sl.add("chksum") ;
		sl.add(tmp) ;
		tmp = commLib.getNumberStr(kernel_offset , 16,8) + " (" +String.valueOf(kernel_offset) + ")";
		sl.add("kernel offset") ;
		sl.add(tmp) ;
		tmp = commLib.getNumberStr(kernel_size , 16,8) + " (" +String.valueOf(kernel_size) + ")";
		sl.add("kernel size") ;
		sl.add(tmp) ;
		tmp = commLib.getNumberStr(initrd_offset , 16,8) + " (" +String.valueOf(initrd_offset) + ")";
		sl.add("initrd offset") ;
		sl.add(tmp) ;
 
		tmp = commLib.getNumberStr(initrd_size , 16,8) + " (" +String.valueOf(initrd_size) + ")";
		sl.add("initrd size") ;
		sl.add(tmp) ;
		
		rtn = new String[sl.size()] ;
		
		for(int i=0 ; i<rtn.length ; i++) {
			rtn[i] = (String)sl.get(i) ;
		}
		
		return rtn ;
	}
	
	/**
	 * Hex dump of header_buf, 16 space-separated bytes per line. A 108-byte header gives six full
	 * lines and a seventh of 12 bytes. header_buf must be non-null.
	 */
	public String [] getHeaderDump() {
		List sl = new ArrayList() ;
		String rtn[] ;
		StringBuffer out = null;
		int i = 0 ;
		
		for(i=0 ; i<header_buf.length ; i++) {
			long tmp = header_buf[i] & 0xFF ;
			if(out == null) {
				out = new StringBuffer() ;
			}
			else {
				out.append(" ");
			}
			
			out.append(commLib.getNumberStr(tmp,16,2)) ;

			// A line is flushed after every 16th byte; out is reset to null so the next byte
			// starts a fresh line without a leading space.
			if(i%16 == 15) {
				sl.add(out.toString()) ;
				out = null ;
			}
		}
		
		// After the loop i equals the buffer length; a remainder, 108 % 16 = 12 here, means a
		// partial line is still pending.
		if(i%16 > 0) {
			sl.add(out.toString()) ;
		}
		
		rtn = new String[sl.size()] ;
		
		for(i=0 ; i<rtn.length ; i++) {
			rtn[i] = (String)sl.get(i) ;
		}

		return rtn ;
	}
	
	/**
	 * Writes header, kernel and initrd back to back, skipping null sections, and closes the stream
	 * even when a write fails.
	 */
	public void saveFirmFile( File file ) throws FileNotFoundException, IOException
	{
		OutputStream out = null ;
		try { 
			out = new BufferedOutputStream(new FileOutputStream(file)) ;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw e1 ;
		}

		try {
			out.write(header_buf , 0 , header_buf.length) ;
			if(kernel_buf != null) out.write(kernel_buf , 0 , kernel_buf.length) ;
			if(initrd_buf != null) out.write(initrd_buf , 0 , initrd_buf.length) ;
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1 ;
		} finally {
			out.close();
		}	
			
	}

	/**
	 * kernel_buf must be non-null, as after a successful load or loadKernelFile.
	 */
	public void saveKernelFile( File file ) throws FileNotFoundException, IOException
	{
		OutputStream out = null ;
		try { 
			out = new BufferedOutputStream(new FileOutputStream(file)) ;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw e1 ;
		}

		try {
			out.write(kernel_buf , 0 , kernel_buf.length) ;
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1 ;
		} finally {
			out.close();
		}	
			
	}
	
	/**
	 * Sizes kernel_buf from the file length and reads it in. kernel_size, size and the checksum
	 * are not updated, so buildHeader must run before saving or building the work buffer.
	 */
	public void loadKernelFile( File file ) throws FileNotFoundException, IOException
	{
		InputStream in = null ;
		try { 
			in = new BufferedInputStream(new FileInputStream(file)) ;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw e1 ;
		}

		kernel_buf = new byte[(int)file.length()] ;
		
		try {
			in.read(kernel_buf) ;
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1 ;
		}	
			
	}
	
	public void saveRamDiskFile( File file ) throws FileNotFoundException, IOException
	{
		OutputStream out = null ;
		try { 
			out = new BufferedOutputStream(new FileOutputStream(file)) ;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw e1 ;
		}

		try {
			out.write(initrd_buf , 0 , initrd_buf.length) ;
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1 ;
		} finally {
			out.close();
		}	
			
	}
	/**
	 * Same as loadKernelFile for initrd_buf; the header stays stale until buildHeader runs.
	 */
	public void loadRamDiskFile( File file ) throws FileNotFoundException, IOException
	{
		InputStream in = null ;
		try { 
			in = new BufferedInputStream(new FileInputStream(file)) ;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw e1 ;
		}

		initrd_buf = new byte[(int)file.length()] ;
			
		try {
			in.read(initrd_buf) ;
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1 ;
		}	
			
	}
	
	
	/**
	 * Lays out header, kernel and initrd contiguously in a new array of length size. size must
	 * equal their total, as buildHeader sets it, and both section buffers must be non-null.
	 */
	public void buildWorkBuff()
	{

		work_buff = new byte[size] ;	// max image size

		int pos = 0;

		for (int i = 0; i < header_buf.length; i++) {	// copy head
			work_buff[pos+i] = header_buf[i];
		}
		
		pos += header_buf.length ;
		
		for (int i = 0; i < kernel_buf.length; i++) { // copy kernel
			work_buff[pos+i] = kernel_buf[i];
		}
		
		pos += kernel_buf.length ;
		
		for (int i = 0; i < initrd_buf.length; i++) { // copy initrd
			work_buff[pos+i] = initrd_buf[i];
		}

		return ;
	}

	/**
	 * Writes work_buff from offset to the end at baseAddress + offset, so a write can start
	 * part-way. Example: offset 0x4000 and size 0x10000 write 0xC000 bytes starting at baseAddress
	 * + 0x4000.
	 */
	public void writeFirmFlash(FlashImage flash , long baseAddress , int offset) 
	{
		flash.writeFlash(baseAddress + offset , Arrays.copyOfRange(work_buff, offset, size), size - offset) ;
		
		return ;
	}

	/**
	 * Builds a text map of 16 KiB sectors from baseAddress up to the image end rounded up to 64
	 * KiB, 32 sectors per line, each line prefixed with its start address.
	 */
	public String[] threadWriteInfo(FlashImage flash , long baseAddress , int offset)
	{
		int FLASH_SECT_SIZE = 0x04000;
		// Rounds up to a 64 KiB boundary: base 0x00100000 with size 0x12345 gives 0x00122344
		// masked to 0x00120000, i.e. eight 16 KiB sectors.
		long endAddress =  (baseAddress + size + 0x0000FFFFL) & 0xFFFF0000L ;
		long flashstartAddress = 0 ;
		long filestartAddress = 0 ;
		
		filestartAddress = baseAddress + offset ;

		int buffOffset = 0 ;
		// Only during an active write of a verified image do the flash's run address and buffer
		// offset replace the static start.
		if((ok == true) && (flash.getRunMode() == FlashImage.THREAD_RUN_MODE_WRITE)) {	// writing
			filestartAddress = flash.getRun_address() ;
			buffOffset = flash.getBuffOffset() ;
		}

		// Index, within the current 64 KiB block, of the sector being written: buffer offset
		// 0x8000 gives sector 2.
		int writePos = buffOffset/FLASH_SECT_SIZE ;
		int copyPos = 0 ;
		int lineSectors = 0 ;
		
		List sl = new ArrayList() ;
		StringBuffer out = null ;
		
		for(flashstartAddress = baseAddress ; flashstartAddress < endAddress ; flashstartAddress+= FLASH_SECT_SIZE) {
			// The previous line is emitted only when a 33rd sector is about to be added, so full
			// lines never end up empty; the last line is added after the loop.
			if(lineSectors == 32) {
				sl.add(out.toString()) ;
				out = null ;
			}
			
			if(out == null) {
				out = new StringBuffer(commLib.getNumberStr(flashstartAddress , 16, 8) + " : " ) ;
				lineSectors = 0;
			}

			// Sectors whose 64 KiB block starts before the current start are marked as already
			// done.
			if((flashstartAddress & 0xFFFF0000L) < filestartAddress) {
				out.append("Ｏ") ;
				lineSectors++ ;
				continue; 
			}
			
			// Inside the block being written, sectors before writePos are finished, the one at
			// writePos is in progress and later ones are pending; copyPos counts only sectors in
			// this block.
			if((ok == true) && (flash.getRunMode() == FlashImage.THREAD_RUN_MODE_WRITE) && ((flashstartAddress & 0xFFFF0000L) ==  filestartAddress)) {
				if(copyPos < writePos) {
					out.append("＊") ;
					lineSectors++ ;
				}
				else if(copyPos == writePos) {
					out.append("Ｗ") ;
					lineSectors++ ;
				}
				else{
					out.append("＋") ;
					lineSectors++ ;
				}
				copyPos++ ;
			}
			else {
				out.append("－") ;
				lineSectors++;
			}
		}
		
		// Adds the last line; when the loop never runs, lineSectors stays 0 and the result is
		// empty.
		if(lineSectors > 0) {
			sl.add(out.toString()) ;
		}
		
		String rtn[] = new String[sl.size()] ;
		
		for(int i=0 ; i<rtn.length ; i++) {
			rtn[i] = (String)sl.get(i) ;
		}
		
		return rtn ;
		
	}
	

	/**
	 * Firmをフラッシュから読み取る
	 */
	public void readFirmFlash(FlashImage flash , long baseAddress , int size) 
	{
		// The size parameter shadows the field, so reading does not change this object's size.
		flash.readFlash(baseAddress , size) ;
	}
	
		

	/**
	 * Builds a 16 KiB sector map from baseAddress aligned down to a sector boundary up to
	 * baseAddress + filesize, 32 sectors per line, marking sectors before the current read sector,
	 * the read sector itself and the rest.
	 */
	public String[] threadReadInfo(FlashImage flash , long baseAddress , int filesize)
	{
		int FLASH_SECT_SIZE = 0x04000;
		long flashstartAddress = 0 ;
		long sectstartAddress = 0 ;
		long filestartAddress = 0 ;
		long fileendAddress = 0 ;
			
		fileendAddress = baseAddress + filesize ;

		// Aligns down to the 16 KiB sector: base 0x00105000 becomes 0x00104000.
		sectstartAddress = baseAddress & ~(FLASH_SECT_SIZE-1L) ;	// Flash Sector align
		filestartAddress = sectstartAddress ;

		if((ok == true) && (flash.getRunMode() == FlashImage.THREAD_RUN_MODE_READ)) {	// reading
			// -(long)0x4000 has the same bits as ~0x3FFF, so the run address is also aligned down
			// to its sector.
			filestartAddress = flash.getRun_address() & -(long)FLASH_SECT_SIZE ;
		}

		int lineSectors = 0 ;
		
		List sl = new ArrayList() ;
		StringBuffer out = null ;
		
		// The end is not rounded up, so only sectors that start before baseAddress + filesize are
		// drawn.
		for(flashstartAddress = sectstartAddress ; flashstartAddress < fileendAddress ; flashstartAddress+= FLASH_SECT_SIZE) {
			if(lineSectors == 32) {
				sl.add(out.toString()) ;
				out = null ;
			}
			
			if(out == null) {
				out = new StringBuffer(commLib.getNumberStr(flashstartAddress , 16, 8) + " : " ) ;
				lineSectors = 0;
			}

			if(flashstartAddress < filestartAddress) {
				out.append("Ｏ") ;
				lineSectors++ ;
			}
			else if((ok == true) && (flash.getRunMode() == FlashImage.THREAD_RUN_MODE_READ) && (flashstartAddress == filestartAddress)) {
				out.append("Ｒ") ;
				lineSectors++;
			}
			else {
				out.append("－") ;
				lineSectors++ ;
			}
		}
		
		if(lineSectors > 0) {
			sl.add(out.toString()) ;
		}
		
		String rtn[] = new String[sl.size()] ;
		
		for(int i=0 ; i<rtn.length ; i++) {
			rtn[i] = (String)sl.get(i) ;
		}
		
		return rtn ;
	}
	
	
	
	
	public int getBuild() {
		return build;
	}
	public void setBuild(int build) {
		this.build = build;
	}
	public long getFirmid() {
		return firmid;
	}
	public void setFirmid(long firmid) {
		this.firmid = firmid;
	}
	public String getFirmname() {
		return firmname;
	}
	public void setFirmname(String firmname) {
		this.firmname = firmname;
	}
	public long getInfo_ver() {
		return info_ver;
	}
	public void setInfo_ver(long info_ver) {
		this.info_ver = info_ver;
	}
	public String getSubver() {
		return subver;
	}
	public void setSubver(String subver) {
		this.subver = subver;
	}
	public int getVer_major() {
		return ver_major;
	}
	public void setVer_major(int ver_major) {
		this.ver_major = ver_major;
	}
	public int getVer_minor() {
		return ver_minor;
	}
	public void setVer_minor(int ver_minor) {
		this.ver_minor = ver_minor;
	}
	public long getCalc_chksum() {
		return calc_chksum;
	}


	public long getChksum() {
		return chksum;
	}

	/**
	 * Adds 1900 to the stored year and formats the result as year/month/day hour:min:sec with
	 * zero-padded fields.
	 */
	public String getDate() {
		StringBuffer out = new StringBuffer() ;
		
		out.append(commLib.getNumberStr(1900 + year,  10, 4) + "/" + commLib.getNumberStr(month,  10, 2) + "/" + commLib.getNumberStr(day,  10, 2)) ;
		out.append(" " + commLib.getNumberStr(hour,  10, 2) + ":" + commLib.getNumberStr(min,  10, 2) + ":" + commLib.getNumberStr(sec,  10, 2)) ;
		
		return out.toString() ;
	}


	public long getFileOffset() {
		return fileOffset;
	}


	public int getInitrd_offset() {
		return initrd_offset;
	}


	public int getInitrd_size() {
		return initrd_size;
	}


	public int getKernel_offset() {
		return kernel_offset;
	}


	public int getKernel_size() {
		return kernel_size;
	}


	public boolean isOk() {
		return ok;
	}


	public int getSize() {
		return size;
	}


	public int getDay() {
		return day;
	}


	public void setDay(int day) {
		this.day = day;
	}


	public int getHour() {
		return hour;
	}


	public void setHour(int hour) {
		this.hour = hour;
	}


	public int getMin() {
		return min;
	}


	public void setMin(int min) {
		this.min = min;
	}


	public int getMonth() {
		return month;
	}


	public void setMonth(int month) {
		this.month = month;
	}


	public int getSec() {
		return sec;
	}


	public void setSec(int sec) {
		this.sec = sec;
	}


	public int getYear() {
		return year;
	}


	public void setYear(int year) {
		this.year = year;
	}


	/**
	 * Sets only the field; header_buf is not updated until buildHeader, which recomputes size from
	 * the buffers anyway.
	 */
	public void setSize(int size) {
		this.size = size;
	}
 
	
}
