package com.pelrinex.citytoken.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.JumpPageStackEntity;
import com.pelrinex.citytoken.entity.JumpParamEntity;
import com.pelrinex.citytoken.entity.LocationJumpEntity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsSmrzActivity;
import com.pelrinex.citytoken.ui.activity.common.ExternalUrlErrorActivity;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * 发起本app内跳转管理类
 * 
 */
public class JumpRouter {
	/**
	 * 解析assets中的jumpRule.xml跳转配置，出错时返回null
	 * 
	 * **/
	public static List<LocationJumpEntity> loadJumpRules(Context context) {

		// The list is returned only when parsing finishes; any IO, SAX or parser configuration
		// error returns null rather than a partial list.
		List<LocationJumpEntity> jumpEntities = new ArrayList<LocationJumpEntity>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document doc = null;
		InputStream is = null;
		try {
			builder = factory.newDocumentBuilder();
			is = context.getResources().getAssets().open("jumpRule.xml");
			doc = builder.parse(is);
			Element root = doc.getDocumentElement();
			// getElementsByTagName matches jumpItem elements at any depth in document order, and
			// each match becomes one entity.
			NodeList nodeList = root.getElementsByTagName("jumpItem");
			for (int i = 0; i < nodeList.getLength(); i++) {
				LocationJumpEntity jumpEntity = new LocationJumpEntity();
				Element e = (Element) nodeList.item(i);
				// DOM getAttribute returns an empty string for an absent attribute, so these
				// fields are never null, and checks against "1" simply fail.
				jumpEntity.setUid(e.getAttribute("uid"));
				jumpEntity.setType(e.getAttribute("type"));
				jumpEntity.setIsProvideExternalParams(e
						.getAttribute("isProvideExternalParams"));
				jumpEntity.setIsAuth(e.getAttribute("isAuth"));
				jumpEntity.setJumpToActivityName(e
						.getAttribute("jumpToActivityName"));
				jumpEntity.setJumpFromActivityName(e
						.getAttribute("jumpFromActivityName"));
				jumpEntity.setReturnActivityName(e
						.getAttribute("returnActivityName"));
				// Only direct children are read, and the ELEMENT_NODE check skips the whitespace
				// text nodes between tags.
				NodeList nodeItemChildList = e.getChildNodes();
				for (int j = 0; j < nodeItemChildList.getLength(); j++) {
					Node childNode = nodeItemChildList.item(j);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) childNode;
						Logger.log("fw",
								"element.getNodeName()=" + element.getNodeName());
						// Each child of noLoginParams becomes one name/value pair from its
						// attributes; the child's own tag name is not checked.
						if ("noLoginParams".equals(element.getNodeName())) {
							NodeList nodeItemChChildList = element
									.getChildNodes();
							for (int k = 0; k < nodeItemChChildList.getLength(); k++) {
								Node chchildNode = nodeItemChChildList.item(k);
								if (chchildNode.getNodeType() == Node.ELEMENT_NODE) {
									Element element2 = (Element) chchildNode;
									JumpParamEntity jumpParamEntity = new JumpParamEntity();
									jumpParamEntity.setParamName(element2
											.getAttribute("name"));
									jumpParamEntity.setParamValue(element2
											.getAttribute("value"));
									jumpEntity.getNoLoginParams().add(
											jumpParamEntity);
								}
							}
						} else if ("noAuthParams".equals(element.getNodeName())) {
							NodeList nodeItemChChildList = element
									.getChildNodes();
							for (int k = 0; k < nodeItemChChildList.getLength(); k++) {
								Node chchildNode = nodeItemChChildList.item(k);
								if (chchildNode.getNodeType() == Node.ELEMENT_NODE) {
									Element element2 = (Element) chchildNode;
									JumpParamEntity jumpParamEntity = new JumpParamEntity();
									jumpParamEntity.setParamName(element2
											.getAttribute("name"));
									jumpParamEntity.setParamValue(element2
											.getAttribute("value"));
									jumpEntity.getNoAuthParams().add(
											jumpParamEntity);
								}
							}
						} else if ("externalParams".equals(element
								.getNodeName())) {
							// This reads the item's isProvideExternalParams attribute, which is
							// set above, so attributes must be read before the children are
							// walked; otherwise the externalParams block is ignored.
							if ("1".equals(jumpEntity
									.getIsProvideExternalParams())) {
								NodeList nodeItemChChildList = element
										.getChildNodes();
								for (int k = 0; k < nodeItemChChildList
										.getLength(); k++) {
									Node chchildNode = nodeItemChChildList
											.item(k);
									if (chchildNode.getNodeType() == Node.ELEMENT_NODE) {
										Element element2 = (Element) chchildNode;
										JumpParamEntity jumpParamEntity = new JumpParamEntity();
										jumpParamEntity.setParamName(element2
												.getAttribute("name"));
										jumpParamEntity.setParamValue(element2
												.getAttribute("value"));
										jumpEntity.getExternalParams().add(
												jumpParamEntity);
									}
								}
							}
						} else if ("pageStack".equals(element.getNodeName())) {
							// Each child of pageStack becomes one page, kept in document order,
							// which is later the order of the started activities.
							NodeList nodeStackChChildList = element
									.getChildNodes();
							for (int k = 0; k < nodeStackChChildList
									.getLength(); k++) {
								// 开始遍历各个obj信息
								Node chchildNode = nodeStackChChildList.item(k);
								if (chchildNode.getNodeType() == Node.ELEMENT_NODE) {
									// 如果是元素类型，则将其向下转型为元素
									Element element2 = (Element) chchildNode;
									JumpPageStackEntity jumpPageStackEntity = new JumpPageStackEntity();
									jumpPageStackEntity.setPageName(element2
											.getAttribute("name"));
									jumpPageStackEntity
											.setIsProvideInsideParams(element2
													.getAttribute("isProvideInsideParams"));
									jumpPageStackEntity
											.setIsProvideExternalParams(element2
													.getAttribute("isProvideExternalParams"));
									// A page with the flag not "1" is still added, just with an
									// empty insideParams list.
									if ("1".equals(jumpPageStackEntity
											.getIsProvideInsideParams())) {
										NodeList nodeItemChChChildList = element2
												.getChildNodes();
										for (int t = 0; t < nodeItemChChChildList
												.getLength(); t++) {
											Node chchchildNode = nodeItemChChChildList
													.item(t);
											if (chchchildNode.getNodeType() == Node.ELEMENT_NODE) {
												if ("insideParams"
														.equals(chchchildNode
																.getNodeName())) {
													NodeList nodeItemChChChChildList = chchchildNode
															.getChildNodes();
													for (int l = 0; l < nodeItemChChChChildList
															.getLength(); l++) {
														Node chchchchildNode = nodeItemChChChChildList
																.item(l);
														if (chchchchildNode
																.getNodeType() == Node.ELEMENT_NODE) {
															Element element3 = (Element) chchchchildNode;
															JumpParamEntity jumpParamEntity = new JumpParamEntity();
															jumpParamEntity
																	.setParamName(element3
																			.getAttribute("name"));
															jumpParamEntity
																	.setParamValue(element3
																			.getAttribute("value"));
															jumpPageStackEntity
																	.getInsideParams()
																	.add(jumpParamEntity);
														}
													}
												} else if ("1"
														.equals(chchchildNode
																.getNodeName())) {

												}
											}
										}
									}
									jumpEntity.getJumpPageStackEntities().add(
											jumpPageStackEntity);
								}
							}
						}
					}
				}
				// An item with no child elements is still added, with empty lists and an empty
				// stack.
				jumpEntities.add(jumpEntity);
				Logger.log("fw", "读取xml=" + jumpEntity.getUid());
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on both success and error paths, and a failure to close is only
			// printed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jumpEntities;
	}

