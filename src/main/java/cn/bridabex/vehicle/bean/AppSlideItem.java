/*
 * A slide entry with a title, url and href, plus its list envelope.
 */
package cn.bridabex.vehicle.bean;

import java.util.List;

public class AppSlideItem {
	public String title;
	public String url;
	public String href;

	public class AppSlideResult extends JsonResult<List<AppSlideItem>> {
	}

}
