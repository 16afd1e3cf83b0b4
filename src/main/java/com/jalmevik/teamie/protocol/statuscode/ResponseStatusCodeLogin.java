/*
 * Gives each login-reply status code a named constant holding its short value; valueOf(short)
 * walks values() in declaration order and returns the first constant whose stored value equals the
 * argument, or null when none matches.
 */
package com.jalmevik.teamie.protocol.statuscode;

/**
 * @description:登陆业务回复报文状态码
 * 
 */
public enum ResponseStatusCodeLogin {
	TokenLacked((short)0),//token缺失
	TokenExpired((short)1), //token过期
	TokenIllegal((short)2), //token被篡改
	ParameterError((short)3), //参数错误，消息中包含的字段不齐
	AccountLacked((short)4), //账号缺失
	PasswordLacked((short)5), //密码缺失
	AccountPasswordError((short)6), //账号密码不匹配
	DatabaseError((short)7), //数据库错误，需检查sql语句，表结构
	ServerError((short)8); //服务器端错误，这种错误往往是由程序逻辑引起的
	
	private short value;
	ResponseStatusCodeLogin(short value){
		this.value = value;
	}
	
	public short getValue() {
		return value;
	}
	public void setValue(short value) {
		this.value = value;
	}

	public static ResponseStatusCodeLogin valueOf(short value){
		for(ResponseStatusCodeLogin type : ResponseStatusCodeLogin.values()){
			if(value == type.value) return type;
		}
		return null;
	}
	
}
