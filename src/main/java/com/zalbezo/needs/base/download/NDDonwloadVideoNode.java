/*
 * Describes one course-section video and downloads it for DownloadTask. download resumes an HTTP
 * transfer into a file under Contants.VIDEO_PATH: it measures the bytes already on disk, asks for
 * the rest with a Range header, and copy appends the body in chunks of up to 8192 bytes until the
 * stream ends or the task is cancelled. Progress lives in the inherited downloadSize and fileSize
 * fields and is written after each chunk to a content-provider row keyed by sectionId, which
 * saveInitVideoNodeToDB creates. Nodes with a vid are named and deleted through the Polyv SDK
 * instead.
 */
package com.zalbezo.needs.base.download;

import android.accounts.NetworkErrorException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.utils.MD5;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.download.https.AndroidHttpClient;
import com.zalbezo.needs.logic.db.DBCommon.DownloadColumns;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.SDKUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class NDDonwloadVideoNode extends DownloadNode {

	/**
	 * RandomAccessFile whose writes also report to the node's current task; copy writes through
	 * it, so each chunk triggers DownloadTask.onTaskProgressUpdate.
	 */
	public class ProgressReportingRandomAccessFile extends RandomAccessFile {

		/**
		 * Counts only bytes written through this object, so after a resume it leaves out the part
		 * already on disk; for example, 1000 bytes on disk plus a 4000-byte body ends at 4000.
		 */
		private int progress = 0;

		public ProgressReportingRandomAccessFile(File file, String mode)
				throws FileNotFoundException {
			super(file, mode);

		}

		@Override
		public void write(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			super.write(buffer, byteOffset, byteCount);

			progress += byteCount; // 在此处进行进度计算
			// Uses the outer node's task field, which download sets before this file is opened.
			task.onTaskProgressUpdate(progress);
		}
	}

	private static final int BUFFER_SIZE = 8192;
	/**
	 * Gates only the cancel and file-length logs.
	 */
	private static final boolean DEBUG = true;

	private static String TAG = NDDonwloadVideoNode.class.getSimpleName();

	public static final int TIME_OUT = 30000;
	private int chapter_seq;
	private AndroidHttpClient client;
	private int courseId;
	private String courseImageUrl;
	private String courseName;
	private File file;
	private HttpGet httpGet;
	private ProgressReportingRandomAccessFile mProgressRandomAccessFile;
	private Context mContext;
	private HttpResponse response;
	private int sectionId;
	private String sectionName;
	private int section_seq;
	/**
	 * The task running this node; download sets it first, and copy's loop and the progress file
	 * read it.
	 */
	private DownloadTask task;
	private int courseQ;
	private int lessionQ;
	private int playcount;
	private int free;
	public PolyvDownloader polyDownload;

	private Boolean bVid = false;
	private String vid;
	private String ext; // 文件格式

	/**
	 * Every database method uses this context, so it has to be non-null before any of them is
	 * called.
	 */
	public NDDonwloadVideoNode(Context context) {
		mContext = context;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
	public int getCourseQ() {
		return courseQ;
	}

	public void setCourseQ(int courseQ) {
		this.courseQ = courseQ;
	}

	public int getLessionQ() {
		return lessionQ;
	}

	public void setLessionQ(int lessionQ) {
		this.lessionQ = lessionQ;
	}

	public int getPlaycount() {
		return playcount;
	}

	public void setPlaycount(int playcount) {
		this.playcount = playcount;
	}


	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}


	/**
	 * Without a vid the name is sectionId plus ext, so section 12 with ext mp4 gives 12.mp4; with
	 * a vid it is the name of the file the Polyv SDK assigns.
	 */
	private String getLocalFileName() {
		return StringUtils.isEmpty(getVid()) ? getSectionId() + "."
				+ getExt() : SDKUtil.getDownloadFileByVid(getVid()).getName();
	}

	@Override
	public void cancel() {
		// Only logs; a running HTTP transfer stops through the task's cancelled flag, which copy
		// checks.
		if (DEBUG)Log.d("NDDonwloadVideoNode", "cancel");
	}

	@Override
	public void deleteFileFromLocal() {

		// The database row is deleted first, before the file deletion below is attempted.
		mContext.getContentResolver().delete(
				DownloadColumns.CONTENT_URI_DOWNLOADINFO,
				"sectionId=" + getSectionId(), null);
		File file = null;
		try {
			if (StringUtils.isEmpty(getVid())) {
				// Uses the stored filename, which download sets from getLocalFileName.
				file = new File(Contants.VIDEO_PATH, getFilename());
			} else {
				// Vid videos are removed through the SDK, with the same second argument
				// DownloadTask passes when it creates the downloader; file stays null here, so the
				// check below is skipped.
				PolyvDownloader polyDownload = new PolyvDownloader(getVid(), 2);
				polyDownload.deleteVideo(getVid(), 2);
			}
			if (file != null && file.exists()) {
				Log.e(TAG, getFilename() + " delete:" + file.delete());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void saveFileToLocal() {

	}

	/**
	 * Appends the stream to out and returns the number of bytes copied in this call (0 or more),
	 * or -1 when either argument is null. Once it starts copying it always closes the HTTP client,
	 * the file and the input, so it can run only once per download.
	 */
	public int copy(InputStream input, RandomAccessFile out)
			throws NetworkErrorException, IOException {
		Log.i(TAG, "copy");
		int count = -1;
		if (input != null && out != null) {
			byte[] buffer = new byte[BUFFER_SIZE];

			BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
			if (DEBUG)
				Log.v(TAG, "length" + out.length());
			try {
				count = 0;
				// Seeking to the end appends after the part already on disk; after a 200 reply
				// download has already cut the file to length 0, so writing starts at the
				// beginning.
				out.seek(out.length());
				// The cancelled flag is read before each read, so at most one more chunk is
				// written after a cancel.
				while (!task.isCancelled()) {

					// 取buffer
					int n = input.read(buffer, 0, BUFFER_SIZE);
					// 当读取数据不为空时，写入文件
					if (n != -1) {
						out.write(buffer, 0, n);
						count += n;
						// downloadSize counts the whole file, including bytes from earlier runs,
						// while count covers this call only; with reads of at most 8192 bytes, a
						// 20000-byte body causes at least 3 database updates.
						downloadSize += n;
						updateDownloadSizeInDB();// 更新数据库中的下载长度
					} else {
						break;
					}

				}
			} finally {
				// Setting client to null tells the finally block in download that cleanup has
				// already happened.
				client.close();
				client = null;
				out.close();
				input.close();

				in.close();
			}
		}
		return count;
	}

	private String generateVidDlURL() {
		// 生成URL , 这其中使用的SecretKey将会是用户私有SecretKey
		String userId = PolyvSDKClient.getInstance().getUserId();
		String downloadId = PolyvSDKClient.getInstance().getDownloadId();
		String secretKey = PolyvSDKClient.getInstance().getDownloadSecretKey();
		String format = "mp4";
		String vid = getVid();
		int bitrate = 2;
		long time = System.currentTimeMillis();
		int nonce = (int) ((Math.random() * 9 + 1) * 100000);
		String stringA = downloadId + secretKey + format + vid + bitrate + time
				+ nonce;
		String sign = MD5.getMD5(stringA);
		return "http://dl.videocc.net/" + userId + "/download_" + vid
				+ "_" + bitrate + "." + format + "?downloadId=" + downloadId
				+ "&times=" + time + "&ran=" + nonce + "&sign=" + sign;
	}


	// 检查当前节点是否是vid头
	private boolean checkIsVid() {
		bVid = StringUtils.isEmpty(getVid()) ? false : true;
		return bVid;
	}


	@Override
	public long download(DownloadTask task) {
		// Stays -1 if the file cannot be opened, the reply is neither 200 nor 206, or a network or
		// I/O error is thrown; otherwise it becomes copy's byte count.
		long result = -1;
		long sizeR = 0;

		if (task != null) {
			// Stored first because copy and the progress file both read it.
			this.task = task;
			filename = getLocalFileName();
			// Writes the new filename to the row before any data arrives.
			updateVideoNodeInDB();
			try {
				this.file = new File(Contants.VIDEO_PATH, getLocalFileName());
				// A missing file has length 0, so a first download sends no Range header; opening
				// in rw mode creates the file.
				sizeR = this.file.length();
				downloadSize = sizeR;
				mProgressRandomAccessFile = new ProgressReportingRandomAccessFile(
						this.file, "rw");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return result;
			}

			httpGet = new HttpGet(downloadUrl);
			client = AndroidHttpClient.newInstance("");
			if (sizeR != 0) {
				// For example, 1000 bytes on disk gives bytes=1000-, which asks for everything
				// from byte 1000 onward.
				String range = "bytes=" + sizeR + "-";
				httpGet.addHeader("Range", range);
			}
			try {
				response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
						|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
					// A 200 reply is the whole file even when a range was asked for, so it replaces
					// the part on disk.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						mProgressRandomAccessFile.setLength(0);
						sizeR = downloadSize = 0;
					}
					// A ranged 206 body is the remaining part, e.g. 4000 when 1000 of 5000 bytes
					// are on disk, so the full length is the bytes on disk plus the body.
					fileSize = sizeR + response.getEntity().getContentLength();
					updateVideoNodeInDB();// 更新数据库中的文件文件大小
					InputStream in = response.getEntity().getContent();
					result = copy(in, mProgressRandomAccessFile);
				}

			} catch (NetworkErrorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every outcome after the request, so the row holds the last known sizes
				// even after a failure.
				updateVideoNodeInDB();
				updateDownloadSizeInDB();
				Log.e(TAG, "read data over   " + downloadSize);
				Log.e("DownloadQueue", "downloadSize:   " + downloadSize
						+ "filesize:  " + fileSize);
				// copy() has already closed and nulled client and closed the file on the paths that
				// reached it. This covers the paths that did not.
				if (client != null) {
					// Releases client resources if created above.
					client.close();
					client = null;
					try {
						mProgressRandomAccessFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	public int getChapter_seq() {
		return chapter_seq;
	}

	public int getCourseId() {
		return courseId;
	}

	public String getCourseImageUrl() {
		return courseImageUrl;
	}

	public String getCourseName() {
		return courseName;
	}

	public int getSectionId() {
		return sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public int getSection_seq() {
		return section_seq;
	}

	/**
	 * Replaces any row for this section with a new one built from the node's fields; filename and
	 * downloadSize are not among those fields, so an earlier row's values for them are lost.
	 */
	public void saveInitVideoNodeToDB() {
		ContentResolver cR = mContext.getContentResolver();
		ContentValues v = new ContentValues();

		v.put("courseId", getCourseId());
		v.put("courseName", getCourseName());
		v.put("courseImageUrl", getCourseImageUrl());
		v.put("chapter_seq", getChapter_seq());
		v.put("section_seq", getSection_seq());
		v.put("downloadUrl", getDownloadUrl());
		v.put("sectionName", getSectionName());
		v.put("sectionId", getSectionId());
		v.put("fileSize", getFileSize());
		v.put("ext", getExt());
		v.put("courseQ", getCourseQ());
		v.put("lessonQ", getLessionQ());
		v.put("playcount", getPlaycount());
		v.put("free", getFree());
		v.put("vid", getVid());
		// 添加数据库数据
		cR.delete(DownloadColumns.CONTENT_URI_DOWNLOADINFO,
				"sectionId=" + getSectionId(), null);
		cR.insert(DownloadColumns.CONTENT_URI_DOWNLOADINFO, v);
	}


	public void setChapter_seq(int charperseq) {
		chapter_seq = charperseq;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setCourseImageUrl(String url) {
		courseImageUrl = url;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void setSection_seq(int sectionseq) {
		section_seq = sectionseq;
	}


	/**
	 * Writes only downloadSize; copy calls it after every chunk.
	 */
	public void updateDownloadSizeInDB() {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cvDownloading = new ContentValues();
		cvDownloading.put("downloadSize",
				getDownloadSize());
		cr.update(DownloadColumns.CONTENT_URI_DOWNLOADINFO, cvDownloading,
				"sectionId=" + getSectionId(), null);
	}

	/**
	 * Writes filename, fileSize and downloadSize together; download calls it before the transfer,
	 * after setting fileSize and again in its finally block.
	 */
	public void updateVideoNodeInDB() {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("filename", getFilename());
		cv.put("fileSize", getFileSize());
		cv.put("downloadSize", getDownloadSize());
		// 更新数据库数据
		cr.update(DownloadColumns.CONTENT_URI_DOWNLOADINFO, cv,
				"sectionId=" + getSectionId(), null);

	}

}
