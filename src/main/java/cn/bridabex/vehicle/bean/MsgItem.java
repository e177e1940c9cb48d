/*
 * A serializable message, either a system message or an alarm depending on type. It holds read and
 * push state, the location log at alarm time and an optional fence. ListMsgAdapter reads type,
 * created, title, content and fence to draw a row.
 */
package cn.bridabex.vehicle.bean;

import cn.bridabex.vehicle.bean.fence.EnclosureBaseItem;

import java.io.Serializable;
import java.util.Date;

/**
 * @explain：消息实体类
 */
public class MsgItem implements Serializable {

	public String id;

	public String uid; // 用户 ID

	public long alarm; // 报警标志

	public String logid; // 报警发生时对应位置 ID

	public boolean readed; // 是否已读

	public Date readtime; // 阅读时间

	public boolean pushed;

	public Date pushtime;

	public Date created;

	public String title; // 标题

	public String content; // 内容

	public LocationLogLiteItem log;

	public String address;

	public long tid;

	public String l; // 位置描述

	public int type; // 0系统消息,1报警消息

	/**
	 * May be null; ListMsgAdapter checks for null before it adds the fence name to the title.
	 */
	public EnclosureBaseItem<Object> fence; // 围栏

	/**
	 * 消息实体集合类
	 * 
	 */
	public class MsgResultListItem extends
			ApiPagedList.ApiPagedListResult<MsgItem> implements Serializable {
	}
}
