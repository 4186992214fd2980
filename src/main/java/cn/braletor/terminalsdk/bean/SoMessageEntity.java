/*
 * Serializable message holder with a result code, a description, a url, an md5 value, a type, a
 * library version, a task id and three time values. Its desc text can hold JSON that
 * setPrametEntityMsg parses with fastjson into an SJPrametEntity. The parsed object is kept in
 * sjPrametEntity, so later calls reuse it instead of parsing again.
 */
package cn.braletor.terminalsdk.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class SoMessageEntity implements Serializable {
    private int result;
    private String desc;
    private String url;
    /**
     * Set either directly through setSjPrametEntity or by setPrametEntityMsg parsing desc; a
     * non-null value stops any further parsing.
     */
    private SJPrametEntity sjPrametEntity;
    private String md5;
    private int msytype;
    private long libver;
    private String taskid;
    private long starttime;
    private long endtime;
    private long time;

    public String getDesc() {
        return desc;
    }

    public long getEndtime() {
        return endtime;
    }

    public long getLibver() {
        return libver;
    }

    public String getMd5() {
        return md5;
    }

    public int getMsytype() {
        return msytype;
    }

    public int getResult() {
        return result;
    }

    public SJPrametEntity getSjPrametEntity() {
        return sjPrametEntity;
    }

    public long getStarttime() {
        return starttime;
    }

    public String getTaskid() {
        return taskid;
    }

    public long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setLibver(long libver) {
        this.libver = libver;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMsytype(int msytype) {
        this.msytype = msytype;
    }

    /**
     * Reports whether a parameter object is available, parsing desc on demand. If the field is
     * already set it returns true without reading desc, even if desc has changed since. If desc is
     * null or "" it returns false. Otherwise it parses desc into the field and returns true if the
     * result is not null. A parse exception is printed and leads to false.
     */
    public boolean setPrametEntityMsg() {
        if (sjPrametEntity != null) {
            return true;
        } else if (desc == null || desc.equals("")) {
            return false;
        } else {
            try {
                // When parsing throws, the assignment never happens, so the field stays null and a
                // later call tries to parse desc again.
                sjPrametEntity = JSON.parseObject(desc, SJPrametEntity.class);
                if (sjPrametEntity != null) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSjPrametEntity(SJPrametEntity sjPrametEntity) {
        this.sjPrametEntity = sjPrametEntity;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
