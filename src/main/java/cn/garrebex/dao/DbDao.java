/*
 * Wraps the SQLite message table built by DbHelper behind one shared instance. It inserts, deletes
 * and marks messages read, pages them newest first, and counts unread ones per user name and type.
 * Every method opens the database, runs one statement and closes it in finally. Any exception is
 * caught, and the method returns false, an empty list or 0 instead.
 */
package cn.garrebex.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.evmerix.common.Message;

import java.util.ArrayList;

public class DbDao {

	/**
	 * Created once by getInstance; later calls ignore their Context and reuse the helper built
	 * from the first one.
	 */
	private static DbDao dao = null;
	private SQLiteOpenHelper dbHelper = null;
	private DbDao(Context context){
		this.dbHelper = new DbHelper(context);
	}
	public static DbDao getInstance(Context context){
		synchronized (DbDao.class) {
			if (dao == null)
				dao=new DbDao(context);
		}
		return dao;
	}
	public Object[] getParmas(Message message){
		// The order must match the column list in insertMessage's SQL: type, userName, title,
		// content, time, isread.
		Object[] parmas = new Object[6];
		parmas[0] = message.getType();
		parmas[1] = message.getUserName();
		parmas[2]=message.getTitle();
		parmas[3] = message.getContent();
		parmas[4] = message.getTime();
		parmas[5]=message.isIsread();
		return parmas;
	}
	public boolean insertMessage(Message message){
		SQLiteDatabase  db = null ;
		boolean success = false;
		String sql = "insert into message(type,userName,title,content,time,isread) values(?,?,?,?,?,?)";
		try {
			db = dbHelper.getWritableDatabase();
			db.execSQL(sql,getParmas(message));
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db!=null)
				db.close();
		}
		return success;
	}
	public boolean deleteMessage(int id){
		SQLiteDatabase  db = null ;
		boolean success = false;
		try {
			db = dbHelper.getWritableDatabase();
			// Succeeds even when no row has this id; the result only reports whether an exception
			// occurred.
			db.delete("message", "id=?", new String[]{""+id});
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db!=null)
				db.close();
		}
		return success;
	}
	public boolean updateMessage(int id){
		SQLiteDatabase db = null;
		boolean success = false;
		try {
			db = dbHelper.getWritableDatabase();
			// Sets isread to 1, which takes the row out of the unread count.
			String sql = "update message set isread=1 where id="+id;
			db.execSQL(sql);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db!=null)
				db.close();
		}
		return success;
	}
	public ArrayList<Message> query(String useName,String type,int limit,int currentPage){
		SQLiteDatabase  db = null;
		ArrayList<Message> infos = new ArrayList<Message>();
		try{
			db = dbHelper.getWritableDatabase();
			String sql = "select * from message where userName=? and type=? order by id DESC  limit ?,?";
			// The offset is (currentPage-1)*limit, so page 3 with limit 10 skips 20 rows and
			// returns rows 21 to 30 by descending id. Pages start at 1.
			String[] parmas = new String[]{useName,type,String.valueOf((currentPage-1)*limit),String.valueOf(limit)};
			Cursor cursor = db.rawQuery(sql,parmas);
			if (cursor!=null){
				while(cursor.moveToNext()){
					Message message = new Message();
					// Column indexes follow DbHelper's order: 0 id, 1 type, 3 title, 4 content, 6
					// isread. userName and time are not read back.
					message.setId(""+cursor.getInt(0));
					message.setType(cursor.getString(1));
					message.setTitle(cursor.getString(3));
					message.setContent(cursor.getString(4));
					message.setIsread(cursor.getInt(6));
					infos.add(message);
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (db!=null)
				db.close();
		}
		return infos;
	}
	public int getNoReadMessageCount(String userName,String type){
		int count = 0;
		SQLiteDatabase db = null;
		String sql = "select count(*) from message where isread=0 and userName=? and type=?";
		try{
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql,new String[]{userName,type});
			if(cursor.moveToNext()){
				count = cursor.getInt(0);
			}
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db!=null)
				db.close();
		}
		return count;
	}
	public boolean getHaveNoReadMessage(String userName,String type){
		boolean flag = false;
		if(getNoReadMessageCount(userName,type)>0){
			flag = true;
		}
		return flag;
	}
}
