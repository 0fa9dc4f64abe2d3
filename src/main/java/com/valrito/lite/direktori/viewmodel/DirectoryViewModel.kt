package com.valrito.lite.direktori.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DirectoryViewModel: ViewModel() {

    private var click: MutableLiveData<String>? = null

    /**
     * Creates the holder only once; "default" is posted, so it arrives after this returns.
     */
    fun initClick(): LiveData<String> {
        if (click == null){
            click = MutableLiveData()
            click?.postValue("default")
        }
        return click as LiveData<String>
    }

    /**
     * Does nothing until initClick has run, because click is still null before that.
     */
    fun postClick(value: String) {
        click?.postValue(value)
    }
}
