/*
 * Plain holder for an image id, its URL and an integer sequence number.
 */
package com.tordario.keithwang.logistics.data;

public class ImageBean {
    public int id;
    public String picUrl;
    public int serNum;
}
