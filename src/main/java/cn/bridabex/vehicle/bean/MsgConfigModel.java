package cn.bridabex.vehicle.bean;

import java.util.List;

public class MsgConfigModel {

	/**
	 * A boxed Long, so it can be null, unlike the primitive long tid fields.
	 */
	public Long tid;
	public List<Long> m; // 消息 ID 列表
}
