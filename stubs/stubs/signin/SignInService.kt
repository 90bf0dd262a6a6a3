// Stand-in for the sign-in services (the Google account picker and the accounts server's login):
// it signs in the device's owner and opens the account on the order-server stand-in, which
// hands out the token.
package stubs.signin

import android.os.Build
import com.garvavan.text.translate.bean.login.GoogleInfo
import com.garvavan.text.translate.bean.login.UserData
import com.garvavan.text.translate.bean.login.UserInfo
import stubs.order.OrderServer
import java.util.UUID

object SignInService {

    /**
     * No account picker appears; each call makes up a new random account, so two sign-ins never
     * give the same user.
     */
    fun signIn(): GoogleInfo {
        val id = UUID.randomUUID().toString().replace("-", "").take(12)
        return GoogleInfo(id, "$id@device.invalid", "${Build.MODEL} user", "")
    }

    fun login(account: GoogleInfo): UserData {
        val info = UserInfo()
        info.uid = account.id
        info.token = OrderServer.register(account.id)
        info.nickname = account.displayName
        info.avatar_url = account.photoUrl
        return UserData("1", false, info)
    }
}
