/*
 * Holds one attachment's ids, name, size, paths, creation time and type as strings, plus an icon
 * resource id and an intent MIME type. setFileType and setFileExt share one lookup: each stores
 * its value in both fileType and fileExt. For a known extension, matched with case ignored, the
 * lookup also sets the icon and, for most types, the intent type. AttachUtils.getFileBean fills a
 * bean through these setters. The full constructor assigns fields directly and skips the lookup.
 */
package com.ixlaren.txzlapp.common.utils.attach;

import android.graphics.Bitmap;

import com.ixlaren.txzlapp.R;

import java.io.Serializable;

/**
 * 附件实体类
 */
public class AttachmentBean implements Serializable {
	private static final long serialVersionUID = 5901907981208846489L;
	private String primaryId = "";// 主键
	private String fileId = "";// 文件ID
	private String fileName = "";// 附件名称
	private String fileType = "";// 附件类型
	/**
	 * -1 means no icon has been chosen; it stays -1 until a known type passes through setFileType
	 * or setFileExt, or setFileIcon is called.
	 */
	private int fileIcon = -1;// 附件图标
	/**
	 * The MIME type used for viewing intents, filled by the type lookup or setIntentType; it is
	 * empty otherwise.
	 */
	private String intentType = "";// intent的type属性
	private String localPath = "";// 附件的本地路径
	private String serverPath = "";// 附件的服务器路径
	private String appPath = "";// 附件的APP端路径
	private String createTime = "";// 附件创建时间
	/**
	 * The size in bytes as decimal text, as getFileBean writes it.
	 */
	private String fileSize = "";// 附件大小
	private String fileUrl = "";// 附件详细地址
	private String fileExt = "";// 附件类型/扩展名
	private String tag = "";
	private Bitmap tempBitmap;// 临时存储附件图片对象
	/** 音频时长 */
	private String voiceTime = "";

	/**
	 * Fields are assigned directly, so fileIcon stays -1 and intentType stays empty even for a
	 * known fileType, and fileType and fileExt may differ.
	 */
	public AttachmentBean(String primaryId, String fileName, String fileType,
                          String localPath, String serverPath, String appPath,
                          String createTime, String fileExt) {
		this.primaryId = primaryId;
		this.fileName = fileName;
		this.fileType = fileType;
		this.localPath = localPath;
		this.serverPath = serverPath;
		this.appPath = appPath;
		this.createTime = createTime;
		this.fileExt = fileExt;
	}

