/*
 * Passes profile, name and email unchanged, in that order, to AppViewModel.saveProfile.
 */
package us.solvanor.members

class SaveProfileRef(private val receiver: AppViewModel) : (Profile, String, String) -> Unit {
    override fun invoke(profile: Profile, name: String, email: String) {
        receiver.saveProfile(profile, name, email)
    }
}
