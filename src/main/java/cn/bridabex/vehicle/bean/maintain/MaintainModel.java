/*
 * A maintenance record: the MaintainItem list, the date, fee, mileage and other notes stored as
 * strings, and a creation time. The nested types wrap it in JsonResult and in a paged list result.
 */
package cn.bridabex.vehicle.bean.maintain;

import cn.bridabex.vehicle.bean.ApiPagedList;
import cn.bridabex.vehicle.bean.JsonResult;

import java.util.Date;
import java.util.List;

public class MaintainModel {
    public String Id;
    public List<MaintainItem> Items;
    public Date MaintainDate;
    public String MaintainFee;
    public String MaintainMile;
    public String MaintainOthers;
    public Date created;
    public String l;
    public long tid;

    public class MaintainResult extends JsonResult<MaintainModel> {
    }

    public class MaintainList extends ApiPagedList.ApiPagedListResult<MaintainModel> {
    }
}
