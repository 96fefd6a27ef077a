/*
 * Runs FileFragment inside a plain AppCompatActivity, and also the TextMiddleActivity detail
 * screen and CloudDriveActivity, against one backend server shared by the whole class. Files are
 * put in place the way saveFile does it, by uploading through OssManager and then registering
 * through addCloudFile. records() reads the server's list back so it can be compared with the
 * adapter's names. click() waits past the 200 ms filter and drains the looper, idleUntil polls for
 * up to 8 s, and rowChild and popupItem lay out their RecyclerViews so view holders exist. setUp
 * registers a new user before every test.
 */
package com.multi.type.rcd.fragment

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.login.onepass.UserSession
import com.app.base.core.util.oss.OssCallback
import com.app.base.core.util.oss.OssManager
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.google.gson.JsonParser
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.CloudDriveActivity
import com.multi.type.rcd.activity.toolbox.TextMiddleActivity
import com.multi.type.rcd.loginAndVip.model.User
import com.multi.type.rcd.loginAndVip.ui.H5PayActivity
import com.multi.type.rcd.entity.RecognizeTextRecordModel
import okhttp3.FormBody
import org.litepal.LitePal
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import standin.backend.BackendServer

/**
 * The file centre (tab 2) and the file detail screen, against the backend and storage stand-ins,
 * with files saved to them as the app's uploads save them.
 */
@RunWith(RobolectricTestRunner::class)
class FileCentreTest {
    /**
     * One client is reused for every form post to the server.
     */
    private val http = OkHttpClient()
    private lateinit var userId: String

    @Before
    fun setUp() {
        // App's start-up opens the task-record store (LitePal) before any screen.
        LitePal.initialize(org.robolectric.RuntimeEnvironment.getApplication())
        // Granted before any screen opens, so the sharing and reading paths reach their files.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val reg = post("api/doRegister", "username" to "file${System.nanoTime()}", "pwd" to "pw")
        userId = JsonParser.parseString(reg).asJsonObject.getAsJsonObject("obj").get("userId").asString
        UserSession.instance.saveUser(User().also { it.userId = userId })
        // 1L shl 30 = 1073741824 bytes, the haveNumber value checked at the end of the cloud drive
        // test.
        server.grantStorage(userId, 1L shl 30, 5)
    }

    companion object {
        // One server for the class: the app's storage client keeps the credentials it fetched.
        lateinit var server: BackendServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = BackendServer.start(18080)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }

    private fun post(path: String, vararg p: Pair<String, Any>): String {
        val form = FormBody.Builder()
        // Every value is sent through toString, so Int sizes and types go as decimal text.
        p.forEach { form.add(it.first, it.second.toString()) }
        return http.newCall(Request.Builder().url(server.baseUrl() + path).post(form.build()).build())
            .execute().body()!!.string()
    }

    /** Puts the object into storage and registers it, as UploadUtils does after a recording. */
    private fun saveFile(name: String, type: Int, cover: String = "", body: String = "RIFF-audio-$name"): String {
        // The key is "<userId>/record/<name>"; size is body.length, which equals the byte count
        // for the ASCII bodies used here.
        val key = "$userId/record/$name"
        upload(key, body)
        post("api/bsCloudFile/addCloudFile", "appid" to "YOUR_APP_ID", "userId" to userId, "fileId" to key,
            "size" to body.length, "type" to "audio", "fileName" to name, "coverFileId" to cover, "cloudFileType" to type)
        return key
    }

    private fun upload(key: String, body: String) {
        val f = File.createTempFile("upload", ".bin").apply { writeText(body) }
        val done = CountDownLatch(1)
        OssManager.getInstance().uploadFile(key, f.path, object : OssCallback {
            override fun onSuccess() = done.countDown()
            override fun onFailure(msg: String) = done.countDown()
        })
        // Passes on either callback; it fails only when neither arrives within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    private fun records(vararg p: Pair<String, Any>): List<String> {
        // Page 1 of size 100, with any extra pairs appended as filters.
        val r = post("api/bsCloudFile/getUserFileList", "userId" to userId, "pageSize" to 100, "page" to 1, *p)
        return JsonParser.parseString(r).asJsonObject.getAsJsonObject("data").getAsJsonArray("records")
            .map { it.asJsonObject.get("fileName").asString }
    }

