/*
 * Builds the JSON request bodies a client sends to its management server and parses the JSON
 * replies, covering login, logout, password change, terminal info upload, app and server lists,
 * app start, keep-alive, message counts, VM status and client IP. Every request is an object with
 * a "header" (the command "code" plus version fields) and a "content" object, and most parsers
 * read the reply's "content" and check its status code. Parsers report failure through a null, -1
 * or false return and record the reason in the errorInfo and response_code fields, which callers
 * read through the getters after the parse. Since one instance keeps those two fields across
 * calls, they describe the last call that set them. Some methods also write to the "icon_config"
 * SharedPreferences and to MyApplication.
 */
package com.android.byodclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.android.byodclient.MyApplication;
import com.android.byodclient.R;
import com.android.byodclient.entry.COAndroidx86Entry;
import com.android.byodclient.entry.COTerminalInfoEntry;
import com.android.byodclient.entry.COUserEntry;
import com.android.byodclient.entry.COVappServerEntry;
import com.android.byodclient.entry.COVirtualAppEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lanrira.android.afreerdp.application.GlobalApp;

public class COJsonParseUtil {

    public static final int APPROPRIATESESSIONIP = 5;

    public static final int APPROPRIATEINSESSIONIP = 6;

    public static final int INAPPROPRIATEIP = 7;

    /**
     * Named status values. The parsers below compare raw integers rather than these constants;
     * parseVAppStart's failure codes 1, 2, 3 and 7 equal FAIL, USERNOTEXIST, USEROFFLINE and
     * INAPPROPRIATEIP only by value.
     */
    public static final int SUCCESS = 0;

    public static final int FAIL = 1;

    public static final int USERNOTEXIST = 2;

    public static final int USEROFFLINE = 3;

    public static final int LOGINPWDERROR = 4;  // 用户登录密码错误

    /**
     * Starts at -1. Most parsers set it only on their failure paths, while parseVAppStart,
     * parseMessageNum, parseKeepAlive and parseCheckVmStatus also set it on success. It is never
     * reset at the start of a call, so read it only after a call whose return value signals
     * failure or that always assigns it.
     */
    private int response_code = -1; // 返回代码

    /**
     * Holds the server's status_msg when the server reported an error, or the localized ERROR text
     * when the reply could not be read as expected. Like response_code, it keeps its old value on
     * paths that don't assign it.
     */
    private String errorInfo;  // response中的错误信息

    /**
     * Generic localized error text, loaded once in the constructor and used whenever a reply is
     * malformed or missing required keys.
     */
    private String ERROR;

    /**
     * Used for string resources and, in parsex86AppListResponse, for SharedPreferences. The
     * constructor dereferences it at once, so a null context throws there before any other method
     * can run.
     */
    private Context mContext;

