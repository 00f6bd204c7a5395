package com.galdelia.android.store;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;
import java.util.Map;

/**
 * A request that could not be sent, kept to be sent again: its parameters, when it was made and
 * the URL it goes to.
 */
@Entity
public class QueueEvent {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private Map<String, String> params;
    private Date date;
    private String endpoint;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
