/*
 * Checks the shared media, document and link lists on the person detail page, the group info page
 * and the full shared media screen, all fed from one set of queued answers. shared() signs in and
 * answers the media, file and link queries and the raw bytes of the video and the PDF. It also
 * points external storage at the Downloads folder's parent so saved files land where the test
 * reads them. Tapping a video or document tile makes the page download it, so the tests wait for
 * that request and settle before checking the started activity and the file written under
 * Downloads/Chato.
 */
package com.prineria.chato.sdk

import android.content.Intent
import android.os.Environment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.prineria.chato.sdk.app.chatroom.model.ChatRoomUiModel
import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailNewActivity
import com.prineria.chato.sdk.app.grouproomdetail.GroupInfoNewActivity
import com.prineria.chato.sdk.app.photopreview.ImageViewActivity
import com.prineria.chato.sdk.app.playvideo.PlayVideoActivity
import com.prineria.chato.sdk.app.sharedmedia.SharedMediaNewActivity
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink.SharedPersonLinkFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SharedMediaTest : ChatBase() {

    private fun shared() {
        chatSignIn()
        // Media (one image, one video), file and link answers for the same path, told apart by the
        // suffix after #.
        chatAnswer("chat/room/media#media", "[${msg(3, 2, "image", "", "warehouse.png")},${msg(4, 4, "video", "", "clip.mp4")}]")
        chatAnswer("chat/room/media#file", "[${msg(5, 2, "file", "Plan", "plan.pdf")}]")
        chatAnswer("chat/room/media#link", "[${msg(6, 2, "text", "See https://x.example/a")}]")
        // Bytes for the tiles that download, the video and the PDF; the image tile only passes its
        // URL on, so it needs none.
        chatAnswerRaw("files/chat/20/clip.mp4", "video bytes")
        chatAnswerRaw("files/chat/20/plan.pdf", "%PDF-1.4")
        // On a device the public Downloads folder lies in the external storage; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
    }

    private val downloads get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    @Test
    fun thePersonPageShowsMediaDocumentsAndLinksAndItsTilesOpenThem() {
        shared()
        // Room "20", matching the files/chat/20 paths answered in shared(); the page reads it from
        // the "data" extra.
        val data = ChatRoomUiModel("20", 1, "Raka Pratama", "personal", "raka@valrito.example", 2)
        val page = Robolectric.buildActivity(UserRoomDetailNewActivity::class.java, Intent().putExtra("data", data)).setup().get()
        settle()
        // Both media adapters hold the image and the video, the file adapter holds the PDF, and
        // the link fragment holds the one text message.
        assertEquals(2, page.mainMediaAdapter.itemCount)
        assertEquals(2, page.mediaAdapter.itemCount)
        assertEquals(1, page.fileAdapter.itemCount)
        val links = page.supportFragmentManager.findFragmentById(R.id.flLink) as SharedPersonLinkFragment
        assertEquals("See https://x.example/a", links.linkAdapter.list.single().message_text)

        val media = page.findViewById<RecyclerView>(R.id.rvMedia)!!
        // The image tile opens the viewer with a URL built from api.base.url plus the file path,
        // with no download.
        media.row(0).performClick()
        val picture = shadowOf(page).nextStartedActivity
        assertEquals(ImageViewActivity::class.java.name, picture.component!!.className)
        assertEquals(System.getProperty("api.base.url") + "files/chat/20/warehouse.png", picture.getStringExtra("image"))

        // The video tile first fetches clip.mp4; only after that response is handled does
        // PlayVideoActivity start, with a uri pointing at the copy saved under
        // Downloads/Chato/Video.
        media.row(1).performClick()
        request("files/chat/20/clip.mp4")
        settle()
        val video = shadowOf(page).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, video.component!!.className)
        val saved = File(downloads, "Chato/Video/clip.mp4")
        assertEquals("video bytes", saved.readText())
        // Compared by path only, so the intent's URI and the File's URI match however their other
        // parts are written.
        assertEquals(saved.toURI().path, java.net.URI(video.getStringExtra("uri")).path)

        // The second tab shows the documents; its row downloads plan.pdf into
        // Downloads/Chato/Document and hands it to an ACTION_VIEW intent typed application/pdf.
        page.findViewById<TabLayout>(R.id.tlShared)!!.getTabAt(1)!!.select()
        page.findViewById<RecyclerView>(R.id.rvFile)!!.row(0).performClick()
        request("files/chat/20/plan.pdf")
        settle()
        val document = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, document.action)
        assertEquals("application/pdf", document.type)
        assertEquals("%PDF-1.4", File(downloads, "Chato/Document/plan.pdf").readText())
    }

    @Test
    fun thePersonPageCanCloseBeforeItsSharedLinksArrive() {
        shared()
        val data = ChatRoomUiModel("20", 1, "Raka Pratama", "personal", "raka@valrito.example", 2)
        // Only created and started, then stopped and destroyed before any settle, so the page is
        // gone while the link answer is still pending.
        val page = Robolectric.buildActivity(UserRoomDetailNewActivity::class.java, Intent().putExtra("data", data)).create().start()
        val links = page.get().supportFragmentManager.findFragmentById(R.id.flLink) as SharedPersonLinkFragment
        page.stop().destroy()

        settle()
        // The fragment kept from before destroy still receives the one link once settle lets the
        // answer arrive.
        assertEquals(1, links.linkAdapter.itemCount)
    }

    @Test
    fun theGroupPageShowsItsMediaAndSharedMediaListsEachTabByType() {
        shared()
        // A group room 20; the group page lists its two media tiles, and btAllMedia starts the
        // shared media screen with the room's name as "title".
        val data = ChatRoomUiModel("20", 1, "Operations Team", "group", null, 4)
        val group = Robolectric.buildActivity(GroupInfoNewActivity::class.java, Intent().putExtra("data", data)).setup().get()
        settle()
        assertEquals(2, group.mediaAdapter.itemCount)
        group.findViewById<android.view.View>(R.id.btAllMedia)!!.performClick()
        val all = shadowOf(group).nextStartedActivity
        assertEquals("Operations Team", all.getStringExtra("title"))

        // The started intent is passed in as it is, so the shared media screen gets exactly the
        // extras the group page sent.
        val shared = Robolectric.buildActivity(SharedMediaNewActivity::class.java, all).setup().get()
        settle()
        assertEquals("Operations Team", shared.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.title)
        assertEquals(2, shared.mediaFragment.requireView().findViewById<RecyclerView>(R.id.rv_list)!!.adapter!!.itemCount)
        assertEquals(1, shared.documentFragment.fileAdapter.itemCount)
        // The pager is moved to index 2, the link page, and settled before the link count is read.
        shared.findViewById<ViewPager>(R.id.vpAttachment)!!.currentItem = 2
        settle()
        assertEquals(1, shared.linkFragment.linkAdapter.itemCount)
    }
}
