/*
 * Builds request URLs for the server's REST endpoints and hands them to HttpHelper, or to
 * LoginHttp for the token request. Most URLs join AppConfig.API_URL with a path constant, but
 * slides and weather use AppConfig.APP_URL instead. The synchronous methods return the parsed
 * result or throw. The asynchronous ones return a PostTask and pass the parsed response to an
 * OnAsynchPostResult listener typed to the same result class. Several path constants share the
 * same text, so one path often serves list, single-item and delete calls that differ only in query
 * parameters or HTTP method.
 */
package cn.bridabex.vehicle.http;

import android.text.TextUtils;

import cn.bridabex.vehicle.bean.AppSlideItem;
import cn.bridabex.vehicle.bean.ConfigItem;
import cn.bridabex.vehicle.bean.FeedBackItem;
import cn.bridabex.vehicle.bean.JsonResult;
import cn.bridabex.vehicle.bean.LocationLogLiteItem;
import cn.bridabex.vehicle.bean.LoginResult;
import cn.bridabex.vehicle.bean.LoginViewModel;
import cn.bridabex.vehicle.bean.MsgConfigModel;
import cn.bridabex.vehicle.bean.MsgItem;
import cn.bridabex.vehicle.bean.ObdViewModel;
import cn.bridabex.vehicle.bean.PasswordItem;
import cn.bridabex.vehicle.bean.RegistInfo;
import cn.bridabex.vehicle.bean.UserInfo;
import cn.bridabex.vehicle.bean.exam.DiagnosisReportItem;
import cn.bridabex.vehicle.bean.fence.EnclosureBaseItem;
import cn.bridabex.vehicle.bean.fence.EnclosurePostInterface;
import cn.bridabex.vehicle.bean.maintain.MaintainModel;
import cn.bridabex.vehicle.bean.trip.TripModel;
import cn.bridabex.vehicle.bean.version.Update;
import cn.bridabex.vehicle.bean.weather.WeatherItem;
import cn.bridabex.vehicle.http.HttpHelper.OnAsynchPostResult;
import cn.bridabex.vehicle.http.HttpHelper.PostTask;
import cn.bridabex.vehicle.http.request.JsonContent;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state: every member is static, and each call builds its own URL, so calls do
 * not depend on one another's order.
 */
public class WebApi{

	/**
	 * Token endpoint. login sends it a form-encoded body rather than JSON.
	 */
	private static final String URL_LOGIN = "/Token";

	/**
	 * Used by deleteFence for flags 1 and 2. Flag 0 deletes through URL_GET_FENCE with the id as a
	 * path segment instead.
	 */
	private static final String URL_DEL_FENCE = "/api/fence/delete";

	private static final String URL_VERSION_INFO = "/api/app/version";

	private static final String URL_REG = "/api/Account/Register";

	/**
	 * Shared by getCarMsg, which lists by tid with paging, and deleteCarMsg, which deletes by id.
	 */
	private static final String URL_GET_MSG = "/api/Msg";

	/**
	 * Read by getMsgConfig with GET. URL_POST_MSG holds the same text and is written by postConfig
	 * with POST.
	 */
	private static final String URL_MSG_CONFIG = "/api/msg/config";

	/**
	 * Used by getMsg, which sends only an account to this path.
	 */
	private static final String URL_FIND_PSW = "/api/account/FindPwd";

	/**
	 * Used by findPsw, which sends account, code and new password as query parameters.
	 */
	private static final String URL_RESET_PSW = "/api/Account/ResetPwd";

	/**
	 * Joined with APP_URL rather than API_URL by getIcon.
	 */
	private static final String URL_ICON = "/api/app/slides";

	private static final String URL_CHANGE_PSW = "/api/Account/ChangePassword";

	/**
	 * Serves the exam list (tid plus paging) and a single report (id). URL_DEL_EXAM repeats this
	 * text for deletion.
	 */
	private static final String URL_EXAM = "/api/exam";

	private static final String URL_USER_INFO = "/api/user/self";

	private static final String URL_CHANGE_INFO = "/api/user";

	private static final String URL_EXAM_DO = "/api/exam/Do";

	/**
	 * Same text as URL_VEHICLE_LOC. getTrip lists by tid, while queryLoc and deleteTrip address
	 * one trip by id.
	 */
	private static final String URL_VEHICLE_TRIP = "/api/Trip";