	/**
	 * 根据配置文件执行本app内跳转
	 */

	public static boolean doJump(Context context, String uid,
			Map<String, String> params) {
		// No jump is made when the application, the rule list or the uid is missing or empty.
		CityTokenApplication app = CityTokenApplication.getInstance();
		if (app == null || app.getLocationJumpList() == null
				|| app.getLocationJumpList().size() == 0
				|| StringUtils.isBlank(uid)) {
			return false;
		}
		LocationJumpEntity jumpEntity = null;
		// The first rule with a matching uid wins, and later duplicates are never reached.
		for (LocationJumpEntity item : app.getLocationJumpList()) {
			if (uid.equals(item.getUid())) {
				jumpEntity = item;
				break;
			}
		}
		Logger.log("fw", "doJump====>获取指定跳转配置");
		// vcname is cleared on every call that gets past the first check, even when no rule
		// matches.
		String vcname = app.vcname;
		app.vcname = "";
		// A missing rule opens the error page unless the pending link named "home"; both cases
		// return false.
		if (jumpEntity == null) {
			if ("home".equals(vcname)) {
				return false;
			} else {
				Intent errorIntent = new Intent(context,
						ExternalUrlErrorActivity.class);
				context.startActivities(new Intent[] { errorIntent });
				return false;
			}
		}

		Intent[] intent;
		// The full stack size is used only for a logged-in user who is verified or whose rule does
		// not need auth; otherwise one slot holds the login or verification page. Example: logged
		// in, isAuth "0", three stack pages gives a size of 3.
		if (!StringUtils.isBlank(app.getLoginUserId())
				&& ("1".equals(app.getIsbelieve())
						|| !"1".equals(jumpEntity.getIsAuth()))) {
			if (jumpEntity.getJumpPageStackEntities() == null
					|| jumpEntity.getJumpPageStackEntities().size() == 0) {
				intent = new Intent[1];
			} else {
				intent = new Intent[jumpEntity.getJumpPageStackEntities().size()];
			}
		} else {
			intent = new Intent[1];
		}
		Logger.log("fw",
				"doJump====>初始化页面堆栈数量,只要没有登录、未实名认证、没有堆栈页面的，只构建一个页面跳转");

		// A user who is not logged in gets only the login page, carrying the noLoginParams as
		// extras, and the stack is never started.
		if (StringUtils.isBlank(app.getLoginUserId())) {// 没有登录
			Bundle bundle = null;
			if (jumpEntity.getNoLoginParams() != null
					&& jumpEntity.getNoLoginParams().size() > 0) {
				bundle = new Bundle();
			}
			for (JumpParamEntity param : jumpEntity.getNoLoginParams()) {// 未登录传递参数，按需传递
				bundle.putString(param.getParamName(), param.getParamValue());
			}
			// 先处理要求登录的项目，并且不执行堆栈跳转
			intent[0] = new Intent(context, LoginActivity.class);
			if (bundle != null) {
				intent[0].putExtras(bundle);
			}
			context.startActivities(intent);
			return true;
		} else {// 登录情况下才处理其余逻辑
			Logger.log("fw", "doJump====>未登录要求登录，且不执行堆栈跳转");
			Bundle bundle = null;
			// The noAuthParams bundle is built whenever the rule needs auth, but it is used only
			// when the user is not yet verified.
			if ("1".equals(jumpEntity.getIsAuth())) {
				if (jumpEntity.getNoAuthParams() != null
						&& jumpEntity.getNoAuthParams().size() > 0) {
					bundle = new Bundle();
				}
				for (JumpParamEntity param : jumpEntity.getNoAuthParams()) {// 未实名认证传递参数，按需传递
					bundle.putString(param.getParamName(),
							param.getParamValue());
				}
				// An unverified user on an auth rule gets the verification page with the
				// noAuthParams plus a fixed webUrl extra, and the call returns true.
				if (!"1".equals(app.getIsbelieve())) {// 未实名认证
					// 先处理要求实名认证的项目，并且不执行堆栈跳转
					intent[0] = new Intent(context, AbsSmrzActivity.class);
					if (bundle == null) {
						bundle = new Bundle();
					}
					bundle.putString("webUrl",
							"http://news.portal.example/topic/rzagain/v275/");
					intent[0].putExtras(bundle);
					context.startActivities(intent);
					return true;
				}
			}
			Logger.log("fw", "doJump====>需要实名认证却未未实名认证处理");
			// Caller values are written by name into the rule's externalParams entries. These
			// entries belong to the shared list on the application, so the values persist into
			// later calls, and a missing key becomes null.
			if ("1".equals(jumpEntity.getIsProvideExternalParams())
					&& params != null) {// 获取外部参数
				for (JumpParamEntity param : jumpEntity.getExternalParams()) {
					param.setParamValue(params.get(param.getParamName()));
				}
			}
			Logger.log("fw", "doJump====>获取外部参数");
			if ("1".equals(jumpEntity.getType())) {// 原生跳原生
			} else if ("2".equals(jumpEntity.getType())) {// 外部web跳原生
			} else if ("3".equals(jumpEntity.getType())) {// 内部web跳原生
			} else if ("4".equals(jumpEntity.getType())) {// 外部app跳本app
			}
			Logger.log(
					"fw",
					"doJump====>根据跳转类型（原生跳原生=1,外部web跳原生=2,内部web跳原生=3,外部app跳本app=4）判断是否需要封装外部参数");
			// Each stack page is resolved by fully qualified class name, and any unknown name
			// aborts the whole jump with false before anything starts.
			for (int i = 0; i < jumpEntity.getJumpPageStackEntities().size(); i++) {
				// 通过反射获取类名
				JumpPageStackEntity stackEntity = jumpEntity
						.getJumpPageStackEntities().get(i);
				Class pageClass = null;
				try {
					pageClass = Class.forName(stackEntity.getPageName());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return false;
				}
				if (pageClass != null) {
					intent[i] = new Intent(context, pageClass);
					bundle = null;
					// Each value comes from the config unless the rule and the page both flag
					// external params as "1" and params is non-null. Example: inside param id with
					// value "0" and params {id=42} gives the extra id=42.
					if ("1".equals(stackEntity.getIsProvideInsideParams())) {
						for (JumpParamEntity param : stackEntity
								.getInsideParams()) {
							bundle = new Bundle();
							String value = param.getParamValue();
							if ("1"
									.equals(jumpEntity
											.getIsProvideExternalParams())
									&& "1".equals(stackEntity
											.getIsProvideExternalParams())
									&& params != null) {
								value = params.get(param
										.getParamName());
							}
							Logger.log("fw", "跳转堆栈内部参数===>param.getParamName()="
									+ param.getParamName()
									+ "param.getParamValue()="
									+ value);
							bundle.putString(param.getParamName(),
									value);
							intent[i].putExtra(param.getParamName(),
									value);
						}
					}
					if (bundle != null) {
						intent[i].putExtras(bundle);
					}
				}
			}
			Logger.log("fw", "doJump====>上述情况都ok的，则封装配置文件中的跳转堆栈和跳转参数");
			// An empty stack is reported as a failure here, after the loop has built nothing.
			if (jumpEntity.getJumpPageStackEntities() == null
					|| jumpEntity.getJumpPageStackEntities().size() == 0) {
				Logger.log("fw", "doJump====>堆栈为空，执行跳转失败");
				return false;
			} else {
				// startActivities launches the array in order, so the last stack page is the one
				// the user sees and the earlier ones sit beneath it.
				context.startActivities(intent);
				return true;
			}
		}

	}

