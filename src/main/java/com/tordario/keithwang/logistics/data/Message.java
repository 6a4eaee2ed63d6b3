package com.tordario.keithwang.logistics.data;

import java.util.Date;

public class Message {
	public int id;
	public String content; // 消息内容
    public Date date;
    // 状态审核中、审核通过、审核未通过
    public String status;
    public String title;
    // 是否已读 false 已读   true 未读
    public boolean isRead;
    public boolean isParent;
}