	/**
	 * All strings start empty and fileIcon starts at -1.
	 */
	public AttachmentBean() {

	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getIntentType() {
		return intentType;
	}

	public void setIntentType(String intentType) {
		this.intentType = intentType;
	}

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
		// Types match with case ignored, so "PDF" gives application/pdf and the pdf icon while
		// fileType keeps "PDF". An unknown type leaves the icon and intent type as they were.
		// Branches that set only an icon (ai, fla, exe, java, psd, swf, add) keep the previous
		// intent type. A null type matches nothing and is stored as it is.
		if ("apk".equalsIgnoreCase(fileType)) {
			setIntentType("application/vnd.android.package-archive");
			this.setFileIcon(R.mipmap.file_apk_icon);
		} else if ("ai".equalsIgnoreCase(fileType)) {
			this.setFileIcon(R.mipmap.file_ai_icon);
		} else if ("wav".equalsIgnoreCase(fileType)
				|| "ogg".equalsIgnoreCase(fileType)
				|| "mp3".equalsIgnoreCase(fileType)
				|| "m4a".equalsIgnoreCase(fileType)
				|| "ogg".equalsIgnoreCase(fileType)) {
			// Audio types get the bare intent type "audio"; 3gp and mp4 get "video" with the audio
			// icon.
			setIntentType("audio");
			this.setFileIcon(R.mipmap.file_audio_icon);
		} else if ("3gp".equalsIgnoreCase(fileType)
				|| "mp4".equalsIgnoreCase(fileType)) {
			setIntentType("video");
			this.setFileIcon(R.mipmap.file_audio_icon);
		} else if ("rar".equalsIgnoreCase(fileType)) {
			setIntentType("application/x-rar-compressed");
			this.setFileIcon(R.mipmap.file_compressed_icon_rar);
		} else if ("zip".equalsIgnoreCase(fileType)) {
			setIntentType("application/zip");
			this.setFileIcon(R.mipmap.file_compressed_icon_7);
		} else if ("fla".equalsIgnoreCase(fileType)) {
			this.setFileIcon(R.mipmap.file_fla_icon);
		} else if ("exe".equalsIgnoreCase(fileType)) {
			this.setFileIcon(R.mipmap.file_exe_icon);
		} else if ("html".equalsIgnoreCase(fileType)
				|| "htm".equalsIgnoreCase(fileType)) {
			setIntentType("text/html");
			this.setFileIcon(R.mipmap.file_html_icon);
		} else if ("java".equalsIgnoreCase(fileType)) {
			this.setFileIcon(R.mipmap.file_java_icon);
		} else if ("pdf".equalsIgnoreCase(fileType)) {
			setIntentType("application/pdf");
			this.setFileIcon(R.mipmap.file_pdf_icon);
		} else if ("jpg".equalsIgnoreCase(fileType)
				|| "jpeg".equalsIgnoreCase(fileType)
				|| "png".equalsIgnoreCase(fileType)
				|| "bmp".equalsIgnoreCase(fileType)
				|| "gif".equalsIgnoreCase(fileType)) {
			setIntentType("image/*");
			this.setFileIcon(R.mipmap.file_picture_icon);
		} else if ("ppt".equalsIgnoreCase(fileType)
				|| "pptx".equalsIgnoreCase(fileType)) {
			setIntentType("application/vnd.ms-powerpoint");
			this.setFileIcon(R.mipmap.file_ppt_icon);
		} else if ("psd".equalsIgnoreCase(fileType)) {
			this.setFileIcon(R.mipmap.file_psd_picture_icon);
		} else if ("xls".equalsIgnoreCase(fileType)
				|| "xlsx".equalsIgnoreCase(fileType)) {
			setIntentType("application/vnd.ms-excel");
			this.setFileIcon(R.mipmap.file_xls_icon);
		} else if ("doc".equalsIgnoreCase(fileType)
				|| "docx".equalsIgnoreCase(fileType)) {
			setIntentType("application/msword");
			this.setFileIcon(R.mipmap.file_word_icon);
		} else if ("text".equalsIgnoreCase(fileType)
				|| "txt".equalsIgnoreCase(fileType)) {
			setIntentType("text/plain");
			this.setFileIcon(R.mipmap.file_txt_icon);
		} else if ("swf".equalsIgnoreCase(fileType)) {
			this.setFileIcon(R.mipmap.file_swf_icon);
		} else if ("amr".equalsIgnoreCase(fileType)) {
			this.setFileIcon(R.mipmap.file_audio_icon);
			setIntentType("audio/amr");
		} else if ("add".equalsIgnoreCase(fileType)) {
			this.setFileIcon(R.mipmap.addphoto);
		}
		// fileExt always mirrors the type set here, including null.
		fileExt = fileType;
	}

	public int getFileIcon() {
		return fileIcon;
	}

