/*
 * Fetches group data from a caller-supplied url with a token and hands it to an attached
 * GroupView; nothing here calls showLoading, though each attached outcome calls dismissLoading.
 */
package com.valrito.lite.todo.presenter

import android.util.Log
import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.todo.view.GroupView
import io.reactivex.Scheduler

class GroupPresenter (
        var apiService: ApiService,
        var subscribeOn: Scheduler,
        var observeOn: Scheduler
) : BasePresenter<GroupView>() {

    fun groupChat(url: String, token:String){
        disposable!!.add(apiService.getGroup(url, token)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ group ->
                    Log.d("KENALOG","group sukses  "+group)
                    if (isViewAttached){
                        view!!.dismissLoading()
                        if (group.status!!){
                            view!!.onSuccessGroup(group)
                        } else{
                            // A false status with empty messages is still treated as success; only
                            // a non-empty messages string is reported as an error.
                            if (group.messages.equals("")){
                                view!!.onSuccessGroup(group)
                            } else {
                                view!!.onErrorGroup(group.messages!!)
                            }
                        }
                    }
                }, { e ->
                    e.printStackTrace()
                    if (isViewAttached){
                        view!!.dismissLoading()
                        // Any failure, whatever its type, shows the same fixed message; the cause
                        // is only printed and logged.
                        view!!.onErrorGroup("Tidak ada group")
                    }
                    Log.d("KENALOG","group error  "+e.message)
                }))
    }
}
