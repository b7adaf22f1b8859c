/*
 * Configures the local database file name, schema version and mapped entity classes, and hands all
 * three to AbDBHelper on construction.
 */
package com.melvatia.lbanma.db;

import android.content.Context;

import com.ab.db.orm.AbDBHelper;
import com.melvatia.lbanma.entity.Driver;

public class DBInsideHelper extends AbDBHelper{
	//数据库名称
	private static final String DBNAME = "lbanmadriver.db";
	//数据库版本
	private static final int DBVERSION = 1;
	//数据表
	private static final Class<?>[] clazz = { Driver.class};
	
	public DBInsideHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

}
