package com.ixlaren.txzlapp.function.clientvisit.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseFragment;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.photoview.PhotoViewAttacher;
import com.ixlaren.txzlapp.common.utils.attach.HttpDownloadFile;

import java.io.File;

public class PreviewFragment extends BaseFragment {
	private ImageView imgView;
	/**
	 * The source being shown. It starts as a URL or a local file, and after a download it is
	 * replaced by the local savePath.
	 */
	private String path;
	/**
	 * Passed in as a directory prefix. The file name is appended once in visibleToUser.
	 */
	private String savePath;
	private ImageView videoStart;

	@Override
	protected int setContentView() {
		return R.layout.oa_shidijiancha_preview_img;
	}

	@Override
	protected void init() {
		this.imgView = (ImageView) findViewById(R.id.img);
		videoStart = (ImageView) findViewById(R.id.video_start);
		
	}

	@Override
	public void visibleToUser() {
		super.visibleToUser();

		if(path.startsWith("http://")){
			String fileName = path.substring(path.lastIndexOf("/") + 1);
		  // After a failed download path is still remote and savePath already names the file.
		  if (!savePath.endsWith(fileName)) savePath+=fileName;
		  downloadFile();
        }else{
          dealUI();
		}

	}
	private void downloadFile() {
		// 1、判断sdcard是否存在
		if (getSDcard() == null) {
			Toast.makeText(getActivity(), "请检查SD卡!", Toast.LENGTH_SHORT)
					.show();
		} else {
			showLoading("数据获取中");

			// 3、加载下载路径url,存放路径savePath,以及回调函数
			HttpDownloadFile df = new HttpDownloadFile(getActivity());
			df.setFileUrl(path);
			df.setFilePath(savePath);
			// savePath must contain a directory part, because getParentFile returns null
			// otherwise. The directories are created before the download writes the file.
			File fileParent = new File(savePath).getParentFile();
			if (!fileParent.exists()){
				fileParent.mkdirs();
			}

			df.setListener(new HttpReponseListener() {
				@Override
				public void onError(ActionResponse returnObject) {
					Log.i("downloadFile", "error" + returnObject.getMessage());
					// The user may have left the screen before the download ended.
					if (getActivity() == null) return;
					hideLoading();
					Toast.makeText(getActivity(), R.string.download_file_faile, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ActionResponse returnObject) {
					Log.i("downloadFile", "success" + returnObject.getMessage());
					if (getActivity() == null) return;
					hideLoading();
					// A null result shows a toast only when this activity is the task root. The
					// code below still switches to savePath and calls dealUI.
					if (returnObject.getData() == null) {

						if (getActivity().isTaskRoot()) {

							Toast.makeText(getActivity(), R.string.download_file_faile, Toast.LENGTH_SHORT).show();
						}

					}
					// From now on path is local, so a later visibleToUser call goes straight to
					// dealUI instead of downloading again.
					path = savePath;
					dealUI();
				}
			});
			df.execute("");
		}
	}

	private void dealUI() {
		// A case-sensitive suffix check, so a name ending in "MP4" is shown as an image.
		if (path.endsWith("mp4")){
			imgView.setImageBitmap(getVideoThumbnail(path));
			videoStart.setVisibility(View.VISIBLE);
			videoStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uri = FileProvider.getUriForFile(getContext(),
								"com.ixlaren.txzlapp.fileprovider", new File(
										path));} else uri = Uri.fromFile(new File(                    //直接使用路径
							path));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/mp4");
					// Lets the receiving app read the content URI without holding storage
					// permission itself.
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);
				}
			});
        }else{
			imgView.setImageURI(Uri.fromFile(new File(path)));
			new PhotoViewAttacher(imgView);
		}
	}
	/**
	 * Must be called before the fragment becomes visible, since visibleToUser calls startsWith on
	 * path and endsWith on savePath.
	 */
	public void setImg(String path,String savePath) {
		this.path = path;
		this.savePath = savePath;
	}


	/**
	 * 获取视频的第一帧图片
	 * @param videoPath 视频路径
	 * @return Bitmap
	 */
	public Bitmap getVideoThumbnail(String videoPath) {
		// Returns null if the source cannot be opened or decoded. Both exceptions are only
		// printed, and the retriever is released in finally on every path.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			retriever.setDataSource(videoPath);
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * Returns the external storage root only when its state is MEDIA_MOUNTED, and null for any
	 * other state.
	 */
	public static File getSDcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return Environment.getExternalStorageDirectory();
		else
			return null;
	}

	/**
	 * Left empty, because loading happens in visibleToUser.
	 */
	@Override
	protected void lazyLoad() {

	}
}
