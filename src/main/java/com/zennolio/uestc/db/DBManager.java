/*
 * Keeps one writable handle to the DBHelper database and copies entity objects into rows of
 * order_sendAddress, water_Address and user, and back out again. The constructor opens the handle,
 * and every method uses it until closeDB closes it, after which the instance must not be used.
 * Inserts store the entity's own id as _id. The list variants run their loops inside one
 * transaction. The query methods read the rows for one userid through a raw cursor and fill a new
 * entity per row.
 */
package com.zennolio.uestc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.entity.BizMallreceiveaddress;
import com.zennolio.uestc.entity.BizSendAddress;
import com.zennolio.uestc.entity.New_School;
import com.zennolio.uestc.entity.New_User;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	/**
	 * Owns the schema callbacks; db below is obtained from it.
	 */
	private DBHelper helper;
	/**
	 * Shared by all methods; opened once in the constructor and closed only by closeDB.
	 */
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		// Opening runs DBHelper.onCreate on a fresh install or onUpgrade after a version change,
		// on the caller's thread, before the constructor returns.
		db = helper.getWritableDatabase();
	}

	/**
	 * 
	 * 
	 * 跑腿订单地址
	 * 
	 * 
	 */

	/**
	 * add order address
	 * 
	 * @param bizSendAddress
	 */
	public void addOrderAddress(BizSendAddress bizSendAddress) {

		ContentValues contentValues = new ContentValues();
		// The caller's id becomes the primary key, so adding an address whose id is already stored
		// conflicts. SQLiteDatabase.insert then returns -1 without throwing, and that result is
		// ignored here.
		contentValues.put("_id", bizSendAddress.getId());// ////主键

		contentValues.put("address", bizSendAddress.getAddress());
		// Written into a VARCHAR column but read back with getInt in query; SQLite affinity keeps
		// numeric values numeric.
		contentValues.put("defaultaddress", bizSendAddress.getDefaultaddress());
		contentValues.put("userid", bizSendAddress.getUserid());// /用户ID
		contentValues.put("areaname", bizSendAddress.getAreaname());
		contentValues.put("buildid", bizSendAddress.getBuildid());
		contentValues.put("floorid", bizSendAddress.getFloorid());
		contentValues.put("buildname", bizSendAddress.getBuildname());
		contentValues.put("floornum", bizSendAddress.getFloornum());
		contentValues.put("areaid", bizSendAddress.getAreaid());
		contentValues.put("contacter", bizSendAddress.getContacter());
		contentValues.put("contactphone", bizSendAddress.getContactphone());
		contentValues.put("schoolareaId", bizSendAddress.getSchoolareaId());
		contentValues.put("schoolareaName", bizSendAddress.getSchoolareaName());
		// Columns not put here, such as info, stay NULL.
		db.insert("order_sendAddress", null, contentValues);
	}

	/***
	 * 用户信息
	 * 
	 * @param user
	 */
	public void addUser(New_User user) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", user.getId());// ////主键

		// getBizSchoolSchool() must not be null, since four of its fields are read here; the
		// school is flattened into columns of the user row.
		contentValues.put("bizSchoolSchool_id", user.getBizSchoolSchool().getId());
		contentValues.put("bizSchoolSchool_state", user.getBizSchoolSchool().getState());
		contentValues.put("schoolcode", user.getBizSchoolSchool().getSchoolcode());
		contentValues.put("schoolname", user.getBizSchoolSchool().getSchoolname());

		contentValues.put("createdate", user.getCreatedate());
		contentValues.put("phoneno", user.getPhoneno());
		contentValues.put("privilegecode", user.getPrivilegecode());
		contentValues.put("school", user.getSchool());
		contentValues.put("senddate", user.getSenddate());
		contentValues.put("stupassword", user.getStupassword());
		contentValues.put("state", user.getState());
		contentValues.put("nickname", user.getNickname());
		contentValues.put("usermaxheadimg", user.getUsermaxheadimg());
		contentValues.put("userminheadimg", user.getUserminheadimg());
		contentValues.put("qrcodeurl", user.getQrcodeurl());
		// Each call adds one more row. queryUser returns only the last row its cursor reaches, so
		// callers that want a single profile clear the table with deleteUser first.
		db.insert("user", null, contentValues);
	}
	
	
	/**
	 * Maps the receive-address entity onto water_Address: receiveaddress goes to address, state to
	 * defaultaddress, receivetel to contactphone and receiveuser to username. queryBizaddressList
	 * reverses the same mapping.
	 */
	public void addWaterAddress(BizMallreceiveaddress vo) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", vo.getId());// ////主键

		contentValues.put("address", vo.getReceiveaddress());
		contentValues.put("defaultaddress", vo.getState());
		contentValues.put("userid", vo.getUserid());// /用户ID

		contentValues.put("contactphone", vo.getReceivetel());
		contentValues.put("username", vo.getReceiveuser());
		db.insert("water_Address", null, contentValues);
	}

	/**
	 * add order addresses
	 * 
	 * @param bizSendAddressLists
	 */
	public void addOrderAddressLists(List<BizSendAddress> bizSendAddressLists) {

		// All inserts are committed together at endTransaction. An exception thrown inside the
		// loop skips setTransactionSuccessful, so every row from this call is rolled back. An
		// empty list commits nothing.
		db.beginTransaction(); // 手动设置开始事务

		try {

			for (BizSendAddress bizSendAddress : bizSendAddressLists) {

				ContentValues contentValues = new ContentValues();
				contentValues.put("_id", bizSendAddress.getId());// ////主键

				contentValues.put("address", bizSendAddress.getAddress());
				contentValues.put("defaultaddress",
						bizSendAddress.getDefaultaddress());
				contentValues.put("userid", bizSendAddress.getUserid());// /用户ID
				contentValues.put("areaname", bizSendAddress.getAreaname());
				contentValues.put("buildid", bizSendAddress.getBuildid());
				contentValues.put("floorid", bizSendAddress.getFloorid());
				contentValues.put("buildname", bizSendAddress.getBuildname());
				contentValues.put("floornum", bizSendAddress.getFloornum());
				contentValues.put("areaid", bizSendAddress.getAreaid());
				contentValues.put("contacter", bizSendAddress.getContacter());
				contentValues.put("contactphone",
						bizSendAddress.getContactphone());
				contentValues.put("schoolareaId",
						bizSendAddress.getSchoolareaId());
				contentValues.put("schoolareaName",
						bizSendAddress.getSchoolareaName());
				// A conflicting _id only makes this call return -1, so the remaining rows are
				// still committed.
				db.insert("order_sendAddress", null, contentValues);
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交

		} finally {

			db.endTransaction(); // 处理完成

		}
	}
	
	
	
	
	/**
	 * add water addresses
	 * 
	 * @param addressLists
	 */
	public void addWaterAddressLists(List<BizMallreceiveaddress> addressLists) {

		// Same single-transaction pattern as addOrderAddressLists: a throw in the loop rolls back
		// the whole batch.
		db.beginTransaction(); // 手动设置开始事务

		try {

			for (BizMallreceiveaddress address : addressLists) {

				ContentValues contentValues = new ContentValues();
				contentValues.put("_id", address.getId());// ////主键

				contentValues.put("address", address.getReceiveaddress());
				contentValues.put("defaultaddress",
						address.getState());
				contentValues.put("userid", address.getUserid());

				contentValues.put("contactphone",
						address.getReceivetel());
				contentValues.put("username",
						address.getReceiveuser());
				// Duplicate ids return -1 here without aborting the transaction.
				db.insert("water_Address", null, contentValues);
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交

		} finally {

			db.endTransaction(); // 处理完成

		}
	}

	
	
	/***
	 * 商品超市的商品
	 * 
	 * @param BizGoodss
	 */
	public void addOrderDetailsLists(List<BizGoods> BizGoodss) {

		// Same transaction pattern as the other list inserts, applied to goods entities.
		db.beginTransaction(); // 手动设置开始事务

		try {

			for (BizGoods bizGoods : BizGoodss) {

				ContentValues contentValues = new ContentValues();
				contentValues.put("_id", bizGoods.getId());// ////主键

				contentValues.put("goodsname", bizGoods.getGoodsname());
				// Appending "" turns the price into its string form, for example 2.5 becomes
				// "2.5".
				contentValues.put("price", bizGoods.getPrice() + "");
				contentValues.put("thumbnail", bizGoods.getThumbnail());
				contentValues.put("categoryid", bizGoods.getCategoryid());
				contentValues.put("merchantid", bizGoods.getMerchantid());
				contentValues.put("state", bizGoods.getState());
				contentValues.put("goodsnum", bizGoods.getGoodsnum());
				contentValues.put("description", bizGoods.getDescription());
				db.insert("order_sendAddress", null, contentValues);
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交

		} finally {

			db.endTransaction(); // 处理完成

		}
	}

	/***
	 * 更新跑腿地址
	 * 
	 * @param bizSendAddress
	 */
	public void updateOrderAddress(BizSendAddress bizSendAddress) {

		// _id is left out of the values so the primary key is never changed; the row to change is
		// chosen by the where clause below.
		ContentValues contentValues = new ContentValues();

		contentValues.put("address", bizSendAddress.getAddress());
		contentValues.put("defaultaddress", bizSendAddress.getDefaultaddress());
		contentValues.put("userid", bizSendAddress.getUserid());// /用户ID
		contentValues.put("areaname", bizSendAddress.getAreaname());
		contentValues.put("buildid", bizSendAddress.getBuildid());
		contentValues.put("floorid", bizSendAddress.getFloorid());
		contentValues.put("buildname", bizSendAddress.getBuildname());
		contentValues.put("floornum", bizSendAddress.getFloornum());
		contentValues.put("areaid", bizSendAddress.getAreaid());
		contentValues.put("contacter", bizSendAddress.getContacter());
		contentValues.put("contactphone", bizSendAddress.getContactphone());
		contentValues.put("schoolareaId", bizSendAddress.getSchoolareaId());
		contentValues.put("schoolareaName", bizSendAddress.getSchoolareaName());

		// SQLite accepts == as equality. The id is bound as a string argument, and if no row has
		// that id nothing changes and the returned count is ignored.
		db.update("order_sendAddress", contentValues, "_id==?",
				new String[] { String.valueOf(bizSendAddress.getId()) });
	}

	public void deleteOrderAddress(int id) {
		// Deleting an id that is not stored removes nothing and raises no error.
		db.delete("order_sendAddress", "_id==?", new String[] { String
				.valueOf(id) });
	}

	public void deleteUser() {
		// A null where clause removes every row, so the next queryUser returns null until addUser
		// runs again.
		db.delete("user", null, null);
	}

	public void deleteAllOrderAddress() {
		// Clears addresses for every userid, not only the current user.
		db.delete("order_sendAddress", null, null);
	}

	public void deleteAllWaterAddress() {
		db.delete("water_Address", null, null);
	}

	/***
	 * 所有跑腿地址
	 * 
	 * @param userId
	 * @return
	 */
	public List<BizSendAddress> query(Long userId) {
		// Returns an empty list, never null, when the user has no stored rows.
		ArrayList<BizSendAddress> bizSendAddresLists = new ArrayList<BizSendAddress>();

		// The cursor lists every column of each order_sendAddress row whose userid equals userId.
		Cursor c = queryTheCursor(userId);
		while (c.moveToNext()) {
			BizSendAddress bizSendAddress = new BizSendAddress();
			// Column indexes are looked up again for every row; a missing column would give -1 and
			// make the getter throw.
			bizSendAddress.setId(c.getLong(c.getColumnIndex("_id")));
			bizSendAddress.setSchoolareaId(c.getLong(c
					.getColumnIndex("schoolareaId")));
			bizSendAddress.setAddress(c.getString(c.getColumnIndex("address")));
			// defaultaddress was declared VARCHAR but is read as an int flag.
			bizSendAddress.setDefaultaddress(c.getInt(c
					.getColumnIndex("defaultaddress")));
			bizSendAddress
					.setUserid(c.getLong(c.getColumnIndex("userid")));
			bizSendAddress.setAreaname(c.getString(c
					.getColumnIndex("areaname")));

			bizSendAddress.setBuildid(c.getLong(c.getColumnIndex("buildid")));
			bizSendAddress.setFloorid(c.getString(c.getColumnIndex("floorid")));
			bizSendAddress
					.setBuildname(c.getString(c.getColumnIndex("buildname")));
			// floornum is stored as LONG and narrowed to int here.
			bizSendAddress.setFloornum(c.getInt(c.getColumnIndex("floornum")));
			bizSendAddress.setAreaid(c.getLong(c.getColumnIndex("areaid")));
			bizSendAddress.setContacter(c.getString(c
					.getColumnIndex("contacter")));
			bizSendAddress.setContactphone(c.getString(c
					.getColumnIndex("contactphone")));
			bizSendAddress.setSchoolareaId(c.getLong(c
					.getColumnIndex("schoolareaId")));
			bizSendAddress.setSchoolareaName(c.getString(c
					.getColumnIndex("schoolareaName")));
			bizSendAddresLists.add(bizSendAddress);

		}
		// Closed only after the loop finishes normally.
		c.close();
		return bizSendAddresLists;
	}
	
	
	
	/***
	 * 所有超市收货地址
	 * 
	 * @param userid
	 * @return
	 */
	public List<BizMallreceiveaddress> queryBizaddressList(Long userid) {
		
		// Stays empty when no water_Address row matches userid.
		List<BizMallreceiveaddress>  BizArrayList = new ArrayList<BizMallreceiveaddress>();

		Cursor c = queryBizCursor(userid);
		while (c.moveToNext()) {
			BizMallreceiveaddress  vo =new BizMallreceiveaddress();
			vo.setId(c.getLong(c.getColumnIndex("_id")));

			vo.setReceiveaddress(c.getString(c.getColumnIndex("address")));
			// The entity's state comes back from the defaultaddress column, the reverse of
			// addWaterAddress.
			vo.setState(c.getInt(c
					.getColumnIndex("defaultaddress")));

			vo.setReceivetel(c.getString(c
					.getColumnIndex("contactphone")));
			vo.setUserid(c.getLong(c
					.getColumnIndex("userid")));
			vo.setReceiveuser(c.getString(c
					.getColumnIndex("username")));
			BizArrayList.add(vo);

		}
		c.close();
		return BizArrayList;
	}

	/***
	 * 查询所有跑腿地址
	 * 
	 * @param userid
	 * @return
	 */
	public Cursor queryTheCursor(Long userid) {
		// userid is joined straight into the SQL text, so a null Long becomes "userid =null". That
		// comparison is never true in SQL, and the result is an empty cursor. The caller must
		// close the returned cursor.
		return db.rawQuery("SELECT * FROM order_sendAddress where userid =" +userid, null);
	}

	
	/***
	 * 查询所有超市收货地址
	 * 
	 * @param userid
	 * @return
	 */
	public Cursor queryBizCursor(Long userid) {
		// Same text building as queryTheCursor, for water_Address; a null userid also matches no
		// rows.
		return db.rawQuery("SELECT * FROM water_Address where userid =" +userid, null);
	}

	
	
	
	/***
	 * 用户信息
	 */
	public New_User queryUser() {
		// Stays null when the user table is empty, so callers must check for null.
		New_User user = null;
		Cursor c = db.rawQuery("SELECT * FROM user",
				null);
		// Each row replaces the previous user object, so with several rows the result is the last
		// one the cursor returns.
		while (c.moveToNext()) {
			user = new New_User();
		  New_School school = new New_School();
		  // Stored as LONG but read with getInt, so ids above Integer.MAX_VALUE would be cut off.
		  school.setId(c.getInt(c.getColumnIndex("bizSchoolSchool_id")));
		  school.setSchoolcode(c.getString(c.getColumnIndex("schoolcode")));
		  school.setSchoolname(c.getString(c.getColumnIndex("schoolname")));

		  school.setState(c.getInt(c.getColumnIndex("bizSchoolSchool_state")));
		  user.setBizSchoolSchool(school);
		  user.setId(c.getInt(c.getColumnIndex("_id")));
		  user.setCreatedate(c.getString(c.getColumnIndex("createdate")));
		  user.setPhoneno(c.getString(c.getColumnIndex("phoneno")));
          user.setNickname(c.getString(c.getColumnIndex("nickname")));
		  user.setPrivilegecode(c.getString(c.getColumnIndex("privilegecode")));
		  user.setSenddate(c.getString(c.getColumnIndex("senddate")));
		  user.setStupassword(c.getString(c.getColumnIndex("stupassword")));
		  user.setState(c.getInt(c.getColumnIndex("state")));
		  user.setUsermaxheadimg(c.getString(c.getColumnIndex("usermaxheadimg")));
		  user.setUserminheadimg(c.getString(c.getColumnIndex("userminheadimg")));
          // The school column is VARCHAR, and getInt converts its text to a number.
          user.setSchool(c.getInt(c.getColumnIndex("school")));
          user.setQrcodeurl(c.getString(c.getColumnIndex("qrcodeurl")));
		}
		// The cursor is closed before returning, so the returned object holds copies of the values
		// only.
		c.close();
		return user;
	}

	/**
	 * close database
	 */
	public void closeDB() {
		// 释放数据库资源
		db.close();
	}

}
