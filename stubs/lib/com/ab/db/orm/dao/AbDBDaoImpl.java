// Stand-in for the AndBase ORM DAO base class: keeps the database helper and the entity class it serves.
package com.ab.db.orm.dao;

import com.ab.db.orm.AbDBHelper;

public class AbDBDaoImpl<T> {

	protected final AbDBHelper dbHelper;
	protected final Class<T> clazz;

	public AbDBDaoImpl(AbDBHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
	}
}
