/*
 * Calls WebApi, BaiduPushWebApi and HttpImageUpload directly after login and checks the stub
 * server's answers. The synchronous calls return their result at once, while the asynchronous ones
 * go through fetch, which pumps the main looper until the listener fires. Some checks read the
 * server's state directly through recoveryCode and uploadedFile to confirm that a request changed
 * it.
 */
package cn.bridabex.vehicle.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.bean.AppSlideItem;
import cn.bridabex.vehicle.bean.Attachment;
import cn.bridabex.vehicle.bean.JsonResult;
import cn.bridabex.vehicle.bean.LocationLogLiteItem;
import cn.bridabex.vehicle.bean.MsgItem;
import cn.bridabex.vehicle.bean.ObdViewModel;
import cn.bridabex.vehicle.bean.version.Update;
import cn.bridabex.vehicle.bean.weather.WeatherItem;
import cn.bridabex.vehicle.ui.LoginActivity;
import cn.bridabex.vehicle.ui.RealTimeActivity;
import cn.bridabex.vehicle.util.HttpImageUpload;


import org.junit.Test;

/**
 * The calls no screen makes, each once against the server after login.
 */
public class WebApiTest extends AppTestCase {

	@Test
	public void versionSlidesAndWeather() throws Exception {
		login();
		Update update = WebApi.getVersionInfo();
		assertEquals(12, update.versionCode);
		assertEquals("1.2.0", update.versionName);

		AppSlideItem.AppSlideResult slides = WebApi.getIcon();
		assertEquals(3, slides.Result.size());
		assertEquals("安全驾驶", slides.Result.get(0).title);

		WeatherItem.WeatherResult weather = fetch(l -> WebApi.getWeather(l, "上海"));
		assertEquals("上海", weather.Result.currentcity);
		assertEquals("8 ~ 15℃", weather.Result.temperature);
		// A city the server has no data for comes back as a failed result with an error message,
		// not as an exception.
		WeatherItem.WeatherResult unknown = fetch(l -> WebApi.getWeather(l, "拉萨"));
		assertFalse(unknown.Success);
		assertEquals("没有该城市的天气信息！", unknown.Error);
	}

	@Test
	public void recoveredPasswordLogsIn() throws Exception {
		login();
		assertTrue(WebApi.getMsg("demo@example.com").Result);
		// The code is read from the server's own state, where getMsg just issued it for the
		// account.
		String code = server.recoveryCode("demo@example.com");
		// Appending a digit always gives a code that differs from the issued one.
		JsonResult<Boolean> wrong = WebApi.findPsw("demo@example.com", code + "1", "re+set&99");
		assertFalse(wrong.Success);
		assertEquals("验证码错误！", wrong.Error);
		assertTrue(WebApi.findPsw("demo@example.com", code, "re+set&99").Success);

		// The '+' and '&' would become a space and a field separator if sent unescaped in a form
		// body, so logging in with the new password shows both reached the server intact.
		LoginActivity again = tapLogin("demo@example.com", "re+set&99");
		waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(RealTimeActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindAndMessages() throws Exception {
		login();
		ObdViewModel free = new ObdViewModel();
		free.phone = "14500010004";
		free.l = "沪D13579";
		LocationLogLiteItem.LocationItemList bound = fetch(l -> WebApi.bind(l, free));
		// The bound terminal's tid is its phone number read as a long.
		assertEquals(14500010004L, bound.Result.tid);
		LocationLogLiteItem.LocationResultList mine = fetch(l -> WebApi.getTerminal(l));
		assertEquals(3, mine.Result.size());
		assertTrue(mine.Result.stream().anyMatch(t -> t.tid == 14500010004L && "沪D13579".equals(t.l)));
		ObdViewModel taken = new ObdViewModel();
		taken.phone = "14500010003";
		taken.l = "沪C24680";
		// A terminal already bound to another account is refused with an error, and the call still
		// answers through the listener.
		LocationLogLiteItem.LocationItemList refused = fetch(l -> WebApi.bind(l, taken));
		assertEquals("该终端已被其他用户绑定！", refused.Error);

		// Page 1 with size 2 returns two rows, while TotalCount counts all five.
		MsgItem.MsgResultListItem page = fetch(l -> WebApi.getCarMsg(l, 14500010001L, 1, 2));
		assertEquals(5, page.Result.TotalCount);
		assertEquals(2, page.Result.Data.size());
		assertEquals("S1001", page.Result.Data.get(0).id);
		JsonResult.JsonResultBoolean deleted = fetch(l -> WebApi.deleteCarMsg(l, "S1001"));
		assertTrue(deleted.Result);
		MsgItem.MsgResultListItem after = fetch(l -> WebApi.getCarMsg(l, 14500010001L, 1, 2));
		assertEquals(4, after.Result.TotalCount);
		// Deleting the first message drops the total from 5 to 4 and moves the next message to the
		// front.
		assertEquals("S1002", after.Result.Data.get(0).id);
	}

	@Test
	public void pushIdAndUpload() throws Exception {
		login();
		assertTrue(BaiduPushWebApi.set("push-7788"));
		assertTrue(BaiduPushWebApi.unset());
		// A second unset, with no push id left, returns false.
		assertFalse(BaiduPushWebApi.unset());

		byte[] image = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, 1, 2, 3 };
		Attachment.AttachmentListResult up = HttpImageUpload.toUpload(AppConfig.API_URL + "/api/upload", image);
		assertTrue(up.Success);
		Attachment stored = up.Result.get(0);
		assertEquals(image.length, stored.ContentLength);
		assertEquals("image/png", stored.ContentType);
		// The server keeps the uploaded bytes unchanged, and the reported length matches all ten.
		assertArrayEquals(image, server.uploadedFile(stored.Id));
	}
}
