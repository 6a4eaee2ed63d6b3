package com.tordario.keithwang.logistics.data;

import java.util.Date;

public class Feedback {
	public int id;
	public String username;
	public String phoneNumber;
	public String content; // 意见内容
    public Date date;// 反馈时间
    // 是否已经回复 false 回复   true 未回复
    public boolean isParent;
    /**
     * All picture URLs are held in this one String.
     */
    public String picUrls;
}
