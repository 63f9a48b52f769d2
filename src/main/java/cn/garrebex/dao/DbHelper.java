/*
 * Opens the "nanny8" SQLite database and creates its message table when the database is first
 * created. DbDao relies on the column order defined here.
 */
package cn.garrebex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	private static final String dbName = "nanny8";
	private static final int version = 1;
	public DbHelper(Context context) {
		super(context, dbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("创建数据库");
		// Autoincrement ids rise with each insert and are not reused, so DbDao's order by id DESC
		// lists the newest messages first.
		String sql="create table message(id integer primary key autoincrement,"
		+ "type varchar(4),"
		+ "userName varchar(48),"
		+ "title varchar(96),"
		+ "content text,"
		+ "time varchar(48),"
		+ "isread INTEGER"
		+ ")";
		try{
			db.execSQL(sql);
			System.out.println("创建数据库成功");
			}catch(Exception e){e.printStackTrace();}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