	private static final String URL_VEHICLE_LOC = "/api/Trip";

	private static final String URL_POST_MSG = "/api/msg/config";

	/**
	 * Used for the maintenance list (tid plus paging), for one record and for deletion (id).
	 * URL_MT_ADD repeats the text for POST.
	 */
	private static final String URL_GET_MNC = "/api/mt";

	/**
	 * The trailing slash lets getLocation append the id directly, e.g. id "42" gives
	 * "/api/terminal/42".
	 */
	private static final String URL_TERMINAL_LOC = "/api/terminal/";

	private static final String URL_TERMINAL = "/api/terminal";

	private static final String URL_TERMINAL_BIND = "/api/terminal/bind";

	private static final String URL_TERMINAL_UNBIND = "/api/terminal/unbind";

	private static final String URL_DEL_EXAM = "/api/exam";

	private static final String URL_CLEAR_CODE = "/api/exam/Clear";

	private static final String URL_CONFIG = "/api/config";

	// 反馈
	private static final String URL_FEED_BACK = "/api/feedback";

	// 获取电子围栏
	private static final String URL_GET_FENCE = "/api/fence";

	/**
	 * Joined with APP_URL by getWeather, like URL_ICON.
	 */
	private static final String URL_WEATHER = "/api/Weather/GetWeather";

	private static final String URL_MT_ADD = "/api/mt";

	public static LoginResult login(AppConfig.AccountInfo account,
			Map<String, String> deviceInfo) throws Exception {

		// Rejects a null account or an empty Account or Password with Exception("Args") before any
		// network work.
		if (account == null || TextUtils.isEmpty(account.Account)
				|| TextUtils.isEmpty(account.Password)) {
			throw new Exception("Args");
		}
		String url = AppConfig.API_URL + URL_LOGIN;
		// Builds the form body with UTF-8 URL encoding, e.g. Account "a b" becomes "username=a+b".
		// RememberMe is always sent as true.
		String content = "grant_type=password" + "&username="
				+ URLEncoder.encode(account.Account, "UTF-8") + "&password="
				+ URLEncoder.encode(account.Password, "UTF-8")
				+ "&RememberMe=true";

		LoginViewModel model = new LoginViewModel();
		model.grant_type = "password";
		model.username = account.Account;
		model.password = account.Password;
		model.remenber = true;
		model.DeviceInfo = deviceInfo;

		// Only the form string built above is sent, through LoginHttp.showPost rather than
		// HttpHelper.
		return LoginHttp.showPost(url, content);
	}

	public static Update getVersionInfo() throws Exception {
		String url = AppConfig.API_URL + URL_VERSION_INFO;
		// The anonymous TypeToken subclass supplies the target Type for parsing, and the null
		// argument is passed in HttpHelper.get's second slot.
		return HttpHelper.get(url, null,
				new TypeToken<Update>() {
				}.getType());
	}

	public static JsonResult<Boolean> register(RegistInfo registInfo)
			throws Exception {
		// Email, Password and Phone are all required. Any null or empty one throws
		// Exception("Args") before the request.
		if (registInfo == null || TextUtils.isEmpty(registInfo.Email)
				|| TextUtils.isEmpty(registInfo.Password)
				|| TextUtils.isEmpty(registInfo.Phone)) {
			throw new Exception("Args");
		}
		String url = AppConfig.API_URL + URL_REG;
		// Sends registInfo as a JsonContent body. The TypeToken keeps the Boolean argument of
		// JsonResult, which a plain class literal would lose to erasure.
		return HttpHelper.post(url, new JsonContent(
				registInfo), new TypeToken<JsonResult<Boolean>>() {
		}.getType());
	}

	public static JsonResult<Boolean> getMsg(String account) throws Exception {
		// URLEncoder.encode throws NullPointerException on a null account, so a null account fails
		// here before any request.
		String url = AppConfig.API_URL + URL_FIND_PSW + "?account="
				+ URLEncoder.encode(account, "UTF-8");
		return HttpHelper.get(url, null,
				new TypeToken<JsonResult<Boolean>>() {
				}.getType());
	}

