/*
 * Describes one configured page jump: source and target screen names, a return target, text flags
 * for jump type, parameter provision and auth, and separate parameter lists for the not-logged-in,
 * auth and cross-process cases, plus a list of JumpPageStackEntity entries. Each instance gets its
 * own random id when built. All text defaults to empty and every list to its own empty ArrayList,
 * so a getter returns null only after a setter was given null.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LocationJumpEntity implements Serializable{

	/**
	 * UUID.randomUUID gives every new object a different id, even when two are filled from the
	 * same config. Field initializers do not run during Java deserialization, so a deserialized
	 * object keeps the uid it was saved with.
	 */
	private String uid = UUID.randomUUID().toString(); //记录唯一ID
    private String jumpToActivityName="" ;//跳转目的界面
    private String jumpFromActivityName="" ;//跳转来源
    private String returnActivityName="";//跳转界面 返回参数提供 各自内部界面
    /**
     * The note names "0" and "1", but the value stays text and nothing here enforces those.
     */
    private String type="";//类型 0普通  1跨进程  不需要确定
    private String isProvideInsideParams="";//是否提供所有内部跳转需要的参数 true 需要  false 需要各自具体指定 跨进程和登录是需要的
    private String isProvideExternalParams="";
    /**
     * Empty is the unset state. The note reads it as not requiring auth, but that reading happens
     * outside this class; here it is only stored text.
     */
    private String isAuth ="";//是否实名认证  不配置默认 false不需要  true:需要
    /**
     * Each list is created per instance, so two objects never share one by default. The setters
     * below swap in the caller's list reference, and later changes to that list show through the
     * getter.
     */
    private List<JumpParamEntity> noLoginParams=new ArrayList<JumpParamEntity>();//未登录跳转界面界面
    private List<JumpParamEntity> noAuthParams=new ArrayList<JumpParamEntity>();//授权界面
    private List<JumpParamEntity> externalParams=new ArrayList<JumpParamEntity>();//跨进程跳转需要在这边设置参数
    private List<JumpPageStackEntity> jumpPageStackEntities=new ArrayList<JumpPageStackEntity>();//跳转栈信息

	public String getJumpToActivityName() {
		return jumpToActivityName;
	}

	public void setJumpToActivityName(String jumpToActivityName) {
		this.jumpToActivityName = jumpToActivityName;
	}

	public String getJumpFromActivityName() {
		return jumpFromActivityName;
	}

	public void setJumpFromActivityName(String jumpFromActivityName) {
		this.jumpFromActivityName = jumpFromActivityName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(String isAuth) {
		this.isAuth = isAuth;
	}


    public String getUid() {
        return uid;
    }

    /**
     * Replacing uid drops the generated UUID, and nothing stops two instances from being given the
     * same value.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getReturnActivityName() {
        return returnActivityName;
    }

    public void setReturnActivityName(String returnActivityName) {
        this.returnActivityName = returnActivityName;
    }

    public String getIsProvideInsideParams() {
        return isProvideInsideParams;
    }

    public void setIsProvideInsideParams(String isProvideInsideParams) {
        this.isProvideInsideParams = isProvideInsideParams;
    }

    public String getIsProvideExternalParams() {
        return isProvideExternalParams;
    }

    public void setIsProvideExternalParams(String isProvideExternalParams) {
        this.isProvideExternalParams = isProvideExternalParams;
    }

    public List<JumpParamEntity> getExternalParams() {
        return externalParams;
    }

    public void setExternalParams(List<JumpParamEntity> externalParams) {
        this.externalParams = externalParams;
    }

    public List<JumpPageStackEntity> getJumpPageStackEntities() {
        return jumpPageStackEntities;
    }

    public void setJumpPageStackEntities(List<JumpPageStackEntity> jumpPageStackEntities) {
        this.jumpPageStackEntities = jumpPageStackEntities;
    }

    public List<JumpParamEntity> getNoLoginParams() {
        return noLoginParams;
    }

    public void setNoLoginParams(List<JumpParamEntity> noLoginParams) {
        this.noLoginParams = noLoginParams;
    }

    public List<JumpParamEntity> getNoAuthParams() {
        return noAuthParams;
    }

    public void setNoAuthParams(List<JumpParamEntity> noAuthParams) {
        this.noAuthParams = noAuthParams;
    }
}
