/*
 * One page of a help pager that shows an image chosen by page position and user type. newInstance
 * stores both values as arguments. onCreate puts the position into a PageViewModel scoped to this
 * fragment and reads the user type. onCreateView observes the index and sets the image whenever a
 * value arrives. USER_TYPE 2 selects a set of five images for indices 0–4, and any other value
 * selects a set of four for indices 0–3; an index with no matching case leaves the inflated image
 * as it is.
 */
package com.alrivel.evaconnect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.models.PageViewModel;

/**
 * A placeholder fragment containing a simple view.
 */
public class HelpPlaceholderFragment extends Fragment {


    PageViewModel pageviewModel;
    /**
     * Keeps 1 only when there are no arguments. A bundle without the USER_TYPE key gives 0 from
     * getInt, which also selects the four-image set.
     */
    int USER_TYPE = 1;

    /**
     * The framework recreates fragments through this empty constructor, so page state travels in
     * the arguments bundle instead.
     */
    public HelpPlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pageviewer_help, container, false);
        ImageView imageView = view.findViewById(R.id.imgPageViewer);

        // Binding to the view lifecycle removes the observer when the view is destroyed. LiveData
        // delivers the current value once the view becomes active, so the image is set on first
        // display.
        pageviewModel.getIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer index) {

                // For example, type 2 with index 3 shows img_pacientes_4, and type 1 with index 3
                // shows img_especialistas_4. Type 1 with index 4 has no case and keeps the layout
                // image.
                if(USER_TYPE == 2){

                    // The index is only set through setIndex(int), so the value unboxed here is
                    // non-null.
                    switch (index) {
                        case 0:
                            imageView.setImageResource(R.drawable.img_pacientes_1);
                            break;
                        case 1:
                            imageView.setImageResource(R.drawable.img_pacientes_2);
                            break;
                        case 2:
                            imageView.setImageResource(R.drawable.img_pacientes_3);
                            break;
                        case 3:
                            imageView.setImageResource(R.drawable.img_pacientes_4);
                            break;
                        case 4:
                            imageView.setImageResource(R.drawable.img_pacientes_5);
                            break;
                    }
                }else{
                    switch (index) {
                        case 0:
                            imageView.setImageResource(R.drawable.img_especialistas_1);
                            break;
                        case 1:
                            imageView.setImageResource(R.drawable.img_especialistas_2);
                            break;
                        case 2:
                            imageView.setImageResource(R.drawable.img_especialistas_3);
                            break;
                        case 3:
                            imageView.setImageResource(R.drawable.img_especialistas_4);
                            break;

                    }
                }
            }
        });
        return view;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to this fragment gives each page its own model and index instead of one shared
        // by sibling pages.
        pageviewModel = new ViewModelProvider(this).get(PageViewModel.class);
        // Without arguments the index is never set, so the observer never fires and the layout
        // image stays.
        if(getArguments() != null){
            pageviewModel.setIndex(getArguments() != null ? getArguments().getInt("position") : 1);
            USER_TYPE = getArguments().getInt("USER_TYPE");
        }
    }
    /**
     * Stores the values under the same keys onCreate reads. For example, newInstance(2, 2) shows
     * img_pacientes_3.
     */
    public static HelpPlaceholderFragment newInstance(int index,int user_type) {
        HelpPlaceholderFragment fragment = new HelpPlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("USER_TYPE", user_type);
        bundle.putInt("position", index);
        fragment.setArguments(bundle);
        return fragment;
    }


}
