/*
 * Keeps a per-install identifier as a random UUID string stored in two files, both at
 * "<root>/.com.zennora.mask/UUID": one under the app's private files directory, and one under
 * external storage when it is mounted. getDeviceId reconciles the two copies, giving the private
 * one priority, creates a new UUID when neither holds a valid value, and caches the result in a
 * static field. getDeviceId22 and uuiduuid re-encode a UUID as a 22-character URL-safe Base64
 * string. After a delayed later call, syncDeviceId rewrites both files to a caller-supplied id
 * once per process, and clearDeviceId deletes both files and drops the cached id.
 */
package com.zennora.mask.comm.util;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;

import com.zennora.mask.comm.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DivenUtil {
	/**
	 * Cached result of getDeviceId; null until the id is first resolved, and null again after
	 * clearDeviceId.
	 */
	private static String appDivenId;
	private static String appDivenId22;
	/**
	 * Set once syncDeviceId has done its pass; later calls return at once.
	 */
	private static boolean isSynced;
	/**
	 * Uptime in milliseconds of the first syncDeviceId call; -1 means it has not been called yet.
	 */
	private static long sFirstCalledTime = -1;
    private static String TAG="DivenUtil";

	/**
	 * Writes the 128 bits big-endian, with bytes 0-7 from msb and bytes 8-15 from lsb.
	 */
	private static byte[] asByteArray(UUID uuid) {
		long msb = uuid.getMostSignificantBits();
		long lsb = uuid.getLeastSignificantBits();
		byte[] buffer = new byte[16];

		for (int i = 0; i < 8; i++) {
			buffer[i] = (byte) (msb >>> 8 * (7 - i));
		}
		for (int i = 8; i < 16; i++) {
			// For i >= 8 the shift count is negative, but Java uses only its low six bits for a
			// long shift, so i=8 gives -8, which acts as 56 (the top byte of lsb), and i=15 gives
			// -64, which acts as 0.
			buffer[i] = (byte) (lsb >>> 8 * (7 - i));
		}
		return buffer;
	}

	/**
	 * 清除DeviceId，实际上是清除已经存储的uuid文件，未存储过则本方法无效果。
	 * 
	 * @param context   {@link Context}
	 */
	public static void clearDeviceId(Context context) {
		final File uuidPrivateDir = new File(genUUIDDir(context.getFilesDir().toString()));
		final File uuidPrivateFile = new File(genUUIDFile(uuidPrivateDir.toString()));
		// delete() returns false without throwing when the file is absent.
		uuidPrivateFile.delete();
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			final File uuidSDCardDir = new File(genUUIDDir(Environment.getExternalStorageDirectory().toString()));
			final File uuidSDCardFile = new File(genUUIDFile(uuidSDCardDir.toString()));
			uuidSDCardFile.delete();
		}
		
		// With the cache cleared, the next getDeviceId re-reads the files and, since both are
		// gone, generates a fresh UUID.
		appDivenId = null;
	}

	static String genUUIDString() {
		return UUID.randomUUID().toString();
	}

	private static String genUUIDFile(String dirPath) {
		return dirPath + "/UUID";
	}

	private static String genUUIDDir(String dirPath) {
		return dirPath + "/.com.zennora.mask";
	}

	/**
	 * 获取设备ID,如果没有就生成一个
	 *
	 * @param context {@link Context}
	 * @return Diven身份信息
	 */
	public static String getDeviceId(Context context) {

		// Fast path without the lock; the check is repeated inside the synchronized block so one
		// thread at a time resolves the id.
		if (appDivenId != null) {
			return appDivenId;
		}
		synchronized (DivenUtil.class) {
			if (appDivenId == null) {
				final File uuidPrivateDir = new File(genUUIDDir(context.getFilesDir().toString()));
				final File uuidPrivateFile = new File(genUUIDFile(uuidPrivateDir.toString()));
				File uuidSDCardFile = null;
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					final File uuidSDCardDir = new File(genUUIDDir(Environment.getExternalStorageDirectory().toString()));
					uuidSDCardFile = new File(genUUIDFile(uuidSDCardDir.toString()));
				}
				// Each read yields null when the file is missing, unreadable or not a canonical
				// UUID.
				String appUUID = readUUIDFile(uuidPrivateFile, null);
				String extUUID = readUUIDFile(uuidSDCardFile, null);
				AppLog.d(TAG, "读取内部 appUUID ＝ "+appUUID);
				AppLog.d(TAG, "读取外部 extUUID ＝ "+extUUID);
				if (appUUID != null) {
					// The private copy wins and is mirrored outward when the external copy
					// differs; with no external storage the file is null and writeUUIDFile does
					// nothing.
					if (!appUUID.equals(extUUID) || uuidSDCardFile == null) {
						writeUUIDFile(uuidSDCardFile, appUUID);
						AppLog.d(TAG, "写入到外部 extUUID＝ "+appUUID);
					}
				} else {
					// The private copy is gone but the external one survives, so it is restored
					// inward and the id persists.
					if (extUUID != null) {
						appUUID = extUUID;
						writeUUIDFile(uuidPrivateFile, appUUID);

						AppLog.d(TAG, "写入到内部 appUUID＝ "+appUUID);
					} else {//新生成
						appUUID = genUUIDString();

						AppLog.d(TAG, "生成新device ＝ "+appUUID);

						writeUUIDFile(uuidPrivateFile, appUUID);
						writeUUIDFile(uuidSDCardFile, appUUID);

						AppLog.d(TAG, "写入到内部 appUUID＝ "+appUUID);
						AppLog.d(TAG, "写入到外部 extUUID＝ "+appUUID);


					}
					
				}
				appDivenId = appUUID;
			}
		}
		return appDivenId;
	}

	/**
	 * 由于uuid为32位＋-构成， 转化为短视图工具22位视图, 根据android规范可以作为文件名
	 */
	private static String switchDeviceId22(String uuidString) {
		UUID uuid = UUID.fromString(uuidString);
		byte[] uuidByteArray = asByteArray(uuid);
		// 22字节表达： 128bits/6bit = 22(21.3)bytes
		return Base64.encodeToString(uuidByteArray, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE).replace('/', '_').replace("=", "");
	}

	/**
	 * 获取22位宽的缩略UUID
	 *
	 * @param context {@link Context}
	 * @return DivenId
	 */
	public static String getDeviceId22(Context context) {
		// Computed once from getDeviceId and reused afterwards.
		if (appDivenId22 == null) {
			appDivenId22 = switchDeviceId22(getDeviceId(context));
		}
		return appDivenId22;
	}

	/**
	 * 缩短UUID长度为22位，转化工具不带"="，但带有 "-" "_"
	 * 
	 * @return 形如 "BOBtp8wASnmOJ-psYwBbdA"
	 */
	public static String uuiduuid(String uuidString) {
		UUID uuid = UUID.fromString(uuidString);
		byte[] uuidByteArray = asByteArray(uuid);
		// 22字节表达： 128bits/6bit = 22(21.3)bytes
		return Base64.encodeToString(uuidByteArray, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE).replace('/', '_').replace("=", "");
	}

	/**
	 * 从指定文件读取UUID字符串
	 */
	private static String readUUIDFile(File file, String[] reasons) {
		String uuidString = null;
		if (file != null && file.exists()) {
			FileInputStream inputStream = null;
			try {
				byte[] uuidBytes = new byte[256];
				inputStream = new FileInputStream(file);
				// A single read of at most 256 bytes; an empty file makes read return -1, the
				// String constructor then throws, and the catch leaves the result null.
				int bytesRead = inputStream.read(uuidBytes);
				uuidString = new String(uuidBytes, 0, bytesRead);
			} catch (Exception e) {
				AppLog.w("wenba", e);
				if (reasons != null) {
					reasons[0] = e.toString();
				}
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						AppLog.w("wenba", e);
					}
				}
			}

			if (uuidString != null) {
				boolean isLegalUuid = false;
				try {
					UUID uuid = UUID.fromString(uuidString);
					// 必须是标准的长串形式（忽略大小写）
					if (uuid.toString().equalsIgnoreCase(uuidString)) {
						isLegalUuid = true;
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				if (!isLegalUuid) {
					uuidString = null;
				}
			}
		} else {
			if (reasons != null) {
				reasons[0] = "file == null";
			}
		}
		return uuidString;
	}

	/**
	 * 向文件中写入UUID
	 */
	private static void writeUUIDFile(File file, String uuidString) {
		if (file == null) {
			return;
		}
		FileOutputStream outputStream = null;
		try {
			// Creates the ".com.zennora.mask" directory the first time; any failure is logged and
			// swallowed, leaving the file unwritten.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			outputStream = new FileOutputStream(file);
			outputStream.write(uuidString.getBytes());
		} catch (Exception e) {
			AppLog.w("wenba",  e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					AppLog.w("wenba",  e);
				}
			}
		}
	}

	/**
	 * 同步device id，将device id存入到唯一存储目录
	 */
	public static void syncDeviceId(String deviceId) {

		if (isSynced) {
			return;
		}

		// The first call only records the time and returns without writing anything.
		if (sFirstCalledTime == -1) {
			sFirstCalledTime = SystemClock.uptimeMillis();
			return;
		}

		// Later calls stay no-ops until 17 000 ms of uptime have passed since the first call.
		if (SystemClock.uptimeMillis() - sFirstCalledTime < 17 * 1000) {
			return;
		}

		Context context = BaseApplication.getInstance();
		synchronized (DivenUtil.class) {

			if (isSynced) {
				return;
			}

			final File uuidPrivateDir = new File(genUUIDDir(context.getFilesDir().toString()));
			final File uuidPrivateFile = new File(genUUIDFile(uuidPrivateDir.toString()));
			File uuidSDCardFile = null;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				final File uuidSDCardDir = new File(genUUIDDir(Environment.getExternalStorageDirectory().toString()));
				uuidSDCardFile = new File(genUUIDFile(uuidSDCardDir.toString()));
			}
			String[] reasons = new String[1];
			String appUUID = readUUIDFile(uuidPrivateFile, reasons);
			reasons[0] = null;
			String extUUID = readUUIDFile(uuidSDCardFile, reasons);
			String realDeviceId = null;
			// Same reconciliation as getDeviceId, but no new UUID is generated here; realDeviceId
			// stays null when neither file holds a valid id.
			if (appUUID != null) {
				if (!appUUID.equals(extUUID) && uuidSDCardFile != null) {
					writeUUIDFile(uuidSDCardFile, appUUID);
				}
				realDeviceId = appUUID;
			} else {
				if (extUUID != null) {
					appUUID = extUUID;
					writeUUIDFile(uuidPrivateFile, appUUID);
					realDeviceId = appUUID;
				}
			}

			// Both files are overwritten with deviceId when the stored id is missing or differs;
			// the static cache is not updated, so getDeviceId in this process keeps returning its
			// earlier value.
			if (realDeviceId == null || !realDeviceId.equals(deviceId)) {
				writeUUIDFile(uuidPrivateFile, deviceId);
				writeUUIDFile(uuidSDCardFile, deviceId);
			}

			// Set even when the writes failed, so this pass runs at most once per process.
			isSynced = true;

		}

	}

}
