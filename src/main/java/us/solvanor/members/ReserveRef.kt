/*
 * Passes the amount string unchanged to AppViewModel.reserve, leaving parsing there.
 */
package us.solvanor.members

class ReserveRef(private val receiver: AppViewModel) : (String) -> Unit {
    override fun invoke(amount: String) {
        receiver.reserve(amount)
    }
}
