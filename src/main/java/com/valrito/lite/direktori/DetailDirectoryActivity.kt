/*
 * Shows one employee's directory profile, looked up by the id in the intent's "data" extra.
 * onCreate builds the presenter from the base activity's API service and schedulers, attaches this
 * activity as its view and requests the detail with the session token. onSuccessDirectory stores
 * the returned employee and calls updateUI, which fills the fields and wires the photo, chat and
 * dial buttons; errors go to a snackbar. The presenter is detached in onDestroy.
 */
package com.valrito.lite.direktori

import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem

import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.direktori.model.Employees
import com.valrito.lite.direktori.model.ResponseDirectoryDetail
import com.valrito.lite.direktori.presenter.DetailDirectoryPresenter
import com.valrito.lite.direktori.view.DetailDirectoryView
import com.prineria.chato.sdk.app.chatroom.ChatRoomActivity
import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailPresenter
import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailView
import com.prineria.chato.sdk.app.chatroomdetail.model.RoomDetailUiModel
import com.prineria.chato.sdk.app.chatrooms.uimodel.ChatRoomsUiModel
import com.prineria.chato.sdk.data.DAO.RoomChat.RoomChat

import kotlinx.android.synthetic.main.activity_detail_directory.*


class DetailDirectoryActivity : BaseActivity(), DetailDirectoryView {

    // Assigned in onCreate before loadData runs; onDestroy detaches it.
    private lateinit var detailDirectoryPresenter: DetailDirectoryPresenter
    // Empty placeholder until onSuccessDirectory replaces it with the fetched record; updateUI and
    // every click handler read it.
    private var data : Employees = Employees()
    // Shown and dismissed only by the chat-room lookup callbacks in updateUI, not by showLoading
    // or dismissLoading.
    lateinit var loading: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_directory)
        loading = getProgLoading(resources.getString(R.string.process), this)

        // Each !! throws if the base activity has no API service or scheduler, so onCreate fails
        // at once.
        detailDirectoryPresenter =
            DetailDirectoryPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        detailDirectoryPresenter.attachView(this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setBackgroundColor(resources.getColor(R.color.transparant))

        // The navigation icon exists only because home-as-up was enabled above; it is tinted to
        // stay visible on the transparent toolbar.
        val upArrow = toolbar.getNavigationIcon()!!
        upArrow.setColorFilter(
            resources.getColor(R.color.colorPrimary),
            PorterDuff.Mode.SRC_ATOP
        )
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorMonocrome90))

        // A missing "data" extra makes loadData throw at id!!.
        loadData(intent.getStringExtra("data"))
    }

    private fun loadData(id: String?) {
        // The request carries only the employee id, under "emp_id".
        val param = HashMap<String, Any>()
        param["emp_id"] = id!!
        // Throws if there is no session manager or no stored token.
        val token = getSessionManager()!!.token!!
        detailDirectoryPresenter.directoryEmployees(token, param)
    }

    override fun onSuccessDirectory(responseDirectoryDetail: ResponseDirectoryDetail) {
        Log.d("KENALOG", "sini $responseDirectoryDetail")
        // Throws when the response has no dataDirectory, so updateUI never runs on a missing
        // record.
        data = responseDirectoryDetail.dataDirectory!!
        updateUI()
    }

    override fun onErrorDirectory(msg: String) {
        showSnackBarError(layDetailDir,msg)
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {

    }

    override fun onUnAuthorize() {
    }

    private fun updateUI() {

        // Without a usable photo URL, fall back to a default avatar by gender
        if (data.photo.isNullOrEmpty() || data.photo!!.contains("http",true).not()){
            // Gender L or M picks the male avatar, P or F the female; any other value, null
            // included, leaves the image unchanged.
            if (data.empGender.equals("L", ignoreCase = true)) {
                ivKaryawan.setImageResource(R.drawable.ic_default_male)
            } else if (data.empGender.equals("M", ignoreCase = true)) {
                ivKaryawan.setImageResource(R.drawable.ic_default_male)
            } else if (data.empGender.equals("P", ignoreCase = true)) {
                ivKaryawan.setImageResource(R.drawable.ic_default_female)
            } else if (data.empGender.equals("F", ignoreCase = true)) {
                ivKaryawan.setImageResource(R.drawable.ic_default_female)
            }
        }else{
            // Reached only when photo is non-empty and contains "http" in any case; grey shows
            // while loading, the generic error image on failure.
            Glide.with(this).load(data.photo).placeholder(R.color.grey)
                .error(R.drawable.error_image_generic).into(ivKaryawan)
        }

        tvNamaPegawai.text = data.name
        etWilayah.text = data.area_name
        etEmail.text = data.email
        // Position Manager and unit Finance show as "Manager | Finance"; a null side prints as
        // "null".
        etPosition.text = "${data.position} | ${data.unit}"
        etNickname.text = data.nick_name
        // Null, empty or "0" shows "-".
        if (data.emp_phone.isNullOrEmpty() || data.emp_phone.equals("0")){
            etTelp.text = "-"
        }else{
            etTelp.text = data.emp_phone
        }
        etTglUltah.text  = data.emp_birth_date_str
        etTglJoin.text = data.emp_join_date_str

        // Opens the full-image dialog whenever photo is non-null, even when the default avatar is
        // shown.
        setSafeOnClickListener(ivKaryawan) {
            data.photo?.let { fullImageDialog(it) }
        }

        setSafeOnClickListener(fab) {
            // Each tap builds a new UserRoomDetailPresenter and requests the room for this
            // employee's email.
            UserRoomDetailPresenter(this, object : UserRoomDetailView.View {
                override fun onRequestRoomDetail(model: RoomDetailUiModel) {
                    val i = Intent(this@DetailDirectoryActivity, ChatRoomActivity::class.java)
                    // The cast throws if the returned model is not a RoomChat.
                    i.putExtra("chatroom", ChatRoomsUiModel(model as RoomChat))
                    startActivity(i)
                }

                override fun onLoading() {
                    loading.show()
                }

                override fun onHideLoading() {
                    loading.dismiss()
                }

                override fun onErrorConnection(message: String) {
                    showSnackBarError(layDetailDir,message)
                }

                override fun onAuthFailed(error: String) {
                    showSnackBarError(layDetailDir,error)
                }

            }).requestRoomBirthday(email = data.email)
        }

        setSafeOnClickListener(fabTelp){
            // A null phone yields an empty tel URI, so the dialer opens with no number.
            val uri = Uri.fromParts("tel",data.emp_phone ?: "",null)
            val call = Intent(Intent.ACTION_DIAL, uri)
            startActivity(call)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A tap within defaultInterval of the last accepted one returns false unhandled; only
        // accepted taps update lastTimeClicked.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        when (item.itemId) {
            android.R.id.home -> {
                // After finish() the call still falls through to super.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        detailDirectoryPresenter.detachView()
    }
}
