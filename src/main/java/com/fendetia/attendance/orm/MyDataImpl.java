/*
 * Declares the operations on the local people table: inserts, updates, deletes, counts and
 * queries. Two are used in the shown code: queryByname2 turns a matched face name into a People
 * record, and queryVisitorsAll fills the visitor list.
 */
package com.fendetia.attendance.orm;

import com.fendetia.attendance.People;

import java.util.ArrayList;

/**
 * 本地人员表的操作
 */
public interface MyDataImpl {

	void insert(People person);

	void insert(ArrayList<People> list);

	void update(String imgname, String userid, String newimgname, String phone, String name, String imgPath, String sortKeyChar);

	void update2(String column, String value);

	void update3(String column, String key, String column2, String value);

	void delete(String imgname);

	int deleteAll();

	long queryCount();

	ArrayList<People> queryId(int id);

	ArrayList<People> queryAll();

	String queryAuthor(String columns, String key);

	ArrayList<String> queryPrice(String key);

	boolean queryByname(String name);

	People queryByname2(String name);

	ArrayList<People> queryVisitorsAll();

	ArrayList<People> queryStaffAll();
}
