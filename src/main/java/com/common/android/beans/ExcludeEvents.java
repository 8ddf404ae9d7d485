package com.common.android.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Event names never sent to Firebase, as {"exclude_events": [...]} in the exclude-events.json
 * asset and in the remote "exclude_events" value.
 */
public class ExcludeEvents {
    @SerializedName("exclude_events")
    public List<String> mExcludeEvents = new ArrayList<>();
}
