/*
 * Wraps a set of remote service methods behind blocking Java calls. Each public endpoint collects
 * its arguments as name-value pairs, then either URL-encodes them onto a GET to serverUrl plus a
 * method name, or posts them as a form. GET calls go through three helpers. These return a JSON
 * array, a JSON object or a plain string, each cut out of an XML-wrapped reply by searching for
 * fixed markers. Every request creates a fresh HTTP client, so no connection or cookie state is
 * shared between calls. Failures are logged and turned into null, an empty string or -2 instead of
 * being thrown. A socket timeout in the array and string helpers also queues a Toast on the main
 * thread when a Context was supplied.
 */
package com.solraren.ainuo.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApi {

	/**
	 * Only read by showToast. It stays null after the no-argument constructor, which turns every
	 * toast off.
	 */
	private Context mcontext;
	/**
	 * Milliseconds. initHttp applies this as both the connect timeout and the socket read timeout,
	 * so a stalled call can block for up to about 30 s in each phase.
	 */
	private static int TIME_OUT_DELAY = 30000;
	/**
	 * Endpoint methods append a method name directly after this base, so it must keep its trailing
	 * slash. It is public and mutable, and each call reads it when the request is built.
	 */
	public String serverUrl = "http://cloud.parent-service.example/services/ParentService.asmx/";

	public WebApi() {
	}

	public WebApi(Context context) {
		this.mcontext = context;
	}

	/**
	 * 初始化网络连接的设置
	 * 
	 * @param delay
	 *            延迟
	 * @return DefaultHttpClient实例
	 */
	private static DefaultHttpClient initHttp(int delay) {
		// SO_TIMEOUT bounds each wait for response data and CONNECTION_TIMEOUT bounds the TCP
		// connect; both get the same delay.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter(
				CoreConnectionPNames.SO_TIMEOUT, delay);
		httpClient.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, delay);
		return httpClient;
	}

	/**
	 * HttpGet调用WebService方法获得的为JSONArray的包装到String中的WebService信息数据的提取及返回
	 * 
	 * @param url
	 *            URL地址
	 * @return 提取出来的JSONArray对象，如果未获得返回信息，则返回null
	 */
	public JSONArray requestWebServiceJsonArray(String url) {
		// Blocks the calling thread until the reply is read or a timeout fires. The body is read
		// before the status is checked, so a non-200 reply is consumed and then discarded as null.
		DefaultHttpClient httpClient = initHttp(TIME_OUT_DELAY);
		HttpGet get_method = new HttpGet(url);
		String get_result;
		JSONArray resultArray = null;// 设置默认无返回结果
		try {
			HttpResponse get_response = httpClient.execute(get_method);
			get_response.addHeader("Accept", "application/json");
			get_result = EntityUtils.toString(get_response.getEntity(), "utf-8");
			// The JSON arrives inside an XML element, e.g. <string ...>[{"a":1}]</string>.
			// indexOf(">[")+1 lands on "[" and indexOf("]<")+1 lands just past "]", so the cut is
			// [{"a":1}]. When neither marker is present, both sums are -1+1=0, the cut is empty,
			// and the result stays null.
			if (get_response.getStatusLine().getStatusCode() == 200) {
				// 获取JSONArray所用到的字符串范围
				String resStr = get_result.substring(
						get_result.indexOf(">[") + 1,
						get_result.indexOf("]<") + 1);
				if (!"".equals(resStr)) {
					resultArray = new JSONArray(resStr);
				}
			}
		} catch (SocketTimeoutException e) {
			// Both timeout types are IOException subclasses, so these catches must stay above the
			// IOException catch, or Java rejects them as unreachable.
			e.printStackTrace();
			resultArray = null;
			// Only a read timeout produces a user-visible message. A connect timeout is just
			// logged, and both return null.
			showToast("网络异常，请稍后重试！");
		} catch (ConnectTimeoutException e) {
			Log.w("ConnectTimeoutException", "请求超时！");
			e.printStackTrace();
		} catch (JSONException e) {
			// Text between the markers that is not a valid array ends here and yields null, the
			// same as a network error.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultArray;
	}

	/**
	 * HttpGet调用WebService方法获得的为JSONObject的包装到String中的WebService信息数据的提取及返回
	 * 
	 * @param urlpath
	 *            URL地址
	 * @return 提取出来的JSONObject对象，如果未获得返回信息，则返回null
	 */
	public JSONObject requestWebServiceJsonObject(String urlpath) {
		// Same flow as requestWebServiceJsonArray, but the cut is between ">{" and "}<". For
		// example, <string ...>{"tag":1}</string> yields {"tag":1}.
		DefaultHttpClient httpClient = initHttp(TIME_OUT_DELAY);
		HttpGet get_method = new HttpGet(urlpath);
		String get_result;
		JSONObject result = null;// 设置默认无返回结果
		try {
			HttpResponse get_response = httpClient.execute(get_method);
			get_response.addHeader("Accept", "application/json");
			get_result = EntityUtils.toString(get_response.getEntity(), "utf-8");
			Log.d("WebApi,109", get_result);
			if (get_response.getStatusLine().getStatusCode() == 200) {
				Log.d("success", "123");
				// 获取JSONObject所用到的字符串范围
				String jsonresult = get_result.substring(
						get_result.indexOf(">{") + 1,
						get_result.indexOf("}<") + 1);
				Log.d("WebApi,116", jsonresult);
				if (!"".equals(jsonresult)) {
					// A cut that is not a complete object throws JSONException, which is caught
					// below and leaves the result null.
					result = new JSONObject(jsonresult);
					Log.d("WebApi", "已获取jsonobject数据" + result.toString());
				}
			}
		} catch (SocketTimeoutException e) {
			// This helper has no ConnectTimeoutException catch, so that case falls into the
			// IOException catch. Neither timeout shows a toast from here.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null on any network, status or parse failure, so every caller of this helper must
		// null-check.
		return result;
	}

	/**
	 * HttpGet调用WebService方法获得String类型的信息数据的提取及返回
	 * 
	 * @param url
	 *            URL地址
	 * @return 提取出来的String数据，如果未获得返回数据，返回空串
	 */

	public String requestWebServiceString(String url) {
		DefaultHttpClient httpClient = initHttp(TIME_OUT_DELAY);
		HttpGet get_method = new HttpGet(url);
		// The default is the empty string. Callers get it for a non-200 status, a reply without a
		// closing tag, a connect timeout or another I/O error.
		String get_result = "";
		try {
			HttpResponse response = httpClient.execute(get_method);
			response.addHeader("charset", HTTP.UTF_8);
			response.addHeader("Content-Type", "text/xml");
			String resultString = EntityUtils.toString(response.getEntity(),
					"utf-8");

			if (response.getStatusLine().getStatusCode() == 200) {
				Log.d("WebApi", "返回的resultString是——》" + resultString);
				// 截取XML节点中包含的文本内容；空串的回答是自闭合的节点，没有"</"，返回空串
				int end = resultString.indexOf("</");
				// Trace: for <string xmlns="...">OK</string>, end is the index of "</" and the
				// start is just past the first "\">", so the text is OK.
				if (end >= 0) {
					get_result = resultString.substring(
							resultString.indexOf("\">") + 2, end);
				}

			} else {
				Log.d("WebApi",
						"response返回的码是："
								+ response.getStatusLine().getStatusCode());
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// Null rather than the empty default, so a read timeout can be told apart from an
			// empty answer.
			get_result = null;
			showToast("网络异常，请稍后重试！");
		} catch (ConnectTimeoutException e) {
			Log.w("ConnectTimeoutException", "请求超时！");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return get_result;
	}

	/**
	 * 在主线程显示提示；没有context（无参构造）时不显示
	 */
	private void showToast(final String text) {
		// A Toast needs a thread with a Looper. Posting to the main looper lets the request
		// helpers report timeouts from whatever thread the caller uses.
		if (mcontext != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(mcontext, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 以UTF-8的POST表单请求方法，返回服务器的原始回答
	 */
	private String postForm(String method, List<BasicNameValuePair> params) throws IOException {
		// Used by login and setNewPwdByUserId. Unlike the GET helpers, it throws I/O errors to the
		// caller and never checks the status code.
		HttpPost post = new HttpPost(serverUrl + method);
		// UTF-8 form encoding, so non-ASCII account names and passwords reach the service
		// unchanged.
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		return EntityUtils.toString(initHttp(TIME_OUT_DELAY).execute(post).getEntity(), "utf-8");
	}

	/**
	 * 登录验证
	 * 
	 * @param name
	 *            账号
	 * @param password
	 *            密码
	 * @return 无返回为null
	 */
	public JSONObject login(String name, String password, String os,
			String clientVersion) {
		// Null when the request fails or the reply has no ">{" ... "}<" block. The broad catch
		// below also absorbs substring range errors and JSON parse errors.
		JSONObject result = null;
		String method = "LoginParent";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", name));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("os", os));
		params.add(new BasicNameValuePair("clientVersion", clientVersion));
		// 密码放在POST的表单中，不出现在URL里
		try {
			String resultString = postForm(method, params);
			String jsonresult = resultString.substring(resultString.indexOf(">{") + 1,
					resultString.indexOf("}<") + 1);
			if (!"".equals(jsonresult)) {
				result = new JSONObject(jsonresult);
			}
		} catch (Exception e) {
			Log.d("WebApi", "Error in httpConnection" + e.toString());
		}
		Log.d("WebApi's Login()","result 的值是："+result);
		return result;
	}

	/**
	 * 请求“伴我成长”的瞬间信息列表
	 * 
	 * @param url
	 *            请求链接名
	 * @param userid
	 *            用户id
	 * @param curPage
	 *            当前页（页面数由调用函数提供）
	 * @return JSONArray实例或null
	 */
	public JSONArray loadShunjianByUserId(String url, String userid,
			String curPage) {
		JSONArray result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("curPage", curPage));
		// Produces a UTF-8 percent-encoded query such as userid=7&curPage=2, appended after
		// serverUrl + url + "?". The url argument is the service method name, not a full address.
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonArray(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 请求课表或者课程的信息列表
	 * 
	 * @param url
	 *            请求链接名
	 * @param userid
	 *            用户id
	 * @param weekDayNum
	 *            星期数字
	 * @return JSONArray实例或null
	 */
	public JSONArray listLessionsByUserId(String url, String userid,
			String weekDayNum) {
		JSONArray result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("weekDayNum", weekDayNum));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonArray(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取食谱列表
	 * 
	 * @param url
	 * @param userid
	 * @param weekDayNum
	 * @return JSONObject实例
	 */

	public JSONObject listCookBookByUserId(String url, String userid,
			String weekDayNum) {
		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("weekDayNum", weekDayNum));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		// Unlike most list calls, this one parses a JSON object, so the reply must hold the ">{"
		// and "}<" markers rather than ">[" and "]<".
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取周活动列表信息
	 * 
	 * @param url
	 * @param jiazxsbh
	 * @param curPage
	 * @return
	 */
	public JSONArray listWeeklyActivitiesByUserId(String url, String jiazxsbh,
			String curPage) {
		JSONArray result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		// The jiazxsbh argument is sent under the key userid. The service sees the pair names, not
		// the Java parameter names.
		params.add(new BasicNameValuePair("userid", jiazxsbh));
		params.add(new BasicNameValuePair("curPage", curPage));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonArray(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取周活动信息内容
	 * 
	 * @param url
	 * @param jiazxsbh
	 * @param id
	 * @return
	 */
	public JSONObject listWeeklyActivitiesInfoByUserId(String url,
			String jiazxsbh, String id) {
		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", jiazxsbh));
		params.add(new BasicNameValuePair("id", id));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取的学校通知列表信息
	 * 
	 * @param url
	 * @param jiazxsbh
	 * @param curPage
	 * @return
	 */
	public JSONArray listSchoolNotifyByUserId(String url, String jiazxsbh,
			String curPage) {
		JSONArray result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", jiazxsbh));
		params.add(new BasicNameValuePair("curPage", curPage));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonArray(serverUrl + url + "?" + param);
		Log.d("WebApi,323","result="+result);
		return result;
	}

	/**
	 * 获取的班级通知列表信息
	 * 
	 * @param url
	 * @param jiazxsbh
	 * @param page
	 * @return
	 */
	public JSONArray listClassNotifyByUserId(String url, String jiazxsbh,
			String page) {

		JSONArray result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", jiazxsbh));
		// This endpoint pages with the key "page", where the other paged calls send "curPage".
		params.add(new BasicNameValuePair("page", page));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonArray(serverUrl + url + "?" + param);
		Log.d("WebApi,343",String.valueOf(result));

		return result;
	}

	/**
	 * 获取的班级通知内容
	 * 
	 * @param url
	 * @param jiazxsbh
	 * @param tzxh
	 * @return
	 */
	public JSONObject listClassNotifyDetailByUserId(String url,
			String jiazxsbh, String tzxh) {

		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", jiazxsbh));
		// The notice id goes out as "articleid", while the school-notice detail call sends its id
		// as "id".
		params.add(new BasicNameValuePair("articleid", tzxh));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取的学校通知内容信息
	 * 
	 * @param url
	 * @param jiazxsbh
	 * @param tzxh
	 * @return
	 */
	public JSONObject listSchoolNotifyDetailByUserId(String url,
			String jiazxsbh, String tzxh) {
		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", jiazxsbh));
		params.add(new BasicNameValuePair("id", tzxh));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 加载家长的“知道列表”的信息
	 * 
	 * @param url
	 * @param jiazxsbh
	 * @param curPage
	 * @return
	 */

	public JSONArray loadZhidaoListByUserId(String url, String jiazxsbh,
			String curPage) {
		JSONArray result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", jiazxsbh));
		params.add(new BasicNameValuePair("curPage", curPage));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonArray(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 请求我的问答或者所有问答信息
	 * 
	 * @param url
	 * @param jiazxsbh
	 * @param type
	 * @param curPage
	 * @return
	 */
	public JSONObject listQuestionListByUserId(String url, String jiazxsbh,
			String type, String curPage) {

		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", jiazxsbh));
		// The caller's type string is passed through unchanged as questionType. Which values mean
		// which listing is decided by the service.
		params.add(new BasicNameValuePair("questionType", type));
		params.add(new BasicNameValuePair("curPage", curPage));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取我的问答列表
	 * 
	 * @param url
	 * @param jiazxsbh
	 * @param curPage
	 * @return
	 */
	public JSONArray loadMyWendaListByUserId(String url, String jiazxsbh,
			String curPage) {

		JSONArray result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", jiazxsbh));
		params.add(new BasicNameValuePair("curPage", curPage));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonArray(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取某个问答的信息
	 * 
	 * @param url
	 * @param jiazxsbh
	 * @param itemid
	 * @return
	 */
	public JSONObject listWendaInfoByUserId(String url, String jiazxsbh,
			String itemid) {
		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", jiazxsbh));
		params.add(new BasicNameValuePair("id", itemid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 个人中心 上传头像及个人信息
	 * 
	 * @param url
	 * @param userid
	 * @param babyHead
	 * @param parentHead
	 * @param birthday
	 * @param signature
	 * @return 提取出来的String数据，出错时返回空串
	 */
	public String setPersonInformationByUserId(String url, String userid,
			String babyHead, String parentHead, String birthday,
			String signature) {
		// Empty string is the failure value. A network error, or a reply without "</" (an end
		// index of -1 makes substring throw), is caught and leaves it unchanged.
		String result = "";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("babyHead", babyHead));
		params.add(new BasicNameValuePair("parentHead", parentHead));
		params.add(new BasicNameValuePair("birthday", birthday));
		params.add(new BasicNameValuePair("signature", signature));

		try {
			// Built directly rather than through initHttp, so the 30 s timeouts are not applied to
			// this call.
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(serverUrl + url);
			UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(params);
			post.setEntity(postEntity);
			HttpResponse httpRepost = client.execute(post);
			HttpEntity entity = httpRepost.getEntity();
			InputStream is = entity.getContent();
			// The entity stream is drained into one string by inputStream2String before any
			// parsing.
			String resultString = inputStream2String(is);
			Log.d("WebApi", "123返回的结果是：" + resultString);
			// Cuts the text between the first "\">" and the first "</". For example, <string
			// ...>1</string> gives 1.
			result = resultString.substring(resultString.indexOf("\">") + 2,
					resultString.indexOf("</"));
		} catch (Exception e) {
			Log.d("WebApi", "Error in httpConnection" + e.toString());
		}

		return result;
	}

	/**
	 * Reads 4096-byte chunks until read returns -1, decoding each chunk with the platform default
	 * charset. The stream is left open, so closing it is the caller's job.
	 */
	public String inputStream2String(InputStream in) throws IOException {
		StringBuffer out = new StringBuffer();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.append(new String(b, 0, n));
		}
		return out.toString();
	}

	/**
	 * 用户修改密码上传
	 * 
	 * @param url
	 * @param jiazxsbh
	 * @param oldpass
	 * @param newpass
	 * @return
	 */
	public String setNewPwdByUserId(String url, String jiazxsbh,
			String oldpass, String newpass) {
		// Never null: any exception leaves the empty string. Because postForm skips the status
		// check, an error reply that still holds "\">" and "</" is cut the same way as a success.
		String result = "";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", jiazxsbh));
		params.add(new BasicNameValuePair("oldpass", oldpass));
		params.add(new BasicNameValuePair("newpass", newpass));
		// 密码放在POST的表单中，不出现在URL里
		try {
			String resultString = postForm(url, params);
			result = resultString.substring(resultString.indexOf("\">") + 2, resultString.indexOf("</"));
		} catch (Exception e) {
			Log.d("WebApi", "Error in httpConnection" + e.toString());
		}
		return result;
	}

	/**
	 * 升级检测
	 * 
	 * @param url
	 * @param version
	 * @param productCode
	 * @return
	 */
	public JSONObject checkUpdate(String url, String version,
			String productCode) {
		// The only GET call here without a userid. version and productCode alone make up the
		// query.
		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("productCode", productCode));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取老师列表
	 * 
	 * @param url
	 * @param userid
	 * @return
	 */
	public JSONArray listTeachersByUserId(String url, String userid) {
		JSONArray result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonArray(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取某个老师的详细信息
	 * 
	 * @param url
	 * @param userid
	 * @param tid
	 * @return
	 */
	public JSONObject getTeacherDetail(String url, String userid, String tid) {
		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("id", tid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 意见反馈界面 上传
	 * 
	 * @param url
	 * @param userid
	 * @param suggestion
	 * @return
	 */
	public String uploadSuggestion(String url, String userid, String suggestion) {
		// The suggestion text travels in the GET query, UTF-8 percent-encoded. The result follows
		// requestWebServiceString: null on a read timeout, empty on other failures.
		String result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("content", suggestion));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceString(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取联系方式列表
	 * 
	 * @param url
	 * @param userid
	 * @return
	 */
	public JSONArray listContactByUserId(String url, String userid) {
		JSONArray result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonArray(serverUrl + url + "?" + param);
		return result;

	}

	/**
	 * 获取学校信息
	 * 
	 * @param url
	 * @param userid
	 * @return
	 */
	public JSONObject loadSchoolInfosByUserid(String url, String userid) {

		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 加载新闻列表
	 * 
	 * @param url
	 * @param userid
	 * @param curPage
	 * @return
	 */
	public JSONObject loadNewsListByUserId(String url, String userid,
			String curPage) {
		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("curPage", curPage));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		// Paged by curPage, yet parsed as a single JSON object rather than an array.
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取成长记录列表信息
	 * 
	 * @param url
	 * @param userid
	 * @param curPage
	 * @return
	 */
	public JSONArray loadGrownRecordList(String url, String userid,
			String curPage) {

		JSONArray result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("curPage", curPage));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonArray(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 提问上传
	 * 
	 * @param url
	 * @param userid
	 * @param questiontype
	 * @param questiontitle
	 * @param uploadrecord
	 * @return
	 */
	public String uploadQuestionByUserId(String url, String userid,
			String questiontype, String questiontitle, String uploadrecord) {
		String result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("questionType", questiontype));
		params.add(new BasicNameValuePair("title", questiontitle));
		params.add(new BasicNameValuePair("content", uploadrecord));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		// The title and content go into the query string just like the short fields, so long text
		// produces a long URL.
		result = requestWebServiceString(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 上传文件
	 * 
	 * @param userid
	 *            用户id
	 * @param type
	 *            文件类型
	 * @param filename
	 *            文件名称
	 * @param uploadBuffer
	 *            文件内容字符串
	 * @param tag
	 *            webservice识别的标志
	 * @return 服务器返回的tag值；出错时返回-2
	 */
	public int uploadFile(String userid, int type, String filename,
			String uploadBuffer, int tag) {
		String resultString;
		// -2 is the failure marker. It is kept when the request throws or the reply has no ">{"
		// ... "}<" block.
		int resultTag = -2;
		DefaultHttpClient httpClient = initHttp(TIME_OUT_DELAY);
		// The service method name is fixed here, unlike the endpoints that take it as an argument.
		HttpPost postMethod = new HttpPost(serverUrl + "UploadFile");
		JSONObject resultjson = new JSONObject();
		try {
			// 各值按UTF-8编码为表单，Base64中的"+"、"="和中文文件名原样到达服务器
			StringEntity entity = new StringEntity("userid=" + URLEncoder.encode(userid, HTTP.UTF_8) + "&type="
					+ type + "&filename=" + URLEncoder.encode(filename, HTTP.UTF_8) + "&filestr="
					+ URLEncoder.encode(uploadBuffer, HTTP.UTF_8) + "&tag=" + tag);
			// This only labels the entity. The body text was already percent-encoded above, and
			// type and tag are ints that need no encoding.
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
			postMethod.setEntity(entity);
			HttpResponse response = httpClient.execute(postMethod);
			response.addHeader("Accept", "application/json");
			resultString = EntityUtils.toString(response.getEntity(), "utf-8");
			String resStr = resultString.substring(
					resultString.indexOf(">{") + 1,
					resultString.indexOf("}<") + 1);
			if (!"".equals(resStr)) {
				resultjson = new JSONObject(resStr);
				// optInt gives 0 when the object has no numeric tag, so a missing field returns 0,
				// not -2. For example, a reply cut to {"tag":3} returns 3.
				resultTag = resultjson.optInt("tag");
			}
			Log.d("WebApi", "他妈的 返回的值是->" + resultString + "  此时传入的Tag是->"
					+ tag + "   返回的Tag 是->" + resultTag);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultTag;
	}

	/**
	 * 上传成长记录
	 * 
	 * @param url
	 * @param userid
	 * @param recordTxt
	 * @param photo
	 * @param video
	 * @return
	 */
	public String sendGrownRecordTask(String url, String userid,
			String recordTxt, String photo, String video) {
		String result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("txtWord", recordTxt));
		params.add(new BasicNameValuePair("photo", photo));
		params.add(new BasicNameValuePair("video", video));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		// All four values, including photo and video, are sent as query parameters of a GET
		// through requestWebServiceString.
		result = requestWebServiceString(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 取消收藏某个问答
	 * 
	 * @param url
	 * @param userid
	 * @param id
	 * @param isFavorite
	 * @return
	 */
	public String cancelQuestionFavoriteByUserId(String url, String userid,
			String id, String isFavorite) {
		String result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("id", id));
		// This sends the same request as setQuestionFavoriteByUserId. Only the caller's isFavorite
		// value differs between cancelling and setting.
		params.add(new BasicNameValuePair("IsFavorite", isFavorite));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceString(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 收藏某个问答
	 * 
	 * @param url
	 * @param userid
	 * @param id
	 * @param isFavorite
	 * @return
	 */
	public String setQuestionFavoriteByUserId(String url, String userid,
			String id, String isFavorite) {
		String result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("IsFavorite", isFavorite));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceString(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取到达的幼儿信息
	 * 
	 * @param url
	 * @param userid
	 * @param curpage
	 * @return
	 */
	public JSONArray loadBabyArrivalListByUsreId(String url, String userid,
			String curpage) {
		JSONArray result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		// Sent under the key "curPage" even though the Java parameter is named curpage.
		params.add(new BasicNameValuePair("curPage", curpage));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonArray(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取知道的详细信息
	 * 
	 * @param url
	 * @param userid
	 * @param itemid
	 * @return
	 */
	public JSONObject LoadZhidaoDetaiByUserId(String url, String userid,
			String itemid) {
		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("id", itemid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取顶部图片信息
	 * 
	 * @param url
	 * @param userid
	 * @return
	 */
	public JSONObject LoadTopPhotosByUserId(String url, String userid) {
		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 伴我成长收藏
	 * 
	 * @param url
	 * @param userid
	 * @param itemid
	 * @param operation
	 * @return
	 */
	public String shunjianFavoriteByUserId(String url, String userid,
			String itemid, String operation) {
		String result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		// The item id goes out under the key wonDerfulMoment_ID, spelled exactly as written.
		params.add(new BasicNameValuePair("wonDerfulMoment_ID", itemid));
		params.add(new BasicNameValuePair("IsFavorite", operation));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceString(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 成长记录收藏
	 * 
	 * @param url
	 * @param userid
	 * @param itemid
	 * @param operation
	 * @return
	 */
	public String gongyuFavoriteByUserId(String url, String userid,
			String itemid, String operation) {
		String result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		// Here the id key is GrownRecordid, while the question favorite call uses id. The favorite
		// calls differ mainly in this key.
		params.add(new BasicNameValuePair("GrownRecordid", itemid));
		params.add(new BasicNameValuePair("IsFavorite", operation));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceString(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 问答收藏
	 * 
	 * @param url
	 * @param userid
	 * @param itemid
	 * @param operation
	 * @return
	 */
	public String wendaFavoriteByUserId(String url, String userid,
			String itemid, String operation) {
		String result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("id", itemid));
		params.add(new BasicNameValuePair("IsFavorite", operation));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceString(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 通过userid获取帮助页面的链接地址
	 * 
	 * @param url
	 * @param userid
	 * @return
	 */
	public JSONObject loadHelpUrlByUserId(String url, String userid) {
		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 获取成长记录的顶部图片信息
	 * 
	 * @param url
	 * @param userid
	 * @return
	 */
	public JSONObject LoadGrownRecordTopPhotosByUserId(String url, String userid) {
		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 通过userid获取到个人的一些基本信息
	 * 
	 * @param url
	 * @param userid
	 * @return
	 */
	public JSONObject loadPersonalBasicInfosByUserId(String url, String userid) {

		JSONObject result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		result = requestWebServiceJsonObject(serverUrl + url + "?" + param);
		return result;
	}

	/**
	 * 加贴
	 * 
	 * @param url
	 * @param userid
	 * @param itemid
	 * @return
	 */
	public String RaiseZhidaoItemByUserId(String url, String userid,
			String itemid) {
		String result;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("id", itemid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		// As with the favorite calls, the answer is the raw text between the XML tags, or null on
		// a read timeout.
		result = requestWebServiceString(serverUrl + url + "?" + param);
		return result;
	}
}
