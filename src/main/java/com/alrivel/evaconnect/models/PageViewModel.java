/*
 * Holds a page index as LiveData. setIndex writes it through setValue, which LiveData requires on
 * the main thread, and getIndex exposes it as read-only LiveData.
 */
package com.alrivel.evaconnect.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

public class PageViewModel extends ViewModel {

    private MutableLiveData<Integer> _index = new MutableLiveData<>();

    public LiveData<Integer> getIndex(){
        // Each call wraps _index in a new pass-through mapping, so callers get a LiveData they
        // cannot write to. Values arrive unchanged.
        return Transformations.map(_index, input -> input);
    }

    public void setIndex(int index){
        _index.setValue(index);
    }
}
