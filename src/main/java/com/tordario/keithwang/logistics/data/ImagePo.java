/*
 * Holds only the int id of an uploaded picture; the id is 0 until set.
 */
package com.tordario.keithwang.logistics.data;

/**
 * An uploaded picture as ToImg returns it.
 */
public class ImagePo {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
