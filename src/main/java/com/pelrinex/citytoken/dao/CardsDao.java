/*
 * Persists cards in the MOBILE_CARDS table through the application's shared DbHelper, with cardId
 * as the key for save, fetch, delete and setting the isAdd flag. List queries filter on isAdd,
 * cardType, pageId or cardId and order by cardSort. The content search matches cards on page "1"
 * with apps whose names contain the text and attaches those apps to each card.
 */
package com.pelrinex.citytoken.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrinex.citytoken.entity.AppsInfo;
import com.pelrinex.citytoken.entity.CardsInfo;
import com.pelrinex.citytoken.util.Logger;
import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * card info data access
 */
public class CardsDao {
	 
	private BaseBusApplication ap;
	DbHelper db;
	
	public CardsDao(Context context){
		this.ap = (BaseBusApplication)context.getApplicationContext();
		this.db = ap.db;
		db.checkOrCreateTable(CardsInfo.class);
	}

	/**
	 * 保存或更新卡片
	 * @param info
	 * @return
	 */
	public String saveOrUpdateCard(CardsInfo info){
		// Both the existence check and the update rely on cardId; a card with no stored match is
		// inserted as given.
		if(getCardByID(info.getCardId()) != null){
			db.update(info);
		}else{
			db.save(info);
		}
		return info.getCardId();
	}

	/**
	 * 获取指定编号的卡片
	 * @param id
	 * @return
	 */
	public CardsInfo getCardByID(String id){
		return db.queryFrist(CardsInfo.class, ":cardId = ?", id);
	}
	
	/**
	 * 获取指所有卡片
	 * @return
	 */
	public List<CardsInfo> getCardList(){
		return db.queryList(CardsInfo.class, "1=1  order by cardSort desc");
	}
	
	
	
	/**
	 * 首页专用卡片
	 * @param isAdd
	 * @return
	 */
	public List<CardsInfo> getHomeCardList(String isAdd){
		return db.queryList(CardsInfo.class, "1=1  and isAdd = ? order by cardSort desc", String.valueOf(isAdd));
	}
	
	public List<CardsInfo> getHomeCardList2(){
		return db.queryList(CardsInfo.class, "cardType <>'1' and isAdd = '1' order by cardSort desc");
	}
	   
	public List<CardsInfo> getCardList(String isAdd){
		return db.queryList(CardsInfo.class, "1=1 and cardType ='0' and isAdd = ? order by cardSort desc", String.valueOf(isAdd));
	}
	
	public List<CardsInfo> getCardListByPageId(String pageId){
		return db.queryList(CardsInfo.class, ":pageId = ? order by cardSort asc", pageId);
	}
	
	public List<CardsInfo> getCardListByCardId(String cardId){
		return db.queryList(CardsInfo.class, ":cardId = ? order by cardSort asc", cardId);
	}

	/**
	 * 删除指定编号的卡片
	 * @param id
	 * @return
	 */
	public boolean deleteCardByID(String id){
		try {
			db.getDb().execSQL("delete from MOBILE_CARDS where cardId =?", new Object[]{id});
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 更新卡片
	 * @return
	 */
	public boolean updataCardByID(){
		// Clears isAdd for every card of type '0', while the String overload sets isAdd to '1' for
		// one cardId, so the pair can reset and then mark selections.
		try {
			db.getDb().execSQL("UPDATE MOBILE_CARDS SET isAdd='0' where   cardType ='0'");
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public boolean updataCardByID(String id){
		try {
			db.getDb().execSQL("UPDATE MOBILE_CARDS SET isAdd='1' where cardId =?", new Object[]{id});
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 计算卡片中数据数量
	 * @return
	 */
	public int countNum() {
		Cursor cursor;
		cursor = db.getDb().rawQuery("select count(*) from MOBILE_CARDS ", null);
		Integer num=0;
		if(cursor.moveToNext()){
			num = cursor.getInt(0);
		}
		cursor.close();
		return num;
	}
	/**
	 * 删除卡片表中所有数据
	 */
	public void deleteAllData() {
		Logger.log("MOBILE_CARDS appDao");
		db.getDb().delete("MOBILE_CARDS", null, null);
	}
	
	public List<CardsInfo> getCardInfoListByContent(String content){
		List<CardsInfo> card_list_new = new ArrayList<CardsInfo>();
		List<CardsInfo> card_list = getCardListByPageId("1");
		
		List<AppsInfo> list;
		StringBuffer sqlBuilder = new StringBuffer();
		List<AppsInfo> app_list = new ArrayList<AppsInfo>();
		sqlBuilder.append("1=1 and appName like ? ");
		// The % on both sides matches the text anywhere in appName, across all apps whatever their
		// isInStore value.
		list =  db.queryList(AppsInfo.class,sqlBuilder.toString(), "%"+content+"%");
		if(list.size()>0){
			for(int i=0;i<card_list.size();i++){
				// Each page card's app list and list text are reset before matching, so cards with
				// no hit end up empty and are not returned, and a card is added once per matching
				// app: apps A and B on card c1 and C on c2 give [c1, c1, c2], with c1 holding A
				// and B.
				card_list.get(i).setAppInfoList(new ArrayList<AppsInfo>());
				card_list.get(i).setList("");
				for(int j=0;j<list.size();j++){
					if(card_list.get(i).getCardId().equals(list.get(j).getCardId())){
						card_list.get(i).getAppInfoList().add(list.get(j));
						card_list_new.add(card_list.get(i));
					}
				}
			}
		}
		
		// The set drops the repeated entries, and sorting by CardsInfo's own compareTo then gives
		// a fixed order, since a HashSet has none.
		HashSet<CardsInfo> uniqueCards = new HashSet<CardsInfo>(card_list_new);  
		card_list_new.clear();  
		card_list_new.addAll(uniqueCards);  
		Collections.sort(card_list_new);
		
		
		return card_list_new;
	}
		
	
}
