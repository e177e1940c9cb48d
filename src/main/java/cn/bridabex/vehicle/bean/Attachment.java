/*
 * Metadata for a stored file: name, content type, length, owner key, download count, uploader IP
 * and user, with a list envelope.
 */
package cn.bridabex.vehicle.bean;

import java.util.Date;
import java.util.List;

public class Attachment {

	public String Id;

	public String Category;

	public Date Created;

	public int ContentLength;

	public String ContentType;

	public String OwenerKey;

	public String FileName;

	public int DownloadCount;

	public String IPAddress;

	public String UserId;

	public static class AttachmentListResult extends JsonResult<List<Attachment>>{
		
	}
}
