/*
 * Holds one user's session fields for the SDK. pwd, acc, lt, guluguluToken and loginToken are read
 * with Utils.getValue in the constructor, and their setters write back through Utils.saveValue.
 * The other fields live only in memory and are lost when MTSDK builds a new instance on init. rid
 * is a new random UUID per instance and goes into the init request and its signature. toJSON
 * serialises most fields but leaves out the tokens and guluNickName.
 */
package com.peltevan.mtsdk;

import android.content.Context;

import com.peltevan.utils.Utils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MTUserInfo {
	private Context context;
	/**
	 * Random for every instance, so it is never read from or saved to storage.
	 */
	private String rid = UUID.randomUUID().toString();
	private String imei;
	private String phone;
	private String pwd;
	private String acc;
	private String lt;
	private String uid;
	private String ik;
	private String lk;
	private String bk;
	private String nickname;
	private String mail;
	private String balance;
	private String fromSite;
	private String guluguluToken;
	private String loginToken;
	private String guluNickName;

	/**
	 * lk, ik, imei and the other in-memory fields start as null. uid and guluNickName start as "".
	 */
	public MTUserInfo(Context context) {
		this.context = context;
		this.pwd = Utils.getValue(context, "pwd");
		this.acc = Utils.getValue(context, "acc");
		this.lt = Utils.getValue(context, "lt");
		this.guluguluToken =Utils.getValue(context, "guluguluToken");
		this.loginToken = Utils.getValue(context, "loginToken");
		this.guluNickName = "";
		this.uid = "";
	}
	
	public String getGuluNickName() {
		return guluNickName;
	}

	public void setGuluNickName(String guluNickName) {
		this.guluNickName = guluNickName;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
		Utils.saveValue(context, "loginToken", loginToken);
	}

	public String getGuluguluToken() {
		return guluguluToken;
	}

	public void setGuluguluToken(String guluguluToken) {
		this.guluguluToken = guluguluToken;
		Utils.saveValue(context, "guluguluToken", guluguluToken);
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getRid() {
		return rid;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
		Utils.saveValue(context, "pwd", pwd);
	}

	public String getAcc() {
		return acc;
	}

	public void setAcc(String acc) {
		this.acc = acc;
		Utils.saveValue(this.context, "acc", acc);
	}

	public String getLt() {
		return lt;
	}

	public void setLt(String lt) {
		// Saves before assigning, unlike the other persisting setters; the end state is the same.
		Utils.saveValue(this.context, "lt", lt);
		this.lt = lt;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIk() {
		return ik;
	}

	public void setIk(String ik) {
		this.ik = ik;
	}

	public String getLk() {
		return lk;
	}

	/**
	 * Not persisted, so a logged-in lk does not carry over to a new MTUserInfo.
	 */
	public void setLk(String lk) {
		this.lk = lk;
	}

	public String getBk() {
		return bk;
	}

	public void setBk(String bk) {
		this.bk = bk;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getFromSite() {
		return fromSite;
	}

	public void setFromSite(String fromSite) {
		this.fromSite = fromSite;
	}

	/**
	 * Returns "" if building the JSON fails. With org.json, put with a null value removes the key,
	 * so unset fields such as imei are left out of the output rather than written as null.
	 */
	public String toJSON() {
		JSONObject json = new JSONObject();
		String jsonStr = "";
		try {
			json.put("rid", this.rid);
			json.put("imei", this.imei);
			json.put("phone", this.phone);
			json.put("pwd", this.pwd);
			json.put("acc", this.acc);
			json.put("lt", this.lt);
			json.put("uid", this.uid);
			json.put("ik", this.ik);
			json.put("lk", this.lk);
			json.put("bk", this.bk);
			json.put("nickname", this.nickname);
			json.put("mail", this.mail);
			json.put("balance", this.balance);
			json.put("fromSite", this.fromSite);
			jsonStr = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}

}
