/*
 * Passes the code string unchanged to AppViewModel.verifyCode, not to verify.
 */
package us.solvanor.members

class VerifyCodeRef(private val receiver: AppViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        receiver.verifyCode(code)
    }
}
