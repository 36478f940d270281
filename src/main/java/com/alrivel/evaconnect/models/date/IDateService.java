/*
 * Callbacks DateManager uses to get a context and report the active appointment, the user's list,
 * a finished update or an error. A null in the first two means no data or a failure.
 */
package com.alrivel.evaconnect.models.date;

import android.content.Context;

import java.util.List;

public interface IDateService {
    Context appContext();
    void didDateDone(Cita date);
    void didUserDatesDone(List<Cita> dates);
    void didFinishDateDone();
    void didFailWithError(String title, String msg);
}
