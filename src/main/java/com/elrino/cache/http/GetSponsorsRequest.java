/*
 * Refreshes the stored sponsor data when the sponsors block needs an update. It first downloads
 * the category list, then downloads the sponsors and files each one under the category whose id
 * matches its category_id. The filled categories are then saved through SponsorsDao and passed to
 * the listener. A lock shared by all instances makes runs happen one at a time, and the categories
 * must be present and non-empty before the sponsor request is made.
 */
package com.elrino.cache.http;

import android.graphics.Color;
import android.util.Log;

import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.SponsorsDao;
import com.elrino.model.Sponsor;
import com.elrino.model.SponsorCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSponsorsRequest extends BaseRequest {
    private final static String TAG = GetSponsorsRequest.class.getSimpleName();
    /**
     * Static, so every GetSponsorsRequest locks on the same object and two runs never fetch, merge
     * and save at the same time.
     */
    private static Object syncObject = new Object();

    private Cache.CacheSponsorsListener listener;

    public GetSponsorsRequest(Cache.CacheSponsorsListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        synchronized (syncObject) {
            // The same date value goes to the update check and later to updateModifiedDate, so the
            // stored date only changes after a non-empty sponsor array has been processed.
            String modifiedDate = getModifiedDate(Block.SPONSORS);
            if (isNeedToUpdate(Block.SPONSORS, modifiedDate)) {
                try {
                    List<SponsorCategory> list = getSponsorCategories();
                    // Every sponsor must be placed into a category, so a null or empty category
                    // list ends the run with nothing saved, no date update and no listener call.
                    if (list != null && list.size() != 0) {
                        String url = "http://backend.example/sams/getDataForBlock.php?id=" + Block.SPONSORS.getValue() + getHttpRequestLocale();
                        String data = runRequest(url);

                        if (data != null) {
                            JSONObject jsonRoot = new JSONObject(data);
                            JSONObject response = jsonRoot.optJSONObject("response");
                            if (response != null) {
                                JSONArray jsonArray = response.optJSONArray("data");
                                // A missing or empty sponsor array also leaves the date, the
                                // database and the listener untouched.
                                if (jsonArray != null && jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonSponsor = jsonArray.optJSONObject(i);
                                        if (jsonSponsor != null) {
                                            Sponsor sponsor = new Sponsor();
                                            String id = jsonSponsor.optString("id");
                                            sponsor.setId(Long.parseLong(id));
                                            sponsor.setTitle(jsonSponsor.optString("title"));
                                            // The null fallback makes a missing thumb_img give
                                            // null instead of an empty string, so setImage is only
                                            // called for a non-empty path.
                                            String path = jsonSponsor.optString("thumb_img", null);
                                            if (path != null && path.length() > 0) {
                                                sponsor.setImage(path);
                                            }
                                            sponsor.setHtmlContent(jsonSponsor.optString("html_content"));
                                            String categoryId = jsonSponsor.optString("category_id");
                                            long parentCategoryId = Long.parseLong(categoryId);
                                            // Linear search that stops at the first category whose
                                            // id matches. With duplicate category ids, only the
                                            // earliest one receives sponsors, and a sponsor
                                            // matching no category is dropped. Example: with
                                            // categories [5, 7] and category_id "7", the sponsor
                                            // goes into the second category.
                                            for (int j = 0; j < list.size(); j++) {
                                                SponsorCategory category = list.get(j);
                                                if (parentCategoryId == category.getId()) {
                                                    List<Sponsor> sponsorList = category.getSponsors();
                                                    // The first sponsor of a category creates and stores
                                                    // a new list, so later sponsors of the same category
                                                    // are appended to that stored list.
                                                    if (sponsorList != null) {
                                                        sponsorList.add(sponsor);
                                                    } else {
                                                        sponsorList = new ArrayList<>();
                                                        sponsorList.add(sponsor);
                                                        category.setSponsors(sponsorList);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Runs before the save and the callback, and only when the
                                    // sponsor array was non-empty.
                                    updateModifiedDate(Block.SPONSORS, modifiedDate);
                                    SponsorsDao.saveSponsors(list);
                                    if (listener != null) {
                                        listener.onDataUpdated(list);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and because it aborts before
                    // updateModifiedDate the stored date is not advanced.
                    Log.e(TAG, "JSONException: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns null when there is no response body, no "response" object or an empty "data" array.
     * Otherwise it returns one category per non-null array entry, in array order, with empty
     * sponsor lists left to run() to fill.
     */
    private List<SponsorCategory> getSponsorCategories() throws JSONException {
        List<SponsorCategory> list = null;
        String url = "http://backend.example/sams/getCategories.php?type=11" + getHttpRequestLocale();

        String data = runRequest(url);

        if (data != null) {
            JSONObject jsonRoot = new JSONObject(data);
            JSONObject response = jsonRoot.optJSONObject("response");
            if (response != null) {
                JSONArray jsonArray = response.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() != 0) {
                    list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonCategory = jsonArray.optJSONObject(i);
                        if (jsonCategory != null) {
                            String categoryId = jsonCategory.optString("id");
                            String title = jsonCategory.optString("title");
                            String color = jsonCategory.optString("hexcolor");
                            String textColor = jsonCategory.optString("hexfontcolor");
                            SponsorCategory category = new SponsorCategory();
                            category.setId(Long.parseLong(categoryId));
                            category.setTitle(title);
                            try {
                                // Integer.decode takes "0x", "#" or decimal forms, so "#FF0000"
                                // gives 16711680. The empty string that optString returns for a
                                // missing key throws, which leads to the fallback.
                                category.setColor(Integer.decode(color));
                            } catch (NumberFormatException e) {
                                // A dark header, under which the default title colour stays readable
                                category.setColor(Color.BLACK);
                            }
                            // A missing, empty or unparsable hexfontcolor all end with
                            // TEXT_COLOR_DEF.
                            if (textColor != null && !textColor.isEmpty()) {
                                try {
                                    category.setTextColor(Integer.decode(textColor));
                                } catch (NumberFormatException e) {
                                    category.setTextColor(SponsorCategory.TEXT_COLOR_DEF);
                                }
                            } else {
                                category.setTextColor(SponsorCategory.TEXT_COLOR_DEF);
                            }

                            // Without order_type the category keeps whatever order SponsorCategory
                            // starts with.
                            if (jsonCategory.has("order_type")) {
                                String sort = jsonCategory.optString("order_type");
                                category.setOrder(Integer.parseInt(sort));
                            }

                            list.add(category);
                        }
                    }
                }
            }
        }

        // May be null; run() treats null the same as an empty list.
        return list;
    }
}
