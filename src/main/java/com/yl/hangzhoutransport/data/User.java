package com.yl.hangzhoutransport.data;

/**
 * The logged-in user kept by LoginUser; only the phone number is held.
 */
public class User {
	private String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}}