	/**
	 * 保存从闪屏页进入的外部参数
	 * 
	 * */
	public static boolean handleSplashExternalUrl(Activity activity) {
		CityTokenApplication app = CityTokenApplication.getInstance();
		// The link arrives as the data URI of the intent that launched the activity.
		Intent intent = activity.getIntent();
		if (intent == null) {
			Logger.log("fw", "externalUrlfromSplashActivity方法intent为空");
			return false;
		}
		String dataString = intent.getDataString();
		if (StringUtils.isBlank(dataString)) {
			Logger.log("fw", "externalUrlfromSplashActivity方法dataString为空");
			return false;
		} else {
			Logger.log("fw", "externalUrlfromSplashActivity：dataString="
					+ dataString);
			// Data without the openvc prefix leaves the application fields untouched and still
			// ends in a true result.
			if (dataString.contains("citytoken://openvc?vcname=")) {
				String vcname = CommonUtils.getUrlParam(dataString, "vcname");
				if (StringUtils.isBlank(vcname)) {
					Logger.log("fw", "externalUrlfromSplashActivity方法vcname为空");
					return false;
				} else {
					// vcname is stored before the work data, and a later doJump uses it as the
					// rule uid.
					app.vcname = vcname;
					
					try {
						// Keys are tried in the order workParam, newsParam, absParam, and the
						// first match wins; only the newsParam value is URL-decoded again.
						if (dataString.contains("workParam=")) {
							Logger.log("fw", "workParam");
							app.workDataType = "workParam";
							app.workData = CommonUtils.getUrlParam(
									dataString, "workParam");
						} else if (dataString.contains("newsParam=")) {
							Logger.log("fw", "newsParam");
							app.workDataType = "newsParam";
							app.workData = URLDecoder.decode(CommonUtils
									.getNewsParam(dataString), "utf-8");
						} else if (dataString.contains("absParam=")) {
							app.workDataType = "absParam";
							app.workData = CommonUtils
									.getAbsParam(dataString);
						} else {// 没有工作参数默认为""字符串
							app.workDataType = "";
							app.workData = "";
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						app.workData = "";
					}
				}

			}
		}
		// Any non-blank data gives true, whether or not a link was recognised.
		return true;
	}
	
	/**
	 * 处理新闻详情外部指定参数
	 * */
	public static boolean handleNewsDetailExternalUrl(Activity activity,
			String data) {
		CityTokenApplication app = CityTokenApplication.getInstance();
		try {
			// The data is decoded once, and values are pulled from the decoded string, but the
			// contains checks below test the raw string. Example: a raw "workParam%3D" does not
			// match "workParam=".
			String decodedData = data == null ? null : URLDecoder.decode(data, "utf-8");
			if (decodedData == null) {
				Logger.log("fw", "externalUrlfromNewsDetailActivity方法data为空");
				return false;
			}
			Logger.log("fw", "s=======>" + data);
			// Without the openvc prefix nothing is stored, and the jump below uses whatever an
			// earlier call left on the application.
			if (data.contains("citytoken://openvc?vcname=")) {
				app.vcname = CommonUtils.getUrlParam(decodedData, "vcname");

				if (data.contains("workParam=")) {
					app.workDataType = "workParam";
					app.workData = CommonUtils.getUrlParam(decodedData, "workParam");
				} else if (data.contains("newsParam=")) {
					app.workDataType = "newsParam";
					// A newsParam value is decoded twice: once with the whole string and once on
					// its own.
					app.workData = URLDecoder.decode(CommonUtils
							.getNewsParam(decodedData), "utf-8");
				}
				else if (data.contains("absParam=")) {
					app.workDataType = "absParam";
					app.workData = CommonUtils.getAbsParam(decodedData);
				} else {// 没有工作参数默认为""字符串
					app.workDataType = "";
					app.workData = "";
				}
			}
			// The result is the result of the jump itself.
			return jumpWithAppParams(activity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}

	}
	
	public static boolean jumpWithAppParams(Activity activity) {
		CityTokenApplication app = CityTokenApplication.getInstance();
		// The stored vcname is used directly as the rule uid for doJump.
		String vcname = StringUtils.isBlank(app.vcname) ? ""
				: app.vcname;
		String jumpUid = vcname;
		if (StringUtils.isBlank(jumpUid)) {
			Logger.log("fw", "externalUrlfromNewsDetailActivity方法jumpUid为空");
			return false;
		} else {
			Logger.log("fw", "tmpstr===>" + vcname + ";app.workData="
					+ app.workData + ";app.workDataType="
					+ app.workDataType);
			// Without work data the jump gets no parameters, so no external values are
			// substituted.
			if (StringUtils.isBlank(app.workData)) {
				 return JumpRouter.doJump(activity, jumpUid, null);
			} else {
				 Map<String, String> params = new HashMap<String, String>();
				// JSON keys are renamed to the extra names the pages read, for example description
				// to desc and imgUrl to image.
				if ("newsParam".equals(app.workDataType)) {
					params.put("id",JSONUtils.getString(app.workData, "id", ""));
					params.put("linkUrl",JSONUtils.getString(app.workData, "linkUrl", ""));
					params.put("title",JSONUtils.getString(app.workData, "title", ""));
					params.put("desc",JSONUtils.getString(app.workData, "description", ""));
					params.put("image",JSONUtils.getString(app.workData, "imgUrl", ""));
					params.put("isComment",
							JSONUtils.getString(app.workData, "isComment", ""));
					params.put(
							"isNeedInterface",
							JSONUtils.getString(app.workData, "isNeedInterface",
									""));
					params.put(
							"thirdAppId",
							JSONUtils
									.getString(app.workData, "thirdAppId", ""));
					params.put(
							"page_params",
							JSONUtils
									.getString(app.workData, "page_params", ""));
				} else if ("workParam".equals(app.workDataType)) {
					// For work links, serviceId becomes work_id, customUrl becomes apply_link_url
					// and serviceName becomes title.
					params.put("link_url", JSONUtils.getString(app.workData,
							"linkUrl", ""));
					params.put("work_id", JSONUtils.getString(app.workData,
							"serviceId", ""));
					params.put(
							"apply_link_url",
							JSONUtils
									.getString(app.workData, "customUrl", ""));
					params.put(
							"serviceState",
							JSONUtils.getString(app.workData, "serviceState",
									""));
					params.put("title", JSONUtils.getString(app.workData,
							"serviceName", ""));
				}
				else if ("absParam".equals(app.workDataType)) {
					// Abs links need a non-blank webUrl unless vcname is "absCommon"; otherwise
					// the call returns false without jumping.
					if (StringUtils.isBlank(JSONUtils.getString(
							app.workData, "webUrl", ""))
							&& !"absCommon".equals(app.vcname)) {
						Logger.log("fw",
								"webUrl为空"
										+ JSONUtils.getString(app.workData,
												"webUrl", ""));
						return false;
					}
					
					params.put(
							"webUrl",
							JSONUtils.getString(app.workData,
									"webUrl", ""));
					params.put(
							"title",
							JSONUtils.getString(app.workData, "title", ""));
					params.put(
							"titleShowType",
							JSONUtils.getString(app.workData, "titleShowType", ""));
					params.put(
							"rightText",
							JSONUtils.getString(app.workData, "rightText", ""));
					params.put(
							"rightImageUrl",
							JSONUtils.getString(app.workData, "rightImageUrl", ""));
					params.put(
							"page_params",
							JSONUtils.getString(app.workData, "page_params", ""));
				}
				// An unrecognised workDataType passes an empty but non-null map, so any
				// external-param substitution in doJump yields null values.
				return JumpRouter.doJump(activity, jumpUid, params);
			}
		}
	}



}
