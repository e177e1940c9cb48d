/*
 * Describes one trip of a terminal: mileage, average speed and oil, begin and end times and
 * addresses, and the ids of the first and last log entries. It can also carry the
 * LocationLogLiteItem list itself. The nested types wrap it in a paged list result and in
 * JsonResult.
 */
package cn.bridabex.vehicle.bean.trip;

import cn.bridabex.vehicle.bean.ApiPagedList;
import cn.bridabex.vehicle.bean.JsonResult;
import cn.bridabex.vehicle.bean.LocationLogLiteItem;

import java.util.Date;
import java.util.List;

public class TripModel {
    public String Id;

    public double Mileage;

    public double SpeedAvg;

    public Date Created;

    public Date Day;

    public String LogBeginId;

    public String LogEndId;

    public long TerminalId;

    public String LicenseNumber;

    public Date AcquisitionTimeBegin;

    public Date AcquisitionTimeEnd;

    public String AddressBegin;

    public String AddressEnd;
    public double Oil;
    public List<LocationLogLiteItem> logs;

    public class TripResultList extends ApiPagedList.ApiPagedListResult<TripModel> {

    }
    public class TripResult extends JsonResult<TripModel> {

    }
}