	public static JsonResult<List<Long>> getMsgConfig(long tid)
			throws Exception {
		// The long tid is appended as decimal text, e.g. tid 9 gives "?tid=9".
		String url = AppConfig.API_URL + URL_MSG_CONFIG + "?tid=" + tid;
		return HttpHelper.get(url, null,
				new TypeToken<JsonResult<List<Long>>>() {
				}.getType());
	}

	public static JsonResult<Boolean> findPsw(String account, String code,
			String pwd) throws Exception {
		// All three values are percent-encoded, e.g. code "12 34" becomes "code=12+34". A null
		// argument throws before the request.
		String url = AppConfig.API_URL + URL_RESET_PSW + "?account="
				+ URLEncoder.encode(account, "UTF-8") + "&code="
				+ URLEncoder.encode(code, "UTF-8") + "&pwd="
				+ URLEncoder.encode(pwd, "UTF-8");
		return HttpHelper.get(url, null,
				new TypeToken<JsonResult<Boolean>>() {
				}.getType());
	}

	public static AppSlideItem.AppSlideResult getIcon() throws Exception {
		String url = AppConfig.APP_URL + URL_ICON;

		// AppSlideResult is passed as a Class because it needs no generic argument.
		return HttpHelper.get(url, null,
				AppSlideItem.AppSlideResult.class);
	}

	public static PostTask<PasswordItem.PasswordResult> changePassword(
			OnAsynchPostResult<PasswordItem.PasswordResult> listener,
			PasswordItem passwordItem) throws Exception {

		String url = AppConfig.API_URL + URL_CHANGE_PSW;

		// Sends passwordItem as JSON. The returned PostTask is the handle for the running request,
		// and the listener is typed to PasswordResult.
		return HttpHelper.async_post(url,
				new JsonContent(passwordItem),
				PasswordItem.PasswordResult.class, listener);
	}

	public static PostTask<DiagnosisReportItem.DiagnosisResultList> getExam(
			OnAsynchPostResult<DiagnosisReportItem.DiagnosisResultList> listener,
			long id, int page, int size) throws Exception {
		// Paging example: id 7, page 1, size 20 gives "/api/exam?tid=7&p=1&s=20".
		String url = AppConfig.API_URL + URL_EXAM + "?tid=" + id + "&p=" + page
				+ "&s=" + size;
		return HttpHelper
				.async_get(url, null,
						DiagnosisReportItem.DiagnosisResultList.class, listener);
	}

	public static PostTask<TripModel.TripResult> queryLoc(
			OnAsynchPostResult<TripModel.TripResult> listener, String id)
			throws Exception {
		// The id string is inserted into the query exactly as the caller passes it.
		String url = AppConfig.API_URL + URL_VEHICLE_LOC + "?id=" + id;
		return HttpHelper.async_get(url, null,
				TripModel.TripResult.class, listener);
	}

	public static PostTask<TripModel.TripResultList> getTrip(
			OnAsynchPostResult<TripModel.TripResultList> listener, long id,
			int page, int size, String start, String end) throws Exception {
		// start and end are appended as the caller supplies them, e.g.
		// "?tid=3&p=0&s=10&start=S&end=E" for start S and end E.
		String url = AppConfig.API_URL + URL_VEHICLE_TRIP + "?tid=" + id + "&p="
				+ page + "&s=" + size + "&start=" + start + "&end=" + end;
		return HttpHelper.async_get(url,
				null, TripModel.TripResultList.class, listener);
	}

	public static PostTask<WeatherItem.WeatherResult> getWeather(
			OnAsynchPostResult<WeatherItem.WeatherResult> listener, String city)
			throws Exception {
		// The city name is UTF-8 percent-encoded, so non-ASCII names become %XX byte sequences in
		// the query.
		String url = AppConfig.APP_URL + URL_WEATHER + "?cityname="
				+ URLEncoder.encode(city, "UTF-8");
		return HttpHelper.async_get(url,
				null, WeatherItem.WeatherResult.class, listener);
	}

	public static PostTask<LocationLogLiteItem.LocationItemList> bind(
			OnAsynchPostResult<LocationLogLiteItem.LocationItemList> listener,
			ObdViewModel item) throws Exception {
		// Binds with a GET carrying item.phone as id and item.l as l. A null item throws
		// NullPointerException before the request.
		String url = AppConfig.API_URL + URL_TERMINAL_BIND + "?id=" + item.phone
				+ "&l=" + item.l;

		return HttpHelper
				.async_get(url, null,
						LocationLogLiteItem.LocationItemList.class, listener);
	}

