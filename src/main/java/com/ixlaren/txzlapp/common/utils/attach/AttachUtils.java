/*
 * Starts camera, gallery, file-picker and crop activities for the given Activity, and turns their
 * results into AttachmentBean objects; it also opens local or downloaded files in a viewer. The
 * capture, pick and crop methods start activities for result using the REQUEST_CODE constants. The
 * matching get...Result method takes the returned URI, Intent or save path, writes a copy into
 * Constants.SAVE_IMAGE_PATH and lets getFileBean build the bean. Images go through
 * ImageCompressUtil and are re-encoded as JPEG; other files are copied byte for byte. From Android
 * N on, files handed to other apps become FileProvider content URIs.
 */
package com.ixlaren.txzlapp.common.utils.attach;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 附件处理工具类
 */
public class AttachUtils {
	/**
	 * getUriForFile only works when a FileProvider with this exact authority is declared for the
	 * app.
	 */
	public static final String AUTHORITIES_FILE_PROVIDER = "com.ixlaren.txzlapp.fileprovider";
	/**
	 * The caller matches these codes in onActivityResult to choose the result method: capture to
	 * getCaptureResult, image to getPickImageResult, file to getPickFileResult, crop to
	 * getClipPicResult.
	 */
	public static final int REQUEST_CODE_CAPTURE = 10086;// 拍照
	public static final int REQUEST_CODE_PICK_IMAGE = 10087;// 选择图片
	public static final int REQUEST_CODE_PICK_FILE = 10088;// 选择文件
	public static final int REQUEST_CODE_CLIP_PIC = 10089;// 裁剪头像
	/**
	 * Serves as the Context for toasts, content resolving and FileProvider, and starts every
	 * intent built here.
	 */
	private Activity activity;

