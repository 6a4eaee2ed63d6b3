/*
 * Origin-city card that shows a city name plus contact rows appended to an inner container; unlike
 * the destination card, it has no covered-cities line. The setLine overloads pull the name and
 * contacts from three line models. Each contact becomes a new ContactLayout, so rows accumulate
 * across calls. initView can run before addView because the lookups are made on the inflated view
 * rather than on this.
 */
package com.tordario.keithwang.logistics.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.ChooseStartCityPo;
import com.tordario.keithwang.logistics.data.CityLine;
import com.tordario.keithwang.logistics.data.Contact;
import com.tordario.keithwang.logistics.data.ContactPo;
import com.tordario.keithwang.logistics.data.LineStartCity;
import com.tordario.keithwang.logistics.utils.CollectionUtils;

import java.util.List;

public class StartCityLayout extends LinearLayout
{
    private LinearLayout contentLayout;
    private TextView cityNameTextView;
    private Context context;

    public StartCityLayout(Context context)
    {
        super(context);
        this.context = context;
        // A null root means layout_ attributes on the XML root are ignored, and addView supplies
        // default layout params.
        View view = inflate(context, R.layout.content_start_city, null);
        initView(view);
        addView(view);
    }

    public StartCityLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        View view = inflate(context, R.layout.content_start_city, null);
        initView(view);
        addView(view);
    }

    private void initView(View view)
    {
        cityNameTextView = view.findViewById(R.id.txt_city);
        contentLayout = view.findViewById(R.id.content_layout);
    }

    public void setCityName(String cityName)
    {
        cityNameTextView.setText(cityName);
    }

    public void setContactInfo(String phone, String userName, String qq, String weixin, String address)
    {
        ContactLayout contactLayout = new ContactLayout(context);
        contactLayout.setValue(phone, userName, qq, weixin, address);
        contentLayout.addView(contactLayout);
    }


    /**
     * There is no null check. A null ContactPo still adds a row, because ContactLayout.setValue
     * leaves its texts unchanged.
     */
    public void setContactPo(ContactPo contactPo)
    {
        ContactLayout contactLayout = new ContactLayout(context);
        contactLayout.setValue(contactPo);
        contentLayout.addView(contactLayout);
    }

    /**
     * A null contact adds no row.
     */
    public void setContactInfo(Contact contact)
    {
        if (contact != null)
        {
            ContactLayout contactLayout = new ContactLayout(context);
            contactLayout.setValue(contact);
            contentLayout.addView(contactLayout);
        }
    }

    /**
     * A null or empty list adds nothing, and each entry goes through the null check in
     * setContactInfo.
     */
    public void setContactList(List<Contact> contactList)
    {
        if (contactList != null && contactList.size() > 0)
        {
            for (Contact contact : contactList)
            {
                setContactInfo(contact);
            }
        }
    }

    /**
     * line and line.startCity are dereferenced directly, and only the name and contacts are used.
     */
    public void setLine(LineStartCity line)
    {
        setCityName(line.startCity.cityName);
        setContactList(line.contactList);
    }

    public void setLine(CityLine line)
    {
        setCityName(line.cityName);
        setContactList(line.contactList);
    }

    /**
     * ContactPo rows take priority. The Contact list is read only when the ContactPo list is
     * empty.
     */
    public void setLine(ChooseStartCityPo chooseStartCityPo) {
        setCityName(chooseStartCityPo.getCityname());
        List<ContactPo> list = chooseStartCityPo.getContactPoList();
        if (!CollectionUtils.isEmpty(list)) {
            for (ContactPo contactPo : list) {
                setContactPo(contactPo);
            }
        } else {
            List<Contact> list2 = chooseStartCityPo.getContactsl();
            if (!CollectionUtils.isEmpty(list2)) {
                for (Contact contact : list2) {
                    setContactInfo(contact);
                }
            }
        }
    }
}
