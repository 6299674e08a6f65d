/*
 * Stores and reads the photo records of a task in the tb_photo table, using the shared
 * DatabaseHelper. Rows are picked by taskId plus up to four level values, and an empty or null
 * level adds no condition; findTaskAttach and delete build this filter the same way. savePhotoList
 * calls delete inside its own transaction before inserting, so saving replaces the matching rows.
 * toList turns a query cursor into BankPhoto objects, and updateStatus marks rows as submitted by
 * photo path. Errors are printed and then swallowed: the queries return an empty list, and
 * savePhotoList returns false.
 */
package com.ixlaren.txzlapp.function.clientvisit.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixlaren.txzlapp.common.DatabaseHelper;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 *	照片管理数据层实现类
 */
public class PhotoListSQLiteDAOImpl {
	private static final String TAG = "AttachmentSQLiteDAOImpl";
	/**
	 * Each call opens its database through this helper with getWritableDatabase or
	 * getReadableDatabase; no connection is kept in a field.
	 */
	private DatabaseHelper dbOpenHelper;
	
	public PhotoListSQLiteDAOImpl(Context context) {
		// The helper comes from DatabaseHelper.getInstance(context), so this object creates no
		// helper of its own.
		dbOpenHelper = DatabaseHelper.getInstance(context);
	}
	
    /**
     * 保存数据
     * @param photoList
     * @param taskId
     * @param photolv1
     * @param photolv2
     * @param photolv3
     * @param photolv4
     * @return false if saving failed and nothing was changed
     */
	public boolean savePhotoList(List<BankPhoto> photoList, String taskId,String photolv1,String photolv2,String photolv3,String photolv4) {
		// Saving replaces rather than appends. Rows of taskId that match every non-empty level are
		// deleted first, in the same transaction as the inserts, so with all four levels empty the
		// whole task is cleared.
    	SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();  //开始事务
		try {
			// delete begins its own transaction, which nests inside the one begun above. In
			// Android SQLite a nested transaction only commits when the outermost one ends, so the
			// removed rows come back if the inserts below fail.
			delete(taskId, photolv1, photolv2, photolv3, photolv4);
			int size = photoList.size();
			for (int i = 0; i < size; i++) {
				BankPhoto attachment = photoList.get(i);
				// The 17 column names and the 17 values in the array must stay in the same order,
				// and toList must read the same columns. Each row takes its taskId and levels from
				// the bean, not from this method's parameters.
				db.execSQL("insert into tb_photo(photolv1,photolv2,photolv2name,photolv3,photolv4,photoname,phototype,photoman,phototime,photojd,photowd,annotation,taskId,photopath,address,attachId,have_submit) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" , 
						new Object[]{attachment.getPhotolv1(), attachment.getPhotolv2(), attachment.getPhotolv2name(), attachment.getPhotolv3(), attachment.getPhotolv4(),attachment.getPhotoname(), 
							attachment.getPhototype(), attachment.getPhotoman(), attachment.getPhototime(), attachment.getPhotojd(), attachment.getPhotowd(), attachment.getAnnotation(), 
							attachment.getTaskId(), attachment.getPhotopath(), attachment.getAddress(), attachment.getAttachId(), attachment.getHaveSubmit()});
			}
			// Reached only if every insert succeeded. An exception skips it, so endTransaction
			// rolls back the delete and all inserts of this call, the old rows stay and false is
			// returned. An empty list commits no rows.
			db.setTransactionSuccessful();  //设置事务成功
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();	 //结束事务
		}
	}
	
