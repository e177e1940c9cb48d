/*
 * A feedback entry holding its id, user id, title, contents and creation time.
 */
package cn.bridabex.vehicle.bean;

import java.util.Date;

public class FeedBackItem {

	public String id;

	public String uid;

	public String title;

	public String contents;

	public Date created;

}
