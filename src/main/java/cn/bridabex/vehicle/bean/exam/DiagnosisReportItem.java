/*
 * Holds one diagnosis report with its code list and OBDMetadataItem readings, each stamped with
 * its own time, and nested types that wrap the item in JsonResult and in a paged list result.
 */
package cn.bridabex.vehicle.bean.exam;

import cn.bridabex.vehicle.bean.ApiPagedList;
import cn.bridabex.vehicle.bean.JsonResult;

import java.util.Date;
import java.util.List;

public class DiagnosisReportItem {
    public String id;
    public String codecmdId;
    public String metacmdId;
    public String uid;
    public long tid;
    public List<String> codes;
    public List<OBDMetadataItem> metas;
    public Date dtcode;
    public Date dtmeta;
    public Date created;
    public String l;


    public class DiagnosisResult extends JsonResult<DiagnosisReportItem> {

    }

    public class DiagnosisResultList extends ApiPagedList.ApiPagedListResult<DiagnosisReportItem> {

    }
}
