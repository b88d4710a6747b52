/*
 * Reads and writes People records through an ORMLite Dao held by a single shared instance from
 * getInstance. Most lookups and the imgname-based update and delete are limited to rows whose
 * "taple" column equals IMApplication.getInstance().getendid(). update2, update3, deleteAll,
 * queryCount and queryId ignore that column. Database errors are printed and turned into fallback
 * results (an empty list, null, 0, -1 or false) instead of being thrown.
 */
package com.fendetia.attendance.orm;

import android.content.Context;

import com.fendetia.attendance.IMApplication;
import com.fendetia.attendance.People;
import com.j256.ormlite.dao.Dao;
import com.fenvatia.cc.idcard.utils.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

public class MyDataDao implements MyDataImpl {

	private Dao<People, Integer> dao;
	private MyDatabaseHelper mHelper;
	private Context mContext;
	
	/**
	 * If getting the helper or the Dao fails, dao stays null.
	 */
	protected MyDataDao(Context context){
		this.mContext = context;
		try {
			mHelper = MyDatabaseHelper.getHelper(mContext);
			dao = mHelper.getDao(People.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static MyDataDao instance = null;

	/**
	 * Double-checked locking creates the instance once. The context matters only on that first
	 * call; later arguments are ignored.
	 */
	public static MyDataDao getInstance(Context context){
		if(instance == null){
			synchronized (MyDataDao.class) {
				if(instance == null){
					instance = new MyDataDao(context);
				}
			}
		}
		return instance;
		
	}
	
	
	@Override
	public void insert(People person) {
		try {
			dao.create(person);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void insert(ArrayList<People> list) {
		try {
			dao.create(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up rows by imgname within the current taple. Only non-empty arguments overwrite
	 * fields: for example, update("a.jpg", null, "", "123", null, null, null) changes only the
	 * phone. Only SQLException is caught here.
	 */
	@Override
	public void update(String imgname, String userid, String newimgname, String phone, String name, String imgPath,String sortKeyChar) {

		ArrayList<People> list = new ArrayList<People>();
    	try {
    		list.addAll(dao.queryBuilder().where().eq("imgname", imgname).and().eq("taple", IMApplication.getInstance().getendid()).query());
			for(People  p:list){		
	    		if(!StringUtil.isEmpty(userid))
	    			p.setUserid(userid);
	    		if(!StringUtil.isEmpty(newimgname))
	    			p.setImgname(newimgname);
	    		if(!StringUtil.isEmpty(phone))
	    			p.setPhone(phone);
	    		if(!StringUtil.isEmpty(name))
	    			p.setName(name);
	    		if(!StringUtil.isEmpty(imgPath))
	    			p.setImgPath(imgPath);
	    		if(!StringUtil.isEmpty(sortKeyChar))
	    			p.setSortKeyChar(sortKeyChar);
	    		dao.update(p);
	    		break;//只更新第一个匹配的人，未考虑同名
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update2(String column, String value) {
		try {
			// With no where clause, this sets the named column to value in every row.
			dao.updateBuilder().updateColumnValue(column, value).update();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void update3(String column,String key, String column2, String value) {
		try {
			// Column names are spliced into the SQL text, while value and key bind to the two
			// placeholders in that order. The update hits every row whose column equals key, in
			// any taple.
			String sql="update people set "+column2+"= ? where "+column+"= ?";
			System.out.println("MyDataDao.update3 sql="+sql);
			dao.updateRaw(sql, value, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes each row with this imgname in the current taple, one at a time.
	 */
	@Override
	public void delete(String imgname) {
		ArrayList<People> list = new ArrayList<People>();
		try {
    		list.addAll(dao.queryBuilder().where().eq("imgname", imgname).and().eq("taple", IMApplication.getInstance().getendid()).query());
    		if(list!=null){
				for(People  p:list){		
		    		dao.delete(p);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int deleteAll() {
		int count=0;
		try {
			count=dao.deleteBuilder().delete();
		} catch (Exception e) {
			e.printStackTrace();
			count=-1;
		}
		return count;
	}

	@Override
	public long queryCount() {
		long count=0;	
		try {
			count = dao.queryBuilder().countOf();
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return count;
	}

	@Override
	public ArrayList<People> queryId(int id) {
		ArrayList<People> list=null;	
        try {  
        	People person=dao.queryForId(id);
        	if(person!=null){
        		list=new ArrayList<People>();
        		list.add(person);
        	}
        } catch (Exception e) {  
            e.printStackTrace();
        } 
		return list;
	}

	@Override
	public ArrayList<People> queryAll() {
		ArrayList<People> list=new ArrayList<People>();	
        try {  
        	list.addAll((ArrayList<People>)dao.queryBuilder().where().eq("taple", IMApplication.getInstance().getendid()).query());
        	
        } catch (Exception e) {  
            e.printStackTrace();
        } 
		return list;
	}	

	public boolean delteDatabases(Context context, String dbName) {
		boolean result=false;	
		// Returns what Context.deleteDatabase reports: true only if the database was deleted.
		result=context.deleteDatabase(dbName);
		return result;
	}

	public boolean delteTables(Context context, String TABLE) {
		return false;
	}

	@Override
	public String queryAuthor(String columns, String key) {
		String result="";	
	    		
		return result;
	}

	@Override
	public ArrayList<String> queryPrice(String key) {
		return null;
	}

	@Override
	public boolean queryByname(String name) {
	
		return false;
	}

	/**
	 * Loads all rows of the current taple and compares userid in memory with equals. Returns true
	 * at the first match, and false on no rows, no match or an error.
	 */
	public boolean querybyuserid(String userid) {
		ArrayList<People> list = new ArrayList<People>();
    	try {
    		list.addAll(dao.queryBuilder().where().eq("taple", IMApplication.getInstance().getendid()).query());
			if(list.size()>0){
				for(int i=0;i<list.size();i++){
					if(list.get(i).getUserid().equals(userid)){
						return true;
					}
					
				}
	    		
			}else{
				return false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public People queryByname2(String name) {
		ArrayList<People> list = new ArrayList<People>();
		try {
			
    		list.addAll(dao.queryBuilder().where().eq("imgname", name).and().eq("taple", IMApplication.getInstance().getendid()).query());
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
		
	}

    @Override
    public ArrayList<People> queryVisitorsAll() {
        ArrayList<People> list=new ArrayList<People>();
        try {
            list.addAll((ArrayList<People>)dao.queryBuilder().where().eq("type", "1").and().eq("taple", IMApplication.getInstance().getendid()).query());
            Collections.reverse(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public ArrayList<People> queryStaffAll() {
        ArrayList<People> list=new ArrayList<People>();
        try {
            list.addAll((ArrayList<People>)dao.queryBuilder().where().eq("type", "0").and().eq("taple", IMApplication.getInstance().getendid()).query());
            Collections.reverse(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


}
