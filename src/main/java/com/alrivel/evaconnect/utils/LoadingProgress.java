/*
 * Overlays a spinner on an activity and, while it is shown, disables that activity's buttons and
 * text fields. build must run first for each activity. It inflates the overlay and adds it hidden
 * to the first child of the content view. It also stores the activity and overlay in static fields
 * that show and hide share. show snapshots the touchable views and disables them, and hide
 * re-enables that same snapshot and hides the overlay; both do nothing before build.
 */
package com.alrivel.evaconnect.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.alrivel.evaconnect.R;

import java.util.ArrayList;

/**
 * All state is static, so one overlay exists at a time and a later build replaces the previous
 * activity's references.
 */
@SuppressLint("StaticFieldLeak")
public class LoadingProgress {

    /**
     * The spinner inside the inflated overlay; its drawable is set once in build.
     */
    static SpinKitView instance;
    static View view;
    /**
     * Snapshot of touchables taken by the latest show; hide re-enables exactly this list.
     */
    static ArrayList<View> layoutElements;
    static Activity activity;

    public static void build(Activity activity) {
        LoadingProgress.activity = activity;
        view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.progress_view, null);
        instance = view.findViewById(R.id.spin_progress);
        //Progress Text
        TextView textView = view.findViewById(R.id.title_progress);
        textView.setText(K.LOADING);

        DoubleBounce style = new DoubleBounce();
        instance.setIndeterminateDrawable(style);

        // A freshly inflated, unattached view has not been measured, so width and height are both
        // 0 here; the four constraints set to the parent pin the overlay to every edge of a
        // ConstraintLayout parent.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(view.getWidth(), view.getHeight());
        params.bottomToBottom = 0;
        params.endToEnd = 0;
        params.startToStart = 0;
        params.topToTop = 0;
        view.setLayoutParams(params);

        ViewGroup root = activity.findViewById(android.R.id.content);
        // The overlay goes into the activity's own root layout, not the content frame, so that
        // root must be a ViewGroup or the cast fails.
        ViewGroup rootView = (ViewGroup) root.getChildAt(0);
        rootView.addView(view);
        // Added hidden so show and hide only toggle visibility instead of adding and removing the
        // view.
        view.setVisibility(View.INVISIBLE);
    }

    public static void show() {
        if (view != null) {
            // A second show while the overlay is up keeps the first snapshot, since the views it
            // disabled are no longer touchable and hide must re-enable them too.
            if (view.getVisibility() == View.VISIBLE) {
                return;
            }
            view.setVisibility(View.VISIBLE);
            // Collects every touchable view in the window, but only Button and EditText instances
            // are disabled; other touchables keep working under the overlay.
            layoutElements = activity.findViewById(android.R.id.content).getRootView().getTouchables();
            for (View element: layoutElements) {
                if (element instanceof Button || element instanceof EditText) {
                    element.setEnabled(false);
                }
            }
        }
    }

    public static void hide() {
        if (view != null) {
            // Covers hide being called before any show, when there is no snapshot yet.
            if (layoutElements != null) {
                for (View element: layoutElements) {
                    if (element instanceof Button || element instanceof EditText) {
                        element.setEnabled(true);
                    }
                }
            }
            view.setVisibility(View.INVISIBLE);
        }
    }

}