	public static PostTask<JsonResult.JsonResultBoolean> unBind(
			OnAsynchPostResult<JsonResult.JsonResultBoolean> listener,
			String tid) throws Exception {
		// Unbinds with a GET carrying only the terminal id.
		String url = AppConfig.API_URL + URL_TERMINAL_UNBIND + "?id=" + tid;

		return HttpHelper.async_get(url,
				null, JsonResult.JsonResultBoolean.class, listener);
	}

	/**
	 * 维护添加
	 */
	public static PostTask<MaintainModel.MaintainResult> addMnc(
			OnAsynchPostResult<MaintainModel.MaintainResult> listener,
			MaintainModel item) throws Exception {
		// Adds a maintenance record by POSTing the model as JSON to the maintenance path.
		String url = AppConfig.API_URL + URL_MT_ADD;

		return HttpHelper.async_post(
				url, new JsonContent(item),
				MaintainModel.MaintainResult.class, listener);
	}

	public static PostTask<JsonResult.JsonResultBoolean> feedBack(
			OnAsynchPostResult<JsonResult.JsonResultBoolean> listener,
			FeedBackItem item) throws Exception {
		String url = AppConfig.API_URL + URL_FEED_BACK;

		return HttpHelper.async_post(
				url, new JsonContent(item),
				JsonResult.JsonResultBoolean.class, listener);
	}

	public static PostTask<JsonResult.JsonResultBoolean> postConfig(
			OnAsynchPostResult<JsonResult.JsonResultBoolean> listener,
			MsgConfigModel list) throws Exception {
		String url = AppConfig.API_URL + URL_POST_MSG;

		return HttpHelper.async_post(
				url, new JsonContent(list),
				JsonResult.JsonResultBoolean.class, listener);
	}

	public static PostTask<LocationLogLiteItem.LocationItemList> getLocation(
			OnAsynchPostResult<LocationLogLiteItem.LocationItemList> listener,
			String id) throws Exception {
		// The id goes into the path rather than the query, relying on URL_TERMINAL_LOC's trailing
		// slash.
		String url = AppConfig.API_URL + URL_TERMINAL_LOC + id;

		return HttpHelper
				.async_get(url, null,
						LocationLogLiteItem.LocationItemList.class, listener);
	}

	public static PostTask<LocationLogLiteItem.LocationResultList> getTerminal(
			OnAsynchPostResult<LocationLogLiteItem.LocationResultList> listener)
			throws Exception {
		// Takes no parameters, since the URL is the bare terminal path.
		String url = AppConfig.API_URL + URL_TERMINAL;

		return HttpHelper
				.async_get(url, null,
						LocationLogLiteItem.LocationResultList.class, listener);
	}

	public static PostTask<ConfigItem.ConfigResult> getCarConfig(
			OnAsynchPostResult<ConfigItem.ConfigResult> listener, String tid)
			throws Exception {
		// Reads config for one tid. postCarConfig writes to the same path without a query.
		String url = AppConfig.API_URL + URL_CONFIG + "?tid=" + tid;

		return HttpHelper.async_get(url,
				null, ConfigItem.ConfigResult.class, listener);
	}

	public static PostTask<JsonResult.JsonResultBoolean> postCarConfig(
			OnAsynchPostResult<JsonResult.JsonResultBoolean> listener,
			ConfigItem item) throws Exception {
		String url = AppConfig.API_URL + URL_CONFIG;

		return HttpHelper.async_post(
				url, new JsonContent(item),
				JsonResult.JsonResultBoolean.class, listener);
	}

	public static PostTask<MsgItem.MsgResultListItem> getCarMsg(
			OnAsynchPostResult<MsgItem.MsgResultListItem> listener, long tid,
			int page, int size) throws Exception {
		// Same paging scheme as getExam: tid, p and s as query parameters.
		String url = AppConfig.API_URL + URL_GET_MSG + "?tid=" + tid + "&p="
				+ page + "&s=" + size;
		return HttpHelper.async_get(url,
				null, MsgItem.MsgResultListItem.class, listener);
	}

