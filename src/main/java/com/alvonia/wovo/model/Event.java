/*
 * Serializable value object for a calendar event, plus static helpers that build fixed sample
 * events for a given day of the month. getEventsData decides from the day's parity whether to
 * return anything. getEvent1, getEvent2 and getEvent3 each fill an Event with a random id, a start
 * time formatted from a Calendar, literal text fields and a status code.
 */
package com.alvonia.wovo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class Event implements Serializable {
    /**
     * The sample builders draw this at random from 1 to 9999, so two events can share an id.
     */
    private int id;
    private String eventCategory;
    private String title;
    private String messaage;
    private String dateTime;
    private String ddMMYYYY;      //dd/MM/yyyy
    private String endTime;
    private String location;
    private String image;
    private String thumbnailUrl;
    private String contact;

    /**
     * status holds an int code such as those of EventStatus; status and reminder stay 0 unless
     * set, and 0 is EventStatus.NONE's code.
     */
    private int status;
    private int reminder;

    public String getDdMMYYYY() {
        return ddMMYYYY;
    }

    public void setDdMMYYYY(String ddMMYYYY) {
        this.ddMMYYYY = ddMMYYYY;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessaage() {
        return messaage;
    }

    public void setMessaage(String messaage) {
        this.messaage = messaage;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getReminder() {
        return reminder;
    }

    public void setReminder(int reminder) {
        this.reminder = reminder;
    }

    /**
     * Only six fields are set here; message, image, thumbnail, contact and the date string stay
     * null, and status and reminder stay 0, until their setters are called.
     */
    public Event(int id, String eventCategory, String title, String dateTime, String endTime, String location){
        this.id = id;
        this.eventCategory = eventCategory;
        this.title = title;
        this.dateTime = dateTime;
        this.endTime = endTime;
        this.location = location;
    }

    /**
     * Leaves every field at null or 0.
     */
    public Event(){}

    //Get Events Data
    public static ArrayList<Event> getEventsData(int date) {

        ArrayList<Event> events = new ArrayList<>();

        // Even day numbers get three sample events and odd ones an empty list, e.g. date 14 gives
        // three events and date 15 none.
        if (date % 2 == 0) {
            events.add(getEvent1(date));
            events.add(getEvent2(date));
            events.add(getEvent3(date));
        }

        return events;
    }

    public static Event getEvent1(int date) {

        Random random = new Random();
        // nextInt(9999) returns 0 to 9998, so adding 1 gives an id from 1 to 9999.
        int id = random.nextInt(9999) + 1;
        String title = "Team Meeting";
        String eventCategory = "New Project Requirements";
        Calendar calendar = Calendar.getInstance();
        // Setting DATE on the current calendar keeps today's month and year; Calendar is lenient
        // by default, so a day past the month's end rolls into the next month.
        calendar.set(Calendar.DATE, date);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Calendar.HOUR is the 12-hour field and MINUTE is not zero-padded, so 10:00 becomes 10:0
        // AM; AM_PM is 1 in the afternoon, which selects PM.
        String dateTime =  calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE)
                + " " + ((calendar.get(Calendar.AM_PM) == 1 ) ? "PM":"AM");

        calendar.set(Calendar.HOUR_OF_DAY, 13);
        calendar.set(Calendar.MINUTE, 30);
        String endTime =  "03:30";
        String location = "Bangalore";
        Event event = new Event(id, title, eventCategory, dateTime, endTime, location);
        event.setContact("Alex");
        event.setImage("https://images.example/advertise.png");
        event.setStatus(EventStatus.DECLINED.value);
        event.setMessaage("This is a sample event message body. The detailed description of the event or meeting will " +
                "be provided under this field. This is the example of that event message body...");
        event.setReminder(4);
        return event;
    }

    public static Event getEvent2(int date) {
        String title = "Fundraising";
        Random random = new Random();
        int id = random.nextInt(9999) + 1;

        String eventCategory = "Bake Sale for Cancer charity";
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, date);
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // HOUR_OF_DAY 15 reads back as HOUR 3 with AM_PM 1, so dateTime is 3:0 PM.
        String dateTime =  calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE)
                + " " + ((calendar.get(Calendar.AM_PM) == 1 ) ? "PM":"AM");
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 30);
        String endTime = "04:30";
        String location = "Bangalore";
        Event event = new Event(id, title, eventCategory, dateTime, endTime, location);
        event.setContact("Jordan");
        event.setImage("https://image.ibb.co/jcuzre/fundraising.jpg");
        event.setStatus(4);
        event.setMessaage("This is a sample event message body. The detailed description of the event or meeting will " +
                "be provided under this field. This is the example of that event message body...");
        event.setReminder(4);
        return event;
    }

    public static Event getEvent3(int date) {
        String title = "Charity";
        Random random = new Random();
        int id = random.nextInt(9999) + 1;
        String eventCategory = "Bake Sale for Cancer charity";
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, date);
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // HOUR_OF_DAY 20 reads back as HOUR 8 in the afternoon half, so dateTime is 8:0 PM.
        String dateTime =  calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE)
                + " " + ((calendar.get(Calendar.AM_PM) == 1 ) ? "PM":"AM");

        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 30);
        String endTime = "04:30";
        String location = "Bangalore";
        Event event = new Event(id, title, eventCategory, dateTime, endTime, location);
        event.setContact("Sam");
        event.setImage("https://preview.ibb.co/mbjccK/meeting.jpg");
        event.setStatus(EventStatus.ACCEPTED.value);
        event.setMessaage("This is a sample event message body. The detailed description of the event or meeting will " +
                "be provided under this field. This is the example of that event message body...");
        event.setReminder(4);
        return event;
    }

    /**
     * Lists every field except thumbnailUrl and ddMMYYYY, otherwise in declaration order.
     */
    @Override
    public String toString() {
        return "Event{" +
                "id=" + id +
                ", eventCategory='" + eventCategory + '\'' +
                ", title='" + title + '\'' +
                ", messaage='" + messaage + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", location='" + location + '\'' +
                ", image='" + image + '\'' +
                ", contact='" + contact + '\'' +
                ", status=" + status +
                ", reminder=" + reminder +
                '}';
    }
}
