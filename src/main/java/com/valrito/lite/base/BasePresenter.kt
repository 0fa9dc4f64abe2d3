package com.valrito.lite.base

import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter<T : BaseView> {
    var view: T? = null
        private set
    protected var disposable: CompositeDisposable? = null

    fun attachView(view: T) {
        this.view = view
        // Each attach makes a new container, which detachView then clears.
        disposable = CompositeDisposable()
    }

    /**
     * Call only after attachView; otherwise disposable is null and this throws.
     */
    fun detachView() {
        view = null
        disposable!!.clear()
    }

    val isViewAttached: Boolean
        get() = view != null

    // The accessor forms (getView(), getDisposable(), isViewAttached()) that presenters also use.
    @JvmName("viewOf") fun getView(): T? = view
    @JvmName("disposableOf") protected fun getDisposable() = disposable
    @JvmName("isViewAttachedOf") fun isViewAttached() = isViewAttached

    fun checkViewAttached() {
        if (!isViewAttached) throw BaseViewNotAttachedException()
    }

    // A single message is returned as is; several become an HTML bullet list.
    fun getMessages(listMsg: List<String>?): String {
        var msg = ""
        if (listMsg != null) {
            if (listMsg.size == 1) {
                msg = listMsg[0]
            } else {
                for (s in listMsg) {
                    // ["a", "b"] gives "&#8226; a<br/>&#8226; b<br/>".
                    msg += "&#8226; $s<br/>"
                }
            }
        }
        return msg
    }

    protected class BaseViewNotAttachedException : RuntimeException("Please call Presenter.attachView(MvpView) before requesting data to the Presenter")
}
