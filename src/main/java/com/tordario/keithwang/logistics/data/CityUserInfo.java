package com.tordario.keithwang.logistics.data;

import java.io.Serializable;

/**
 * Element type of CityLineUserPo's CityUserInfo list. No caller reads or writes its items.
 */
public class CityUserInfo implements Serializable {
}
