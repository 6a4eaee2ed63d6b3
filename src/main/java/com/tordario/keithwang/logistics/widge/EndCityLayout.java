/*
 * Destination-city card that shows a city name, a covered-cities line, and a stack of
 * ContactLayout rows inside an inner container. The setLine overloads take three different line
 * models and route them to the name, covered-city and contact setters. Each contact setter appends
 * a new ContactLayout built from the stored context. Calling setLine twice on the same card
 * therefore adds more rows rather than replacing the earlier ones.
 */
package com.tordario.keithwang.logistics.widge;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.ChooseStartCityPo;
import com.tordario.keithwang.logistics.data.City;
import com.tordario.keithwang.logistics.data.CityLine;
import com.tordario.keithwang.logistics.data.Contact;
import com.tordario.keithwang.logistics.data.ContactPo;
import com.tordario.keithwang.logistics.data.LineEndCity;
import com.tordario.keithwang.logistics.utils.CollectionUtils;

import java.util.List;

public class EndCityLayout extends LinearLayout
{
    private LinearLayout contentLayout;
    private TextView cityNameTextView;
    private TextView coverCitysTextView;
    private Context context;

    public EndCityLayout(Context context)
    {
        super(context);
        this.context = context;
        // Inflating with a null root means layout_ attributes on the XML root are not applied.
        // addView then gives the child default layout params.
        View view = inflate(context, R.layout.content_end_city, null);
        addView(view);
        initView(view);
    }

    public EndCityLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        View view = inflate(context, R.layout.content_end_city, null);
        addView(view);
        initView(view);
    }

    private void initView(View view)
    {
        cityNameTextView = view.findViewById(R.id.txt_city);
        contentLayout = view.findViewById(R.id.content_layout);
        coverCitysTextView = view.findViewById(R.id.txt_cover_citys);
    }

    public void setCityName(String cityName)
    {
        cityNameTextView.setText(cityName);
    }

    public void setCoverCitys(String coverCitys)
    {
        coverCitysTextView.setText("辐射城市:" + coverCitys);
    }

    /**
     * An empty list leaves the text view unchanged. For cities A and B the builder holds label +
     * "A、B、", and the last character is then cut, giving label + "A、B".
     */
    public void setCoverCitys(List<City> citys)
    {
        if (!CollectionUtils.isEmpty(citys))
        {
            StringBuilder stringBuilder = new StringBuilder("辐射城市:");

            for (City city : citys)
            {
                stringBuilder.append(city.cityName).append("、");
            }

            // drop the trailing separator
            String string = stringBuilder.toString();
            // Cutting one character is enough because the list is non-empty, so the builder always
            // ends with the single-character separator.
            coverCitysTextView.setText(string.substring(0, string.length() - 1));
        }
    }

    /**
     * Adds a new row each call; existing rows are kept.
     */
    public void setContactInfo(String phone, String userName, String qq, String weixin, String address)
    {
        ContactLayout contactLayout = new ContactLayout(context);
        contactLayout.setValue(phone, userName, qq, weixin, address);
        contentLayout.addView(contactLayout);
    }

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
     * A null or empty list adds nothing, and setContactInfo skips null entries.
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
     * line and line.endCity are dereferenced directly.
     */
    public void setLine(LineEndCity line)
    {
        setCityName(line.endCity.cityName);
        setCoverCitys(line.coverCityNames);
        setContactList(line.contactList);
    }

    public void setLine(CityLine line)
    {
        setCityName(line.cityName);
        // Only a non-empty string is applied; otherwise the view keeps the text from the layout.
        if (!TextUtils.isEmpty(line.coverCityNames))
        {
            setCoverCitys(line.coverCityNames);
        }
        setContactList(line.contactList);
    }

    /**
     * The ContactPo list takes priority. The Contact list is read only when the ContactPo list is
     * empty, so the two are never both shown.
     */
    public void setLine(ChooseStartCityPo chooseStartCityPo) {
        setCityName(chooseStartCityPo.getCityname());
        setCoverCitys(chooseStartCityPo.getRadiationcity());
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


    /**
     * There is no null check here. ContactLayout.setValue ignores a null ContactPo, so a null
     * still adds a row showing the layout's default texts.
     */
    public void setContactPo(ContactPo contactPo) {
        ContactLayout contactLayout = new ContactLayout(context);
        contactLayout.setValue(contactPo);
        contentLayout.addView(contactLayout);
    }
}
