/*
 * Static file and image helper for a camera face-capture flow. It builds working paths under the
 * app cache, app files and external storage, and copies, renames, deletes and Base64-encodes files
 * there. It turns 480×640 UVC YUV frames, converted by the native UvcInputAPI, into ARGB_8888
 * bitmaps and saves them as numbered JPEGs in the cache folder, recording each path in a bounded
 * list. Selection helpers then pick among those numbered files using per-slot arrays of priority,
 * angle and blur. All state is static and shared, and init must run first: until then cachePath,
 * sdkPath, the context and the derived best-picture, video and log paths are null.
 */
package com.garrador.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Base64;

import com.dravelin.prefs.SharedPrefs;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.matching.UvcInputAPI;
import com.garrador.data.ConstantValues;
import com.garrador.data.ValueUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * description: 文件操作类
 */
public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();
	/**
	 * Set once when the class loads, and set again by init.
	 */
	private static String sdcardPath = Environment.getExternalStorageDirectory().getPath();	//sd卡路径
	/**
	 * Ends in a slash, so paths joined with File.separator hold a doubled separator, which
	 * java.io.File collapses.
	 */
	private static String cachePath;													//缓存路径

	private static String sdkPath;														//SDK路径
	/**
	 * Needed by getResIdByTypeAndName and copySdkFiles; set by init or setmContext.
	 */
	private static Context mContext;

	/**
	 * Replaced on every savePicByBlur call.
	 */
	private static FileCallback mFileCallback;

	/**
	 * Description:初始化文件操作类 <br/>
	 *
	 * @param context
	 */
	public static void init(Context context) {
		mContext = context;
		sdcardPath = Environment.getExternalStorageDirectory().getPath();
		// Every numbered frame file (0.jpg, 1.jpg, …) is written under this folder.
		cachePath = context.getCacheDir().getPath() + "/dravelin/";
		sdkPath = context.getFilesDir().getAbsolutePath()
				+ File.separator + "sdkdata";
		// These derived paths are fixed here; a later setCachePath or setSdcardPath does not
		// rebuild them.
		bestPicPathForSdcard = sdcardPath + File.separator + "Best_pic.jpg";//单图path（sd卡中）
		bestPicPathForCache = cachePath + File.separator + "bestPic.jpg";	//单图path（缓存文件夹中）
		videoPathForCache = cachePath + File.separator + "record.avi";	//视频录制path（缓存文件夹中）

		bestPicPathForCacheSuo = cachePath + File.separator + "bestPicsuo.jpg";//最佳图片压缩文件
		crashLogPath = sdcardPath + File.separator
				+ "facelivedetection" + File.separator + "Log" + File.separator;
	}

	/**
	 * Description：创建文件 <br/>
	 * @param path 文件夹路径
	 * @param fileName 文件名字
	 * @return
	 */
	public static File createFile(String path, String fileName) {
		File file = new File(path + File.separator + fileName);
		try {
			// createNewFile returns false for an existing file and leaves it untouched. An
			// IOException, such as one from a missing parent folder, is only printed. The File is
			// returned either way, so callers create the folder first, as inputStream2File does.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * @Description: 删除某文件夹下的所有文件
	 *
	 * @param file
	 */
	public static void deleteFilesByDirectory(File file) {
		if (file != null && file.exists() && file.isDirectory()) {
			// Only direct children are deleted, and File.delete fails on a non-empty subfolder, so
			// nested content stays in place.
			for (File item : file.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * Description:创建文件夹 <br/>
	 *
	 * @param dir 目录
	 */
	public static File createDir(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			// mkdirs also creates missing parents; its result is not checked, and the File is
			// returned either way.
			file.mkdirs();
		}
		return file;
	}

	/**
	 *
	 * Description: 检查文件夹是否存在，若无，且available为true，则创建一个文件夹 <br/>
	 *
	 * @param dir
	 * 目录
	 * @param available
	 * 不存在是否创建
	 * @return
	 */
	public static boolean dirIsExists(String dir, boolean available) {
		boolean temp = false;
		try {
			File file = new File(dir);
			// An existing path that is a plain file yields false. With available false, a missing
			// folder also yields false. Exceptions are swallowed and leave false.
			if (file.exists()) {
				temp = file.isDirectory();
			} else {
				if (available)
					temp = file.mkdirs();
			}
		} catch (Exception e) {

		}
		return temp;
	}

	/**
	 *
	 * Description:对文件的删除 <br/>
	 *
	 * @param dir 目录
	 * @param fileName 文件名
	 */
	public static void deleteFile(String dir, String fileName) {
		if (StringUtils.isNotNull(dir)) {
			File file = null;
			// With a null or empty fileName the dir path itself is the target, so the whole folder
			// gets deleted.
			if (StringUtils.isNotNull(fileName)) {
				file = new File(dir + File.separator + fileName);
			} else {
				file = new File(dir);
			}
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					// Clears only one level. A non-empty subfolder survives, and then the final
					// delete of the folder also fails.
					File files[] = file.listFiles();
					int len = files.length;
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							files[i].delete();
						}
					}
					file.delete();
				}
			}
		}
	}

	/**
	 *
	 * Description:对文件的重命名 <br/>
	 *
	 * @param old_dir 原目录
	 * @param oldName 原文件名
	 * @param new_dir 新目录
	 * @param newName 新文件名
	 */
	public static void renameTo(String old_dir, String oldName, String new_dir,
			String newName) {
		File old = new File(old_dir + File.separator + oldName);
		File newFile = new File(new_dir + File.separator + newName);
		if (old.exists()) {
			// The boolean result of File.renameTo is ignored, so a failed move is silent.
			old.renameTo(newFile);
		}
	}

	/**
	 * Description:对文件的复制 <br/>
	 *
	 * @param oldPath 原文件路径
	 * @param newPath 新文件路径
	 */
	@SuppressWarnings("resource")
	public static void copyFile(String oldPath, String newPath) {
		try {
			File old = new File(oldPath);
			// The source is opened before the target is deleted, so a missing source throws here
			// and leaves any existing target file intact.
			FileInputStream fi = new FileInputStream(old);
			File newFile = new File(newPath);
			newFile.delete();
			FileOutputStream fo = new FileOutputStream(newFile);

			// The whole file is read into a single buffer sized by available(), which for a
			// freshly opened local file is its length.
			int length = fi.available();
			byte[] buffer = new byte[length];
			fi.read(buffer);
			fo.write(buffer);
			fo.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes each of the streams that is not null.
	 */
	public static void closeStreams(Closeable... streams) {
		// Each stream is closed on its own, so a failing close is printed and the remaining
		// streams are still closed.
		for (Closeable stream : streams) {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

		/**
	 * Description: 判断文件是否存在 <br/>
	 *
	 * @param file
	 * @return
	 */
	public static boolean isFileExist(String file) {
		if (file == null) {
			return false;
		} else {
			File inputFile = new File(file);
			return inputFile.exists();
		}
	}

	/*
	 * 将字节流保存为文件
	 */
	public static File inputStream2File(String path, String fileName,
			InputStream is) {
		File file = null;
		OutputStream os = null;
		try {
			// Creates the folder before createFile, because createFile needs the parent to exist.
			FileUtils.createDir(path);
			file = FileUtils.createFile(path, fileName);
			os = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[4096];
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
				// The caller's input stream is closed here too, so it cannot be reused after this
				// call.
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returned even when copying failed, so the file may be empty or partial.
		return file;
	}

	/**
	 *
	 * Description:根据原始图片存储图片 <br/>
	 *
	 * @param data(rgb)
	 */
	public static void savePicByRawAndIndex(byte[] data, int width, int height,
			int index, int maxKb) {
		ByteBuffer buf = ByteBuffer.wrap(data);
		// Callers pass 480 then 640, giving an image 480 wide and 640 tall. copyPixelsFromBuffer
		// needs at least width × height × 4 bytes in data.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(buf);
		FileUtils.createDir(cachePath);
		// The file is named after the slot index, so saving the same index again overwrites the
		// earlier picture.
		String path = cachePath + File.separator + index + ".jpg";
		savePicBySizeAndPath(bitmap, maxKb, path);

		// picPath works as a FIFO capped at getSavePicMax(). For example, with a cap of 5, the
		// sixth save drops the first path. Reusing an index can leave the same path in the list
		// twice.
		if (picPath.size() >= ValueUtils.getSavePicMax()) {
			picPath.remove(0);
		}

		picPath.add(path);
		LogUtil.i(TAG, " +++++ 344 +++++ picPath.size =  " + picPath.size()
				+ "picPath.last = " + path);
	}

	/**
	 *
	 * Description: 对图片进行base64 加密 <br/>
	 *
	 * @param path (将要进行加密的原始图片路径)
	 * @param output（加密后图片的存储路径）
	 * @return
	 * String (返回加密后的密文)
	 */
	public static String encodeBase64File(String path, String output) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				return null;
			}
			FileInputStream inputFile = new FileInputStream(file);
			// The buffer is sized to the file length and filled by one read.
			byte[] buffer = new byte[(int) file.length()];
			inputFile.read(buffer);
			inputFile.close();
			// Base64.DEFAULT breaks the output into lines of 76 characters, so the text holds
			// newlines.
			String temp = Base64.encodeToString(buffer, Base64.DEFAULT);
			File file2 = new File(output);
			file2.createNewFile();
			FileOutputStream out = null;
			try {
				// If the output file cannot be opened, the encoded text is still returned. An
				// IOException on write falls to the outer catch and gives null.
				out = new FileOutputStream(file2);
				out.write(temp.getBytes());
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return temp;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 *
	 * Description:将图片转换成二进制流形式<br/>
	 *
	 * @param path
	 * @return
	 * byte[] (返回一个二进制流数组)
	 */
	public static byte[] imageToByte(String path) {
		byte[] data = null;
		FileInputStream input = null;
		try {
			// Returns null when the file is missing or unreadable. Otherwise it collects the bytes
			// in 1 KB chunks.
			input = new FileInputStream(new File(path));
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numBytesRead = 0;
			while ((numBytesRead = input.read(buf)) != -1) {
				output.write(buf, 0, numBytesRead);
			}
			data = output.toByteArray();
			output.close();
			input.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 *
	 * Description:根据优先级选取图片 <br/>
	 *
	 * @param data
	 * @param eulerY
	 */
	public static void savePicByPriority(byte[] data, float eulerY) {
		// Does nothing unless the native library is loaded; the same guard appears in each YUV
		// save method.
		if (UvcInputAPI.isSoLoaded) {
			byte[] rgb = getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(480, 640, data, rgb);

			// The first getSavePicMax() frames fill slots 0, 1, 2… in order. Each slot gets
			// priority 180 and the frame's eulerY truncated to an int.
			if (mSaveBitmapIndex < ValueUtils.getSavePicMax()) {
				savePicByRawAndIndex(rgb, 480, 640, mSaveBitmapIndex, 80);
				priorityArray[mSaveBitmapIndex] = 180;
				mouthAngleArray[mSaveBitmapIndex] = (int) eulerY;
				mSaveBitmapIndex++;
			} else {
				// Once every slot is full, this finds the lowest-priority slot. The strict
				// comparison keeps the earliest slot on ties.
				int minSlot = 0;
				float minPriority = priorityArray[0];
				// Changes only when a later slot wins, so it stays 0 when slot 0 is chosen. It
				// holds the chosen slot's stored angle, not eulerY.
				int slotAngle = 0;
				for (int i = 1; i < ValueUtils.getSavePicMax(); i++) {
					if (minPriority > priorityArray[i]) {
						minPriority = priorityArray[i];
						minSlot = i;
						slotAngle = mouthAngleArray[i];
					}
				}
				// A slot is overwritten only when its priority is below 180, the value this method
				// gives every saved frame.
				if (180f > minPriority) {
					savePicByRawAndIndex(rgb, 480, 640, minSlot, 80);
					priorityArray[minSlot] = 180;
					mouthAngleArray[minSlot] = slotAngle;
				}
			}
		}
	}

	/**
	 *
	 * Description:根据字节流和路径存储图片 <br/>
	 *
	 * @param data
	 * @param path
	 * （void）
	 */
	public static void saveImageByByteAndPath(byte[] data, String path) {
		// A null array or path writes nothing. An existing file at path is overwritten.
		if (data != null && path != null) {
			InputStream is = null;
			OutputStream os = null;
			// Data is copied in 8019-byte chunks until the array stream reports its end with -1.
			byte[] buf = new byte[8019];
			try {
				is = new ByteArrayInputStream(data);
				os = new FileOutputStream(path);
				int len;
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so a failing close of one does not skip
				// the other.
				try {
					if (is != null)
						is.close();
				} catch (Exception e) {
				}
				try {
					if (os != null)
						os.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 *
	 * Description:从uvc数据流中得到存储的路径下的照片<br/>
	 *
	 * @param data
	 * @param path
	 * （void）
	 */
	public static synchronized void savePicFromYuvData(byte[] data, String path) {
		if (UvcInputAPI.isSoLoaded) {
			byte[] rgb = getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(480, 640, data, rgb);

			// The converted buffer holds 480×640×4 bytes, exactly what copyPixelsFromBuffer needs
			// for this bitmap.
			ByteBuffer buf = ByteBuffer.wrap(rgb);
			Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(buf);
			// Saved with a 100 KB ceiling at the caller's path; it does not touch picPath or any
			// slot index.
			savePicBySizeAndPath(bitmap, 100, path);
		}
	}


	/**
	 * These parallel arrays are indexed by slot and sized once when the class loads. Later changes
	 * to ValueUtils.getSavePicMax() do not resize them.
	 */
	private static float[] priorityArray = new float[ValueUtils.getSavePicMax()];
	private static int[]   mouthAngleArray = new int[ValueUtils.getSavePicMax()];
	private static float[] blurArray = new float[ValueUtils.getSavePicMax()];
	private static float[] faceNumArray = new float[ValueUtils.getSavePicMax()];
	/**
	 * Next file index used by savePicByBlur and saveActionPic. It only grows until setTmpIndex
	 * resets it.
	 */
	private static int tmpIndex = 0;
	/**
	 * Count of filled slots from savePicByPriority. getBestBlurPicPath and selectPicByMouthAngle
	 * read it, and selectPicByMouthAngle rewrites it.
	 */
	private static int mSaveBitmapIndex = 0;
	private static Bitmap savedBitmap;

	/**
	 * @Description: 从uvc的原始yuv转化为rgb
	 * 将yuv数据换算成摄影展示的数据
	 *
	 * @param data
	 */
	public static synchronized void savePicByBlur(byte[] data, FileCallback callback) {
		// The callback is stored before the library check, so it replaces the previous one even
		// when no frame is saved.
		mFileCallback = callback;
		if (UvcInputAPI.isSoLoaded) {
			byte[] rgb1 = getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(480, 640, data, rgb1);
			// Uses the tmpIndex sequence with a 100 KB ceiling; the path also enters the picPath
			// FIFO.
			savePicByRawAndIndex(rgb1, 480, 640, tmpIndex, 100);
			tmpIndex ++;
		}
	}

	/**
	 * @Description: 利用选中最佳的roi图片进行抓拍，从而保证可以利用上最清晰的one-shot
	 *
	 * @param data
	 */
	public static synchronized void saveActionPic(byte[] data) {
		if (UvcInputAPI.isSoLoaded) {
			byte[] rgb1 = getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(480, 640, data, rgb1);
			// Shares tmpIndex with savePicByBlur, so both write into the same numbered files, but
			// this one caps each file at 20 KB.
			savePicByRawAndIndex(rgb1, 480, 640, tmpIndex, 20);
			tmpIndex ++;
		}
	}

	public static String getBestBlurPicPath() {
		// Only the first mSaveBitmapIndex entries are scanned, and the first maximum wins. Blur
		// values {2, 5, 5} give index 1, and a count of 0 gives index 0.
		float maxBlur = blurArray[0];
		int bestIndex = 0;
		for (int i = 0; i < mSaveBitmapIndex; i ++) {
			if (maxBlur < blurArray[i]) {
				maxBlur = blurArray[i];
				bestIndex = i;
			}
		}
		return cachePath + File.separator + bestIndex + ".jpg";
	}

	/**
	 * Keeps at most SAVE_MOUTHANGLE_PIC_MAX_NUM pictures, those with the smallest stored angles,
	 * as files 0…N-1. The first N angles are copied into a local array. Each later picture
	 * replaces the kept file with the largest angle when its own angle is smaller. For example,
	 * N=2 with angles {10, 30, 20}: slot 1 (30) is replaced by 2.jpg, leaving {10, 20}.
	 */
	public static void selectPicByMouthAngle() {
		int index = 0;
		int[] mouthAngle = new int[ConstantValues.SAVE_MOUTHANGLE_PIC_MAX_NUM];
		for (int i = 0; i < mSaveBitmapIndex; i ++) {
			if (i >= ConstantValues.SAVE_MOUTHANGLE_PIC_MAX_NUM) {
				int maxAngle = mouthAngle[0];
				int maxIndex = 0;
				for (int j = 0; j < ConstantValues.SAVE_MOUTHANGLE_PIC_MAX_NUM; j ++) {
					if (maxAngle < mouthAngle[j]) {
						maxAngle = mouthAngle[j];
						maxIndex = j;
					}
				}
				// Only the local copy of the angles is updated. mouthAngleArray and picPath keep
				// their old order, and losing files stay on disk.
				if (mouthAngleArray[i] < maxAngle) {
					mouthAngle[maxIndex] = mouthAngleArray[i];
					String toPath = maxIndex + ".jpg";
					// The target name is cleared first so the rename lands on a free name.
					deleteFile(cachePath, toPath);
					renameTo(cachePath, i + ".jpg", cachePath, toPath);
				}
			} else {
				mouthAngle[i] = mouthAngleArray[i];
				index ++;
			}
		}
		// Becomes min(count, N), the number of files now kept in slots 0…N-1.
		mSaveBitmapIndex = index;
	}

	/**
	 *
	 * Description:将保存的路径转化为图片存储 <br/>
	 *
	 * @param bm
	 * @param filePath
	 */
	public static void bitmapToJpeg(Bitmap bm, String filePath) {
		if (bm != null && filePath != null) {
			File file = new File(filePath);
			// The old file is removed and FileOutputStream creates a new one. A recycled bitmap
			// therefore leaves an empty file.
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream outPutStream = null;
			try {
				outPutStream = new FileOutputStream(file);
				if (!bm.isRecycled()) {
					// Fixed quality of 80 with no size limit, unlike savePicBySizeAndPath.
					if (bm.compress(Bitmap.CompressFormat.JPEG, 80,
							outPutStream)) {
						outPutStream.flush();
						outPutStream.close();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A second close of an already closed FileOutputStream does nothing, so this just
			// covers the failed-compress path.
			if (outPutStream != null) {
				try {
					outPutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 *
	 * Description:将bitmap转为image并存储 <br/>
	 *
	 * @param btp
	 * @param maxKb
	 * @param picPath
	 */
	public static void savePicBySizeAndPath(Bitmap btp, int maxKb,
			String picPath) {
		FileOutputStream fos;
		try {
			// Opening the stream creates or truncates the target before any compression happens.
			fos = new FileOutputStream(picPath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			/* 压缩bitmap到输出流中 */
			btp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int quality = 100;
			// Integer division means an 80.9 KB result counts as 80 and passes a limit of 80. For
			// example, with maxKb 20, sizes of 60 KB at quality 100 and 35 KB at 90 keep the loop
			// going, and 18 KB at 80 stops it.
			while (baos.toByteArray().length / 1024 > maxKb) { // 每次都减少10
				// 清空baos
				baos.reset();
				quality -= 10;
				// 这里压缩quality%，把压缩后的数据存放到baos中
				btp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			/* 将压缩的文件输出保存在硬盘中 */
			baos.writeTo(fos);
			baos.flush();
			baos.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * Description:获取原始大小图片 <br/>
	 *
	 * @param picPath 路径
	 * @return
	 */
	public static Bitmap getBitmapByPath(String picPath) {
		FileInputStream fileInputStream = null;
		try {
			// A missing file returns null; decodeStream also returns null for data it cannot
			// decode.
			fileInputStream = new FileInputStream(picPath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}

		BufferedInputStream bufferedInputStream = new BufferedInputStream(
				fileInputStream);
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 最佳效果
		bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
		try {
			bufferedInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * @Description: 加载缩略图
	 *
	 * @param picPath
	 * @param num
	 * @return
	 */
	public static Bitmap getBitmapByPathAndScale(String picPath, int num) {
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(picPath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}

		BufferedInputStream bufferedInputStream = new BufferedInputStream(
				fileInputStream);
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A value of 4 yields a quarter of the width and height. The decoder treats values up to 1
		// as 1 and rounds others down to a power of 2.
		options.inSampleSize = num;
		options.inJustDecodeBounds = false;

		// Returns null when the file exists but is not a decodable image.
		bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);

		try {
			fileInputStream.close();
			bufferedInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * @Description: 加载缩略图
	 *
	 * @param data
	 * @param num
	 * @return
	 */
	public static Bitmap getBitmapByBytesAndScale(byte[] data, int num) {
		InputStream inputStream = new ByteArrayInputStream(data);
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// Same sampling rule as getBitmapByPathAndScale, applied to encoded bytes in memory.
		options.inSampleSize = num;
		bitmap = BitmapFactory.decodeStream(inputStream, null, options); 
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 *
	 * Description:给图片添加logo <br/>
	 *
	 * @param srcPath（原始图片）
	 * @param watermarkPath（水印路径）
	 * @param title（水印标题）
	 * @param where（水印位置）
	 */
	public static void addWatermark(String srcPath, String watermarkPath,
			String title, int[] where) {
		Bitmap src = null;
		Bitmap watermark = null;

		// A null or empty path skips loading. Without a decodable source the method returns and
		// changes nothing.
		if (StringUtils.isNotNull(srcPath)) {
			src = getBitmapByPath(srcPath);
		}

		if (StringUtils.isNotNull(watermarkPath)) {
			watermark = getBitmapByPath(watermarkPath);
		}

		LogUtil.i(TAG, " +++++ 922 +++++ ");
		if (src == null) {
			return;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int size = title != null ? title.length() : 0;

		// Drawing happens on this new bitmap because bitmaps from BitmapFactory are immutable by
		// default and cannot back a Canvas.
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
		Paint paint = new Paint();
		// 加入图片
		if (watermark != null) {
			// An alpha of 50 out of 255 makes the watermark faint.
			paint.setAlpha(50);
			// The +5 offsets push the watermark 5 px past the right and bottom edges, so that
			// strip is cut off.
			cv.drawBitmap(watermark, w - watermark.getWidth() + 5, h
					- watermark.getHeight() + 5, paint); // 在src的右下角画入水印
		}
		// 加入文字
		if (title != null) {
			LogUtil.i(TAG, " +++++ 943 +++++ ");
			paint.setColor(Color.RED);
			paint.setTextSize(32);

			// Checked in the order 0, 3, 1, 2: top-left, bottom-left, top-right, bottom-right, and
			// the first match wins. When none match, the title is drawn in all four corners.
			if (StringUtils.isArrayContainInteger(where, 0)) {
				cv.drawText(title, 10, 32, paint);
			} else if (StringUtils.isArrayContainInteger(where, 3)) {
				cv.drawText(title, 10, h - 10, paint);
			} else if (StringUtils.isArrayContainInteger(where, 1)) {
				// Text width is estimated at 32 px per character. For "ABC" on a 480-wide image, x
				// = 480 − 96 − 10 = 374.
				cv.drawText(title, w - size * 32 - 10, 32, paint);
			} else if (StringUtils.isArrayContainInteger(where, 2)) {
				cv.drawText(title, w - size * 32 - 10, h - 10, paint);
			} else {
				cv.drawText(title, 10, 32, paint);
				cv.drawText(title, 10, h - 10, paint);
				cv.drawText(title, w - size * 32 - 10, 32, paint);
				cv.drawText(title, w - size * 32 - 10, h - 10, paint);
			}
		}

		// Saving and then restoring straight away leaves the canvas state unchanged.
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 恢复
		src.recycle();
		LogUtil.i(TAG, " +++++ 965 +++++ ");
		// The marked image overwrites the source file at JPEG quality 80.
		bitmapToJpeg(newb, srcPath);
	}

	public static int getResIdByTypeAndName(String type, String name) {
		// Needs mContext to be set; getIdentifier returns 0 when no resource matches.
		return getmContext().getResources().getIdentifier(name, type,
				getmContext().getPackageName());
	}

	/**
	 * @Description: 利用人脸的坐标进行抠图
	 *
	 * @param picPath
	 * @param faceRect
	 * @return
	 */
	public static Bitmap getCutImage(String picPath, FaceDetect.FaceRect faceRect) {
		if (picPath == null || faceRect == null) {
			return null;
		}

		int left = faceRect.left;
		int top = faceRect.top;
		int right = faceRect.right;
		int bottom = faceRect.bottom;

		LogUtil.i(TAG, "1004 left = " + left  + " top = " + top  + " right = " + right  + " bottom = " + bottom );

		int width = right - left;
		int height = bottom - top;

		// Grows the face box to 1.5× width and 2× height around the same centre. A 100×100 face at
		// left 190, top 270 gives 165..315 horizontally and 220..420 vertically.
		int enlargeWidth = (int)(width * 1.5);
		int enlargeHeight = height * 2;

		int enlargeTop = top - (enlargeHeight - height)/2;
		int enlargeBottom = bottom + (enlargeHeight - height)/2 ;
		int enlargeLeft = left - (enlargeWidth - width)/2;
		int enlargeRight = right + (enlargeWidth - width)/2;

		LogUtil.i(TAG, "895 enlargeWidth = " + enlargeWidth  + " enlargeHeight = " + enlargeHeight  +
				" enlargeTop = " + enlargeTop  + " enlargeBottom = " + enlargeBottom  +
				" enlargeLeft = " + enlargeLeft  + " enlargeRight = " + enlargeRight);

		// The clamps shift the box back inside the 480×640 frame and keep its size where they can.
		// For example, a top of -30 becomes 0..200. A box larger than the frame is cut to the
		// frame edges.
		if (enlargeTop < 0) {
			enlargeTop = 0;
			enlargeBottom = enlargeHeight;
		}

		// This runs after the top clamp, so a box taller than 640 ends up as 0..640.
		if (enlargeBottom > 640) {
			enlargeBottom = 640;
			enlargeTop = 640 - enlargeHeight;
			if (enlargeTop < 0) {
				enlargeTop = 0;
			}
		}

		if (enlargeLeft < 0) {
			enlargeLeft = 0;
			enlargeRight = enlargeWidth;
		}

		if (enlargeRight > 480) {
			enlargeRight = 480;
			enlargeLeft = 480 - enlargeWidth ;
			if (enlargeLeft < 0) {
				enlargeLeft = 0;
			}
		}

		int width2 = enlargeRight - enlargeLeft;
		int height2 = enlargeBottom - enlargeTop;

		Bitmap image = getBitmapByPath(picPath);
		if (null != image) {
			LogUtil.i(TAG, "926 width = " + image.getWidth() + " height = "
					+ image.getHeight() + " |||||||  x+width = "
					+ (enlargeLeft + width2) + " y+height = " + (enlargeTop + height2)
					+ "  width = " + width2 + "  enlargeLeft = " + enlargeLeft + " height = "
					+ height2 + " enlargeTop = " + enlargeTop);


			LogUtil.i(TAG, "941 width = " + image.getWidth() + " height = "
					+ image.getHeight() + " |||||||  x+width = "
					+ (enlargeLeft + width2) + " y+height = " + (enlargeTop + height2)
					+ "  width = " + width2 + "  enlargeLeft = " + enlargeLeft + " height = "
					+ height2 + " enlargeTop = " + enlargeTop);
			// Assumes the decoded picture is at least 480×640, or the crop bounds fall outside it.
			Bitmap resizedBitmap = Bitmap.createBitmap(image, enlargeLeft, enlargeTop, width2, height2);
			// The source picture file is deleted after cropping, so the caller holds the only
			// copy, in memory.
			deleteFile(picPath, null);
			// A crop of the whole picture is the picture itself, which must not be recycled.
			if (resizedBitmap != image)
				image.recycle();
			return resizedBitmap;
		} else {

			return null;
		}
	}

	/**
	 *
	 * Description:创建一个rgb数组 <br/>
	 *
	 * @return
	 */
	public static byte[] getByteForUVCYuvtoRgb() {
		// 480×640 pixels at 4 bytes each gives 1,228,800 bytes, one ARGB_8888 frame. A fresh array
		// is made on every call.
		return new byte[480 * 640 * 4];
	}

	/**
	 * Description:将byte转为InputStream <br/>
	 *
	 * @param buf
	 * @return
	 * InputStream (返回一个二进制流)
	 */
	public static InputStream byte2Inputstream(byte[] buf) {
		return new ByteArrayInputStream(buf);
	}

	/**
	 * Description:将InputStream转为byte <br/>
	 *
	 * @param inStream
	 * @return
	 * byte[] (返回一个二进制数组)
	 */
	public static byte[] inputstream2Byte(InputStream inStream) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		try {
			// Reads in 100-byte chunks until end of stream. The stream is not closed, and an
			// IOException returns whatever was read so far.
			while ((rc = inStream.read(buff, 0, 100)) > 0) {
				bout.write(buff, 0, rc);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bout.toByteArray();
	}

	/**
	 * Description:将bitmap转为byte <br/>
	 *
	 * @param bm
	 * @return
	 * byte[] (返回一个二进制数组)
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Always quality 100 with no size limit.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public static byte[] convertUVCToJPG(byte[] input) {
		return null;
	}

	public static String getSdcardPath() {
		return sdcardPath;
	}

	public static void setSdcardPath(String sdcardPath) {
		FileUtils.sdcardPath = sdcardPath;
	}

	public static String getCachePath() {
		return cachePath;
	}

	public static void setCachePath(String cachePath) {
		// Moves later frame saves and selections to the new folder, while paths derived in init
		// keep the old one.
		FileUtils.cachePath = cachePath;
	}

	public static String getCopressPicPath() {
		return copressPicPath;
	}

	public static String getEncryptPicPath() {
		return encryptPicPath;
	}

	public static byte[] getBestPicData() {
		return bestPicData;
	}

	public static byte[] getEncryptBestPicData() {
		return encryptBestPicData;
	}

	public static List<String> getPicPath() {
		// Returns the live FIFO itself, so changes made by callers affect the cap logic in
		// savePicByRawAndIndex.
		return picPath;
	}

	public static int getmSaveBitmapIndex() {
		return mSaveBitmapIndex;
	}

	public static void setmSaveBitmapIndex(int mSaveBitmapIndex) {
		// Resets the count of filled slots, so savePicByPriority starts filling again from this
		// slot.
		FileUtils.mSaveBitmapIndex = mSaveBitmapIndex;
	}

	private	static List<String> picPath = new ArrayList<String>();
	private static String copressPicPath ;				//压缩图片的路径和名字
	private static String encryptPicPath;				//加密算法计算出来图片的路径和名字
	private static byte[] bestPicData;					//最佳的图片数据对象
	private static byte[] encryptBestPicData;			//加密算法计算出来的图片数据对象


	public static void setmContext(Context mContext) {
		FileUtils.mContext = mContext;
	}

	public static Context getmContext() {
		return mContext;
	}

	public static String getSdkPath() {
		return sdkPath;
	}

	public static void copySdkFiles() {

		String[] fileList = null;
        try {
            // Lists the bundled asset folder that holds the SDK data files.
            fileList = FileUtils.getmContext().getAssets().list(ConstantValues.SDK_DATA_NAME);
        } catch (IOException e) {
        }
        if (fileList.length == 0) {
            return;
        }

		// Creates sdkPath when it is missing; copying proceeds only if it exists as a folder
		// afterwards.
		boolean isExist = FileUtils.dirIsExists(FileUtils.getSdkPath(), true);
		if (isExist) {
			for (String item : fileList) {
				String path = FileUtils.getSdkPath() + File.separator + item;
				File file = new File(path);
				// Files already present are skipped, so an asset whose content changed keeps its
				// older copy on disk.
				if (!file.exists()) {
					try {
						// inputStream2File closes the asset stream once it has copied it.
						FileUtils.inputStream2File(FileUtils.getSdkPath(), item, FileUtils.getmContext()
								.getAssets().open(ConstantValues.SDK_DATA_NAME + File.separator + item));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * All five are built by init and stay null before it runs.
	 */
	private static String bestPicPathForSdcard;		//sd卡中最佳图片的path
	private static String bestPicPathForCache;		//缓存文件夹中最佳图片的path
	private static String videoPathForCache;		//缓存文件夹中视频的path
	private static String bestPicPathForCacheSuo;	//缓存文件夹中压缩后最佳图片的path
	private static String crashLogPath;				//sd卡中崩溃日志的目录

	public static String getBestPicPathForSdcard() {
		return bestPicPathForSdcard;
	}

	public static String getBestPicPathForCache() {
		return bestPicPathForCache;
	}

	public static String getVideoPathForCache() {
		return videoPathForCache;
	}

	public static String getBestPicPathForCacheSuo() {
		return bestPicPathForCacheSuo;
	}

	public static String getCrashLogPath() {
		return crashLogPath;
	}

	public static int getTmpIndex() {
		return tmpIndex;
	}

	public static void setTmpIndex(int tmpIndex) {
		FileUtils.tmpIndex = tmpIndex;
	}

	/**
	 * Description: 统计已使用的内存及相对上次记录增加的内存 <br/>
	 *
	 * @return <br/>
	 */
	public static String analyzeMemory(Context context){
		Runtime runtime = Runtime.getRuntime();
		// Used heap is total heap minus free heap, in bytes.
		long usedMemory = runtime.totalMemory()-runtime.freeMemory();
		String str1 = "已经使用的内存 ：\nUsedMemory:" + usedMemory/1024 + "kbytes；" + "\n" + "---------------------------------" + "\n";
		SharedPreferences sharedPreferences = context.getSharedPreferences("share_data", 0);
		// The first call reads 0, so it reports all used memory as the increase. For example,
		// 20480 KB and then 22528 KB reports an increase of 2048 KB.
		long lastMemory = sharedPreferences.getLong("memory_test", 0L);
		str1 =  str1 + "  " + "增加的内存 ：" +   (usedMemory - lastMemory) /1024 + "kbytes；" + "\n";
		// Stored under the same key name so the next call measures against this reading.
		SharedPrefs.saveToPrefs(context, "memory_test", usedMemory);
		return  str1;
	}
	
	/**
	 * Callback handed to savePicByBlur and kept in mFileCallback.
	 */
	public interface FileCallback {
		void onResult();
	}
}