	public AttachUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 使用相机
	 * 
	 * @param filePath
	 *            保存路径
	 */
	public void capture(String filePath) {
		// 检查SD是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The camera app writes into this file, so its parent directory is created before the
			// intent is sent.
			File file = new File(filePath);
			File parentDir = file.getParentFile();
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			// 打开相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				uri = Uri.fromFile(file);
			} else {
				uri = FileProvider.getUriForFile(activity,
						AUTHORITIES_FILE_PROVIDER, file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
			// EXTRA_OUTPUT makes the camera save the full photo at this URI, which is why
			// getCaptureResult reads it back from the same path.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			activity.startActivityForResult(intent, REQUEST_CODE_CAPTURE);
		} else {
			// Nothing is started when external storage is not mounted.
			Toast.makeText(activity, "请先插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 使用相机，按当前时间生成保存路径
	 * 
	 * @return 保存路径
	 */
	public String capture() {
		// The name is the current time as yyyyMMdd_HHmmss plus .jpg, so two captures in the same
		// second share a path. The returned path is what getCaptureResult expects later.
		String saveFilePath = Constants.SAVE_IMAGE_PATH
				+ DateFormat.format(
						"yyyyMMdd_HHmmss",
						java.util.Calendar.getInstance(java.util.Locale.CHINA))
				+ ".jpg";
		capture(saveFilePath);
		return saveFilePath;
	}

	public static String getNameFromPath(String path) {
		// Returns the text after the last separator, so "/a/b/c.jpg" gives "c.jpg". With no
		// separator, lastIndexOf is -1 and the whole string comes back.
		return path.substring(path.lastIndexOf(File.separator) + 1);
	}

	/**
	 * 获取照相后图片结果
	 */
	public AttachmentBean getCaptureResult(String savePath) {
		try {
			// The photo is compressed and written back over the same file as JPEG at quality 100,
			// so the bean describes the compressed copy.
			Bitmap bitmap = ImageCompressUtil.compressImage(savePath);
			File saveFile = new File(savePath);
			FileOutputStream fos = new FileOutputStream(saveFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			return getFileBean(savePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an IOException the caller gets a bean holding only defaults (empty strings, icon -1),
		// never null.
		return new AttachmentBean();
	}

	/**
	 * 获取附件对象
	 * 
	 * @param savePath
	 *            ：系统中保存图片的路径
	 * @return
	 */
	public AttachmentBean getFileBean(String savePath) {
		File retFile = new File(savePath);
		// Both checks only show a toast; the bean is still built and returned. The upper check is
		// at 1024*1024*10 = 10485760 bytes.
		if (retFile.length() == 0) {
			Toast.makeText(activity, "当前文件已损坏，无法作为附件", Toast.LENGTH_SHORT).show();
		} else if (retFile.length() > 1024 * 1024 * 10) {
			Toast.makeText(activity, "不能选择大于20M的文件作为附件", Toast.LENGTH_SHORT).show();
		}
		AttachmentBean attachment = new AttachmentBean();
		attachment.setAppPath(savePath);
		attachment.setLocalPath(savePath);
		attachment.setFileSize(retFile.length()+"");
		attachment.setFileName(getNameFromPath(savePath));
		// The type is the text after the last dot, so "c.jpg" gives "jpg"; with no dot the whole
		// path is used. setFileType also derives fileExt, the icon and the intent type from it.
		attachment.setFileType(savePath.substring(savePath.lastIndexOf(".") + 1));
		return attachment;
	}

	/**
	 * 预览本地文件
	 * 
	 * @param fileUrl
	 *            文件本地路径
	 */
	public void previewLocalFile(String fileUrl, String fileType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(fileUrl);
		if (file.exists()) {
			Uri uri;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				uri = Uri.fromFile(file);
			} else {
				uri = FileProvider.getUriForFile(activity,
						AUTHORITIES_FILE_PROVIDER, file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			// fileType is used as the MIME type; startActivity throws ActivityNotFoundException
			// when no app handles it.
			intent.setDataAndType(uri, fileType);
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, "找不到该文件", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 预览在线文件
	 * 
	 * @param fileUrl
	 *            文件在线路径
	 */
	public void previewOnlineFile(String fileName, String fileUrl,
			String fileType) {
		// An online file is always downloaded first, and downloadFile opens the saved copy on
		// success.
		downloadFile(fileName, fileUrl, fileType);
	}

	/**
	 * 从服务器下载文件
	 */
	public void downloadFile(String fileName, String fileUrl,
			final String fileType) {
		// getSDcard returns null when external storage is not mounted.
		if (getSDcard() == null) {
			Toast.makeText(activity, "请检查SD卡!", Toast.LENGTH_SHORT).show();
			return;
		}
		final String path = Constants.SAVE_IMAGE_PATH + fileName;
		// The joined path is resolved and must stay inside SAVE_IMAGE_PATH; a name such as
		// "../x.pdf" resolves outside the folder and is refused.
		if (!isInsideFolder(Constants.SAVE_IMAGE_PATH, path)) {
			Toast.makeText(activity, R.string.download_file_faile, Toast.LENGTH_SHORT).show();
			return;
		}
		// The task gets the URL, target path and listener before execute starts it.
		GetFileWithProgress task = new GetFileWithProgress(activity);
		task.setFileUrl(fileUrl);
		task.setFilePath(path);
		task.setListener(new HttpReponseListener() {
			@Override
			public void onSuccess(ActionResponse returnObject) {
				Log.i("downloadFile", "success" + returnObject.getMessage());
				// The failure toast shows only when the activity is the task root; either way,
				// null data ends the callback at the check below.
				if (returnObject.getData() == null && activity.isTaskRoot()) {
					Toast.makeText(activity, R.string.download_file_faile, Toast.LENGTH_SHORT).show();
				}
				// The response data is cast to File, so data of any other type throws
				// ClassCastException here.
				File file = (File) returnObject.getData();
				if (file == null) {
					return;
				}
				if (file.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri;
					// Same URI choice as in capture: a file URI below N, otherwise a FileProvider
					// URI with a read grant.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						uri = Uri.fromFile(file);
					} else {
						uri = FileProvider.getUriForFile(activity, AUTHORITIES_FILE_PROVIDER, file);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
							intent.setDataAndType(uri, fileType);
					activity.startActivity(intent);
				} else {
					Toast.makeText(activity, "找不到该文件", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(ActionResponse returnObject) {
				Log.i("downloadFile", "error" + returnObject.getMessage());
				// Every reported error gives the same download-failed toast.
				Toast.makeText(activity, R.string.download_file_faile, Toast.LENGTH_SHORT).show();
			}
		});
		task.execute("");
	}

	/**
	 * Both paths are canonicalized, which resolves "..", "." and symbolic links, before the prefix
	 * test. The separator is appended so that a base of /x/img does not accept /x/img2/a. For
	 * example, base /x/img and path /x/img/../a.pdf give target /x/a.pdf, which fails. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 获取手机外接的SDcard
	 * 
	 * @return File 或null
	 */
	public static File getSDcard() {
		// Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory() : null;
	}

	/**
	 * 从相册选择图片
	 */
	public void pickImage() {
		// ACTION_PICK over the external images collection; the content URI it returns is meant for
		// getPickImageResult.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * Content URIs are resolved through the MediaStore DATA column, and file URIs lose their
	 * scheme. A null URI, any other scheme, no row or a provider without that column gives null.
	 */
	private String getRealPath(Uri uri) {

		String file_path = null;

		if (uri != null) {

			// compareTo == 0 means the scheme equals "content" exactly, with case counting.
			if (uri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT) == 0) {

				// ContentResolver to get real photo path for a Content photo

				ContentResolver resolver = activity.getContentResolver();
				Cursor cursor = resolver.query(uri, null, null, null, null);

				// Only the first row is read, and the cursor is closed whether or not a row was
				// found.
				if (cursor != null && cursor.moveToFirst()) {

					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);

					// getColumnIndex gives -1 when the provider has no DATA column, which leaves
					// the path null.
					if (column_index >= 0) {
						file_path = cursor.getString(column_index);
					}

				}

				if (cursor != null) {
					cursor.close();
				}

			} else if ((uri.getScheme().compareTo(ContentResolver.SCHEME_FILE)) == 0) {

				// Path for file

				file_path = uri.toString();

				file_path = file_path.replace("file://", "");

			}

		}

		return file_path;

	}

	/**
	 * 获取选择图片结果
	 */
	public AttachmentBean getPickImageResult(Uri uri) {
		try {
			String path = getRealPath(uri);
			// A URI that resolves to no path gives an empty bean.
			if (path == null) {
				return new AttachmentBean();
			}
			Bitmap bitmap = ImageCompressUtil.compressImage(path);
			File imageDir = new File(Constants.SAVE_IMAGE_PATH);
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			// The copy keeps the picked file's name, so picking the same image again overwrites
			// the earlier copy.
			String savePath = Constants.SAVE_IMAGE_PATH
					+ getNameFromPath(path);
			File saveFile = new File(savePath);
			FileOutputStream fos = new FileOutputStream(saveFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			return getFileBean(savePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new AttachmentBean();
	}

	/**
	 * 选择文件
	 */
	public void pickFile() {
		Intent intent = new Intent();
		// Any MIME type is allowed, limited to openable content so openInputStream can read the
		// result.
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		activity.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
	}

	/**
	 * 获取选择文件结果
	 */
	public AttachmentBean getPickFileResult(Uri uri) {
		try {
			String path = getRealPath(uri);
			if (path == null) {
				return new AttachmentBean();
			}
			// The extension comes from the resolved path, and the saved name is the time to the
			// millisecond plus that extension. A path ending in report.PDF gives SAVE_IMAGE_PATH +
			// yyyyMMddHHmmssSSS + ".PDF".
			String type = path.substring(path.lastIndexOf(".") + 1);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			String savePath = Constants.SAVE_IMAGE_PATH
					+ sdf.format(new Date()) + "." + type;
			String lowerPath = path.toLowerCase();
			// The image test runs on the lowercased path, so ".JPG" also counts.
			boolean isPic = lowerPath.endsWith(".jpg") || lowerPath.endsWith(".png")
					|| lowerPath.endsWith(".jpeg") || lowerPath.endsWith(".bmp")
					|| lowerPath.endsWith(".gif");
			File imageDir = new File(Constants.SAVE_IMAGE_PATH);
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			if (isPic) {
				// Images are read from the resolved path, compressed, and re-encoded as JPEG at
				// quality 100.
				Bitmap bitmap = ImageCompressUtil.compressImage(path);
				File saveFile = new File(savePath);
				FileOutputStream fos = new FileOutputStream(saveFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				return getFileBean(savePath);
			} else {
				File file = new File(savePath);
				FileOutputStream fos = new FileOutputStream(file);
				// Other files are streamed from the URI, not the path, in 1024-byte chunks until
				// read returns -1.
				InputStream is = activity.getContentResolver().openInputStream(
						uri);
				byte[] buffer = new byte[1024];
				int len = is.read(buffer);
				while (len != -1) {
					fos.write(buffer, 0, len);
					fos.flush();
					len = is.read(buffer);
				}
				is.close();
				fos.flush();
				fos.close();
				return getFileBean(savePath);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new AttachmentBean();
	}

	/**
	 * 裁剪图片 path 裁剪文件路径
	 */
	public void clipPic(String path, int outputX, int outputY) {
		File file = new File(path);
		Uri uri;
		// If the file is missing, a toast is shown and no crop starts.
		if (file.exists()) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				uri = Uri.fromFile(file);
			} else {
				// For this content URI, the read grant is added by the Uri overload.
				uri = FileProvider.getUriForFile(activity, AUTHORITIES_FILE_PROVIDER, file);
			}
			clipPic(uri, outputX, outputY);
		} else {
			Toast.makeText(activity, "找不到该文件", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 裁剪图片
	 */
	public void clipPic(Uri uri, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// crop为true是设置在开启的图片裁剪管中可以对图片进行裁剪
		intent.putExtra("crop", true);
		// aspectX与aspectY的比例，若是不设置可以进行自由裁剪
		if (Build.MANUFACTURER.contains("HUAWEI")) {
			// When the manufacturer string matches, a 9998:9999 ratio is requested instead of 1:1.
			intent.putExtra("aspectX", 9998);
			intent.putExtra("aspectY", 9999);
			Log.d("clipPic", "这个是华为手机----");
		} else {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			Log.d("clipPic", "这个是LowB手机---");
		}

		// outputX和outputY设置的是要裁剪成的图片的格式
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// return-data asks the crop activity to put the cropped Bitmap in the result's "data"
		// extra, which getClipPicResult reads.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CODE_CLIP_PIC);
	}

	/**
	 * 获取裁剪图片结果
	 */
	public AttachmentBean getClipPicResult(Intent data) {
		try {
			// Reads the Bitmap returned through return-data and saves it as a JPEG at quality 100,
			// under a time-based name precise to the second.
			Bitmap photo = data.getParcelableExtra("data");
			File imageDir = new File(Constants.SAVE_IMAGE_PATH);
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			String savePath = Constants.SAVE_IMAGE_PATH
					+ DateFormat.format(
							"yyyyMMdd_HHmmss",
							java.util.Calendar.getInstance(java.util.Locale.CHINA))
					+ ".jpg";
			File saveFile = new File(savePath);
			FileOutputStream fos = new FileOutputStream(saveFile);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			return getFileBean(savePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new AttachmentBean();
	}

}
