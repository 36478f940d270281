/*
 * Fetches and updates appointments through the authenticated API and reports to an IDateService
 * delegate. Each method first loads the saved auth token from the delegate's context; if it is
 * null, no request is sent and the delegate hears nothing. getCurrentDate keeps the first returned
 * appointment as the active one, or clears saved state when none comes back. getUserDates returns
 * the list filtered against the server time, and updateDate marks one appointment finished.
 * Responses carry a "citas" array, parsed with Gson, and a "hora" string.
 */
package com.alrivel.evaconnect.models.date;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrivel.evaconnect.models.login.TokenData;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.Utils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateManager {
    IDateService delegate;

    /**
     * Used for the current-appointment GET and, with /update/{id} appended, for the update POST.
     */
    static String CURRENT_URL = K.API_URL + "app/citas";
    static String USER_DATES_URL = K.API_URL + "app/all/citas";

    public DateManager(IDateService delegate) {
        this.delegate = delegate;
    }

    public void getCurrentDate() {
        // A null token means the method returns without any delegate callback.
        TokenData tk = Utils.getAuthToken(delegate.appContext());
        if (tk != null) {
            // The header joins token_type and access_token with one space, e.g. "Bearer abc".
            AndroidNetworking.get(CURRENT_URL)
                    .addHeaders("Authorization", tk.token_type + " " + tk.access_token)
                    .addHeaders("Content-Type", "application/json")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Both keys are required. A missing one throws JSONException,
                                // which is reported below as didDateDone(null).
                                JSONArray arry = response.getJSONArray("citas");
                                String time = response.getString("hora");
                                Gson g = new Gson();
                                // The anonymous TypeToken subclass keeps the List<Cita> element
                                // type, so Gson builds Cita objects rather than generic maps.
                                Type type = new TypeToken<List<Cita>>() {}.getType();

                                List<Cita> datesList = g.fromJson(arry.toString(),type);

                                if (datesList.size() > 0) {
                                    // The response's hora is copied onto the first appointment
                                    // before validation, so the checked, saved and delivered
                                    // appointment carries it. Later entries are ignored.
                                    datesList.get(0).hora = time;
                                    // If the first entry fails isValidDate, there is no callback,
                                    // and the saved active appointment is left unchanged.
                                    if (Utils.isValidDate(datesList.get(0))){
                                        Utils.saveDateActive(datesList.get(0),delegate.appContext());
                                        delegate.didDateDone(datesList.get(0));
                                    }
                                }else {
                                    // An empty list cancels notifications and removes the stored
                                    // appointment before reporting null.
                                    Utils.cancelNotifications(delegate.appContext());
                                    Utils.removeDateActive(delegate.appContext());
                                    delegate.didDateDone(null);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure is reported as "no appointment" rather than as
                                // an error, and stored state is not touched.
                                delegate.didDateDone(null);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // HTTP 401 maps to the invalid-credentials message, and any other
                            // error code maps to the generic one.
                            if (anError.getErrorCode() != 401) {
                                delegate.didFailWithError(K.ERROR, K.GENERIC_ERROR);
                            }else {
                                delegate.didFailWithError(K.ERROR, K.INVALID_CREDENTIALS);
                            }

                        }
                    });

        }
    }

    /**
     * Reports the list filtered by getDatesWithActualStartTime against the response's hora. An
     * empty list, a parse failure and any request error all arrive as null, and didFailWithError
     * is never called here.
     */
    public void getUserDates() {
        TokenData tk = Utils.getAuthToken(delegate.appContext());
        if (tk != null) {
            AndroidNetworking.get(USER_DATES_URL)
                    .addHeaders("Authorization", tk.token_type + " " + tk.access_token)
                    .addHeaders("Content-Type", "application/json")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray arry = response.getJSONArray("citas");
                                String time = response.getString("hora");
                                Gson g = new Gson();
                                Type type = new TypeToken<List<Cita>>() {}.getType();

                                List<Cita> datesList = g.fromJson(arry.toString(),type);
                                if (datesList.size() > 0) {

                                    List<Cita> datesFiltered = Utils.getDatesWithActualStartTime(datesList,time);

                                    delegate.didUserDatesDone(datesFiltered);
                                }else {
                                    delegate.didUserDatesDone(null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                delegate.didUserDatesDone(null);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Both branches report null, so a 401 is not told apart from other
                            // failures.
                            if (anError.getErrorCode() != 401) {
                                delegate.didUserDatesDone(null);
                            } else {
                                delegate.didUserDatesDone(null);
                            }

                        }
                    });

        }
    }

    /**
     * Sends the id both in the path and as a body parameter, with status "finished". For example,
     * id 15 posts to CURRENT_URL/update/15. Any successful response calls didFinishDateDone, and
     * its body is ignored.
     */
    public void updateDate(String id){
        TokenData tk = Utils.getAuthToken(delegate.appContext());
        if(tk != null){
            AndroidNetworking.post(CURRENT_URL+"/update/"+id)
                    .addHeaders("Authorization", tk.token_type + " " + tk.access_token)
                    .addHeaders("Content-Type", "application/json")
                    .addBodyParameter("id",id)
                    .addBodyParameter("status","finished")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            delegate.didFinishDateDone();
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Same 401 mapping as getCurrentDate.
                            if(anError.getErrorCode() != 401){
                                delegate.didFailWithError(K.ERROR, K.GENERIC_ERROR);
                            }else{
                                delegate.didFailWithError(K.ERROR, K.INVALID_CREDENTIALS);
                            }
                        }
                    });



        }
    }
}
