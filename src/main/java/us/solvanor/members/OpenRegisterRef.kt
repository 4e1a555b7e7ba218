/*
 * Wraps AppViewModel.openRegister as a no-argument function object for callers.
 */
package us.solvanor.members

class OpenRegisterRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openRegister()
    }
}
