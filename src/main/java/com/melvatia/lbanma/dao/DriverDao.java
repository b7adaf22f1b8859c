/*
 * Gives Driver records database access through the inherited AbDBDaoImpl operations, backed by
 * DBInsideHelper.
 */
package com.melvatia.lbanma.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.melvatia.lbanma.db.DBInsideHelper;
import com.melvatia.lbanma.entity.Driver;

public class DriverDao extends AbDBDaoImpl<Driver>{

	public DriverDao(Context context) {
		super(new DBInsideHelper(context), Driver.class);
	}

}
