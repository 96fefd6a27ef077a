package app.login.onepass

import android.content.Context
import com.google.gson.Gson
import com.multi.type.rcd.App
import com.multi.type.rcd.loginAndVip.model.User

/**
 * The logged-in user, kept in SharedPreferences: who is logged in, whether they are VIP, log out.
 */
class UserSession private constructor() {

    /**
     * Read from preferences once, when the singleton is first created; after that it changes only
     * through saveUser and clear.
     */
    var user: User? = load()
        private set

    private fun prefs() = App.instance.getSharedPreferences("UserSession", Context.MODE_PRIVATE)

    private fun load(): User? =
        prefs().getString("user", null)?.let { Gson().fromJson(it, User::class.java) }

    fun saveUser(user: User) {
        this.user = user
        // The field is set before the asynchronous apply, so isLogin and isVip see the new user at
        // once.
        prefs().edit().putString("user", Gson().toJson(user)).apply()
    }

    fun isLogin(): Boolean = user != null

    /** Logging out is setting this to false; a login saves the user. */
    fun setLoggedIn(loggedIn: Boolean) {
        if (!loggedIn) clear()
    }

    /**
     * Only isVip == 1 counts; with no user this is false.
     */
    fun isVip(): Boolean = user?.isVip == 1

    val userId: String get() = user?.userId ?: ""

    fun getVipType(): String = user?.vipType ?: ""

    fun clear() {
        user = null
        prefs().edit().remove("user").apply()
    }

    fun logout() = clear()

    companion object {
        @JvmStatic
        val instance: UserSession by lazy { UserSession() }
    }
}
