package com.zalbezo.needs.logic.db;

import android.net.Uri;

public class DBCommon {

	public interface BaseColumns {
		/**
		 * The provider's UriMatcher is built with this same constant, so this value also decides
		 * which URIs the provider accepts.
		 */
		String AUTHORITY = "com.zzzedu.app";
		String _ID = "_id";
	}
	
	public interface DownloadColumns extends BaseColumns {
		
		/**所属课程ID*/
		String COURSEID = "courseId";
		/**所属课程名称*/
		String COURSENAME = "courseName";
		/**所属课程图片地址*/
		String COURSEIMAGEURL = "courseImageUrl";
		/**课程段号*/
		String CHAPTERSEQ = "chapter_seq";
		/**课程章号*/
		String SECTIONSEQ = "section_seq";
		/**小节ID*/
		String SECTIONID = "sectionId";
		/**文件的名称 包括后缀*/
		String FILENAME = "filename";
		/**文件的大小*/
		String FILESIZE = "fileSize";
		/**已下载的大小*/
		String DOWLOADSIZE = "downloadSize";
		/**章节名称*/
		String SECTIOINNAME = "sectionName";
		/**课程下载地址*/
		String DOWNLOADURL = "downloadUrl";
		/**文件的后缀名*/
		String EXT = "ext";
		/**课件质量*/
		String COURSEQYO = "courseQ";
		/**画质*/
		String LESSONQTO = "lessonQ";
		/**视频播放次数*/
		String PLAYCOUNT = "playcount";
		/**视频是否收费*/
		String FREE = "free";
		/**视频ID*/
		String VID = "vid";
		
		String TYPE = "type";
		String MSTEP = "mstep";
		String CPSTEP = "cpstep";
		
		/**
		 * IF NOT EXISTS means a repeated run leaves an existing table and its rows untouched.
		 * chapter_seq is the only column with a default, which is 0.
		 */
		static String CREATE_TABLE_DOWNLOADINFO= " CREATE TABLE IF NOT EXISTS "
			+ NeedsContentProvider.DOWNLOADINFO_TABLE_NAME
			+ " ( "
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ COURSEID
			+ " INTEGER , "
			+ COURSENAME
			+ " VARCHAR , "
			+ COURSEIMAGEURL
			+ " VARCHAR , "
			+ CHAPTERSEQ
			+ " INTEGER DEFAULT 0, "
			+ SECTIONSEQ
			+ " INTEGER , "
			+ SECTIONID
			+ " INTEGER , "
			+ SECTIOINNAME
			+ " VARCHAR , "
			+ FILENAME
			+ " VARCHAR , "
			+ FILESIZE
			+ " LONG , "
			+ DOWLOADSIZE
			+ " LONG , "
			+ EXT
			+ " VARCHAR , "
			+ COURSEQYO
			+ " INTEGER ,"
			+ LESSONQTO
			+ " INTEGER ,"
			+ PLAYCOUNT
			+ " INTEGER ,"
			+ FREE
			+ " INTEGER ,"
			+ VID
			+ " VARCHAR ,"
			+ DOWNLOADURL + " VARCHAR" + ")";
		
		/**
		 * Cursor column indexes follow the order of this array, not the table order: downloadUrl
		 * is entry 13 (index 12) here, though it is the last column of the table.
		 */
		static String[] projects = new String[] { BaseColumns._ID, COURSEID,
				COURSENAME, COURSEIMAGEURL, CHAPTERSEQ, SECTIONSEQ, SECTIONID,
				SECTIOINNAME, FILENAME, FILESIZE, DOWLOADSIZE, EXT,
				DOWNLOADURL,COURSEQYO,LESSONQTO,PLAYCOUNT,FREE,VID };
		
		Uri CONTENT_URI_DOWNLOADINFO = Uri.parse("content://"
				+ BaseColumns.AUTHORITY + "/"
				+ NeedsContentProvider.DOWNLOADINFO_TABLE_NAME);
	}

	public interface AddressColumns extends BaseColumns {
		String ID = "id";
		String NAME = "name";
		String SUBNAME = "subname";
		String PID = "pid";
		String TYPE = "type";
		String PINYIN = "pinyin";
		String AREANO = "areano";
		String OD = "od";
		/**
		 * Redeclares _id with the same value, which hides BaseColumns._ID inside this interface
		 * without changing the name.
		 */
		String _ID = "_id";


		static String[] projects = new String[] { BaseColumns._ID, ID,
				NAME, SUBNAME, PID, TYPE, PINYIN, AREANO, OD };

		static String CREATE_TABLE_ADDRESS = " CREATE TABLE IF NOT EXISTS "
				+ NeedsContentProvider.ADDRESS_TABLE_NAME
				+ " ( "
				+ BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ ID
				+ " INTEGER , "
				+ NAME
				+ " VARCHAR , "
				+ SUBNAME
				+ " VARCHAR , "
				+ PID
				+ " INTEGER , "
				+ TYPE
				+ " VARCHAR , "
				+ PINYIN
				+ " VARCHAR , "
				+ AREANO
				+ " INTEGER , "
				+ OD
				+ " INTEGER)";


		Uri CONTENT_URI_ADDRESS = Uri.parse("content://"
				+ BaseColumns.AUTHORITY + "/"
				+ NeedsContentProvider.ADDRESS_TABLE_NAME);
	}




}
