/*
 * Stores one message list string in the MOBILE_MESSAGE table. saveMessage loads the row or a new
 * entity, sets msgList and passes it to saveOrUpdateMessage, which updates the found row or
 * inserts one and reads back its id. getMessage returns "" unless getMessageData finds exactly one
 * row.
 */
package com.pelrinex.citytoken.dao;

import android.content.Context;

import com.pelrinex.citytoken.entity.MessageClassifyEntity;
import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;

import java.util.List;

public class MessageDao {
	
	private BaseBusApplication ap;
	DbHelper db;
	 
	public MessageDao(Context context){
		this.ap = (BaseBusApplication)context.getApplicationContext();
		this.db = ap.db;
		db.checkOrCreateTable(MessageClassifyEntity.class);
	}
	
	public void saveMessage (String msgList) {
		MessageClassifyEntity tem = getMessageData();
		if(tem==null){
			tem = new MessageClassifyEntity();
		}
		tem.setMsgList(msgList);
		saveOrUpdateMessage(tem);
	}
	
	public String getMessage(){
		MessageClassifyEntity tem = getMessageData();
		if(tem==null){
			return "";
		}
		return tem.getMsgList();
	}
	
	public Long saveOrUpdateMessage(MessageClassifyEntity entity){
		MessageClassifyEntity tem = getMessageData();
		if(tem != null){
			entity.setId(tem.getId());
			db.update(entity);
		}else{
			entity.setId(null);
			db.save(entity);
			Long id = db.getLastInsertId("MOBILE_MESSAGE");
			entity.setId(id);
		}
		return entity.getId();
	}

	public MessageClassifyEntity getMessageData(){
		List<MessageClassifyEntity> list = db.queryList(MessageClassifyEntity.class, "");
		if(list!=null && list.size()==1){
			return list.get(0);
		}
		else{
			return null;
		}
	}
	
	/**
	 * 删除所有数据
	 */
	public void deleteAllData() {
		try {
			// Drops the table itself rather than its rows and ignores any failure; in this class
			// only the constructor's checkOrCreateTable call sets the table up again.
			db.getDb().execSQL("DROP TABLE MOBILE_MESSAGE");
		} catch (Exception e) {
			
		}
	}
}
