/*
 * Groups car-service products under one category name. The id can be set but not read back here.
 */
package com.pelrinex.citytoken.entity;

import java.util.ArrayList;

/**
 * 车务服务分类及其产品
 */
public class CarServeEntity {
	private String id = "";
	private String typeName = "";
	/**
	 * Unlike typeName, this list starts as null, so check it before iterating.
	 */
	private ArrayList<CarServeProductEntity> productList;

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public ArrayList<CarServeProductEntity> getProductList() {
		return productList;
	}

	public void setProductList(ArrayList<CarServeProductEntity> productList) {
		this.productList = productList;
	}
}
