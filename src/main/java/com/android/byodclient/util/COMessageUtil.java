/*
 * Sends each client request to the server's COfficeClientServlet through a CORequestUtil and hands
 * the reply to a COJsonParseUtil for parsing. Every request method returns true only on success
 * and leaves its outcome in three shared fields: response_code, errorInfo and result. The caller
 * reads these through the getters right after the call. A transport failure sets response_code to
 * -1 and copies the request helper's error text; otherwise the code and error come from the
 * parser. The fields are plain and reused, so each call overwrites the last outcome, and one
 * instance should carry one call at a time.
 */
package com.android.byodclient.util;

import android.content.Context;
import android.util.Log;

import com.android.byodclient.MyApplication;
import com.android.byodclient.entry.COTerminalInfoEntry;

import java.util.HashMap;

public class COMessageUtil {

	private COJsonParseUtil coJson;
	private CORequestUtil coRequest;

	/**
	 * -1 marks a transport or request-building failure, and is also the value before any call.
	 */
	private int response_code = -1;
	private String errorInfo;
	/**
	 * Parsed payload of the last call that reached the parser; its type depends on which call set
	 * it. Calls that fail before a reply arrives leave the previous value here.
	 */
	private Object result;
	
	private Context mContext;

	/**
	 * Both helpers are built from the same context; the HTTP calls below use these shared
	 * instances.
	 */
	public COMessageUtil(Context context) {
		mContext = context;
		coRequest = new CORequestUtil(context);
		coJson = new COJsonParseUtil(context);
	}

	public int getResponse_code() {
		return response_code;
	}