	public static PostTask<MaintainModel.MaintainList> getCarMnc(
			OnAsynchPostResult<MaintainModel.MaintainList> listener, long id,
			int page, int size) throws Exception {
		String url = AppConfig.API_URL + URL_GET_MNC + "?tid=" + id + "&p="
				+ page + "&s=" + size;
		return HttpHelper.async_get(url,
				null, MaintainModel.MaintainList.class, listener);
	}

	public static PostTask<MaintainModel.MaintainResult> getOneMnc(
			OnAsynchPostResult<MaintainModel.MaintainResult> listener,
			String id) throws Exception {
		// Same path as getCarMnc, but it selects one record by id instead of listing by tid.
		String url = AppConfig.API_URL + URL_GET_MNC + "?id=" + id;
		return HttpHelper.async_get(url,
				null, MaintainModel.MaintainResult.class, listener);
	}

	public static PostTask<JsonResult.JsonResultBoolean> deleteCarMnc(
			OnAsynchPostResult<JsonResult.JsonResultBoolean> listener, String id)
			throws Exception {
		// Identical URL to getOneMnc; only the HTTP method, async_delete, differs.
		String url = AppConfig.API_URL + URL_GET_MNC + "?id=" + id;
		return HttpHelper.async_delete(
				url, null, JsonResult.JsonResultBoolean.class, listener);
	}

	public static PostTask<JsonResult.JsonResultBoolean> deleteTrip(
			OnAsynchPostResult<JsonResult.JsonResultBoolean> listener, String id)
			throws Exception {
		// Deletes through the trip path shared with getTrip and queryLoc.
		String url = AppConfig.API_URL + URL_VEHICLE_LOC + "?id=" + id;
		return HttpHelper.async_delete(
				url, null, JsonResult.JsonResultBoolean.class, listener);
	}

	public static PostTask<JsonResult.JsonResultBoolean> deleteCarMsg(
			OnAsynchPostResult<JsonResult.JsonResultBoolean> listener, String id)
			throws Exception {
		// Deletes one message through the path that getCarMsg lists from.
		String url = AppConfig.API_URL + URL_GET_MSG + "?id=" + id;
		return HttpHelper.async_delete(
				url, null, JsonResult.JsonResultBoolean.class, listener);
	}

	public static PostTask<JsonResult.JsonResultBoolean> deleteExam(
			OnAsynchPostResult<JsonResult.JsonResultBoolean> listener, String id)
			throws Exception {
		// Same path as the exam list and report, but sent as a DELETE by id.
		String url = AppConfig.API_URL + URL_DEL_EXAM + "?id=" + id;
		return HttpHelper.async_delete(
				url, null, JsonResult.JsonResultBoolean.class, listener);
	}

	public static PostTask<JsonResult.JsonResultBoolean> clearCode(
			OnAsynchPostResult<JsonResult.JsonResultBoolean> listener, long id)
			throws Exception {
		// Clearing is requested with a GET carrying the terminal id as tid.
		String url = AppConfig.API_URL + URL_CLEAR_CODE + "?tid=" + id;
		return HttpHelper
				.async_get(url, null, JsonResult.JsonResultBoolean.class,
						listener);
	}

	public static PostTask<JsonResult.JsonResultString> exam(
			OnAsynchPostResult<JsonResult.JsonResultString> listener, long id)
			throws Exception {
		// Starts an exam with a GET by tid. The reply is parsed as a string result.
		String url = AppConfig.API_URL + URL_EXAM_DO + "?tid=" + id;
		return HttpHelper.async_get(url,
				null, JsonResult.JsonResultString.class, listener);
	}

	public static PostTask<DiagnosisReportItem.DiagnosisResult> getExamMsg(
			OnAsynchPostResult<DiagnosisReportItem.DiagnosisResult> listener,
			String id) throws Exception {
		String url = AppConfig.API_URL + URL_EXAM + "?id=" + id;
		return HttpHelper
				.async_get(url, null,
						DiagnosisReportItem.DiagnosisResult.class, listener);
	}

