/*
 * Shows the app's main screen: a bottom tab bar over a non-swipeable pager holding four fragment
 * pages, and only for a logged-in user. init sends users without a session to the login screen;
 * otherwise it builds the tabs, then the pager, then starts the VIP-status request, the
 * feature-switch load and the version check. setupViewPager tracks the visible page in
 * currentFragment and calls setPageSelected(false) on the old page and setPageSelected(true) on
 * the new one. Tab clicks and selectTab both check the home page's recording state and keep the
 * user on the current page while recording is active.
 */
package com.multi.type.rcd.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.multi.type.rcd.R
import com.multi.type.rcd.ad.AdActivity
import app.login.onepass.UserSession
import com.multi.type.rcd.adapter.FragmentAdapter
import com.multi.type.rcd.base.BaseFragment
import com.multi.type.rcd.entity.CheckVersionUtils
import com.multi.type.rcd.fragment.FileFragment
import com.multi.type.rcd.fragment.HomeFragment
import com.multi.type.rcd.fragment.ToolboxFragment
import com.multi.type.rcd.loginAndVip.ui.LoginIndexActivity
import com.multi.type.rcd.user.ui.MineFragment
import com.multi.type.rcd.util.FuncSwitchUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.qmuiteam.qmui.widget.tab.QMUITabSegment

