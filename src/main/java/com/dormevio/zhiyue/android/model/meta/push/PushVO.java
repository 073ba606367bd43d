/*
 * Holds the fields of one push payload as plain mutable properties with getters and setters. No
 * value is checked or converted here, so whoever reads the push has to interpret the codes.
 */
package com.dormevio.zhiyue.android.model.meta.push;

/**
 * 推送的内容 {type, pid, aid, qmid, taskid, msg, articleContent}
 */
public class PushVO {

	/**
	 * Any int is stored as it is; no set of allowed codes is enforced here.
	 */
	int type;
	// 应用 id
	long pid;
	// 文章 id，0 表示没有
	long aid;
	// 消息 id，0 表示没有
	long qmid;
	long taskid;
	String msg;
	String articleContent;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public long getAid() {
		return aid;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public long getQmid() {
		return qmid;
	}

	public void setQmid(long qmid) {
		this.qmid = qmid;
	}

	public long getTaskid() {
		return taskid;
	}

	public void setTaskid(long taskid) {
		this.taskid = taskid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getArticleContent() {
		return articleContent;
	}

	public void setArticleContent(String articleContent) {
		this.articleContent = articleContent;
	}
}