	public void setResponse_code(int response_code) {
		this.response_code = response_code;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * 用户修改密码
	 * 
	 * @param server
	 * @param port
	 * @param username
	 * @param oldpasswd
	 * @param newPassword
	 * @return
	 */
	public boolean change_passwords(String server, String port,
			String username, String oldpasswd, String newPassword) {
		boolean ret = false;

		// Unlike most calls here, password change and login go over HTTPS, with the port passed as
		// a string.
		String url = "https://" + server + ":" + port + "//COfficeClientServlet";
		// A fresh parser is used for this call, so the error text and response code read below
		// come from it and not from the shared coJson field.
		COJsonParseUtil coJson = new COJsonParseUtil(mContext);
		String content = coJson.ConstructChangePassword(username, oldpasswd,
														newPassword, MyApplication.getInstance().getMac(),
														MyApplication.getInstance().getHardware());
		// A null body means the parser could not build the request; nothing is sent and
		// response_code becomes -1.
		if (content == null) {
			errorInfo = coJson.getErrorInfo();
			response_code = -1;
		} else {
			if (coRequest == null) {
				coRequest = new CORequestUtil(mContext);
			}
			if (!coRequest.httpsPost(url, content)) {
				errorInfo = coRequest.getErrorInfo();
				response_code = -1;
			} else {
				String response = coRequest.getResult();
				int nResult = coJson.parseChangePasswordResponse(response);
				// The parser returns 0 for success; any other value makes this call return false
				// with the server's code and error text.
				if (nResult != 0) {
					errorInfo = coJson.getErrorInfo();
					response_code = coJson.getResponse_code();
				} else {
					ret = true;
					response_code = coJson.getResponse_code();
				}
			}
		}

		return ret;
	}

	/**
	 * 用户登录
	 * 
	 * @param server
	 * @param port
	 * @param username
	 * @param passwd
	 * @param coterminal
	 * @return
	 */
	public boolean user_login(String server, String port, String username,
			String passwd, COTerminalInfoEntry coterminal, String localVersion) {
		// This local flag shadows the result field; the parsed login reply goes into this.result
		// below.
		boolean result = false;
		String url = "https://" + server + ":" + port + "//COfficeClientServlet";
		COJsonParseUtil coJson = new COJsonParseUtil(mContext);
		String content = coJson.ConstructUserLogin(username, passwd, coterminal, localVersion);
		if (content == null) {
			errorInfo = coJson.getErrorInfo();
			response_code = -1;
		} else {
			// the request carries the password, so only its size is logged
			Log.d("COMessageUtil", "the user login content length:" + content.length());
			if (coRequest == null) {
				coRequest = new CORequestUtil(mContext);
			}
			if (!coRequest.httpsPost(url, content)) {
				errorInfo = coRequest.getErrorInfo();
				response_code = -1;
			} else {
				String response = coRequest.getResult();
				Log.d("COMessageUtil", "user login response:" + response);
				// Success is assumed once a reply arrives and is withdrawn if the parser returns
				// null.
				result = true;
				this.result = coJson.parseLoginResponse(response);
				if (this.result == null) {
					errorInfo = coJson.getErrorInfo();
					response_code = coJson.getResponse_code();
					result = false;
				}
				else{
					response_code = coJson.getResponse_code();
				}
			}
		}
		return result;
	}
	
	/**
	 * 上传终端信息
	 * @param server
	 * @param port
	 * @param content
	 * @return
	 */
	public boolean user_upload_info(String server, int port, String content){
		
		boolean ret = false;
		
		// The remaining calls use plain HTTP on an int port and the shared coJson parser.
		String url = "http://" + server + ":" + port + "/COfficeClientServlet";
		if(!coRequest.httpPost(url, content)){
			errorInfo = coRequest.getErrorInfo();
			response_code = -1;
		}else{
			String response = coRequest.getResult();
			// The reply map carries status_code and status_msg; a null map means the reply could
			// not be parsed.
			HashMap<String, Object> map = coJson.parseTerminalInfoResponse(response);
			if(map == null){
				errorInfo = coJson.getErrorInfo();
				response_code = -1;
			}else{
				// A nonzero server status makes the call fail with the server's status_msg as the
				// error text; for example, status_code 3 returns false.
				if( (Integer)map.get("status_code") != 0){
					errorInfo = (String) map.get("status_msg");
					response_code = coJson.getResponse_code();
				}else{
					ret = true;
					response_code = coJson.getResponse_code();
				}
			}
		}
		
		return ret;
	}

	/**
	 * 用户注销
	 * 
	 * @param server
	 * @param port
	 * @param content
	 * @return
	 */
	public boolean user_logout(String server, int port, String content) {
		boolean ret = false;

		String url = "http://" + server + ":" + port + "/COfficeClientServlet";
		if (!coRequest.httpPost(url, content)) {
			errorInfo = coRequest.getErrorInfo();
			response_code = -1;
		} else {
			String response = coRequest.getResult();
			// On success response_code is not touched, so it keeps whatever the previous call left
			// there.
			if (coJson.parseLoginOutResponse(response)) {
				ret = true;
			} else {
				errorInfo = coJson.getErrorInfo();
				response_code = coJson.getResponse_code();
			}
		}

		return ret;
	}

	/**
	 * 更新虚拟应用身份验证参数
	 * 
	 * @param server
	 * @param port
	 * @return
	 */
	public boolean get_vapp_auth(String server, int port, String content){
		boolean ret = false;

		String url = "http://" + server + ":" + port + "/COfficeClientServlet";
		if (!coRequest.httpPost(url, content)) {
			errorInfo = coRequest.getErrorInfo();
			response_code = -1;
		} else {
			String response = coRequest.getResult();
			// The parsed auth data is kept in result for the caller; null means failure.
			this.result = coJson.parseVappAuthResponse(response);
			if (this.result == null) {
				errorInfo = coJson.getErrorInfo();
				response_code = coJson.getResponse_code();
			} else {
				ret = true;
				response_code = coJson.getResponse_code();
			}
		}

		return ret;
	}
	
	/**
	 * 更新X86下所有应用列表
	 * @param server
	 * @param port
	 * @param content
	 * @return
	 */
	public boolean get_x86app_applist(String server, int port, String content){
		boolean ret = false;
		
		String url = "http://" + server + ":" + port + "/COfficeClientServlet";
		if(!coRequest.httpPost(url, content)){
			errorInfo = coRequest.getErrorInfo();
			response_code = -1;
		}else{
			String response = coRequest.getResult();
			// Same flow as the other list calls: the parsed list lands in result, and null means
			// failure.
			result = coJson.parsex86AppListResponse(response);
			if(result == null){
				errorInfo = coJson.getErrorInfo();
				response_code = coJson.getResponse_code();
			}else{
				ret = true;
				response_code = coJson.getResponse_code();
			}
		}
		
		return ret;
	}

	/**
	 * 更新虚拟应用列表
	 * 
	 * @param server
	 * @param port
	 * @param content
	 * @return
	 */
	public boolean get_vapp_applist(String server, int port, String content) {
		boolean ret = false;

		String url = "http://" + server + ":" + port + "/COfficeClientServlet";
		if (!coRequest.httpPost(url, content)) {
			errorInfo = coRequest.getErrorInfo();
			response_code = -1;
		} else {
			String response = coRequest.getResult();
			result = coJson.parseAppListResponse(response);
			if (this.result == null) {
				errorInfo = coJson.getErrorInfo();
				response_code = coJson.getResponse_code();
			} else {
				ret = true;
				response_code = coJson.getResponse_code();
			}
		}

		return ret;
	}
	
	/**
	 * x86应用启动
	 * @param server
	 * @param port
	 * @param content
	 * @return
	 */
	public boolean x86app_start(String server, int port, String content){
		boolean ret = false;
		
		String url = "http://" + server + ":" + port + "/COfficeClientServlet";
		if(MyApplication.DEBUG){
			Log.d("x86appStart", "x86app_start");
		}
		if (!coRequest.httpPost(url, content)) {
			errorInfo = coRequest.getErrorInfo();
			response_code = -1;
		} else {
			String response = coRequest.getResult();
			if(MyApplication.DEBUG){
				Log.d("x86appStart", "the x86 app start content:" + content);
				Log.d("x86appStart", "the x86 app start response:" + response);
			}			
			// The parsed start reply goes into result; null means the server refused or the reply
			// could not be parsed.
			result = coJson.parsex86AppStart(response);
			if(result == null){
				errorInfo = coJson.getErrorInfo();
				response_code = coJson.getResponse_code();
			}else{
				ret = true;
				response_code = coJson.getResponse_code();
			}			
		}
		
		return ret;
	}

	/**
	 * 虚拟应用启动
	 * 
	 * @param server
	 * @param port
	 * @return
	 */
	public boolean vapp_start(String server, int port, String content) {
		boolean ret = false;

		String url = "http://" + server + ":" + port + "/COfficeClientServlet";

		if (!coRequest.httpPost(url, content)) {
			errorInfo = coRequest.getErrorInfo();
			response_code = -1;
		} else {
			String response = coRequest.getResult();
			result = coJson.parseVAppStart(response);
			if (this.result == null) {
				errorInfo = coJson.getErrorInfo();
				response_code = coJson.getResponse_code();
			} else {
				ret = true;
				response_code = coJson.getResponse_code();
			}
		}

		return ret;
	}
	
	/**
	 * AA心跳验证
	 * @param server
	 * @param port
	 * @param content
	 * @return
	 */
	public boolean byod_keep_alive(String server, int port, String content){
		boolean ret = false;
		
		String url = "http://" + server + ":" + port + "/COfficeClientServlet";
		
		if(!coRequest.httpPost(url, content)){
			errorInfo = coRequest.getErrorInfo();
			response_code = -1;
		}else{
			String response = coRequest.getResult();
			// Once a reply arrives, errorInfo is refreshed from the parser whether or not the
			// keep-alive was accepted, so it may hold parser text even on success.
			if(coJson.parseKeepAlive(response)){
				response_code = coJson.getResponse_code();
				ret = true;
			}else{
				response_code = coJson.getResponse_code();
			}
			
			errorInfo = coJson.getErrorInfo();
		} 
		
		return ret;
	}
	
	/**
	 * 查询是否有新的消息
	 * @param server
	 * @param port
	 * @param content
	 * @return
	 */
	public boolean byod_query_message_num(String server, int port, String content){
		boolean ret = false;
		
		String url = "http://" + server + ":" + port + "/COfficeClientServlet";
		Log.d("COMessageUtil", "byod_query_message content:" + content);
		if(!coRequest.httpPost(url, content)){
			errorInfo = coRequest.getErrorInfo();
			response_code = -1;
		}else{
			String response = coRequest.getResult();
			Log.d("COMessageUtil", "byod_query_message response:" + response);
			// This call leaves result unchanged; only the boolean from the parser decides success.
			if(coJson.parseMessageNum(response)){
				response_code = coJson.getResponse_code();
				ret = true;
			}else{
				response_code = coJson.getResponse_code();
			}
			
			errorInfo = coJson.getErrorInfo();
		}
		
		return ret;
	}
	
	/**
	 * 查询应用的启动状态
	 * @param server
	 * @param port
	 * @param content
	 * @return
	 */
	public boolean byod_check_vm_status(String server, int port, String content){
		boolean ret = false;
		
		String url ="http://" + server + ":" + port + "/COfficeClientServlet";
		if(!coRequest.httpPost(url, content)){
			errorInfo = coRequest.getErrorInfo();
			response_code = -1;
		}else{
			Log.d("COMessageUtil", "refresh content :" + content);
			String response = coRequest .getResult();
			Log.d("COMessageUtil", "refresh response :" + response);
			result = coJson.parseCheckVmStatus(response);
			// The parser yields an Integer status, and both null and -1 count as failure. For
			// example, 2 returns true with result 2, while -1 returns false and result still holds
			// -1.
			if(result == null || ((Integer)result).intValue() == -1){				
				errorInfo = coJson.getErrorInfo();
				response_code = coJson.getResponse_code();
			}else{
				ret = true;
				errorInfo = coJson.getErrorInfo();
				response_code = coJson.getResponse_code();
			}		
		}
		
		return ret;
	}
	
	/**
	 * 判断运营商类型
	 * @param url
	 * @return
	 */
	public boolean byod_operators_identify(String url){
		boolean ret = false;
		// Takes a complete URL and fetches it with GET, decoding the body as GBK rather than
		// UTF-8.
		if(!coRequest.httpRequestGbk(url)){
			errorInfo = coRequest.getErrorInfo();
			response_code = -1;
		}else{
			String response = coRequest.getResult();
			result = coJson.parseOperatorsIdentify(response);
			if(result == null){
				// On parse failure only response_code is updated; errorInfo keeps its earlier
				// value.
				response_code = coJson.getResponse_code();
			}else{
				ret = true;
				response_code = coJson.getResponse_code();
			}
		}
		
		return ret;
	}
	
	/**
	 * 获得公网IP地址
	 * @param server
	 * @param port
	 * @param content
	 * @return
	 */
	public boolean byod_get_client_ip(String server, int port, String content){
		boolean ret = false;
		
		String url = "http://" + server + ":" + port + "/COfficeClientServlet";
		if(!coRequest.httpPost(url, content)){
			errorInfo = coRequest.getErrorInfo();
			response_code = -1;
		}else{
			String response = coRequest.getResult();
			result = coJson.parseClientIp(response);
			// An empty address string is treated like a failed parse, though result still holds
			// the empty string.
			if(result == null || result.equals("")){
				response_code = coJson.getResponse_code();
			}else{
				ret = true;
				response_code = coJson.getResponse_code();
			}
		}
		
		return ret;
	}
}
