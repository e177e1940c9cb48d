/*
 * Serializable version info: the update log, an int version code, the version name and time, and a
 * download location.
 */
package cn.bridabex.vehicle.bean.version;

import java.io.Serializable;
import java.util.Date;

public class Update  implements Serializable {
    public String updateLog;
    public int versionCode;
    public String versionName;
    public Date versionTime;
    public String downloadUrl;
}