class MainActivity : AdActivity() {
    /**
     * The page last marked selected. It stays null until the delayed pass in setupViewPager or the
     * first onPageSelected call.
     */
    private var currentFragment: BaseFragment? = null
    override fun init() {
        // Without a session the activity finishes and returns early, so no tabs, pager or
        // background requests are ever set up.
        if(!UserSession.instance.isLogin()){
            LoginIndexActivity.start(mContext)
            mActivity.finish()
            return
        }
        // 页面切换动画
        overridePendingTransition(
            R.anim.activity_open_enter,
            R.anim.activity_open_exit
        )
        // Tabs are added before the pager is built. setupViewPager links them with
        // setupWithViewPager(..., false), which keeps these manually added tabs instead of taking
        // titles from the adapter.
        setupTabs()
        setupViewPager()
        FuncSwitchUtils.requestVipStatus()
        FuncSwitchUtils.load()
        CheckVersionUtils.checkAppVersion()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * 初始化Tabs
     */
    fun setupTabs() {
        (findViewById<View>(R.id.pager) as QMUIViewPager).setSwipeable(false)
        // The same 10sp size is passed for the normal and selected states, so a tab's label does
        // not change size when it is selected.
        val textSize = QMUIDisplayHelper.sp2px(this, 10)
        // One builder is shared by all four tabs. The style set here carries over to each tab,
        // while createTab overwrites only the icons and text.
        val builder: QMUITabBuilder = (findViewById<View>(R.id.tabs) as QMUITabSegment).tabBuilder()
        builder.setSelectedIconScale(1f)
        builder.setTextSize(textSize, textSize)
        builder.setColor(Color.parseColor("#C5C5C5"), Color.parseColor("#5C99FF"))
        builder.setDynamicChangeIconColor(false)
        builder.skinChangeWithTintColor(false)
        (findViewById<View>(R.id.tabs) as QMUITabSegment).addTab(
            createTab(
                builder=builder,
                normalId = R.mipmap.icon_tab_home,
                selectedId = R.mipmap.icon_tab_home_selected,
                text = "首页",
            )
        )
        (findViewById<View>(R.id.tabs) as QMUITabSegment).addTab(
            createTab(
                builder=builder,
                normalId = R.mipmap.icon_tab_toolbox,
                selectedId = R.mipmap.icon_tab_toolbox_selected,
                text = "工具箱",
            )
        )
        (findViewById<View>(R.id.tabs) as QMUITabSegment).addTab(
            createTab(
                builder=builder,
                normalId = R.mipmap.icon_tab_file,
                selectedId = R.mipmap.icon_tab_file_selected,
                text = "文件中心",
            )
        )
        (findViewById<View>(R.id.tabs) as QMUITabSegment).addTab(
            createTab(
                builder=builder,
                normalId = R.mipmap.icon_tab_mine,
                selectedId = R.mipmap.icon_tab_mine_selected,
                text = "我的",
            )
        )
        (findViewById<View>(R.id.tabs) as QMUITabSegment).notifyDataChanged()
        (findViewById<View>(R.id.tabs) as QMUITabSegment).setOnTabClickListener { _, index ->
            val vp:QMUIViewPager=findViewById<View>(R.id.pager) as QMUIViewPager
            // Index 0 is always the HomeFragment, because setupViewPager adds it first. Reordering
            // that list would break this cast.
            val adp = vp.adapter as FragmentAdapter
            val homeFragment=adp.getItem(0) as HomeFragment
            // Returning true consumes the click, so the tab does not switch. For example, while
            // recording, tapping index 2 only shows the toast, but tapping index 0 falls through
            // to false and is handled normally.
            if(homeFragment.isRecordingActive()&&index!=0){
                val toast =
                    Toast.makeText(this, "音频录制中", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnTabClickListener true
            }
            return@setOnTabClickListener false
        }
    }

    /**
     * 创建Tab
     */
    fun createTab(
        builder: QMUITabBuilder,
        normalId: Int,
        selectedId: Int,
        text: String
    ): QMUITab {
        // These per-tab values replace the previous tab's values on the shared builder before
        // build is called.
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalId))
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedId))
        builder.setText(text)
        return builder.build(this)
    }

    /**
     * 选择某个头部Tab
     */
    fun selectTab(index: Int) {
        // Unlike the click listener, this blocks every index, including 0, while recording is
        // active.
        val vp:QMUIViewPager=findViewById<View>(R.id.pager) as QMUIViewPager
        val adp = vp.adapter as FragmentAdapter
        val homeFragment=adp.getItem(0) as HomeFragment
        if(homeFragment.isRecordingActive()){
            val toast =
                Toast.makeText(this, "音频录制中", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        (findViewById<View>(R.id.tabs) as QMUITabSegment).selectTab(index)
        (findViewById<View>(R.id.pager) as QMUIViewPager).currentItem = index
    }

    /**
     * 初始化ViewPager
     */
    fun setupViewPager() {
        // The list order sets the page index: 0 home, 1 toolbox, 2 file, 3 mine. It must match the
        // tab order in setupTabs. The offscreen limit is later set to the list size, so all four
        // pages stay alive.
        val fragments: MutableList<BaseFragment> = ArrayList()
        val homeFragment = HomeFragment()
        fragments.add(homeFragment)
        val toolboxFragment = ToolboxFragment()
        fragments.add(toolboxFragment)
        val fileFragment = FileFragment()
        fragments.add(fileFragment)
        val mineFragment = MineFragment()
        fragments.add(mineFragment)
        (findViewById<View>(R.id.pager) as QMUIViewPager).adapter =
            FragmentAdapter(this.supportFragmentManager, ArrayList(fragments))
        (findViewById<View>(R.id.pager) as QMUIViewPager).offscreenPageLimit = fragments.size
        (findViewById<View>(R.id.tabs) as QMUITabSegment).setupWithViewPager(findViewById<View>(R.id.pager) as QMUIViewPager, false)
        (findViewById<View>(R.id.pager) as QMUIViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // 如果比List中的Fragment少则不做处理
                if (fragments.size > position) {
                    // currentFragment can still be null if a page is selected before the delayed
                    // initial pass runs.
                    currentFragment?.setPageSelected(false)
                    currentFragment = fragments[position]
                    currentFragment?.setPageSelected(true)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })


        (findViewById<View>(R.id.tabs) as QMUITabSegment).postDelayed({
            // Runs 200 ms after setup. It marks page 0 as selected and every other page as
            // unselected, which gives currentFragment its starting value.
            for (i in fragments.indices) {
                if (i == 0) {
                    currentFragment = fragments[i]
                    currentFragment?.setPageSelected(true)
                } else {
                    fragments[i].setPageSelected(false)
                }
            }
        }, 200)
    }

    companion object {
        /**
         * Checks the login here too, so a caller without a session is sent to the login screen
         * instead.
         */
        fun start(context: Context) {
            if(UserSession.instance.isLogin()){
                context.startActivity(Intent(context, MainActivity::class.java))
            }else{
                LoginIndexActivity.start(context)
            }
        }
    }
}
