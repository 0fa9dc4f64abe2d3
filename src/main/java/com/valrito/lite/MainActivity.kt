package com.valrito.lite

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.Toast
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.base.MyApp
import com.valrito.lite.calender.CalenderFragment
import com.valrito.lite.home.HomeFragment
import com.valrito.lite.meet.MeetFragment
import com.valrito.lite.todo.TodoFragment
import com.valrito.lite.utils.BottomBarAdapter
import com.prineria.chato.sdk.utils.NoSwipePager
import com.prineria.chato.sdk.app.main.ChatPageView
import com.prineria.chato.sdk.app.main.ChatoFragmentNew
import com.prineria.chato.sdk.module.core.ChatoBaseApplication
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.theartofdev.edmodo.cropper.CropImage
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), ChatPageView {
    // True only after the chat login reported success; it decides whether the FCM callback
    // forwards the token and whether opening the chat tab retries the login.
    private var isChatFcmIdSuccess:Boolean = false
    // Time of the last back press that showed the exit toast; starting at 0 makes the first press
    // always show the toast.
    var lastPress: Long = 0
    // When set, the next selection of the home tab makes homeFragment refresh the profile, then
    // the flag is cleared.
    var isUpdateProfile = false
    private lateinit var chatFragment : ChatoFragmentNew
    private var homeFragment: HomeFragment = HomeFragment()
    private var calenderFragment: CalenderFragment = CalenderFragment()
    private var meetFragment: MeetFragment = MeetFragment()
    private var todoFragment: TodoFragment = TodoFragment()
    private var fcmId = ""
    var empLang = "en"

    private val myReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setBadgeVisibility()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        chatFragment = ChatoFragmentNew(this)
        // Re-created by the system, the pager shows the tabs it restored, so those are the ones used.
        for (tab in supportFragmentManager.fragments) when (tab) {
            is HomeFragment -> homeFragment = tab
            is CalenderFragment -> calenderFragment = tab
            is ChatoFragmentNew -> chatFragment = tab
            is TodoFragment -> todoFragment = tab
        }
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(myReceiver, IntentFilter("INTENT_FILTER"))

        val lang = sessionManager!!.language!!

        // Maps the session language to the chat module's code, e.g. "in" becomes "id"; every other
        // value falls back to "en".
        empLang = when (lang) {
            "in" -> {
                "id"
            }
            else -> {
                "en"
            }
        }

        // Runs asynchronously; if the chat login has already succeeded, the token goes straight to
        // MyApp, otherwise the login callback picks up fcmId later.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }

            val token = task.result!!.token
            fcmId = token
            if (isChatFcmIdSuccess) {
                MyApp.instance.chatoFirebaseToken = fcmId
            }
            Log.e("FCM", token)
        }

        updateChatToken()

        initBottomNav()
        navigateToTabByIntent()
        setBadgeVisibility()
    }

    // Values 0 to 3 of the "tabMain" extra pick the start tab; any other value leaves the pager on
    // its current page. Setting selectedItemId also runs the selection listener, so each tab's
    // side effects (clearing a notification flag, retrying chat login) apply.
    private fun navigateToTabByIntent() {
        val extra = intent.getIntExtra("tabMain", 0)
        when (extra) {
            0 -> {
                mainPager.setCurrentItem(0, true)
                bottomNav.selectedItemId = R.id.navHome
            }
            1 -> {
                mainPager.setCurrentItem(1, true)
                bottomNav.selectedItemId = R.id.navCalender
            }
            2 -> {
                mainPager.setCurrentItem(2, true)
                bottomNav.selectedItemId = R.id.navChat
            }
            3 -> {
                mainPager.setCurrentItem(3, true)
                bottomNav.selectedItemId = R.id.navTodo
            }
        }
    }

    // Strips the "Bearer " prefix before passing the token, e.g. "Bearer abc" becomes "abc". On
    // success it forwards the current fcmId and reloads the chat; on failure it shows the server
    // message and leaves the flag false so the chat tab retries.
    fun updateChatToken() {
        MyApp.instance.setChatoToken(
            sessionManager!!.token!!.replace("Bearer ", ""), empLang, object :
                ChatoBaseApplication.AuthInteractor {
                override fun authResult(isSuccess: Boolean?, message: String?) {
                    if (isSuccess!!) {
                        MyApp.instance.chatoFirebaseToken = fcmId
                        isChatFcmIdSuccess = true
                        chatFragment.refreshChat()
                    } else {
                        isChatFcmIdSuccess = false
                        showSnackBarError(mainPager, message!!)
                    }
                }
            })
    }

    private fun setBadgeVisibility() {
        if (sessionManager!!.newNotifTodo!!) {
            showBadgeTodo()
        } else {
            hideBadgeTodo()
        }
    }

    fun goTodo() {
        mainPager.setCurrentItem(3, false)
        bottomNav.selectedItemId = R.id.navTodo
    }

    private fun initBottomNav() {
        val adapter = BottomBarAdapter(supportFragmentManager)
        adapter.addFragments(homeFragment)
        adapter.addFragments(calenderFragment)
        adapter.addFragments(chatFragment)
        adapter.addFragments(todoFragment)
        mainPager.adapter = adapter
        // Keeping every page off-screen alive stops the pager from destroying tab fragments when
        // switching.
        mainPager.offscreenPageLimit = adapter.count
        mainPager.setPagingEnabled(false)

        bottomNav.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navHome -> {
                    if (isUpdateProfile) {
                        homeFragment.updateProfile()
                        isUpdateProfile = false
                    }
                    mainPager.setCurrentItem(0, true)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navCalender -> {
                    mainPager.setCurrentItem(1, true)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navChat -> {
                    if (!isChatFcmIdSuccess) {
                        updateChatToken()
                    }
                    mainPager.setCurrentItem(2, true)
                    sessionManager!!.newNotifChat = false
                    setBadgeVisibility()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navTodo -> {
                    mainPager.setCurrentItem(3, true)
                    sessionManager!!.newNotifTodo = false
                    setBadgeVisibility()
                    return@setOnNavigationItemSelectedListener true
                }
            }
            // Returning false leaves an unknown item unselected.
            return@setOnNavigationItemSelectedListener false
        }
    }

    // The badge is added as an extra child of the item view; the child count check treats a third
    // child as the badge, so repeated calls do not stack badges.
    private fun showBadgeTodo() {
        val itemView = bottomNav.findViewById(R.id.navTodo) as BottomNavigationItemView
        val badge = LayoutInflater.from(this).inflate(R.layout.custom_badge, bottomNav, false)
        if(itemView.childCount < 3){
            itemView.addView(badge)
        }
    }

    // Removes the child at index 2, the one showBadgeTodo adds, only when that third child is
    // present.
    private fun hideBadgeTodo() {
        val itemView = bottomNav.findViewById(R.id.navTodo) as BottomNavigationItemView
        if(itemView.childCount == 3){
            itemView.removeViewAt(2)
        }
    }

    private fun showBadgeChat() {
        val itemView = bottomNav.findViewById(R.id.navChat) as BottomNavigationItemView
        val badge = LayoutInflater.from(this).inflate(R.layout.custom_badge, bottomNav, false)
        if(itemView.childCount < 3){
            itemView.addView(badge)
        }
    }

    private fun hideBadgeChat() {
        val itemView = bottomNav.findViewById(R.id.navChat) as BottomNavigationItemView
        if(itemView.childCount == 3){
            itemView.removeViewAt(2)
        }
    }

    override fun onBackPressed() {
        if(chatFragment.isSearchShow){
            chatFragment.selectCount = 0
            chatFragment.showOrHideTopView(true,false)
        }  else if(todoFragment.isSearchShow()){
            todoFragment.showSearchBar(false)
            todoFragment.keyword = ""
            todoFragment.loadDataAll(true,todoFragment.sortBy)
        } else if (calenderFragment.isSearchShow()){
            calenderFragment.showSearchBar(false)
        } else {
            val now = System.currentTimeMillis()
            if (now - lastPress > 1000L) {
                Toast.makeText(baseContext, getString(R.string.back_again_to_exit), Toast.LENGTH_LONG)
                    .show()
                lastPress = now;
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(myReceiver)
    }

    // Crop results are routed to the chat fragment because the crop screen reports back to this
    // activity.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result of the image crop screen started from the chat
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            chatFragment.handleCropImage(resultCode, data)
        }
    }

    // Called by the chat fragment through ChatPageView to show or hide the chat tab badge.
    override fun onShowBadgeChat() {
        showBadgeChat()
    }

    override fun onHideBadgeChat() {
        hideBadgeChat()
    }
}
