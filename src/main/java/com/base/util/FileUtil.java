/*
 * Manages a file cache folder and general file I/O: recursive delete and size, reading and writing
 * text, age-based expiry, storage statistics and trimming a folder by age. Each cache method calls
 * getCacheDir afresh, which picks a folder on external storage when it is mounted, otherwise a
 * data folder, creating it on the way. Cache entries sit flat in that folder and are addressed by
 * file name alone. The expiry checks compare last-modified time against a six-hour window and
 * delete stale files as a side effect, so a read after such a check finds nothing.
 */
package com.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileUtil {
	final static private String FILE_LOG_TAG = "FileUtil";
	/**
	 * 21600 seconds, six hours, compared against whole seconds since the file was last modified.
	 */
	final static private long CACHE_EXPIRE_SECONDS = 60 * 60 * 6;

	/**
	 * Depth-first: children are removed before their directory, since a non-empty directory cannot
	 * be deleted. The first child that fails stops the walk and returns false, leaving later
	 * siblings and the parent in place.
	 */
	public static boolean deleteRecursive(String fileOrDirectory) { 
		File fileOrDir = new File(fileOrDirectory);
		boolean ret = true;

		if (fileOrDir.isDirectory()) { 
			File[] children = fileOrDir.listFiles();
		
			if (children != null) { 
				for (int i = 0; i < children.length; i++) { 
					if (!deleteRecursive(children[i].getPath()) ||
						!ret) {
						ret = false;
						return ret;
					}
				}
			}
		}

		ret = ret && fileOrDir.delete();
		
		return ret;
	}

	/**
	 * Sums the byte lengths of all regular files beneath the path; a missing path or an unlistable
	 * directory adds 0.
	 */
	public static long getSizeRecursive(String fileOrDirectory) {
		long size = 0;
		File fileOrDir = new File(fileOrDirectory);

		if (!fileOrDir.exists())
			return size;

		if (!fileOrDir.isDirectory()) { 
			size = fileOrDir.length();
		} else {
			File[] children = fileOrDir.listFiles();

			if (children != null) { 
				for (int i = 0; i < children.length; i++) { 
					size += getSizeRecursive(children[i].getPath());
				}
			}
		}

		return size;
	}

	/**
	 * Tries "<external storage>/test/tmp/" first, then "/data/test/", then falls back to "/tmp/"
	 * without checking it exists. Every returned path ends in a slash.
	 */
	public static String getCacheDir() {
		if (android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED)) {
			try {
				String tmp1 = android.os.Environment.getExternalStorageDirectory().toString();
				String tmp2 = tmp1 + "/test/tmp/";
				File dir = new File(tmp2);
				if(true == dir.exists()){
					return tmp2;
				}
				// The chmod commands are launched with exec and not waited on, so the permission
				// change may still be running when mkdirs executes.
				String cmd = "chmod 777 " + tmp1;
				Runtime.getRuntime().exec(cmd);
				dir.mkdirs();
				if(true == dir.exists()){
					cmd = "chmod 777 " + tmp1 + "/test/";
					Runtime.getRuntime().exec(cmd);
					cmd = "chmod 777 " + tmp2;
					Runtime.getRuntime().exec(cmd);
					return tmp2;
				}	
			}catch (IOException e) {
				e.printStackTrace();
			}
		}

		try{
			String tmp1 = "/data/test/";
			File dir = new File(tmp1);
			if(true == dir.exists()){
				return tmp1;
			}
			String cmd = "chmod 777 " + tmp1;
			Runtime.getRuntime().exec(cmd);
			dir.mkdirs();
			if(true == dir.exists()){
				return tmp1;
			}	
		}catch (IOException e) {
			e.printStackTrace();
		}
		return "/tmp/";
	}

	/**
	 * Returns true even when mkdirs fails.
	 */
	public static boolean ensureDirExists(String dir) {
		File dirF = new File(dir);
		if( false == dirF.exists()) 
			dirF.mkdirs(); 
		return true;
	}
	
	/**
	 * A zero-length file counts as absent.
	 */
	public static boolean cacheFileExists(String fileName) {
		String cacheDir  = getCacheDir();
		File file =  new File(cacheDir, fileName);
		if(file.exists() == false || file.length() == 0)
			return false;
		return true;
	}

	/**
	 * Lines are concatenated without line breaks. Returns null when the file is missing or empty,
	 * when it holds only empty lines, or on any read error.
	 */
	public static String readCacheFile(String fileName) {
		String cacheDir  = getCacheDir();
		File file =  new File(cacheDir, fileName);
		String str = "";
		if(file.exists() && file.length() != 0){
			try {
				FileInputStream is = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(
				new InputStreamReader(is, "utf-8"));
				String line = "";
				while ((line = reader.readLine()) != null) {
				str += line;
			}
			is.close();
			if(str.equals("")) {
				Log.e(FILE_LOG_TAG, "getCache error fileName =" + cacheDir + fileName);
		        	return null;
			} else {
				return str;
			}
		    } catch (Exception e) {
			e.printStackTrace();
		}
	     } else {
	     	Log.i("UtilFile","readCacheFile(" + cacheDir + "  " + fileName + ") file not exists..." + "length = " + file.length() + " exists = " + file.exists() + " can Read = " + file.canRead());
	     }
	     return null;
	}

	/**
	 * Reads raw bytes in 8 KB chunks and decodes them with the platform default charset through
	 * ByteArrayOutputStream.toString. A missing or zero-length file gives null, as does a read
	 * error.
	 */
	public static String readFile(File file) {  
	     Log.i(FILE_LOG_TAG,"readFile, " + (file==null ? 
	    		 "file == nulll" : 
	    		 file.getAbsolutePath())); 
	     String strResult = "";  
	     if(file.exists() == false || file.length() == 0)  
	         return null;  
	     
	     try{  
	    	 byte[] buffer = new byte[8192];
	    	 int readed = 0;
	         FileInputStream is = new FileInputStream(file);
	         ByteArrayOutputStream bos = new ByteArrayOutputStream();
	         while( (readed=is.read(buffer))!=-1) 
	         	bos.write(buffer,0,readed);
	         is.close();  
	         strResult = bos.toString();
	     }catch (Exception e) {  
	         e.printStackTrace();  
	         strResult = null;
	     }  
	     return strResult;  
	}
	
	public static String readFileByPath(String path){
		return readFile(new File(path));
	}
	
	public static String readFileInDir(String dir,String filename){
		return readFile(new File(dir,filename));
	}

	/**
	 * Returns false for a null file or any I/O error; null or empty content still produces an
	 * empty file and returns true.
	 */
	public static boolean writeFile(File file, String content) {
		if(file != null){
			// 目录不存在时先创建，已有的文件先删除
			File folderFile = file.getParentFile();
			if(!folderFile.exists()){
				folderFile.mkdirs();
			}
			
			if(file.exists()){
				file.delete();
			}
			FileOutputStream is = null;
			OutputStreamWriter writer = null;
			try {
				is = new FileOutputStream(file);
	            writer = new OutputStreamWriter(is, "utf-8");
	            if(!TextUtils.isEmpty(content))
	            	writer.write(content);
	            // Closing the writer first pushes its buffered UTF-8 bytes into the file stream.
	            writer.close();
	            is.flush();
	            is.close();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        return false;
	}

	/**
	 * A null name returns false without touching disk.
	 */
	public static boolean writeCacheFile(String fileName, String value) {
		 if(fileName != null){
			String path = getCacheDir();
			File file = new File(path,fileName);
			return writeFile(file,value);
		} else {
			return false;
		}
	}
	
	public static boolean writeFileByPath(String filePath, String value){
		if(filePath != null){
			File file = new File(filePath);
			return writeFile(file,value);
		} else {
			return false;
		}
	}

	public static void deleteCacheFile(String fileName) {
		String path = getCacheDir();
		File file = new File(path, fileName);
		if(file != null){
			try{
				file.delete();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes only the top-level regular files, then tries to remove the folder itself, which does
	 * nothing if subdirectories remain. Returns true whenever no exception is thrown, whatever the
	 * delete calls reported.
	 */
	public static boolean clearCache() {
		boolean ret = false;
		try {
			String path = FileUtil.getCacheDir();
			File dir = new File(path);
			File[] content = dir.listFiles();

			if (content != null) {
				for (int i = 0; i < content.length; i++)
					if (content[i].isFile())
						content[i].delete();
			}
			dir.delete();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(FILE_LOG_TAG, "getCacheFileError:" + e.getMessage());
		}
		return ret;
	}

	public static File getCacheFile(String fileName) {
		File file = null;
		try {
			String path = FileUtil.getCacheDir();
			file = new File(path, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Returns {total MB, available MB}. BigInteger keeps blocks times block size from overflowing
	 * int: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which divides down to 3906 MB
	 * after truncation.
	 */
	public static int[] getStorageSizesMb(StatFs statfs) {
		int availCount = statfs.getAvailableBlocks();
		int totalCount = statfs.getBlockCount();
		int blockSize = statfs.getBlockSize();
		BigInteger availSize = (new BigInteger("" + availCount))
				.multiply(new BigInteger("" + blockSize));
		BigInteger totalSize = (new BigInteger("" + totalCount))
				.multiply(new BigInteger("" + blockSize));
		BigInteger megab = new BigInteger("1048576");
		int availSizeInt = Integer.parseInt(availSize.divide(megab).toString(
				10));
		int totalSizeInt = Integer.parseInt(totalSize.divide(megab).toString(
				10));
		return new int[] { totalSizeInt, availSizeInt };
	}

	/**
	 * True when the name is null or empty, the file is missing, or it is older than
	 * CACHE_EXPIRE_SECONDS, and in that last case the file is also deleted. A file last modified
	 * seven hours ago gives 25200 seconds, above 21600, so it is removed and true is returned.
	 */
	public static boolean isCacheExpired(String name) {
		boolean ret = true;
		if (name == null || name.equals(""))
			return ret;
		String path = FileUtil.getCacheDir();
		File file = new File(path, name);
		if (file.exists()) {
			long cur = System.currentTimeMillis();
			long fileTime = file.lastModified();
			long duration = (cur - fileTime) / 1000;
			if (duration > CACHE_EXPIRE_SECONDS) {
				file.delete();
			} else {
				ret = false;
			}
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Same as isCacheExpired, except that forcing a refresh deletes an existing file whatever its
	 * age.
	 */
	public static boolean needsRefresh(String name, boolean bolForceRefresh) {
		boolean ret = true;
		if (name == null || name.equals(""))
			return ret;
		String path = FileUtil.getCacheDir();
		File file = new File(path, name);
		if (file.exists()) {
			long cur = System.currentTimeMillis();
			long fileTime = file.lastModified();
			long duration = (cur - fileTime) / 1000;
			if (duration > CACHE_EXPIRE_SECONDS || bolForceRefresh == true) {
				file.delete();
			} else {
				ret = false;
			}
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Deletes every cache entry whose name contains the given text as a substring. A null or empty
	 * argument returns before listing, since an empty substring would match every name.
	 */
	public static void deleteCacheFilesContaining(String bookid) {
		File cacheDir = new File(getCacheDir());
		if (cacheDir.isDirectory() && cacheDir.exists()) {
			if (bookid == null || bookid.equals(""))
				return;
			File[] content = cacheDir.listFiles();
			if (content != null) {
				for (int i = 0; i < content.length; i++) {
					if (content[i].getName().contains(bookid)) {
						content[i].delete();
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param type 可以为空，即不过滤文件后缀名
	 */
	public static ArrayList<File> listFilesWithSuffix(String path,String type){
		// Returns null when the path is not a directory and an empty list when nothing matches.
		// The suffix test is case-sensitive, and with no suffix given, subdirectories are included
		// too.
		ArrayList<File> fileList = new ArrayList<File>();
		File cacheDir = new File(path);
		if (cacheDir.isDirectory() && cacheDir.exists()) {
			File[] content = cacheDir.listFiles();
			if (content != null) {
				for (int i = 0; i < content.length; i++) {
					if(type!=null && !type.equals("")){
						if (content[i].getName().endsWith(type)) {
							fileList.add(content[i]);
						}						
					}else{
						fileList.add(content[i]);
					}
				}
			}
		}else{
			fileList = null;
		}
		return fileList;
	}
	
	
	/**
	 * Returns available megabytes, or 0 when the path cannot be queried.
	 */
	public static int getFreeSpaceMb(String path){
		try {
			File f = new File(path);
			StatFs statfs = new StatFs(f.getPath());
			return FileUtil.getStorageSizesMb(statfs)[1];
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Deletes the oldest regular files first until the folder uses at most two-thirds of the
	 * volume's total, at least 100 MB are free and no more than 10000 files remain, or until the
	 * list runs out. Sizes are tracked in MB: on a 3000 MB volume the limit is 3000*2/3 = 2000 MB
	 * of files. Returns the number removed, and any exception ends the loop and returns the count
	 * so far.
	 */
	public static int trimCacheDirectory(String path) {
		int nDeleted = 0;
		try {
			File file = new File(path);
			if (!file.exists())
				return 0;
			StatFs statfs = new StatFs(file.getPath());
			int storageSizes[] = FileUtil.getStorageSizesMb(statfs);
			int total = storageSizes[0];
			int empty = storageSizes[1];
			int fileCnt = 0;
			double dirSize = 0;
			File[] content = file.listFiles();
			ArrayList<File> fileList = new ArrayList<File>();
			if (content != null) {
				for (int i = 0; i < content.length; i++) {
					if (!content[i].isDirectory()) {
						dirSize += content[i].length();
						fileList.add(content[i]);
						fileCnt++;
					}
				}
				dirSize = dirSize / 1024 / 1024;
				Log.i(FILE_LOG_TAG, "BitmapManager total=" + total + "M  empty="
						+ empty + "M dirSize = "
						+ dirSize + " M fileCnt " + fileCnt);
				Collections.sort(fileList, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						return compareByModified((File) o1, (File) o2);
					}

					public int compareByModified(File file1, File file2) {
						// Returning the sign of the long difference avoids casting it to int,
						// which could flip the order for far-apart timestamps.
						return file1.lastModified() - file2.lastModified() > 0 ? 1
								: file1.lastModified() - file2.lastModified() < 0 ? -1
										: 0;
					}
				});
				while ((dirSize > (total * 2 / 3) || empty < 100 || fileCnt > 10000)
						&& fileList.size() > 0) {
					File f = fileList.get(0);
					double fSize = f.length();
					Log.i(FILE_LOG_TAG, "delete file(" + f.getName() + ")");
					// The counters are updated from the file's size before it is deleted, so the
					// loop condition reflects the space just freed without querying the volume
					// again.
					dirSize -= fSize / 1024 / 1024;
					fileCnt--;
					empty += fSize / 1024 / 1024;
					fileList.get(0).delete();
					fileList.remove(0);
					nDeleted++;
					Thread.sleep(100);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nDeleted;
	}

	/**
	 * Works only when external storage is mounted and returns null otherwise. The folder and an
	 * empty file are created if missing, and the absolute path is returned even if creating the
	 * file failed.
	 */
	public static String getOrCreateFilePath(Context context,String path,String fileName) {
		String imagePath = null;
		// 先检查sdCard是否存在
		if (android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED)) {
			// 检查目录是否存在，不存在创建之
			File folderFile = new File(path);
			if(!folderFile.exists()){
				folderFile.mkdirs();
			}
			// 检查文件是否存在，不存在创建之
			File file = new File(folderFile, fileName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		    imagePath = file.getAbsolutePath();
		}
		return imagePath;
	}
	
	/**
	 * Returns false without touching disk when the bitmap is recycled. The file is overwritten at
	 * quality 80, the stream is closed even when compress throws, and a failed or false compress
	 * deletes the partial file.
	 */
	public static boolean saveBitmapToFile(Bitmap bm,String path,Bitmap.CompressFormat format){
		File file = new File(path);
		boolean bolResult = false;
		if(!bm.isRecycled()) {
			try {
				FileOutputStream fos = new FileOutputStream(file,false);
				boolean compressed = false;
				try {
					compressed = bm.compress(format, 80, fos);
				} finally {
					fos.close();
				}
				bolResult = compressed;
			} catch (Exception e) {
				//没有要保存的图片，或者图片出错了
				e.printStackTrace();
			}
			if(!bolResult){
				file.delete();
			}
		}
		return bolResult;
	}
	

}
