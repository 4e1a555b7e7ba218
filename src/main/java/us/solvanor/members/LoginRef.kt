/*
 * Passes username then password unchanged, in that order, to AppViewModel.login.
 */
package us.solvanor.members

class LoginRef(private val receiver: AppViewModel) : (String, String) -> Unit {
    override fun invoke(username: String, password: String) {
        receiver.login(username, password)
    }
}
