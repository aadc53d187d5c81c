/*
 * Maps an event row for ORMLite and derives display values from the stored ones. Setting
 * mediaPath, path or thumb rebuilds smallThumb from those three values and Utils.THUMB_SIZE.
 * Setting shortdate parses it into a Calendar, which in turn builds calendarText. smallThumb,
 * calendar and calendarText have no column, so after a load they exist only because useGetSet
 * makes ORMLite call these setters. The upgrade hooks drop the Event table before a database
 * upgrade and do nothing afterwards.
 */
package com.callafen.bystep.src.sync.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.callafen.bystep.src.sync.utils.Utils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@DatabaseTable(tableName = "Event")
public class Event implements DatabaseUpgradableModel, Parcelable {

    /**
     * ORMLite assigns this id when a row is created; eventId is a separate plain column.
     */
    @DatabaseField(generatedId=true)
    private long uniqueid;

    @DatabaseField
    private int eventId;
    /**
     * Loading through setPath is what recomputes smallThumb after a query.
     */
    @DatabaseField(useGetSet = true)
    private String path;
    @DatabaseField(useGetSet = true)
    private String mediaPath;

    @DatabaseField(useGetSet = true)
    private String thumb;

    /**
     * Not persisted; it is concatenated as mediaPath + path + THUMB_SIZE + thumb, and any part
     * still null appears as the text "null".
     */
    private String smallThumb;

    /**
     * Not persisted; it is filled through setShortdate or setCalendar.
     */
    private Calendar calendar;
    private String calendarText;

    @DatabaseField
    private String www;
    @DatabaseField
    private String title;
    @DatabaseField
    private String description;
    @DatabaseField
    private int audio;
    @DatabaseField
    private String address;
    @DatabaseField
    private String location;
    @DatabaseField
    private int cityId;
    @DatabaseField
    private int artistId;

    /**
     * The whole array is serialized into one column rather than stored in a related table.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Media media[];

    /**
     * ORMLite calls setShortdate on load, which restores calendar and calendarText.
     */
    @DatabaseField(useGetSet = true)
    private String shortdate;

    public Event() {

    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
        // Each of the three setters recomputes the value, so the last one called leaves a complete
        // string whatever the order.
        this.setSmallThumb(getMediaPath()+getPath()+Utils.THUMB_SIZE+getThumb());
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        this.setSmallThumb(getMediaPath()+getPath()+Utils.THUMB_SIZE+getThumb());
    }

    public String getSmallThumb() {
        return smallThumb;
    }

    public void setSmallThumb(String smallThumb) {
        this.smallThumb = smallThumb;
    }

    public String getCalendarText() {
        return calendarText;
    }

    public void setCalendarText(String calendarText) {
        this.calendarText = calendarText;
    }

    public long getUniqueid(){
        return uniqueid;
    }

    public void setUniqueid(long uniqueid){
        this.uniqueid = uniqueid;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        // The field is assigned before formatting, so a null calendar is still stored; the
        // NullPointerException is caught and calendarText keeps its old value.
        this.calendar = calendar;
        try{
            String date = "";
            date+=calendar.get(Calendar.DATE)+".";
            // Calendar.MONTH is zero-based, hence the +1; only the month is zero-padded, so day 5
            // with month index 2 gives "5.03", while day 12 with month index 10 gives "12.11".
            if (String.valueOf(calendar.get(Calendar.MONTH) + 1).length() == 1) {
                date+="0" + (calendar.get(Calendar.MONTH)+1);
            } else {
                date+=(calendar.get(Calendar.MONTH) + 1);
            }
            this.setCalendarText(date);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public String getWww() {
        return www;
    }

    public void setWww(String www) {
        this.www = www;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAudio() {
        return audio;
    }

    public void setAudio(int audio) {
        this.audio = audio;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getShortdate() {
        return shortdate;
    }

    public void setShortdate(String shortdate) {
        this.shortdate = shortdate;
        try{
            // Expects "yyyy-MM-dd HH:mm:ss"; a parse failure or a null string is caught, so
            // shortdate is still stored while calendar and calendarText stay unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(shortdate);
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(date);
            this.setCalendar(calendar);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public Media[] getMedia() {
        return media;
    }

    public void setMedia(Media[] media) {
        this.media = media;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
        this.setSmallThumb(getMediaPath()+getPath()+Utils.THUMB_SIZE+getThumb());
    }

    public boolean isMaterialCalendarDay(int day, int month, int year){
        try{
            // month is compared with Calendar.MONTH, so callers must pass it zero-based; a null
            // calendar throws, is caught, and the method returns false.
            return (this.getCalendar().get(Calendar.DAY_OF_MONTH) == day && this.getCalendar().get(Calendar.MONTH) == month && this.getCalendar().get(Calendar.YEAR) == year);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void beforeUpgrade(Context context, Dao<Object, String> dao, Object classObject) {
        // TODO: looks to me like this should be done in afterUpgrade,
        // TODO: because after drop table nobody can copy any data :-)
        try {
            // The table for this class is dropped with ignoreErrors set to true, so a missing
            // table does not raise; any stored events are gone before the upgrade runs.
            TableUtils.dropTable(dao.getConnectionSource(), this.getClass(), true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterUpgrade(Context context, Dao<Object, String> dao, Object classObject) {
        // nothing to do here
    }

    @Override
    public int describeContents() {
        // No file descriptors are involved, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
