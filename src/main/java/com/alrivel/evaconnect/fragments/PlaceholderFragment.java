/*
 * One page of an intro pager that shows an image and a text for its position. newInstance stores
 * the position as an argument, onCreate puts it into a fragment-scoped PageViewModel, and
 * onCreateView observes that index to fill both views. Positions 0–2 map to three image/text
 * pairs, and any other position leaves the inflated content unchanged.
 */
package com.alrivel.evaconnect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.models.PageViewModel;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {


    PageViewModel pageviewModel;

    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pageviewer, container, false);
        ImageView imageView = view.findViewById(R.id.imgPageViewer);
        TextView textView = view.findViewById(R.id.textPageViewer);

        // The observer is tied to the view lifecycle and receives the current index as soon as the
        // view is active.
        pageviewModel.getIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer index) {


                // For example, index 1 shows img_carrusel_2 with pviewer_text2.
                switch (index) {
                    case 0:
                        imageView.setImageResource(R.drawable.img_carrusel_1);
                        textView.setText(R.string.pviewer_text1);
                        break;
                    case 1:
                        imageView.setImageResource(R.drawable.img_carrusel_2);
                        textView.setText(R.string.pviewer_text2);

                        break;
                    case 2:
                        imageView.setImageResource(R.drawable.img_carrusel_3);
                        textView.setText(R.string.pviewer_text3);
                        break;
                }
            }
        });
        return view;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment scope keeps each page's index separate.
        pageviewModel = new ViewModelProvider(this).get(PageViewModel.class);
        // With no arguments the observer is never called, and the layout defaults remain.
        if(getArguments() != null){
            pageviewModel.setIndex(getArguments() != null ? getArguments().getInt("position") : 1);
        }
    }
    /**
     * The index goes under "position", the key onCreate reads.
     */
    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        fragment.setArguments(bundle);
        return fragment;
    }


}
