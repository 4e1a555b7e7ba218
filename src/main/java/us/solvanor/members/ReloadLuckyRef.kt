/*
 * Calls AppViewModel.openLucky, the same call that OpenLuckyRef makes.
 */
package us.solvanor.members

class ReloadLuckyRef(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openLucky()
    }
}