    private fun idleUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (check()) return
            Thread.sleep(20)
        }
        // After the deadline, one last drain and check, so a condition that becomes true on that
        // final drain still passes.
        ShadowLooper.idleMainLooper()
        assertTrue("timed out", check())
    }

    private fun click(v: View) {
        // The app's click filters read the wall clock: two taps less than 200 ms apart count as one.
        Thread.sleep(210)
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openFileCentre(): Pair<AppCompatActivity, FileFragment> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = FileFragment()
        // commitNow makes the fragment's view exist before this returns, so requireView() works at
        // once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    private fun FileFragment.list() = requireView().findViewById<RecyclerView>(R.id.recycler_file)
    private fun FileFragment.names(): List<String> {
        val a = list().adapter as com.multi.type.rcd.adapter.FileAdapter
        // Reads the adapter's data and not the drawn rows, so rows that were never laid out count
        // too.
        return a.data.map { it.fileName }
    }

    private fun rowChild(f: FileFragment, position: Int, id: Int): View {
        // 1080 × 100000 gives every row, and the load-more footer after the last one, a view
        // holder; an id of 0 returns the row itself.
        f.list().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        f.list().layout(0, 0, 1080, 100000)
        return f.list().findViewHolderForAdapterPosition(position)!!.itemView.let { if (id == 0) it else it.findViewById(id) }
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog()

    private fun popupItem(title: String) {
        val popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        val rv = popup.contentView.findViewById<RecyclerView>(R.id.recyclerView)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 100000)
        val a = rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        // If no title matches, pos is −1, no holder exists, and the `!!` below throws.
        val pos = a.data.indexOfFirst { (it as com.multi.type.rcd.entity.CommonModel).title == title }
        click(rv.findViewHolderForAdapterPosition(pos)!!.itemView)
    }

    @Test
    fun listPagesAndFiltersByTypeDateAndFormat() {
        // 23 files in all: 22 of type 1 and one of type 7, so paging by 10 gives 10, then 20, then
        // 23.
        for (i in 1..22) saveFile("rec$i.wav", 1)
        saveFile("song.mp3", 7)
        val (_, f) = openFileCentre()
        idleUntil { f.names().size == 10 }
        // The last row brings the load-more footer into view, which asks for the next page.
        rowChild(f, 10, 0)
        idleUntil { f.names().size == 20 }
        // Position 20 is the footer again after the second page, which asks for the last 3 files.
        rowChild(f, 20, 0)
        idleUntil { f.names().size == 23 }

        click(f.requireView().findViewById<TextView>(R.id.tvFilterFileType))
        // The list drops down under the filter bar, over the rows.
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.height > 0)
        popupItem("音频文件")
        // That file type leaves only song.mp3, the single type-7 file, and the bar label takes the
        // chosen title.
        idleUntil { f.names() == listOf("song.mp3") }
        assertEquals("音频文件", f.requireView().findViewById<TextView>(R.id.tvFilterFileType).text.toString())
        popupItemAfter(f, R.id.tvFilterFileType, "全部")
        // Back to every type, the list restarts at page one with 10 rows.
        idleUntil { f.names().size == 10 }

        popupItemAfter(f, R.id.tvFilterFormat, "mp3")
        idleUntil { f.names() == listOf("song.mp3") }
        popupItemAfter(f, R.id.tvFilterFormat, "全部")
        idleUntil { f.names().size == 10 }

        // The date picker starts on today: every file saved now is listed under it.
        click(f.requireView().findViewById(R.id.tvFilterDate))
        val date = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        click(date.findViewById(R.id.endTextView))
        val label = f.requireView().findViewById<TextView>(R.id.tvFilterDate).text.toString()
        // The label reads year-month-day, with one or two digits for month and day.
        assertTrue(label.matches(Regex("\\d{4}-\\d{1,2}-\\d{1,2}")))
        idleUntil { f.names().size == 10 }
    }

    private fun popupItemAfter(f: FileFragment, id: Int, title: String) {
        click(f.requireView().findViewById(id))
        popupItem(title)
    }

    @Test
    fun moreSheetReadsCopiesAndSharesTextAndAudio() {
        val cover = "$userId/realtime/text1.txt"
        // The cover holds one JSON entry, uploaded before the type-3 file that names it.
        upload(cover, "[{\"content\":\"会议开始了\",\"spokesman\":\"发言人1\"}]")
        saveFile("meeting.wav", 3, cover)
        val (activity, f) = openFileCentre()
        idleUntil { f.names().size == 1 }

        // Opens the row's more sheet and taps one of its buttons; the sheet is opened again for
        // every action.
        fun more(button: Int) {
            click(rowChild(f, 0, R.id.iv_more))
            click(latestDialog().findViewById(button))
        }
        more(R.id.tvCopyText)
        val clip = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        idleUntil { clip.primaryClip?.getItemAt(0)?.text?.contains("会议开始了") == true }

        more(R.id.tvShareAudio)
        idleUntil { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        // nextStartedActivity removes the chooser from the queue, so the next peek sees only later
        // starts.
        val audio = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("audio/*", audio.type)
        assertNotNull(audio.getParcelableExtra(Intent.EXTRA_STREAM))

        more(R.id.tvShareText)
        idleUntil { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val text = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Sharing text sends the downloaded cover file, whose URI keeps the name text1.txt.
        assertTrue(text.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().contains("text1.txt"))

        more(R.id.tvReadText)
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("com.multi.type.rcd.activity.toolbox.TextActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun renameChangesTheNameAtTheStandInAndInTheList_anEmptyNameIsRefused() {
        saveFile("old.wav", 1)
        val (_, f) = openFileCentre()
        idleUntil { f.names().size == 1 }
        click(rowChild(f, 0, R.id.iv_more))
        click(latestDialog().findViewById(R.id.tvRename))
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.edt).setText("")
        click(dialog.findViewById(R.id.btn_positive))
        // An empty name is refused: the dialog stays open after the positive button.
        assertTrue(dialog.isShowing)
        click(dialog.findViewById(R.id.btn_negative))
        click(rowChild(f, 0, R.id.iv_more))
        click(latestDialog().findViewById(R.id.tvRename))
        val again = latestDialog()
        again.findViewById<EditText>(R.id.edt).setText("new")
        click(again.findViewById(R.id.btn_positive))
        assertFalse(again.isShowing)
        // Only the part before the extension is edited; ".wav" is kept, both in the list and on
        // the server.
        idleUntil { f.names() == listOf("new.wav") }
        assertEquals(listOf("new.wav"), records())
    }

    @Test
    fun deleteRemovesTheRecordAndBothStoredObjects() {
        val cover = "$userId/realtime/t.txt"
        upload(cover, "[]")
        val key = saveFile("gone.wav", 3, cover)
        // A local task record that points at the same key; deleting the file has to remove it too.
        RecognizeTextRecordModel().also { it.objectKey = key }.save()
        val (_, f) = openFileCentre()
        idleUntil { f.names().size == 1 }
        click(rowChild(f, 0, R.id.iv_more))
        click(latestDialog().findViewById(R.id.tvDelete))
        click(latestDialog().findViewById(R.id.btnSure))
        idleUntil { f.names().isEmpty() && records().isEmpty() }
        assertTrue(LitePal.findAll(RecognizeTextRecordModel::class.java).none { it.objectKey == key })
        idleUntil { !OssManager.getInstance().objectExists(key) && !OssManager.getInstance().objectExists(cover) }
    }

    @Test
    fun reopeningAfterAnUploadListsPageOneOnce_anEmptyNextPageKeepsTheList() {
        val keys = (1..11).map { saveFile("rec$it.wav", 1) }
        // An upload leaves the refresh signal set, and a file centre made afterwards receives it.
        FileFragment.refreshEvent.value = true
        val (_, f) = openFileCentre()
        idleUntil { f.names().size == 10 }
        // The files are removed elsewhere before the next page is asked for.
        keys.forEach { post("api/bsCloudFile/delCloudFile", "userId" to userId, "fileId" to it) }
        val more = (f.list().adapter as com.multi.type.rcd.adapter.FileAdapter).loadMoreModule
        rowChild(f, 10, 0)
        // Waits for the load to leave Loading, whatever state it ends in, then checks that the 10
        // rows remain.
        idleUntil { more.loadMoreStatus != LoadMoreStatus.Loading }
        assertEquals(10, f.names().size)
    }

    @Test
    fun aDeleteWhileStorageIsUnreachableReportsAFailure() {
        val key = saveFile("kept.wav", 1)
        // With the server down, storage cannot be reached and the delete can only fail.
        server.stop()
        try {
            var result = ""
            val done = CountDownLatch(1)
            OssManager.getInstance().deleteFile(key, object : OssCallback {
                override fun onSuccess() { result = "deleted"; done.countDown() }
                // The result is written on the callback's thread; the latch's countDown and await
                // make it visible to this thread.
                override fun onFailure(msg: String) { result = msg; done.countDown() }
            })
            assertTrue(done.await(30, TimeUnit.SECONDS))
            assertEquals("客户端异常，请检查网络是否正常！", result)
        } finally {
            // Restarts on the same port and replaces the companion's server, so later tests and
            // stopServer use the running one.
            server = BackendServer.start(18080)
        }
    }

    @Test
    fun detailScreenOpensFromTheListAndItsActionsReachTheirResults() {
        val key = saveFile("memo.wav", 1)
        val (activity, f) = openFileCentre()
        idleUntil { f.names().size == 1 }
        click(rowChild(f, 0, 0))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TextMiddleActivity::class.java.name, started.component!!.className)

        // The detail screen is built from the very intent the row click started.
        val middle = Robolectric.buildActivity(TextMiddleActivity::class.java, started).setup().get()
        click(middle.findViewById(R.id.tvShareAudio))
        idleUntil { shadowOf(middle).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        // The chooser is taken off the queue so the cut action's start is the next one seen.
        shadowOf(middle).nextStartedActivity

        click(middle.findViewById(R.id.tvAudioCut))
        idleUntil { shadowOf(middle).peekNextStartedActivity() != null }
        assertEquals("com.multi.type.rcd.activity.toolbox.CropActivity", shadowOf(middle).nextStartedActivity.component!!.className)

        click(middle.findViewById(R.id.tvRename))
        val rename = latestDialog()
        rename.findViewById<EditText>(R.id.edt).setText("")
        click(rename.findViewById(R.id.btn_positive))
        assertTrue(rename.isShowing)
        click(rename.findViewById(R.id.btn_negative))
        click(middle.findViewById(R.id.tvRename))
        val again = latestDialog()
        again.findViewById<EditText>(R.id.edt).setText("memo2")
        click(again.findViewById(R.id.btn_positive))
        // The rename shows both on the server and in the still-open file centre list.
        idleUntil { records() == listOf("memo2.wav") }
        idleUntil { f.names() == listOf("memo2.wav") }

        click(middle.findViewById(R.id.tvDelete))
        click(latestDialog().findViewById(R.id.btnSure))
        // Deleting closes the detail screen and empties the server list, and the stored object is
        // then removed.
        idleUntil { middle.isFinishing && records().isEmpty() }
        idleUntil { !OssManager.getInstance().objectExists(key) }
    }

    @Test
    fun cloudDriveListsThePlansAndBuyingOpensAnUnpaidOrder() {
        val activity = Robolectric.buildActivity(CloudDriveActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The plans load from the server; two are expected.
        idleUntil { rv.adapter!!.itemCount == 2 }
        click(activity.findViewById(R.id.btn_buy))
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val pay = shadowOf(activity).nextStartedActivity
        assertEquals(H5PayActivity::class.java.name, pay.component!!.className)
        assertTrue(pay.getStringExtra("OrderUrl")!!.startsWith(server.baseUrl() + "pay/order"))
        // Nothing is paid: the storage stays what the user had.
        val use = JsonParser.parseString(post("featureUse/getUserUseConfig", "userId" to userId)).asJsonObject
        // haveNumber is still the 1073741824 granted in setUp, because the order was opened but
        // never paid.
        assertEquals(1L shl 30, use.getAsJsonObject("object").get("haveNumber").asLong)
    }
}
