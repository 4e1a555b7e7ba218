/*
 * Passes the code string unchanged to AppViewModel.verify, not to verifyCode.
 */
package us.solvanor.members

class VerifyRef(private val receiver: AppViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        receiver.verify(code)
    }
}