	public void setFileIcon(int fileIcon) {
		this.fileIcon = fileIcon;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
		// A null extension is stored but skips the lookup and leaves fileType unchanged, so the
		// two fields can then differ.
		if (fileExt == null) {
			return;
		}
		// This is the same table as in setFileType, so any change to one must be repeated in the
		// other to keep icons and intent types consistent.
		if ("apk".equalsIgnoreCase(fileExt)) {
			setIntentType("application/vnd.android.package-archive");
			this.setFileIcon(R.mipmap.file_apk_icon);
		} else if ("ai".equalsIgnoreCase(fileExt)) {
			this.setFileIcon(R.mipmap.file_ai_icon);
		} else if ("wav".equalsIgnoreCase(fileExt)
				|| "ogg".equalsIgnoreCase(fileExt)
				|| "mp3".equalsIgnoreCase(fileExt)
				|| "m4a".equalsIgnoreCase(fileExt)
				|| "ogg".equalsIgnoreCase(fileExt)) {
			setIntentType("audio");
			this.setFileIcon(R.mipmap.file_audio_icon);
		} else if ("3gp".equalsIgnoreCase(fileExt)
				|| "mp4".equalsIgnoreCase(fileExt)) {
			setIntentType("video");
			this.setFileIcon(R.mipmap.file_audio_icon);
		} else if ("rar".equalsIgnoreCase(fileExt)) {
			setIntentType("application/x-rar-compressed");
			this.setFileIcon(R.mipmap.file_compressed_icon_rar);
		} else if ("zip".equalsIgnoreCase(fileExt)) {
			setIntentType("application/zip");
			this.setFileIcon(R.mipmap.file_compressed_icon_7);
		} else if ("fla".equalsIgnoreCase(fileExt)) {
			this.setFileIcon(R.mipmap.file_fla_icon);
		} else if ("exe".equalsIgnoreCase(fileExt)) {
			this.setFileIcon(R.mipmap.file_exe_icon);
		} else if ("html".equalsIgnoreCase(fileExt)
				|| "htm".equalsIgnoreCase(fileExt)) {
			setIntentType("text/html");
			this.setFileIcon(R.mipmap.file_html_icon);
		} else if ("java".equalsIgnoreCase(fileExt)) {
			this.setFileIcon(R.mipmap.file_java_icon);
		} else if ("pdf".equalsIgnoreCase(fileExt)) {
			setIntentType("application/pdf");
			this.setFileIcon(R.mipmap.file_pdf_icon);
		} else if ("jpg".equalsIgnoreCase(fileExt)
				|| "jpeg".equalsIgnoreCase(fileExt)
				|| "png".equalsIgnoreCase(fileExt)
				|| "bmp".equalsIgnoreCase(fileExt)
				|| "gif".equalsIgnoreCase(fileExt)) {
			setIntentType("image/*");
			this.setFileIcon(R.mipmap.file_picture_icon);
		} else if ("ppt".equalsIgnoreCase(fileExt)
				|| "pptx".equalsIgnoreCase(fileExt)) {
			setIntentType("application/vnd.ms-powerpoint");
			this.setFileIcon(R.mipmap.file_ppt_icon);
		} else if ("psd".equalsIgnoreCase(fileExt)) {
			this.setFileIcon(R.mipmap.file_psd_picture_icon);
		} else if ("xls".equalsIgnoreCase(fileExt)
				|| "xlsx".equalsIgnoreCase(fileExt)) {
			setIntentType("application/vnd.ms-excel");
			this.setFileIcon(R.mipmap.file_xls_icon);
		} else if ("doc".equalsIgnoreCase(fileExt)
				|| "docx".equalsIgnoreCase(fileExt)) {
			setIntentType("application/msword");
			this.setFileIcon(R.mipmap.file_word_icon);
		} else if ("text".equalsIgnoreCase(fileExt)
				|| "txt".equalsIgnoreCase(fileExt)) {
			setIntentType("text/plain");
			this.setFileIcon(R.mipmap.file_txt_icon);
		} else if ("swf".equalsIgnoreCase(fileExt)) {
			this.setFileIcon(R.mipmap.file_swf_icon);
		} else if ("amr".equalsIgnoreCase(fileExt)) {
			this.setFileIcon(R.mipmap.file_audio_icon);
			setIntentType("audio/amr");
		} else if ("add".equalsIgnoreCase(fileExt)) {
			this.setFileIcon(R.mipmap.addphoto);
		}
		// The lookup ends by copying the extension into fileType, so both setters leave the two
		// fields equal.
		this.fileType = fileExt;
	}

	public String getFileExt() {
		return fileExt;
	}

	public Bitmap getTempBitmap() {
		return tempBitmap;
	}

	public void setTempBitmap(Bitmap tempBitmap) {
		this.tempBitmap = tempBitmap;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

}