    public COJsonParseUtil(Context context){
        mContext = context;
        ERROR = mContext.getResources().getString(R.string.httpRequestError);
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getResponse_code() {
        return response_code;
    }

    /**
     * Lets a caller reset or override the code between calls, because no parser clears it on
     * entry.
     */
    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    /**
     * 以key-value方式放到JSON中
     *
     * @param json
     * @param key
     * @param value
     * @throws JSONException
     */
    public void jsonSetKey(JSONObject json, String key, String value)
            throws JSONException {
        // All values go in as strings, so header flags such as "compress" and "encrypt" are sent
        // as "0", not 0. On Android, putting a null value removes the key, so a null argument
        // leaves that key out of the request instead of sending null.
        json.put(key, value);
    }

    /**
     * 解析基本的header
     *
     * @param result
     * @return
     */
    private boolean checkResponseHeader(String result) {
        // The return value is inverted: true means the header reported an error or could not be
        // read. A missing "header" object, a missing status_code or text that is not JSON all
        // throw JSONException and take the catch branch. Some callers
        // (parseChangePasswordResponse, parseLoginResponse, parseCheckVmStatus) then overwrite
        // both fields with ERROR and -1.
        boolean hasError = true;
        JSONObject joReponseHeader;
        try {
            // Parses the whole reply a first time here, and each caller parses it again to reach
            // "content".
            joReponseHeader = new JSONObject(result).getJSONObject("header");
            int status_code = joReponseHeader.getInt("status_code");
            // Only a header status of 0 counts as success. Any other value is copied into
            // response_code together with the header's status_msg.
            if (status_code != 0) {
                String status_msg = joReponseHeader.getString("status_msg");
                this.errorInfo = status_msg;
                response_code = status_code;
            } else {
                hasError = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.errorInfo = ERROR;
            response_code = -1;
        }
        return hasError;
    }

    /**
     * 构造修改密码JSON请求
     *
     * @param userName
     * @param oldpwd
     * @param newpwd
     * @param mac
     * @param hardware
     * @return
     */
    public String ConstructChangePassword(String userName, String oldpwd, String newpwd, String mac, String hardware) {
        // Returns the serialized {"header":…,"content":…} text, or null if a JSONException is
        // thrown while it is built. The header's code "modify_password" selects the server
        // operation.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();
        String retString = null;
        try {
            // 填充header内容
            jsonSetKey(joRequestHeader, "code", "modify_password");
            // Every request built with jsonSetKey carries the same fixed header: version "1.0",
            // compress and encrypt "0", and empty hmac and random. Only "code" differs between
            // operations.
            jsonSetKey(joRequestHeader, "version", "1.0");
            jsonSetKey(joRequestHeader, "compress", "0");
            jsonSetKey(joRequestHeader, "encrypt", "0");
            jsonSetKey(joRequestHeader, "hmac", "");
            jsonSetKey(joRequestHeader, "random", "");
            // The header is attached to the outer object before content is filled in. A JSONObject
            // holds a reference, so later puts would still show up, but both are complete before
            // toString runs.
            retJsonObject.put("header", joRequestHeader);

            // 填充content内容
            jsonSetKey(joRequestContent, "username", userName);
            jsonSetKey(joRequestContent, "old_password", oldpwd);
            jsonSetKey(joRequestContent, "new_password", newpwd);
            jsonSetKey(joRequestContent, "mac", mac);
            jsonSetKey(joRequestContent, "hardware", hardware);

            retJsonObject.put("content", joRequestContent);
            retString = retJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retString;
    }

    /**
     * JSON账号登录
     *
     * @param userName
     * @param passwd
     * @param coterminal
     * @param androidVersion
     * @return
     */
    public String ConstructUserLogin(String userName, String passwd, COTerminalInfoEntry coterminal, String androidVersion) {
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();
        String retString = null;
        // The adapted resolution is computed from the real screen size first. The wide-screen
        // branch below may then replace it.
        ResolutionAdatper resolution = ResolutionAdatper.getAdapterResolution(coterminal.getTerminal_screen_width(), coterminal.getTerminal_screen_height());
        try {
            // 填充header内容
            jsonSetKey(joRequestHeader, "code", "user_login");
            jsonSetKey(joRequestHeader, "version", "1.0");
            jsonSetKey(joRequestHeader, "compress", "0");
            jsonSetKey(joRequestHeader, "encrypt", "0");
            jsonSetKey(joRequestHeader, "hmac", "");
            jsonSetKey(joRequestHeader, "random", "");
            retJsonObject.put("header", joRequestHeader);

            // 填充content内容
            Log.d("CORequestUtil", "the userlogin content: screenDpi" + coterminal.getTerminal_screen_dpi());
            // The dpi starts as the terminal's real value and is changed only by the wide-screen
            // branch.
            int screenDpi = coterminal.getTerminal_screen_dpi();
            // 高分辨率屏幕统一使用720x1280，并限制dpi
            if (coterminal.getTerminal_screen_width() >= 1080) {
                // Example: width 1080 and dpi 480 gives 720x1280 at dpi 320, and dpi 280 becomes
                // 240. A dpi of exactly 320, or 240 and below, is left unchanged. A width of 720
                // skips this branch, so the adapter's resolution and the real dpi are sent.
                resolution.setWidth(720);
                resolution.setHeight(1280);
                if (screenDpi > 320) {
                    screenDpi = 320;
                } else if (screenDpi < 320 && screenDpi > 240) {
                    screenDpi = 240;
                }
            }
            // Stores the same width and height that go into the request, so the app singleton's VM
            // size matches what the server is told.
            MyApplication.getInstance().vmWidth = resolution.getWidth();
            MyApplication.getInstance().vmHeight = resolution.getHeight();
            // This logs the terminal's original dpi, not the clamped screenDpi that is actually
            // sent.
            Log.d("CORequestUtil", "the userlogin content: screenDpi" + coterminal.getTerminal_screen_dpi());
            jsonSetKey(joRequestContent, "username", userName);
            jsonSetKey(joRequestContent, "passwd", passwd);
            jsonSetKey(joRequestContent, "mac", coterminal.getTerminal_mac());
            jsonSetKey(joRequestContent, "hardware", coterminal.getHardware());
            jsonSetKey(joRequestContent, "client_version", coterminal.getTerminal_version());
            jsonSetKey(joRequestContent, "terminal_type", coterminal.getTerminal_type());
            jsonSetKey(joRequestContent, "terminal_os_type", "Android " + coterminal.getTerminal_os_version());
            jsonSetKey(joRequestContent, "terminal_name", coterminal.getTerminal_name());
            // terminal_hardware_type is filled from getTerminal_name, so it carries the same value
            // as terminal_name.
            jsonSetKey(joRequestContent, "terminal_hardware_type", coterminal.getTerminal_name());
            // Numbers are turned into strings with + "", so the server receives "720" rather than
            // 720 for these fields.
            jsonSetKey(joRequestContent, "terminal_screen_width", resolution.getWidth() + "");
            jsonSetKey(joRequestContent, "terminal_screen_height", resolution.getHeight() + "");
            jsonSetKey(joRequestContent, "terminal_cpu_frequency", coterminal.getTerminal_cpu() + "");
            jsonSetKey(joRequestContent, "terminal_memory_size", coterminal.getTerminal_memory() + "");
            jsonSetKey(joRequestContent, "terminal_screen_dpi", screenDpi+"");
            jsonSetKey(joRequestContent, "terminal_language", coterminal.getTerminal_language());
            // draw_ability is a complete JSON text stored as one string value. When the outer
            // object is serialized, its quotes are escaped inside the "draw_ability" value.
            // androidVersion is spliced into that text as given.
            String draw_string = "{\"system_type\":\"android\",\"draw_ability\":\",vmqxl,decrypt,\"," + "\"version\":\"" + androidVersion + "\"}";
            jsonSetKey(joRequestContent, "draw_ability", draw_string);

            retJsonObject.put("content", joRequestContent);
            retString = retJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retString;
    }

    /**
     * Returns 0 only when both the header status and the content status are 0, and -1 in every
     * other case.
     */
    public int parseChangePasswordResponse(String result) {
        int ret = -1;
        JSONObject joResponseContent;
        // A header error replaces the header's own message with the generic ERROR text and sets
        // -1.
        if (checkResponseHeader(result)) {
            errorInfo = ERROR;
            response_code = -1;
            ret = -1;
        } else {
            try {
                // A missing "content" or "content.status_code" throws, ret stays -1, and the catch
                // sets ERROR.
                joResponseContent = new JSONObject(result).getJSONObject("content");
                int status_code = joResponseContent.getInt("status_code");
                if (status_code != 0) {
                    String status_msg = joResponseContent.getString("status_msg");
                    errorInfo = status_msg;
                    response_code = status_code;
                    ret = -1;
                } else {
                    ret = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorInfo = ERROR;
                response_code = -1;
            }
        }
        return ret;
    }

    /**
     * 处理登录的Response请求
     *
     * @param result
     * @return
     */
    public COUserEntry parseLoginResponse(String result) {
        // Returns a filled COUserEntry only on full success, and null for a header error, a
        // nonzero content status or any missing required key.
        COUserEntry mUser_entry = null;
        JSONObject joResponseContent;

        // Same header handling as parseChangePasswordResponse: the header's message is replaced
        // with ERROR and -1.
        if (checkResponseHeader(result)) {
            errorInfo = ERROR;
            response_code = -1;
        } else {
            try {
                JSONObject response = new JSONObject(result);
                joResponseContent = response.getJSONObject("content");
                int status_code = joResponseContent.getInt("status_code");
                if (status_code != 0) {
                    String status_msg = joResponseContent.getString("status_msg");
                    errorInfo = status_msg;
                    response_code = status_code;
                } else {
                    // userkey, res_vapp and res_android_x86 are read with get*, so they are
                    // required. If any one is missing, the catch runs and the method returns null
                    // with ERROR.
                    String userkey = joResponseContent.getString("userkey");

                    int res_vapp = joResponseContent.getInt("res_vapp");

                    int res_android_x86 = joResponseContent.getInt("res_android_x86");

                    int refresh_android_vm_status_interval = 0;

                    // The refresh interval is read only when res_android_x86 is 1. Otherwise it
                    // stays 0 even if the server sent a value.
                    if (res_android_x86 == 1) {
                        refresh_android_vm_status_interval = joResponseContent.optInt("refresh_android_vm_status_interval");
                    }
                    // optInt yields 0 when the key is absent or not numeric, and 0 is replaced by
                    // 300. So a missing hello_interval and an explicit 0 both end up as 300.
                    int hello_interval = joResponseContent
                            .optInt("hello_interval");
                    if (hello_interval == 0) {
                        hello_interval = 300;
                    }

                    // The same defaulting is used for the port: an absent value or 0 becomes 80,
                    // and for example 8080 is kept.
                    int http_port = joResponseContent
                            .optInt("http_access_port");
                    if (http_port == 0) {
                        http_port = 80;
                    }

                    // On Android, optString returns an empty string for a missing key, so
                    // client_ip is "" when the server omits it.
                    String client_ip = joResponseContent.optString("client_ip");

                    if (client_ip == null) {
                        client_ip = "";
                    }

                    // Optional fields: an absent message server IP gives "" and an absent
                    // timeout_count gives 0.
                    String android_message_server_ip = joResponseContent.optString("android_message_server_ip");

                    int timeout_count = joResponseContent.optInt("timeout_count");//Android Message获取超时次数

                    // The entry is created only after every required key has been read, so a reply
                    // that fails part-way never yields a half-filled object.
                    mUser_entry = new COUserEntry();
                    mUser_entry.setHttp_access_port(http_port);
                    mUser_entry.setUserKey(userkey);
                    mUser_entry.setRes_vapp(res_vapp);
                    mUser_entry.setRes_android_x86(res_android_x86);
                    mUser_entry.setHello_interval(hello_interval);
                    mUser_entry.setRefresh_android_vm_status_interval(refresh_android_vm_status_interval);
                    mUser_entry.setClient_ip(client_ip);
                    mUser_entry.setAndroid_message_server_ip(android_message_server_ip);
                    mUser_entry.setTimeout_count(timeout_count);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorInfo = ERROR;
                response_code = -1;
            }
        }
        return mUser_entry;
    }

    /**
     * 构造终端信息JSON请求
     *
     * @param username
     * @param terminal_type
     * @param terminal_os_version
     * @param terminal_screen_width
     * @param terminal_screen_height
     * @return
     */
    public String constructTerminalInfo(String username, int terminal_type,
                                        String terminal_os_version, int terminal_screen_width,
                                        int terminal_screen_height, int terminal_cpu, long terminal_memory) {
        // Unlike the login request, these content values are put as typed numbers: ints, plus a
        // long for memory. They serialize as JSON numbers rather than strings.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();
        String retString = null;
        try {
            // 填充header内容
            jsonSetKey(joRequestHeader, "code", "user_upload_info");
            jsonSetKey(joRequestHeader, "version", "1.0");
            jsonSetKey(joRequestHeader, "compress", "0");
            jsonSetKey(joRequestHeader, "encrypt", "0");
            jsonSetKey(joRequestHeader, "hmac", "");
            jsonSetKey(joRequestHeader, "random", "");
            retJsonObject.put("header", joRequestHeader);

            // 填充content内容
            joRequestContent.put("username", username);
            // terminal_type is sent as a JSON number here, while ConstructUserLogin sends it as
            // the string returned by getTerminal_type.
            joRequestContent.put("terminal_type", terminal_type);
            joRequestContent.put("terminal_os_version", terminal_os_version);
            joRequestContent.put("terminal_screen_width", terminal_screen_width);
            joRequestContent.put("terminal_screen_height", terminal_screen_height);
            joRequestContent.put("terminal_cpu", terminal_cpu);
            joRequestContent.put("terminal_memory", terminal_memory);
            retJsonObject.put("content", joRequestContent);
            retString = retJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retString;
    }

    /**
     * 处理提交终端信息的Response请求
     *
     * @param result
     * @return
     */
    public HashMap<String, Object> parseTerminalInfoResponse(String result) {

        // On success, returns a map holding status_code (always 0) and status_msg. It returns null
        // after a header error, a nonzero content status or a parse failure.
        JSONObject joResponseContent;
        int status_code = -1;
        // The header failure details are left exactly as checkResponseHeader stored them. They are
        // not replaced with ERROR here.
        if (checkResponseHeader(result)) {
            return null;
        } else {
            try {
                joResponseContent = new JSONObject(result).getJSONObject("content");
                status_code = joResponseContent.getInt("status_code");
                if (status_code != 0) {
                    String status_msg = joResponseContent.getString("status_msg");
                    errorInfo = status_msg;
                    response_code = status_code;
                    return null;
                }
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("status_code", status_code);
                // status_msg is fetched with get, so it is required even on success. If it is
                // missing, the catch runs with status_code already 0.
                map.put("status_msg", joResponseContent.get("status_msg"));
                return map;
            } catch (JSONException e) {
                e.printStackTrace();
                // status_code stays -1 only when the failure happened before the content status
                // was read, such as a missing "content" or status_code. Only then is ERROR
                // recorded. A failure after that leaves errorInfo and response_code as they were.
                if (status_code == -1) {
                    errorInfo = ERROR;
                    response_code = -1;
                }
                return null;
            }

        }
    }

    /**
     * 构造注销JSON请求
     *
     * @param username
     * @param hardware
     */
    public String constructLoginOut(String username, String mac, String hardware) {
        // Builds the "user_logout" request. It returns null only if a JSONException is thrown.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();
        String retString = null;

        try {
            // 填充header内容
            jsonSetKey(joRequestHeader, "code", "user_logout");
            jsonSetKey(joRequestHeader, "version", "1.0");
            jsonSetKey(joRequestHeader, "compress", "0");
            jsonSetKey(joRequestHeader, "encrypt", "0");
            jsonSetKey(joRequestHeader, "hmac", "");
            jsonSetKey(joRequestHeader, "random", "");
            retJsonObject.put("header", joRequestHeader);

            // 填充content内容
            joRequestContent.put("username", username);
            joRequestContent.put("mac", mac);
            joRequestContent.put("hardware", hardware);
            retJsonObject.put("content", joRequestContent);

            retString = retJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retString;
    }

    /**
     * 处理注销的Response请求
     *
     * @param result
     * @return
     */
    public boolean parseLoginOutResponse(String result) {
        // Returns true only when the header and the content status are both 0. All other cases
        // return false.
        boolean status_ret = false;
        int status_code = -1;
        JSONObject joResponseContent;
        // After a header error the method returns false at once, keeping the message
        // checkResponseHeader recorded.
        if (!checkResponseHeader(result)) {
            try {
                joResponseContent = new JSONObject(result).getJSONObject("content");
                status_code = joResponseContent.getInt("status_code");
                if (status_code != 0) {
                    String status_msg = joResponseContent.getString("status_msg");
                    errorInfo = status_msg;
                    response_code = status_code;
                } else {
                    status_ret = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Uses the same -1 sentinel as parseTerminalInfoResponse: ERROR is recorded only
                // if the content status was never read.
                if (status_code == -1) {
                    errorInfo = ERROR;
                    response_code = -1;
                }
            }
        }
        return status_ret;
    }

    /**
     * 构造获取多个x86 App Server地址的JSON请求
     *
     * @param hmac
     * @param username
     * @return
     */
    public String constructGetVappAuth(String hmac, String username) {
        // Builds the "get_vapp_auth" request. The header hmac is always sent as an empty string,
        // whatever value the hmac argument holds.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();
        String retString = null;

        try {
            // 填充header内容
            jsonSetKey(joRequestHeader, "code", "get_vapp_auth");
            jsonSetKey(joRequestHeader, "version", "1.0");
            jsonSetKey(joRequestHeader, "compress", "0");
            jsonSetKey(joRequestHeader, "encrypt", "0");
            jsonSetKey(joRequestHeader, "hmac", "");
            jsonSetKey(joRequestHeader, "random", "");

            // 填充content内容
            joRequestContent.put("username", username);

            // Logs only the content object, which holds just the username.
            Log.d("XXXX", "the md5 value:" + joRequestContent.toString());
            retJsonObject.put("header", joRequestHeader);
            retJsonObject.put("content", joRequestContent);
            retString = retJsonObject.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return retString;
    }

    /**
     * 处理多个x86 App Server地址反馈的JSON解析
     *
     * @param result
     * @return
     */
    public ArrayList<COVappServerEntry> parseVappAuthResponse(String result) {
        // Returns a list of app servers, one per element of content.vapplist. An empty vapplist
        // gives an empty list, not null. It returns null on any failure.
        ArrayList<COVappServerEntry> vappServerList = null;
        int status_code = -1;
        JSONObject joResponseContent;
        // On a header error it returns null, with errorInfo and response_code set by
        // checkResponseHeader.
        if (checkResponseHeader(result)) {
            return null;
        } else {
            try {
                joResponseContent = new JSONObject(result).getJSONObject("content");
                status_code = joResponseContent.getInt("status_code");
                if (status_code != 0) {
                    String status_msg = joResponseContent.getString("status_msg");
                    errorInfo = status_msg;
                    response_code = status_code;
                    return null;
                } else {
                    vappServerList = new ArrayList<COVappServerEntry>();
                    // timestamp is optional ("" when absent) and is copied onto every server entry
                    // built below.
                    String timestamp = joResponseContent.optString("timestamp");
                    if (timestamp == null) {
                        timestamp = "";
                    }

                    COVappServerEntry vappServer;
                    // vapplist is required, and so are vapp_ip, vapp_port, vapp_username,
                    // vapp_passwd and vapp_shellpath on every element. If one element lacks a key,
                    // the whole call returns null rather than a partial list.
                    JSONArray vappServerArray = joResponseContent.getJSONArray("vapplist");
                    for (int i = 0; i < vappServerArray.length(); i++) {
                        vappServer = new COVappServerEntry();
                        JSONObject vappServerJson = vappServerArray.getJSONObject(i);
                        vappServer.setVapp_ip(vappServerJson.getString("vapp_ip"));
                        vappServer.setVapp_port(vappServerJson.getString("vapp_port"));
                        vappServer.setVapp_username(vappServerJson.getString("vapp_username"));
                        vappServer.setVapp_passwd(vappServerJson.getString("vapp_passwd"));
                        // The shell path arrives Base64-encoded and is decoded to UTF-8 text.
                        // Base64.decode reports malformed input with IllegalArgumentException,
                        // which neither catch clause below handles, so it reaches the caller.
                        vappServer.setVappShell(new String(Base64.decode(vappServerJson.getString("vapp_shellpath"), Base64.DEFAULT), "utf-8"));
                        vappServer.setTimestamp(timestamp);
                        vappServerList.add(vappServer);
                    }
                    return vappServerList;
                }
            } catch (JSONException e) {
                // Both exception types end at the shared status_code check below, and the list
                // built so far is discarded.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // If the failure came after a status of 0 was read (for example, a bad vapplist
            // element), status_code is 0 here. Then errorInfo and response_code keep whatever they
            // held before.
            if (status_code == -1) {
                errorInfo = ERROR;
                response_code = -1;
            }
            return null;
        }
    }

    /**
     * 构造获取x86 VApp列表的JSON请求
     *
     * @param timestamp
     * @param username
     * @return
     */
    public String constructGetx86AppList(String timestamp, String username) {
        // Builds the "get_x86_applist" request. The timestamp is passed through as given.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();
        String retString = null;

        try {
            // 填充header内容
            jsonSetKey(joRequestHeader, "code", "get_x86_applist");
            jsonSetKey(joRequestHeader, "version", "1.0");
            jsonSetKey(joRequestHeader, "compress", "0");
            jsonSetKey(joRequestHeader, "encrypt", "0");
            jsonSetKey(joRequestHeader, "hmac", "");
            jsonSetKey(joRequestHeader, "random", "");
            retJsonObject.put("header", joRequestHeader);

            // 填充content内容
            joRequestContent.put("timestamp", timestamp);
            // A null username or timestamp removes that key from content, as JSONObject.put does
            // with null values.
            joRequestContent.put("username", username);

            retJsonObject.put("content", joRequestContent);
            retString = retJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retString;
    }

    /**
     * 处理x86Applist
     *
     * @param result
     * @return
     */
    public HashMap<String, Object> parsex86AppListResponse(String result) {
        // Skips checkResponseHeader and reads "content" directly, so a header-level error status
        // is ignored. On success, returns a map with "timestamp" (String) and "applist" (ArrayList
        // of COVirtualAppEntry). It returns null on failure.
        JSONObject response;
        int status_code = -1;
        try {
            // Invalid JSON or a missing content or status_code leaves status_code at -1, which
            // leads to ERROR below.
            response = new JSONObject(result);
            JSONObject content = response.getJSONObject("content");
            status_code = content.getInt("status_code");

            if (status_code != 0) {
                String status_msg = content.getString("status_msg");
                // A nonzero status sets only errorInfo here. response_code keeps its previous
                // value.
                errorInfo = status_msg;
                return null;
            } else {
                // timestamp is required here, unlike in parseVappAuthResponse where it is
                // optional.
                String timestamp = content.getString("timestamp");
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("timestamp", timestamp);
                ArrayList<COVirtualAppEntry> vappList = new ArrayList<COVirtualAppEntry>();

                JSONObject joApp;
                JSONArray jaApp = content.getJSONArray("applist");

                if (MyApplication.DEBUG) {
                    Log.d("prirarix.byod.parsex86AppListResponse", jaApp.toString());
                }

                for (int j = 0; j < jaApp.length(); j++) {
                    joApp = jaApp.getJSONObject(j);

                    // message_num defaults to 0. The inner try swallows both a missing key and a
                    // non-integer value, so such an app is stored with 0 messages.
                    int message_num = 0;

                    try {
                        message_num = joApp.getInt("message_num");
                    } catch (Exception e) {
                    }

                    // Each app's count is stored in the "icon_config" preferences under its
                    // app_uuid, replacing any earlier count, and commit writes it before the next
                    // element is processed. Counts already written stay saved even if a later
                    // element fails and the method returns null.
                    if (mContext != null) {
                        SharedPreferences settings = mContext.getSharedPreferences("icon_config", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = settings.edit();
                        // app_uuid is required. A missing key throws JSONException before anything
                        // is stored for this element.
                        edit.putInt(joApp.getString("app_uuid"), message_num);
                        edit.commit();
                    }

                    COVirtualAppEntry vapp = new COVirtualAppEntry();
                    vapp.setApp_name(joApp.getString("app_name"));

                    // The icon URL arrives Base64-encoded and is decoded to UTF-8 text before it
                    // is stored and logged.
                    String icon_url = new String(Base64.decode(
                            joApp.getString("app_icon"), Base64.DEFAULT),
                            "UTF-8");
                    vapp.setApp_icon_url(icon_url);

                    Log.d("Test", "the get app list path:" + icon_url);

                    vapp.setApp_uuid(joApp.getString("app_uuid"));

                    // 设置X86_APP
                    vapp.setApp_type(1);
                    // These entries are tagged type 1, and parseAppListResponse tags its entries
                    // 0. Callers tell the two kinds of app apart by this value.
                    vappList.add(vapp);
                }
                map.put("applist", vappList);
                return map;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only errorInfo is set on this path, and only when the content status was never read.
        // response_code is left unchanged.
        if (status_code == -1) {
            errorInfo = ERROR;
        }
        return null;
    }

    /***
     * 构造JSON请求–APP列表
     *
     * @param timestamp
     * @param username
     * @param mac
     * @param hardware
     * @return
     */
    public String constructGetAppList(String timestamp, String username,
                                      String mac, String hardware) {
        // Builds the "get_vapp_applist" request, which also sends the terminal's mac and hardware
        // besides timestamp and username.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();
        String retString = null;

        try {
            // 填充header内容
            jsonSetKey(joRequestHeader, "code", "get_vapp_applist");
            jsonSetKey(joRequestHeader, "version", "1.0");
            jsonSetKey(joRequestHeader, "compress", "0");
            jsonSetKey(joRequestHeader, "encrypt", "0");
            jsonSetKey(joRequestHeader, "hmac", "");
            jsonSetKey(joRequestHeader, "random", "");
            retJsonObject.put("header", joRequestHeader);

            // 填充content内容
            joRequestContent.put("timestamp", timestamp);
            joRequestContent.put("username", username);
            joRequestContent.put("mac", mac);
            joRequestContent.put("hardware", hardware);
            retJsonObject.put("content", joRequestContent);
            retString = retJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retString;
    }

    /**
     * 处理APP列表的Response请求
     *
     * @param result
     * @return
     */
    public HashMap<String, Object> parseAppListResponse(String result) {
        // On success, returns a map with "timestamp", "store_path" (decoded text or ""), "applist"
        // (type-0 COVirtualAppEntry objects) and, only when the server sent session_ip_list,
        // "vappServerList". Like parsex86AppListResponse, it never checks the header.
        JSONObject response;
        int status_code = -1;
        try {
            response = new JSONObject(result);
            JSONObject joResponseContent = response.getJSONObject("content");
            status_code = joResponseContent.getInt("status_code");

            // A nonzero content status stores the server's message and code and returns null.
            if (status_code != 0) {
                String status_msg = joResponseContent.getString("status_msg");
                errorInfo = status_msg;
                response_code = status_code;
                return null;
            } else {
                // store_path is optional. Only a non-empty value is Base64-decoded.
                String store_path = joResponseContent.optString("store_path");
                String store_path_value;
                // The store_path null test never holds, because optString returns "" for a missing
                // key. The empty-string test covers that case.
                if (store_path == null || store_path.equals("")) {
                    store_path_value = "";
                } else {
                    // 解析小应用商店图标的值
                    store_path_value = new String(Base64.decode(store_path, Base64.DEFAULT), "UTF-8");
                }

                // timestamp and applist are required, so a reply without them returns null with
                // ERROR.
                String timestamp = joResponseContent
                        .getString("timestamp");
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("timestamp", timestamp);
                map.put("store_path", store_path_value);
                ArrayList<COVirtualAppEntry> vappList = new ArrayList<COVirtualAppEntry>();

                JSONObject joApp;
                // Each app needs app_name, app_icon (Base64) and app_uuid. One bad element
                // discards the whole result.
                JSONArray jaApp = joResponseContent.getJSONArray("applist");
                for (int j = 0; j < jaApp.length(); j++) {
                    joApp = jaApp.getJSONObject(j);
                    COVirtualAppEntry vapp = new COVirtualAppEntry();
                    vapp.setApp_name(joApp.getString("app_name"));

                    String icon_url = new String(Base64.decode(
                            joApp.getString("app_icon"), Base64.DEFAULT),
                            "UTF-8");
                    vapp.setApp_icon_url(icon_url);
                    vapp.setApp_uuid(joApp.getString("app_uuid"));

                    // 设置VApp类型
                    vapp.setApp_type(0);
                    Log.d("Test", "the get app list path:" + icon_url);
                    vappList.add(vapp);
                }

                // When session_ip_list is absent, the map has no "vappServerList" key at all, so
                // callers get null from map.get and must handle that.
                JSONArray serverArray = joResponseContent
                        .optJSONArray("session_ip_list");

                if (serverArray != null) {
                    ArrayList<COVappServerEntry> vappServerList = new ArrayList<COVappServerEntry>();

                    COVappServerEntry vappServer;
                    JSONObject serverJson;
                    for (int j = 0; j < serverArray.length(); j++) {
                        // Elements that are not JSON objects are skipped. An object element still
                        // needs all five vapp_server_* keys, or the method returns null.
                        serverJson = serverArray.optJSONObject(j);
                        if (serverJson == null) {
                            continue;
                        }
                        vappServer = new COVappServerEntry();
                        vappServer.setVapp_ip(serverJson
                                .getString("vapp_server_ip"));
                        vappServer.setVapp_port(serverJson
                                .getString("vapp_server_port"));
                        vappServer.setVapp_username(serverJson
                                .getString("vapp_server_username"));
                        vappServer.setVapp_passwd(serverJson
                                .getString("vapp_server_passwd"));

                        // The shell path is Base64-decoded as in parseVappAuthResponse. These
                        // entries get no timestamp, unlike the ones built there.
                        String src = new String(Base64.decode(serverJson
                                        .getString("vapp_server_shellpath"), Base64.DEFAULT),
                                "UTF-8");
                        vappServer.setVappShell(src);

                        vappServerList.add(vappServer);
                    }
                    // The server list is added only when the array existed, even if that array was
                    // empty.
                    map.put("vappServerList", vappServerList);
                }
                map.put("applist", vappList);
                return map;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // ERROR and -1 are set only when the failure came before the content status was read. A
        // later failure leaves both fields as they were.
        if (status_code == -1) {
            errorInfo = ERROR;
            response_code = -1;
        }
        return null;
    }

    /**
     * 构造x86App开始的JSON请求
     *
     * @param username
     * @param app_uuid
     * @param hardware
     * @return
     */
    public String constructX86AppStart(String username, String app_uuid,
                                       String hardware, String network_operator_desc) {
        // Builds the "start_x86_app" request with username, app_uuid and hardware in content.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();

        String retString = null;

        try {
            // 填充header内容
            jsonSetKey(joRequestHeader, "code", "start_x86_app");
            jsonSetKey(joRequestHeader, "version", "1.0");
            jsonSetKey(joRequestHeader, "compress", "0");
            jsonSetKey(joRequestHeader, "encrypt", "0");
            jsonSetKey(joRequestHeader, "hmac", "");
            jsonSetKey(joRequestHeader, "random", "");
            retJsonObject.put("header", joRequestHeader);

            // 填充content内容
            joRequestContent.put("username", username);
            joRequestContent.put("app_uuid", app_uuid);
            joRequestContent.put("hardware", hardware);

            // start_option is always the fixed string "qxl".
            joRequestContent.put("start_option", "qxl");

            if (MyApplication.DEBUG) {
                Log.d("x86appStart", "constructX86AppStart");
            }

            retJsonObject.put("content", joRequestContent);
            retString = retJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retString;
    }

    /***
     * 解析AppStart返回
     *
     * @param ret
     * @return
     */
    public HashMap<String, String> parsex86AppStart(String ret) {
        // Reads "content" directly without checking the header. On success, returns a string map
        // with the server ip, port, TLS port, password, LAN flag and screen direction. It returns
        // null on any failure.
        JSONObject retJsonObject;
        try {
            // Invalid JSON or a missing content, status_code, ip, port or passwd ends in the outer
            // catch, which sets ERROR and -1.
            retJsonObject = new JSONObject(ret);
            JSONObject content = retJsonObject.getJSONObject("content");
            int status_code = content.getInt("status_code");
            if (status_code != 0) {
                String status_msg = content.getString("status_msg");
                errorInfo = status_msg;
                response_code = status_code;
                return null;
            } else {
                String x86_server_ip = content.getString("ip");
                String x86_server_port = content.getString("port");
                String x86_server_passwd = content.getString("passwd");
                // These three keys are optional: terminal_in_lan and screen_direction default to
                // 0, and tlsPort defaults to "".
                int terminal_in_lan = content.optInt("terminal_in_lan");
                String x86_server_port_tls = content.optString("tlsPort");
                int screen_direction = content.optInt("screen_direction");
                // 含逗号时取最后一段并解密
                if (x86_server_port.contains(",")) {
                    // A port that contains a comma is treated as encrypted. A plain value such as
                    // "5900" skips this block.
                    try {
                        // Keeps only the text after the last comma. For example, "x,y,ABC" becomes
                        // "ABC", and "ABC," becomes the empty string.
                        x86_server_port = x86_server_port.substring(x86_server_port.lastIndexOf(",") + 1, x86_server_port.length());
                        // The decryption key is the logged-in user's name in lower case, taken
                        // from MyApplication.coUser, so a user must be logged in. If coUser is
                        // null, the NullPointerException is caught below like any decryption
                        // error.
                        x86_server_port = AesEncryption.AesDecryptStringToByte(x86_server_port, MyApplication.coUser.getUserName().toLowerCase()).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (MyApplication.DEBUG) {
                            Log.d("COJsonParseUtil", "decrept exception:" + e.getCause());
                        }
                        // Any exception during decryption gives the app_connect_params_error
                        // message, response code -1 and a null result.
                        this.errorInfo = mContext.getResources().getString(R.string.app_connect_params_error);
                        this.response_code = -1;
                        return null;
                    } finally {
                        // finally runs after both the try body and the catch. If it returns, that
                        // return replaces the catch's return. It rejects a port that ended up
                        // null.
                        if (x86_server_port == null) {
                            this.errorInfo = mContext.getResources().getString(R.string.app_connect_params_error);
                            this.response_code = -1;
                            return null;
                        }
                    }
                }

                // The password uses the same comma rule: the text after the last comma is
                // decrypted with the lower-cased user name as key.
                if (x86_server_passwd.contains(",")) {
                    try {
                        x86_server_passwd = x86_server_passwd.substring(x86_server_passwd.lastIndexOf(",") + 1, x86_server_passwd.length());
                        x86_server_passwd = AesEncryption.AesDecryptStringToByte(x86_server_passwd, MyApplication.coUser.getUserName().toLowerCase()).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (MyApplication.DEBUG) {
                            Log.d("COJsonParseUtil", "decrept exception:" + e.getCause());
                        }
                        this.errorInfo = mContext.getResources().getString(R.string.app_connect_params_error);
                        this.response_code = -1;
                        return null;
                    } finally {
                        if (x86_server_port == null) {
                            this.errorInfo = mContext.getResources().getString(R.string.app_connect_params_error);
                            this.response_code = -1;
                            return null;
                        }
                    }
                }

                // Every value is stored as a String. Callers must use these exact keys, including
                // the capital T in "Terminal_in_lan".
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("x86_server_ip", x86_server_ip);
                map.put("x86_server_port", x86_server_port);
                map.put("x86_server_tls_port", x86_server_port_tls);
                // The password is either the plain value from the reply or the decrypted text from
                // the block above.
                map.put("x86_server_passwd", x86_server_passwd);

                // 整型值转换为字符串放入map
                map.put("Terminal_in_lan", terminal_in_lan + "");
                // Example: screen_direction 1 is stored as "1", and when the key is absent it is
                // stored as "0".
                map.put("screen_direction", screen_direction + "");
                return map;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON errors reach here. Decryption errors return earlier with their own
            // message.
            errorInfo = ERROR;
            response_code = -1;
        }
        return null;
    }

    /**
     * 构造VApp开始的JSON请求
     *
     * @param username
     * @param app_uuid
     * @param active_ip_list
     * @return
     */
    public String constructVAppStart(String username, String app_uuid,
                                     ArrayList<String> active_ip_list,
                                     ArrayList<String> active_port_list, String mac,
                                     String hardware, String network_operator_desc) {
        // Builds the "start_app" request. The IP and port lists become two separate arrays of
        // single-key objects, paired only by position. Returns null if a JSONException is thrown.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();

        try {
            // 填充header内容
            jsonSetKey(joRequestHeader, "code", "start_app");
            jsonSetKey(joRequestHeader, "version", "1.0");
            jsonSetKey(joRequestHeader, "compress", "0");
            jsonSetKey(joRequestHeader, "encrypt", "0");
            jsonSetKey(joRequestHeader, "hmac", "");
            jsonSetKey(joRequestHeader, "random", "");
            retJsonObject.put("header", joRequestHeader);

            // 填充content内容
            joRequestContent.put("username", username);
            joRequestContent.put("app_uuid", app_uuid);
            joRequestContent.put("mac", mac);
            joRequestContent.put("hardware", hardware);

            // Example: the list ["a","b"] becomes [{"vapp_server_ip":"a"},{"vapp_server_ip":"b"}].
            // A null list throws NullPointerException from the for-each loop, which the
            // JSONException catch does not handle.
            JSONArray jaActiveIP = new JSONArray();
            for (String active_ip : active_ip_list) {
                JSONObject joActiveIp = new JSONObject();
                joActiveIp.put("vapp_server_ip", active_ip);
                jaActiveIP.put(joActiveIp);
            }

            // The port array is built the same way with the key "vapp_server_port". The two lists
            // are not checked for equal length.
            JSONArray jaActivePort = new JSONArray();
            for (String active_port : active_port_list) {
                JSONObject joActivePort = new JSONObject();
                joActivePort.put("vapp_server_port", active_port);
                jaActivePort.put(joActivePort);
            }

            joRequestContent.put("active_ip_list", jaActiveIP);
            joRequestContent.put("active_port_list", jaActivePort);

            retJsonObject.put("content", joRequestContent);
            // Returns directly from inside the try. The null after the catch is reached only if a
            // JSONException occurred.
            return retJsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析VApp连接状态反馈
     *
     * @param ret
     * @return
     */
    public HashMap<String, String> parseVAppStart(String ret) {
        // Reads "content" directly without checking the header. On success, returns a string map
        // with the server address, decoded shell path, credentials, decoded app parameters and
        // decoded app path.
        JSONObject retJsonObject;
        try {
            retJsonObject = new JSONObject(ret);
            JSONObject content = retJsonObject.getJSONObject("content");
            int status_code = content.getInt("status_code");
            // Only status codes 1, 7, 2 and 3 count as failure. Every other code, including 0, 5
            // and 6, is treated as success.
            if ((status_code != 1) && (status_code != 7) && (status_code != 2) && (status_code != 3)) {
                // On success the status is still stored in response_code, so the caller can tell
                // which success code the server sent, for example 5 versus 6.
                this.response_code = status_code;
                String vapp_server_ip = content.getString("vapp_server_ip");
                String vapp_server_port = content.getString("vapp_server_port");

                // vapp_server_shellpath, app_para and app_path arrive Base64-encoded and are
                // decoded as UTF-8, while the username and password are used as sent. All seven
                // keys are required.
                String vapp_server_shellpath = new String(Base64.decode(content.getString("vapp_server_shellpath"), Base64.DEFAULT), "utf-8");

                String vapp_server_username = content.getString("vapp_server_username");

                String vapp_server_passwd = content.getString("vapp_server_passwd");

                // As in parseVappAuthResponse, a value that is not valid Base64 makes
                // Base64.decode throw IllegalArgumentException, which the catches here do not
                // handle.
                String app_para = new String(Base64.decode(content.getString("app_para"), Base64.DEFAULT), "utf-8");

                String app_path = new String(Base64.decode(content.getString("app_path"), Base64.DEFAULT), "utf-8");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("vapp_server_ip", vapp_server_ip);
                map.put("vapp_server_port", vapp_server_port);
                map.put("vapp_server_shellpath", vapp_server_shellpath);
                map.put("vapp_server_username", vapp_server_username);
                map.put("vapp_server_passwd", vapp_server_passwd);
                map.put("app_para", app_para);
                map.put("app_path", app_path);
                return map;
            } else {
                // On a failure code, status_msg is required. If it is missing, the catch below
                // overwrites the message with ERROR and -1.
                String status_msg = content.getString("status_msg");
                errorInfo = status_msg;
                response_code = status_code;
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only through a catch, because both branches above return. Any parse or decode
        // failure therefore always ends with ERROR and -1.
        errorInfo = ERROR;
        response_code = -1;
        return null;
    }

    /**
     * 构造获取安卓虚机地址的JSON请求
     *
     * @return
     */
    public String constructGetAndroidx86Auth(String hmac, String username, String screen_resolution) {
        // Unlike the jsonSetKey-built requests, this header carries only code, version and the
        // caller's hmac, without compress, encrypt or random.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();
        String retString = null;

        try {
            // 填充header内容
            joRequestHeader.put("code", "login_android-x86");
            joRequestHeader.put("version", "1.0");
            // The hmac argument is sent as given. A null value removes the key from the header.
            joRequestHeader.put("hmac", hmac);

            // 填充content内容
            joRequestContent.put("username", username);
            // screen_resolution is passed through as an opaque string and is not checked here.
            joRequestContent.put("screen_resolution", screen_resolution);

            retJsonObject.put("header", joRequestHeader);
            retJsonObject.put("content", joRequestContent);
            retString = retJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retString;
    }

    /**
     * 解析获取安卓虚机地址的返回数据
     *
     * @param result
     * @return
     */
    public COAndroidx86Entry parseAndroidx86AuthResponse(String result) {
        // Here success is a content status_code of 1, not 0, and it also needs a business_code of
        // 1. It returns an entry with the VM URL and auth key, or null.
        JSONObject joResponseContent;
        int status_code = -1;
        try {
            joResponseContent = new JSONObject(result).getJSONObject("content");
            status_code = joResponseContent.getInt("status_code");
            // Example: status_code 0 is a failure here. The server's status_msg becomes errorInfo
            // and response_code becomes 0.
            if (status_code != 1) {
                String status_msg = joResponseContent.getString("status_msg");
                errorInfo = status_msg;
                response_code = status_code;
                return null;
            } else {
                // Example: status 1 with business_code 2 stores business_msg and response code 2,
                // then returns null.
                int bussiness_code = joResponseContent
                        .getInt("business_code");
                if (bussiness_code != 1) {
                    errorInfo = joResponseContent.getString("business_msg");
                    response_code = bussiness_code;
                    return null;
                } else {
                    // "android-x86_url" and "auth_key" are required. If either is missing, the
                    // catch runs with status_code already 1, so the error fields are not updated.
                    COAndroidx86Entry mEntry = new COAndroidx86Entry();
                    mEntry.setAndroid_x86_url(joResponseContent.getString("android-x86_url"));
                    mEntry.setAuth_key(joResponseContent.getString("auth_key"));
                    return mEntry;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // ERROR is recorded only if parsing failed before the content status was read.
            if (status_code == -1) {
                errorInfo = ERROR;
                response_code = -1;
            }
        }
        return null;
    }

    /**
     * 获取消息提示数字的json
     *
     * @param username
     * @param mac
     * @param hardware
     * @return
     */
    public String constructQueryMessageNum(String username, String mac,
                                           String hardware) {
        // Builds the "get_app_message_num" request. Its header has only code and version, with no
        // hmac.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();
        String retString = null;

        try {
            // 填充header内容
            joRequestHeader.put("code", "get_app_message_num");
            joRequestHeader.put("version", "1.0");

            // 填充content内容
            joRequestContent.put("username", username);
            joRequestContent.put("hardware", hardware);
            joRequestContent.put("mac", mac);

            retJsonObject.put("header", joRequestHeader);
            retJsonObject.put("content", joRequestContent);
            retString = retJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Besides returning null, a JSON failure here also sets errorInfo, unlike the earlier
            // request builders.
            errorInfo = ERROR;
        }
        return retString;
    }

    /**
     * 构造心跳JSON请求
     *
     * @param username
     * @param hmac
     * @param hardware
     * @return
     */
    public String constructKeepAlive(String username, String hmac,
                                     String mac, String hardware, String stastics) {
        // Builds the "keep_alive" request. When stastics holds exactly eleven colon-separated
        // fields, they are sent as separate content keys. Any other value sends no statistics at
        // all.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();
        String retString = null;

        try {
            // 填充header内容
            joRequestHeader.put("code", "keep_alive");
            joRequestHeader.put("version", "1.0");
            // The caller's hmac goes into the header, and a null value removes the key.
            joRequestHeader.put("hmac", hmac);

            // 填充content内容
            joRequestContent.put("username", username);
            joRequestContent.put("hardware", hardware);
            joRequestContent.put("mac", mac);

            // A null, empty or whitespace-only stastics skips the statistics without logging.
            if (stastics != null && !stastics.trim().equals("")) {
                // 统计信息以冒号分隔，共11项

                String[] arrayStastics = stastics.split(":");
                // String.split drops trailing empty fields. So "1:2:0:0:0:0:0:0:0:0:" has eleven
                // slots but splits into ten parts, and its statistics are skipped with the log
                // message below.
                if (arrayStastics != null && arrayStastics.length == 11) {
                    joRequestContent.put("app_start_time", arrayStastics[0]);
                    joRequestContent.put("app_end_time", arrayStastics[1]);

                    joRequestContent.put("high_quality_block_cnt", arrayStastics[2]);
                    joRequestContent.put("high_quality_max_block_time", arrayStastics[3]);
                    joRequestContent.put("high_quality_serious_block_cnt", arrayStastics[4]);

                    joRequestContent.put("mid_quality_block_cnt", arrayStastics[5]);
                    joRequestContent.put("mid_quality_max_block_time", arrayStastics[6]);
                    joRequestContent.put("mid_quality_serious_block_cnt", arrayStastics[7]);

                    joRequestContent.put("low_quality_block_cnt", arrayStastics[8]);
                    joRequestContent.put("low_quality_max_block_time", arrayStastics[9]);
                    joRequestContent.put("low_quality_serious_block_cnt", arrayStastics[10]);
                } else {
                    // The heartbeat is still built and returned without statistics, so a malformed
                    // stastics never blocks the keep-alive.
                    Log.d("COJsonParse", "constructKeepAlive statics is error...");
                }
            }

            retJsonObject.put("header", joRequestHeader);
            retJsonObject.put("content", joRequestContent);
            retString = retJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            errorInfo = ERROR;
        }
        return retString;
    }

    /**
     * 解析是否有新消息
     *
     * @param result
     * @return
     */
    public boolean parseMessageNum(String result) {
        // Returns true whenever "content" and its status_code could be read, even when that status
        // is nonzero. The caller must check getResponse_code to tell success from a
        // server-reported error.
        boolean success = false;
        try {
            JSONObject response = new JSONObject(result);
            if (MyApplication.DEBUG) {
                Log.d("prirarix.byod.icon_config", "result:" + result);
            }
            JSONObject content = response.getJSONObject("content");

            try {
                // Everything in this inner try is best effort. A missing message_notice, a bad
                // element or a null GlobalApp.current_context is swallowed by the Throwable catch.
                // Counts committed before the failure stay stored.
                JSONArray message_noteJsonArray = content.getJSONArray("message_notice");
                String app_uuid;
                int message_num;
                for (int i = 0; message_noteJsonArray != null && i < message_noteJsonArray.length(); i++) {
                    // Unlike parsex86AppListResponse, this uses GlobalApp.current_context instead
                    // of mContext. It writes the same "icon_config" file, keyed by app_uuid.
                    SharedPreferences settings = GlobalApp.current_context.getSharedPreferences("icon_config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = settings.edit();

                    app_uuid = message_noteJsonArray.getJSONObject(i).getString("app_uuid");
                    message_num = message_noteJsonArray.getJSONObject(i).getInt("message_num");
                    edit.putInt(app_uuid, message_num);
                    edit.commit();
                }
            } catch (Throwable e) {
            }

            // Read after the notices are stored, so message counts are saved even when the status
            // turns out to be an error.
            int bussiness_code = content.getInt("status_code");

            if (bussiness_code != 0) {
                errorInfo = content.getString("status_msg");
            }
            response_code = bussiness_code;
            // Example: status 5 with a status_msg gives true, response code 5 and the server's
            // message. A nonzero status without status_msg throws instead, and the method returns
            // false with ERROR.
            success = true;

        } catch (JSONException e) {
            e.printStackTrace();
            errorInfo = ERROR;
            response_code = -1;
        }
        return success;
    }

    /**
     * 解析心跳服务
     *
     * @param result
     * @return
     */
    public boolean parseKeepAlive(String result) {
        // Same handling as parseMessageNum: it stores the message_notice counts in "icon_config"
        // on a best-effort basis, then reports the content status through response_code. The only
        // difference is that the raw reply is logged at error level in debug builds.
        boolean success = false;
        try {
            JSONObject response = new JSONObject(result);
            if (MyApplication.DEBUG) {
                Log.e("prirarix.byod.icon_config", "result:" + result);
            }
            JSONObject content = response.getJSONObject("content");

            try {

                // A missing message_notice array throws here and is swallowed below, so a
                // heartbeat reply without notices still succeeds.
                JSONArray message_noteJsonArray = content
                        .getJSONArray("message_notice");

                String app_uuid;
                int message_num;

                for (int i = 0; message_noteJsonArray != null
                        && i < message_noteJsonArray.length(); i++) {

                    SharedPreferences settings = GlobalApp.current_context
                            .getSharedPreferences("icon_config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = settings.edit();

                    app_uuid = message_noteJsonArray.getJSONObject(i)
                            .getString("app_uuid");
                    message_num = message_noteJsonArray.getJSONObject(i)
                            .getInt("message_num");

                    edit.putInt(app_uuid, message_num);
                    edit.commit();
                }

            } catch (Throwable e) {
            }

            // status_code is required. Without it, the method returns false with ERROR and -1.
            int bussiness_code = content.getInt("status_code");

            if (bussiness_code != 0) {
                errorInfo = content.getString("status_msg");
            }
            response_code = bussiness_code;

            // true only means the reply could be read. Whether the server accepted the heartbeat
            // is shown by response_code.
            success = true;

        } catch (JSONException e) {
            e.printStackTrace();
            errorInfo = ERROR;
            response_code = -1;
        }
        return success;
    }

    /**
     * 构造查询虚机状态的json
     *
     * @param username
     * @param mac
     * @param hardware
     * @return
     */
    public String constructCheckVmStatus(String username, String mac, String hardware) {
        // Builds the "check_android_vm_status" request, with an empty hmac in the header.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();
        String retString = null;

        try {
            // 填充header内容
            joRequestHeader.put("code", "check_android_vm_status");
            joRequestHeader.put("version", "1.0");
            // The hmac is always sent as an empty string for this request.
            joRequestHeader.put("hmac", "");

            // 填充content内容
            joRequestContent.put("username", username);
            joRequestContent.put("hardware", hardware);
            joRequestContent.put("mac", mac);

            retJsonObject.put("header", joRequestHeader);
            retJsonObject.put("content", joRequestContent);
            retString = retJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            errorInfo = ERROR;
        }
        return retString;
    }

    /**
     * 解析安卓虚机状态的返回
     *
     * @param result
     * @return
     */
    public int parseCheckVmStatus(String result) {

        // Returns the content status_code itself, which also goes into response_code. It returns
        // -1 after a header error or a parse failure.
        JSONObject joResponseContent;
        int isRunning = -1;
        if (checkResponseHeader(result)) {
            errorInfo = ERROR;
            response_code = -1;
        } else {
            try {
                joResponseContent = new JSONObject(result).getJSONObject("content");
                // Any integer the server sends is returned as is. -1 is only produced locally, so
                // a server that sends -1 cannot be told apart from a local failure.
                isRunning = joResponseContent.getInt("status_code");
                // status_msg is optional here, and a missing message gives "".
                String status_msg = joResponseContent.optString("status_msg");
                if (isRunning != 0) {
                    // For a nonzero status, errorInfo becomes the server message, or "" when none
                    // was sent.
                    errorInfo = status_msg + "";
                }
                response_code = isRunning;
            } catch (JSONException e) {
                e.printStackTrace();
                errorInfo = ERROR;
                response_code = -1;
                isRunning = -1;
            }
        }
        return isRunning;
    }

    /**
     * 构造获取IP地址请求
     *
     * @return
     */
    public String constructClientIp() {
        // Builds the "get_client_ip" request. Its content is an empty object, and the header
        // carries an empty hmac.
        JSONObject retJsonObject = new JSONObject();
        JSONObject joRequestContent = new JSONObject();
        JSONObject joRequestHeader = new JSONObject();
        String retString = null;

        try {
            // 填充header内容
            joRequestHeader.put("code", "get_client_ip");
            joRequestHeader.put("version", "1.0");
            joRequestHeader.put("hmac", "");

            retJsonObject.put("header", joRequestHeader);
            // The content object stays empty, but it is still sent so the request keeps the usual
            // header/content shape.
            retJsonObject.put("content", joRequestContent);
            retString = retJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            errorInfo = ERROR;
        }
        return retString;
    }

    /**
     * 解析ip
     *
     * @param ret
     * @return
     */
    public String parseClientIp(String ret) {
        // Returns the client IP on status 0, and null otherwise. A nonzero status leaves errorInfo
        // and response_code unchanged. Only a JSON failure sets them.
        JSONObject retJsonObject = null;
        try {
            retJsonObject = new JSONObject(ret);
            JSONObject content = retJsonObject.getJSONObject("content");
            int status_code = content.getInt("status_code");
            // The header is not checked, and only status_code 0 counts as success.
            if (status_code == 0) {
                // optString gives "" when client_ip is absent, so a success reply without an IP
                // returns "" rather than null.
                return content.optString("client_ip");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorInfo = ERROR;
            response_code = -1;
        }
        return null;
    }

    /**
     * 解析Operators Info的JSON返回
     *
     * @param response
     * @return
     */
    public String parseOperatorsIdentify(String response) {
        // Parses a reply of a different shape: a top-level "data" array whose first element holds
        // a "location" string. It returns that location, or null when data is empty, the first
        // element is not an object, or the JSON is invalid. It never sets errorInfo or
        // response_code.
        JSONObject retObject;
        try {
            retObject = new JSONObject(response);
            // A missing "data" array throws, and the method falls through to return null.
            JSONArray data = retObject.getJSONArray("data");
            if (data.length() == 0) {
                return null;
            } else {
                // Only the first element is used. Any further elements are ignored.
                JSONObject myData = data.optJSONObject(0);
                if (myData == null) {
                    return null;
                }
                // A missing location gives "", which is then returned as the result.
                String unicodeLocation = myData.optString("location");
                String location = "";
                try {
                    // getBytes uses the platform default charset, which is UTF-8 on Android, so
                    // decoding those bytes as UTF-8 gives back the same text.
                    location = new String(unicodeLocation.getBytes(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d("COJsonParseUtil", "the location:" + location);
                return location;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在服务器List中通过vapp IP查找对应的服务器
     *
     * @param vappServerList
     * @param vapp_ip
     * @return
     */
    private COVappServerEntry getVappServerByIp(
            ArrayList<COVappServerEntry> vappServerList, String vapp_ip) {
        // Linear scan that returns the first entry whose getVapp_ip equals vapp_ip, or null if
        // none matches. A null list throws NullPointerException.
        COVappServerEntry vappServer;
        for (int i = 0; i < vappServerList.size(); i++) {
            vappServer = vappServerList.get(i);
            // equals is called on the stored IP, so a null vapp_ip argument never matches and
            // gives null. An entry whose own IP is null throws NullPointerException.
            if (vappServer.getVapp_ip().equals(vapp_ip)) {
                return vappServer;
            }
        }
        return null;
    }

    /***
     * 更新服务器列表的时间戳
     *
     * @param vappServerList
     * @param timestamp
     */
    private void updateVappServerTimestamp(ArrayList<COVappServerEntry> vappServerList, String timestamp) {
        // Sets one timestamp on every entry, changing the entries in place. An empty list does
        // nothing.
        COVappServerEntry vappServer;
        for (int i = 0; i < vappServerList.size(); i++) {
            vappServer = vappServerList.get(i);
            // All entries get the same value, so after this call the list carries a single
            // timestamp, as the entries from parseVappAuthResponse do.
            vappServer.setTimestamp(timestamp);
        }
    }

}
