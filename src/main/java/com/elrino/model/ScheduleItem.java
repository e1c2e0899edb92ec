/*
 * Serializable model of one programme event, filled through setters with data as the server sends
 * it. The start and end stay as text in the format named by DATE_FORMAT. Derived getters parse
 * that text on each call into a Date or a short "HH:mm" string. Missing or unparsable text gives
 * null or an empty string instead of an exception, so screens can show an event whatever its dates
 * hold.
 */
package com.elrino.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One programme event. Dates are kept as the server sends them, "yyyy-MM-dd HH:mm:ss".
 */
public class ScheduleItem implements Serializable {

    /**
     * Fixed so that events saved in a bundle or on disk stay readable while the fields keep their
     * shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * One pattern serves both startDate and endDate. DateFormat.parse(String) reads from the start
     * of the text, so any text after the seconds is ignored.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Output pattern of the short times: 24-hour clock, hours and minutes only.
     */
    private static final String SHORT_TIME_FORMAT = "HH:mm";

    /**
     * Server id of the event.
     */
    private long id;
    private String title;
    /**
     * начало мероприятия
     */
    private String startDate;
    /**
     * окончание мероприятия
     */
    private String endDate;
    /**
     * Short and full HTML descriptions, stored as received; unescaping, if needed, is left to
     * whoever shows them.
     */
    private String htmlContentShort;
    private String htmlContent;
    /**
     * идентификатор категории (зала) из getCategories.php?type=10
     */
    private long roomId;
    /**
     * идентификатор помещения, по которому ищется следующее мероприятие
     */
    private long realRoomId;
    /**
     * идентификатор докладчика
     */
    private long personId;
    /**
     * Image reference as the server sends it.
     */
    private String image;
    private String personName;
    private String personPosition;
    private String roomTitle;
    /**
     * Floor and building numbers, kept exactly as received.
     */
    private int floorId;
    private int buildingId;
    /**
     * Has a setter only; no code here reads it.
     */
    private boolean business;
    /**
     * время уведомления, присланное сервером
     */
    private Date notificationTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getHtmlContentShort() {
        return htmlContentShort;
    }

    public void setHtmlContentShort(String htmlContentShort) {
        this.htmlContentShort = htmlContentShort;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getRealRoomId() {
        return realRoomId;
    }

    public void setRealRoomId(long realRoomId) {
        this.realRoomId = realRoomId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonPosition() {
        return personPosition;
    }

    public void setPersonPosition(String personPosition) {
        this.personPosition = personPosition;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public Date getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(Date notificationTime) {
        this.notificationTime = notificationTime;
    }

    /**
     * Returns the start as a Date, or null when startDate is missing or not in the server's
     * format.
     */
    public Date getStartTime() {
        // Parsed again on every call, so a later setStartDate shows up here at once.
        return parseDate(startDate);
    }

    public String getShortStartTimeStr() {
        // The end time is handled the same way by the next method.
        return formatShortTime(startDate);
    }

    public String getShortEndTimeStr() {
        return formatShortTime(endDate);
    }

    private static Date parseDate(String date) {
        // Checked first because DateFormat.parse throws a NullPointerException on null instead of
        // a ParseException.
        if (date == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat per call avoids sharing one non-thread-safe formatter.
            // Parsing uses the device's default time zone and locale.
            return new SimpleDateFormat(DATE_FORMAT).parse(date);
        } catch (ParseException e) {
            // Bad text becomes null, so callers test the result instead of catching.
            return null;
        }
    }

    /**
     * "2014-05-21 09:30:00" gives "09:30"; a date that does not parse gives an empty string.
     */
    private static String formatShortTime(String date) {
        // Shares parseDate's rules: null or unparsable text becomes null here.
        Date parsed = parseDate(date);
        // A null parse result becomes "" and never reaches format, which would throw on null.
        return parsed == null ? "" : new SimpleDateFormat(SHORT_TIME_FORMAT).format(parsed);
    }
}
