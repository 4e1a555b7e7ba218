/*
 * Wraps AppViewModel.logout as a no-argument function object for callers.
 */
package us.solvanor.members

class LogoutRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.logout()
    }
}