	public static PostTask<UserInfo.UserListInfo> getInfo(
			OnAsynchPostResult<UserInfo.UserListInfo> listener) throws Exception {
		// No parameters are sent, because the URL is fixed.
		String url = AppConfig.API_URL + URL_USER_INFO;
		return HttpHelper.async_get(url, null,
				UserInfo.UserListInfo.class, listener);
	}

	/**
	 * 修改信息
	 */
	public static PostTask<UserInfo.UserListInfo> postInfo(
			OnAsynchPostResult<UserInfo.UserListInfo> listener, UserInfo info)
			throws Exception {
		// POSTs the edited info as JSON. The reply is parsed into the same type as getInfo's.
		String url = AppConfig.API_URL + URL_CHANGE_INFO;

		return HttpHelper
				.async_post(url, new JsonContent(info),
						UserInfo.UserListInfo.class, listener);
	}

	/**
	 * 获取电子围栏列表
	 */
	public static PostTask<EnclosureBaseItem.FenceListResult> getFence(
			OnAsynchPostResult<EnclosureBaseItem.FenceListResult> listener,
			String tid, int page) throws Exception {
		// Only tid is placed in the query.
		String url = AppConfig.API_URL + URL_GET_FENCE + "?tid=" + tid;
		return HttpHelper.async_get(
				url, null, EnclosureBaseItem.FenceListResult.class, listener);
	}

	/**
	 * 删除围栏
	 */
	public static JsonResult<Boolean> deleteFence(long id, int flag)
			throws Exception {
		String url = "";
		// The flag picks the URL form. For example, id 5 with flag 0 gives "/api/fence/5", flag 1
		// gives "/api/fence/delete?id=5", and flag 2 gives
		// "/api/fence/delete?id=5&erase=false&recovery=true".
		switch (flag) {
		case 0:
			url = AppConfig.API_URL + URL_GET_FENCE + "/" + id;
			break;
		case 1:
			url = AppConfig.API_URL + URL_DEL_FENCE + "?id=" + id;

			break;
		case 2:
			url = AppConfig.API_URL + URL_DEL_FENCE + "?id=" + id
					+ "&erase=false&recovery=true";
			break;
		}

		// Synchronous DELETE, so the parsed result or an exception comes back on the calling
		// thread.
		return HttpHelper.delete(url, null,
				new TypeToken<JsonResult<Boolean>>() {
				}.getType());
	}

	public static PostTask<JsonResult<String>> postFence(
			OnAsynchPostResult<JsonResult<String>> listener,
			EnclosurePostInterface enclosurePostInterface, long id)
			throws Exception {
		String url = AppConfig.API_URL + URL_GET_FENCE + "?tid=" + id;
		// The cast makes the raw JsonResult class go to async_post as a Type. No TypeToken is
		// built, so the String argument of the listener's JsonResult<String> is not passed along.
		return HttpHelper.async_post(url,
				new JsonContent(enclosurePostInterface), (Type) JsonResult.class,
				listener);
	}

	public static PostTask<EnclosureBaseItem.CircleResult> circleFence(
			OnAsynchPostResult<EnclosureBaseItem.CircleResult> listener, int id)
			throws Exception {
		// Fetches one fence as a circle result from "/api/fence/{id}".
		String url = AppConfig.API_URL + URL_GET_FENCE + "/" + id;
		return HttpHelper.async_get(
				url, null, EnclosureBaseItem.CircleResult.class, listener);
	}

	public static PostTask<EnclosureBaseItem.RectangleResult> rectangleFence(
			OnAsynchPostResult<EnclosureBaseItem.RectangleResult> listener,
			int id) throws Exception {
		// Same URL as circleFence; only the class used to parse the reply differs.
		String url = AppConfig.API_URL + URL_GET_FENCE + "/" + id;
		return HttpHelper
				.async_get(url, null,
						EnclosureBaseItem.RectangleResult.class, listener);
	}

	public static PostTask<EnclosureBaseItem.PoltResult> polyFence(
			OnAsynchPostResult<EnclosureBaseItem.PoltResult> listener, int id)
			throws Exception {
		// Same URL again, parsed as a PoltResult, so the caller must choose the method matching
		// the fence's shape.
		String url = AppConfig.API_URL + URL_GET_FENCE + "/" + id;
		return HttpHelper.async_get(url,
				null, EnclosureBaseItem.PoltResult.class, listener);
	}

}
