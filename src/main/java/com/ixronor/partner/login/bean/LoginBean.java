/*
 * Holds a login reply as Gson fills it in LoginActivity; the bean is later kept in
 * myapplication.loginUser and saved through LoginInfoStore. Gson matches JSON keys to these field
 * names exactly as written, so renaming a field stops that key from being read, and a missing
 * number stays 0.
 */
package com.ixronor.partner.login.bean;

public class LoginBean {
	private String my_birthday;// 生日	

	public String getMy_birthday() {
		return my_birthday;
	}

	public void setMy_birthday(String my_birthday) {
		this.my_birthday = my_birthday;
	}

	private int specialUser;
	
	
	public int getSpecialUser() {
		return specialUser;
	}

	public void setSpecialUser(int specialUser) {
		this.specialUser = specialUser;
	}

	/**
	 * LoginActivity acts on 1, which signs in, and on 2 and 3, which show error toasts; a reply
	 * without type leaves 0, which none of those branches handles.
	 */
	private int type;// 类型
	/**
	 * DynamicPagerAdapter compares this with a post's user id to decide whether to open the
	 * viewer's own space page.
	 */
	private int user_id;// 用户id
	private String user_head_portrait;// 用户头像
	private String user_name;
	private String user_phone;
	private String user_sex;// 性别
	private String user_token;
	private String city;
	private String we_chat_key;// 微信关键字

	/**
	 * Passed to JPushInterface.setAlias right after a type 1 login.
	 */
	private String push_alias;// 推送时的别名

	public String getPush_alias() {
		return push_alias;
	}

	public void setPush_alias(String push_alias) {
		this.push_alias = push_alias;
	}

	public String getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}

	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setUser_head_portrait(String user_head_portrait) {
		this.user_head_portrait = user_head_portrait;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setWe_chat_key(String we_chat_key) {
		this.we_chat_key = we_chat_key;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public int getType() {
		return type;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getUser_head_portrait() {
		return user_head_portrait;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getCity() {
		return city;
	}

	public String getWe_chat_key() {
		return we_chat_key;
	}

	public String getUser_phone() {
		return user_phone;
	}
}