	/**
	 * 查询全部数据
	 * @param taskId
	 * @return
	 */
    public List<BankPhoto> findAll(String taskId) {
    	List<BankPhoto> attachs = new ArrayList<BankPhoto>();
    	Cursor cursor = null;
		try {
			// taskId is passed as a bound argument, so no filter on level applies and every photo
			// of the task is returned.
			cursor = dbOpenHelper.getReadableDatabase().rawQuery("select * from tb_photo where taskId=?", new String[]{taskId});
			attachs = toList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return attachs;
	}
    
    /**
     * 转换
     * @param cursor
     * @return
     */
    private List<BankPhoto> toList(Cursor cursor) {
    	// Each column is looked up by name, so the column order in the table doesn't matter. The
    	// cursor is not closed here; the callers close it in their finally blocks.
    	List<BankPhoto> attachs = new ArrayList<BankPhoto>();
		while (cursor.moveToNext()) {
			BankPhoto attach = new BankPhoto();
			attach.setPhotolv1(cursor.getString(cursor.getColumnIndex("photolv1")));
			attach.setPhotolv2(cursor.getString(cursor.getColumnIndex("photolv2")));
			attach.setPhotolv2name(cursor.getString(cursor.getColumnIndex("photolv2name")));
			attach.setPhotolv3(cursor.getString(cursor.getColumnIndex("photolv3")));
			attach.setPhotolv4(cursor.getString(cursor.getColumnIndex("photolv4")));
			attach.setPhotoname(cursor.getString(cursor.getColumnIndex("photoname")));
			attach.setPhototype(cursor.getString(cursor.getColumnIndex("phototype")));
			attach.setPhotoman(cursor.getString(cursor.getColumnIndex("photoman")));
			attach.setPhototime(cursor.getString(cursor.getColumnIndex("phototime")));
			attach.setPhotojd(cursor.getString(cursor.getColumnIndex("photojd")));
			attach.setPhotowd(cursor.getString(cursor.getColumnIndex("photowd")));
			attach.setAnnotation(cursor.getString(cursor.getColumnIndex("annotation")));
			attach.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
			attach.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
			attach.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
			attach.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			attach.setAttachId(cursor.getString(cursor.getColumnIndex("attachId")));
			attach.setHaveSubmit(cursor.getString(cursor.getColumnIndex("have_submit")));
			attachs.add(attach);
		}
		return attachs;
	}
    
    /**
     * 查询数据
     * @param taskId
     * @param photolv1
     * @param photolv2
     * @param photolv3
     * @param photolv4
     * @return
     */
	public List<BankPhoto> findTaskAttach(String taskId, String photolv1,String photolv2,String photolv3,String photolv4) {
		List<BankPhoto> attachs = new ArrayList<BankPhoto>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
			// Example: taskId "T1", photolv1 "A", photolv2 "", photolv3 null, photolv4 "D" gives
			// "select * from tb_photo where taskId=? and photolv1 =? and photolv4 =?" with params
			// [T1, A, D].
			StringBuilder sb = new StringBuilder("select * from tb_photo where taskId=?");
			List<String> params = new ArrayList<String>();
			params.add(taskId);
			if(!TextUtils.isEmpty(photolv1)) {
				sb.append(" and photolv1 =?");
				params.add(photolv1);
			}
			if(!TextUtils.isEmpty(photolv2)) {
				sb.append(" and photolv2 =?");
				params.add(photolv2);
			}
			if(!TextUtils.isEmpty(photolv3)) {
				sb.append(" and photolv3 =?");
				params.add(photolv3);
			}
			if(!TextUtils.isEmpty(photolv4)) {
				sb.append(" and photolv4 =?");
				params.add(photolv4);
			}
			// Each placeholder and its value are added in the same step, so params stays in the
			// same order as the ? marks.
			cursor = database.rawQuery(sb.toString(), params.toArray(new String[0]));
			
			attachs = toList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return attachs;
	}
	
	/**
	 * 删除数据
	 * @param taskId
	 * @param photolv1
	 * @param photolv2
	 * @param photolv3
	 * @param photolv4
	 */
	public void delete(String taskId, String photolv1,String photolv2,String photolv3,String photolv4) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db != null) {
			db.beginTransaction();
			try {
				// This is the same filter as in findTaskAttach, so called with the same arguments
				// it removes exactly the rows that query returns.
				StringBuilder sb = new StringBuilder("delete from tb_photo where taskId=?");
				List<String> params = new ArrayList<String>();
				params.add(taskId);
				if(!TextUtils.isEmpty(photolv1)) {
					sb.append(" and photolv1 =?");
					params.add(photolv1);
				}
				if(!TextUtils.isEmpty(photolv2)) {
					sb.append(" and photolv2 =?");
					params.add(photolv2);
				}
				if(!TextUtils.isEmpty(photolv3)) {
					sb.append(" and photolv3 =?");
					params.add(photolv3);
				}
				if(!TextUtils.isEmpty(photolv4)) {
					sb.append(" and photolv4 =?");
					params.add(photolv4);
				}
				
				// params.toArray() yields the Object[] that execSQL takes as its bind arguments.
				db.execSQL(sb.toString(), params.toArray());
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();	 //结束事务
			}
		}
	}

	/**
	 * 更新照片是否提交状态
	 * @param photopath
	 */
	public void updateStatus(String photopath) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db != null) {
			db.beginTransaction();
			try {
				// Rows are matched by photopath alone, with no taskId check, so every row holding
				// that path is set to "yes". If no row matches, nothing changes and no error is
				// raised.
				db.execSQL("update tb_photo set have_submit=? where photopath=?" , new String[]{"yes",photopath});
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();	 //结束事务
			}
		}
	}
	
}
