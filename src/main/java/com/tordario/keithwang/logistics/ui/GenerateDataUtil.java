/*
 * Builds fixed in-memory sample objects for messages, feedback, companies, covered cities and
 * route start and end cities, without any network or storage access. Each getter returns a new
 * list, but several lists repeat the same object or hold identical copies, and dates are set
 * relative to the current time.
 */
package com.tordario.keithwang.logistics.ui;

import com.tordario.keithwang.logistics.data.City;
import com.tordario.keithwang.logistics.data.Company;
import com.tordario.keithwang.logistics.data.Contact;
import com.tordario.keithwang.logistics.data.CoverCity;
import com.tordario.keithwang.logistics.data.Feedback;
import com.tordario.keithwang.logistics.data.LineEndCity;
import com.tordario.keithwang.logistics.data.LineStartCity;
import com.tordario.keithwang.logistics.data.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GenerateDataUtil {

    /**
     * Six entries in total. The first and fifth are the same Message object, so changing one
     * changes both, and the middle three are fresh objects from genMessage.
     */
    public static List<Message> getMessageList() {
        List<Message> messageList = new ArrayList<>();
        Message message;
        message = new Message();
        message.content = "AAAAA.";
        message.title = "aaaa";
        // Two days before now: 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms.
        message.date = new Date(System.currentTimeMillis() - 2L * 24L * 60L * 60L * 1000L);
        messageList.add(message);
        messageList.add(genMessage());
        messageList.add(genMessage());
        messageList.add(genMessage());
        messageList.add(message);
        message = new Message();
        message.content = "BBB.";
        message.title = "BBBBBBB";
        // Three days and fourteen hours before now: 259,200,000 + 50,400,000 = 309,600,000 ms.
        message.date = new Date(System.currentTimeMillis() - 3L * 24L * 60L * 60L * 1000L - 14L * 60L * 60L * 1000L);
        messageList.add(message);
        return messageList;
    }

    private static Message genMessage() {
        Message message = new Message();
        message.content = "Title I want to .content ..allsdk.";
        message.title = "title 111";
        // Stamped with the moment of creation, so these entries sort as the newest.
        message.date = new Date();
        return message;
    }

    /**
     * Five companies with only name set; the last two names are equal.
     */
    public static List<Company> searchResultList() {
        List<Company> companies = new ArrayList<>();

        Company company = new Company();
        company.name = "AAAABBBB1";
        companies.add(company);

        company = new Company();
        company.name = "AAAABSEWBBB2";
        companies.add(company);

        company = new Company();
        company.name = "AAAABCCBBB3";
        companies.add(company);

        company = new Company();
        company.name = "AAADDABBBB4";
        companies.add(company);

        company = new Company();
        company.name = "AAADDABBBB5";
        companies.add(company);


        return companies;
    }

    /**
     * Same layout as getMessageList: six entries where the first and fifth share one object, with
     * date offsets of two days and of three days fourteen hours before now.
     */
    public static List<Feedback> getFeedbackList() {
        List<Feedback> messageList = new ArrayList<>();
        Feedback message;
        message = new Feedback();
        message.content = "AAAAA.";
        message.phoneNumber = "13000000000";
        message.username = "SampleUserA";
        message.date = new Date(System.currentTimeMillis() - 2L * 24L * 60L * 60L * 1000L);
        messageList.add(message);
        messageList.add(genFeedback());
        messageList.add(genFeedback());
        messageList.add(genFeedback());
        messageList.add(message);
        message = new Feedback();
        message.content = "BBB.";
        message.username = "SampleUserB";
        message.phoneNumber = "13000000000";
        message.date = new Date(System.currentTimeMillis() - 3L * 24L * 60L * 60L * 1000L - 14L * 60L * 60L * 1000L);
        messageList.add(message);
        return messageList;
    }

    private static Feedback genFeedback() {
        Feedback message = new Feedback();
        message.content = "Title I want to .content ..allsdk.";
        message.username = "SampleUserC";
        message.phoneNumber = "13000000000";
        message.date = new Date();
        return message;
    }

    /**
     * Only fromCity is set on the returned object.
     */
    public static CoverCity getCoverCity() {
        CoverCity city = new CoverCity();
        city.fromCity = "ChengDu";
        List<CoverCity> coverCityList = new ArrayList<>();
        CoverCity coverCity = new CoverCity();
        coverCity.toCity = "南昌";
        coverCityList.add(coverCity);

        coverCity = new CoverCity();
        coverCity.toCity = "那冲";
        coverCityList.add(coverCity);

        coverCity = new CoverCity();
        coverCity.toCity = "挂念";
        coverCityList.add(coverCity);
        return city;
    }

    /**
     * A one-element list wrapping the result of getCoverCity.
     */
    public static List<CoverCity> getCoverCityList() {
        List<CoverCity> list = new ArrayList<>();
        list.add(getCoverCity());
        return list;
    }

    /**
     * A start city with cityId 1 and no other route data.
     */
    public static LineStartCity getLineStartCity() {
        City city = new City();
        city.cityId = 1;
        city.cityName = "成都";
        LineStartCity mlinesCity = new LineStartCity();
        mlinesCity.startCity = city;
        return mlinesCity;
    }

    // 构造一个线路
    public static LineEndCity getLineEndCity() {

        // The end city and both covered cities all use cityId 1, so only their names tell them
        // apart.
        City city = new City();
        city.cityId = 1;
        city.cityName = "北京";

        LineEndCity mlinesCity = new LineEndCity();
        mlinesCity.endCity = city;


        City city1 = new City();
        city1.cityId = 1;
        city1.cityName = "天津";

        City city2 = new City();
        city2.cityId = 1;
        city2.cityName = "上海";
        List<City> coverCities = new ArrayList<>();
        coverCities.add(city1);
        coverCities.add(city2);

        mlinesCity.coverCityList = coverCities;
        return mlinesCity;
    }

    /**
     * Four distinct LineStartCity instances with identical content, so changing one leaves the
     * others untouched.
     */
    public static List<LineStartCity> getStartCityList() {
        List<LineStartCity> mList = new ArrayList<>();
        mList.add(getLineStartCity());
        mList.add(getLineStartCity());
        mList.add(getLineStartCity());
        mList.add(getLineStartCity());
        return mList;
    }


    /**
     * Four distinct LineEndCity instances, each with its own coverCityList.
     */
    public static List<LineEndCity> getEndCityList() {
        List<LineEndCity> mList = new ArrayList<>();
        mList.add(getLineEndCity());
        mList.add(getLineEndCity());
        mList.add(getLineEndCity());
        mList.add(getLineEndCity());
        return mList;
    }

    /**
     * Returns a new Contact with no field set.
     */
    public static Contact getContactPerson() {
        Contact contact = new Contact();
        return contact;
    }
}
