/*
 * Performs single HTTP or HTTPS GET and POST requests with java.net connections and reads the
 * whole body into a string. Each request method returns true only when the server answers 200 with
 * a non-empty body, storing that body in result. Every other outcome, including exceptions, sets
 * errorInfo to the localized httpRequestError text and returns false. Callers read getResult or
 * getErrorInfo right after the call, since both fields are reused by the next request. A static
 * helper also resolves a host name to an address.
 */
package com.android.byodclient.util;

import android.content.Context;
import android.util.Log;

import com.android.byodclient.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class CORequestUtil {

	private Context mContext;
	/**
	 * Localized error text loaded once in the constructor; it is the only message these methods
	 * ever put in errorInfo.
	 */
	private String ERROR;

	/**
	 * Read timeout shared by all requests. Connect timeouts differ per method: 3 s for GET, 5 s
	 * for HTTP POST and 15 s for HTTPS POST.
	 */
	private final int READ_TIMEOUT = 30000; // 读超时毫秒数
	private String errorInfo;
	/**
	 * Body of the last request that was read; a non-200 reply or an exception leaves an earlier
	 * body here, since it is only assigned after a 200 reply.
	 */
	private String result;

	public CORequestUtil(Context context) {

		mContext = context;
		ERROR = mContext.getResources().getString(R.string.httpRequestError);
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * 获得HTTP响应的数据
	 * 
	 * @param input
	 * @return
	 */
	public String getResponse(InputStream input, String encode) {
		// Lines are joined without their line breaks, so a body of "a\nb" comes back as "ab". An
		// empty body yields null, which the request methods treat as failure. An IOException also
		// yields null after its stack trace is printed, and the stream is closed only on reaching
		// its end.
		String result = null;
		// 字节流转为换字符流
		try {
			BufferedReader data = new BufferedReader(new InputStreamReader(
					input, encode));
			StringBuffer sbResult = null;
			while (true) {
				String strLine = data.readLine();
				if (strLine == null) {
					input.close();
					break;
				}
				if (sbResult == null) {
					sbResult = new StringBuffer();
				}
				sbResult.append(strLine);
			}
			if (sbResult != null) {
				result = sbResult.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * https协议 get方式请求数据
	 * 
	 * @param url
	 * @return
	 */
	public boolean httpsRequest(String url) {
		HttpsURLConnection https = null;
		try {
			URL requestUrl = new URL(url);
			https = (HttpsURLConnection) requestUrl.openConnection();
			// http证书初始化
			https.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
			https.setDoInput(true);
			https.setConnectTimeout(3000);
			https.setReadTimeout(READ_TIMEOUT);
			https.setRequestMethod("GET");
			https.connect();
			// Any status other than 200, including redirects, counts as failure.
			if (https.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				https.disconnect();
				errorInfo = ERROR;
				return false;
			}

			result = getResponse(https.getInputStream(), "utf-8");
			https.disconnect();
			if (result != null) {
				return true;
			} else {
				errorInfo = ERROR;
				return false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only after an exception; the connection is released if it was opened.
		if (https != null) {
			https.disconnect();
		}

		errorInfo = ERROR;
		return false;
	}

	/**
	 * https协议Post方式请求数据
	 * 
	 * @param url
	 * @return
	 */
	public boolean httpsPost(String url, String content) {
		HttpsURLConnection https = null;

		try {
			URL postUrl = new URL(url);
			https = (HttpsURLConnection) postUrl.openConnection();
			// http证书初始化
			https.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
			https.setDoOutput(true);
			https.setDoInput(true);
			https.setConnectTimeout(15000); 								//设置连接超时时间
			https.setReadTimeout(READ_TIMEOUT); 						//设置读取超时时间
			https.setInstanceFollowRedirects(false); 					// 拒绝302跳转
			// This static call turns off redirect following for every HttpURLConnection created
			// later in the process, not just this one.
			HttpURLConnection.setFollowRedirects(false); 				// 拒绝302跳转
			https.setRequestMethod("POST");
			https.connect();
			// 写数据

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					https.getOutputStream()));
			// The writer uses the platform default charset, while the reply is decoded as UTF-8.
			out.write(content);
			out.flush();
			out.close();
			if (https.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				https.disconnect();
				errorInfo = ERROR;
				return false;
			}
			result = getResponse(https.getInputStream(), "utf-8");
			https.disconnect();

			if (result != null) {
				return true;
			} else {
				errorInfo = ERROR;
				return false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Unlike the other methods, this one also catches unchecked exceptions, such as the
			// ClassCastException raised when the URL is not https.
			e.printStackTrace();
		}

		if (https != null) {
			https.disconnect();
		}

		errorInfo = ERROR;
		return false;
	}

	/**
	 * http协议get方式请求数据
	 * 
	 * @return
	 */
	public boolean httpRequest(String url) {
		HttpURLConnection http = null;
		try {
			URL requestUrl = new URL(url);
			http = (HttpURLConnection) requestUrl.openConnection();
			http.setDoInput(true);
			http.setConnectTimeout(3000);
			http.setReadTimeout(READ_TIMEOUT);
			http.setRequestMethod("GET");
			http.connect();

			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				http.disconnect();
				errorInfo = ERROR;
				return false;
			}

			result = getResponse(http.getInputStream(), "utf-8");
			http.disconnect();
			if (result != null) {
				return true;
			} else {
				errorInfo = ERROR;
				return false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (http != null) {
			http.disconnect();
		}

		errorInfo = ERROR;
		return false;
	}

	/**
	 * http协议get方式请求数据
	 * 
	 * @param url
	 * @return
	 */
	public boolean httpRequestGbk(String url) {
		HttpURLConnection http = null;
		try {
			URL requestUrl = new URL(url);
			http = (HttpURLConnection) requestUrl.openConnection();
			http.setDoInput(true);
			http.setConnectTimeout(3000);
			http.setReadTimeout(READ_TIMEOUT);
			http.setRequestMethod("GET");
			http.connect();

			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				http.disconnect();
				errorInfo = ERROR;
				return false;
			}

			// Same as httpRequest except that the body is decoded as GBK.
			result = getResponse(http.getInputStream(), "GBK");
			http.disconnect();
			if (result != null) {
				return true;
			} else {
				errorInfo = ERROR;
				return false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (http != null) {
			http.disconnect();
		}

		errorInfo = ERROR;
		return false;
	}

	/**
	 * http协议Post方式请求数据
	 * 
	 * @param url
	 * @param content
	 * @return
	 */
	public boolean httpPost(String url, String content) {

		HttpURLConnection http = null;
		try {
			URL postUrl = new URL(url);
			http = (HttpURLConnection) postUrl.openConnection();
			http.setDoOutput(true);
			http.setDoInput(true);
			http.setConnectTimeout(5000); 								// 设置连接超时为5秒
			http.setReadTimeout(READ_TIMEOUT); 							//设置读取超时时间
			http.setInstanceFollowRedirects(false); 					// 拒绝302跳转
			HttpURLConnection.setFollowRedirects(false); 				// 拒绝302跳转
			http.setRequestMethod("POST");
			http.connect();
			// 写数据

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(http.getOutputStream()));
			out.write(content);
			out.flush();
			out.close();

			int resCode = http.getResponseCode();
			// The status code is logged before the check, so non-200 replies also appear in the
			// log.
			Log.d("CORequestUtil", "the response Code:" + resCode);
			if (resCode != HttpURLConnection.HTTP_OK) {
				http.disconnect();
				errorInfo = ERROR;
				return false;
			}
			result = getResponse(http.getInputStream(), "utf-8");
			http.disconnect();

			if (result != null) {
				Log.d("CORequestUtil", "the response result:" + result);
				return true;
			} else {
				errorInfo = ERROR;
				return false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (http != null) {
			http.disconnect();
		}

		errorInfo = ERROR;
		return false;
	}

	/**
	 * 将域名解析成ip地址
	 */
	public static String domainNameResolution(String domainName) {

		// Returns null for a null or blank name and when resolution fails. An IP literal is
		// returned without a lookup, and only one address is returned.
		String ipAddress = null;

		if (domainName != null && !domainName.trim().equals("")) {
			try {
				InetAddress ia = InetAddress.getByName(domainName); // 返回主机信息
				ipAddress = ia.getHostAddress(); // 获取主机IP地址
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		return ipAddress;
	}
}
