/*
 * Holds a report-search filter and turns it into query parameters named filter[...], which
 * ReportsSearchIdRequest appends to its URL.
 */
package com.solvelia.android.library.net.requestdata;

import android.support.annotation.Nullable;

import com.solvelia.android.library.utils.DateUtils;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ReportFilterInfo {
    private String tileUuid;
    private Collection<Integer> channels;
    private ReportAppearance reportAppearance;
    private Date updatedAfter;

    public ReportFilterInfo(String tileUuid, Collection<Integer> channels, ReportAppearance reportAppearance, @Nullable Date updatedAfter) {
        this.tileUuid = tileUuid;
        this.channels = channels;
        this.reportAppearance = reportAppearance;
        this.updatedAfter = updatedAfter;
    }

    /**
     * For example, channels 1 and 2 give filter[channels]=[1,2], and filter[appearance] gets the
     * lowercase enum name. filter[updated_after] is added in ISO form only when a date was given.
     * reportAppearance must not be null because toString is called on it.
     */
    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<>();
        params.put(filterParam("tile_id"), tileUuid);
        params.put(filterParam("channels"), new JSONArray(channels).toString());
        params.put(filterParam("appearance"), reportAppearance.toString());
        if (updatedAfter != null) {
            params.put(filterParam("updated_after"), DateUtils.dateToIsoString(updatedAfter));
        }
        return params;
    }

    private String filterParam(String paramName) {
        return "filter[" + paramName + "]";
    }


}
