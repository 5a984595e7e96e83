package com.pelrinex.citytoken.dao;

import android.content.Context;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.Account;
import com.iflytek.android.framework.db.DbHelper;

import java.util.List;

/**
 * Data access for Account rows through the DbHelper held by CityTokenApplication. The constructor
 * creates the table if it is missing.
 */
public class AccountDao {
	
	DbHelper db;
	 
	public AccountDao(Context context){
		CityTokenApplication ap = (CityTokenApplication)context.getApplicationContext();
		this.db = ap.db;
		db.checkOrCreateTable(Account.class);
	}
	
	/**
	 * insert or update user
	 * @param user
	 * @return
	 */
	public String saveOrUpdateAccount(Account user){
		// Rows are matched by userId, not by row id. A match lends its row id, so the update
		// overwrites that row.
		Account tem = getAccountByID(user.getUserId());
		if(tem != null) {
			user.setId(tem.getId());
			db.update(user);
		} else {
			// Clearing id lets save() insert a fresh row. The generated id is then read back from
			// CITYTOKEN_ACCOUNT and set on the caller's object.
			user.setId(null);
			db.save(user);
			Long id = db.getLastInsertId("CITYTOKEN_ACCOUNT");
			user.setId(id);
		}
		return user.getUserId();
	}
	
	/**
	 * get user by userId
	 * @param userId
	 * @return
	 */
	public Account getAccountByID(String userId) {
		return db.queryFrist(Account.class, ":userId = ?", userId);
	}
	
	/**
	 * get account by loginName
	 * @param loginName
	 * @return
	 */
	public Account getAccountByLoginName(String loginName) {
		return db.queryFrist(Account.class, ":loginName = ?", loginName);
	}
	
	/**
	 * get account list
	 * @return account list ordered by xgsj
	 */
	public List<Account> getAccountList(){
		return db.queryList(Account.class, "1=1 order by xgsj");
	}
	
	public boolean deleteAccountByID(String id){
		try {
			db.getDb().execSQL("delete from CITYTOKEN_ACCOUNT where id =?", new Object[]{id});
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
