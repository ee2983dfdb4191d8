/*
 * Keeps the current user's login state, session string, region, coordinates and credentials in a
 * single enum instance shared across the app. User name and password fall back to values stored
 * through PreferenceUtils when empty in memory. isLogin counts any stored user name as logged in.
 * clearLogin and clearData reset the same fields and stored credentials and differ only in the
 * unLogin flag, which decides whether the next Login call starts LoginActivity.
 */
package com.example.nagoya.utils;

import android.content.Context;
import android.text.TextUtils;

import com.example.nagoya.MyApplication;
import com.example.nagoya.activity.LoginActivity;

/**
 * 管理用户登录的session
 */
public enum UserSession {
    /**
     * The only constant; every caller reaches the shared state through it.
     */
    GETINSTANCE;

    private String session = "";
    /**
     * Both clear methods restore this default.
     */
    private String regionId = "11";//行政区id
    private String regionName = "";//行政区名
    private boolean login = false;//登录状态
    private String latitude = "";//纬度
    private String longitude = "";//经度
    private String password = "";//密码
    private String userName = "";//用户名
    private String name = "";//姓名
    /**
     * Neither clear method resets authStatus, id, account, cmakey or regionName.
     */
    private Integer authStatus = -1;//认证状态
    private Integer id = 0;
    private Integer isExpert = 0;//是否专家
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Integer getIsExpert() {
        return isExpert;
    }

    public void setIsExpert(Integer isExpert) {
        this.isExpert = isExpert;
    }

    private String cmakey;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }


    public String getCmakey() {
        return cmakey;
    }

    public void setCmakey(String cmakey) {
        this.cmakey = cmakey;
    }

    public Integer getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(Integer authStatus) {
        this.authStatus = authStatus;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Set by clearLogin and read by Login, which resets it after skipping LoginActivity once.
     */
    private boolean unLogin = false;

    public boolean isUnLogin() {
        return unLogin;
    }

    public void setUnLogin(boolean unLogin) {
        this.unLogin = unLogin;
    }


    /**
     * 清空登录
     */

    public void clearLogin() {
        session = "";
        regionId = "11";
        login = false;
        latitude = "";
        longitude = "";
        name = "";
        password = "";
        userName = "";
        // Example: after clearLogin, a Login call sees no login but unLogin true, so it only
        // resets the flag; the call after that starts LoginActivity.
        unLogin = true;
        isExpert = 0;
        PreferenceUtils.putString(MyApplication.getAppContext(), "password", "");
        PreferenceUtils.putString(MyApplication.getAppContext(), "user_name", "");
    }

    /**
     * 未登录时跳转登录页
     */
    public void Login(Context context) {
        boolean isLogin = UserSession.GETINSTANCE.isLogin();
        boolean isUnLogin = UserSession.GETINSTANCE.isUnLogin();

        if (!isLogin && !isUnLogin) {
            context.startActivity(LoginActivity.createIntent(context));
        } else {
            UserSession.GETINSTANCE.setUnLogin(false);
        }
    }


    /**
     * 清空用户数据
     */
    public void clearData() {
        session = "";
        regionId = "11";
        login = false;
        latitude = "";
        name = "";
        longitude = "";
        password = "";
        userName = "";
        // Unlike clearLogin, this leaves unLogin false, so the next Login call starts
        // LoginActivity.
        unLogin = false;
        isExpert = 0;
        PreferenceUtils.putString(MyApplication.getAppContext(), "password", "");
        PreferenceUtils.putString(MyApplication.getAppContext(), "user_name", "");
    }


    public String getPassword() {
        // A preference value read here is cached in the field; setPassword changes only memory,
        // not the stored value.
        if (TextUtils.isEmpty(password)) {
            password = PreferenceUtils.getString(MyApplication.getAppContext(), "password", "");
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        // Uses the same preference fallback and caching as getPassword, with the user_name key.
        if (TextUtils.isEmpty(userName)) {
            userName = PreferenceUtils.getString(MyApplication.getAppContext(), "user_name", "");
        }
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public boolean isLogin() {
        // This branch only ever sets login to true, so while a stored user name is non-empty the
        // result stays true even after setLogin(false).
        if (!TextUtils.isEmpty(PreferenceUtils.getString(MyApplication.getAppContext(), "user_name", ""))) {
            login = true;
        }
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
