/*
 * Holds the outcome that parseRegisterResult builds from a registration response.
 */
package us.solvanor.members

data class RegisterResult(
    val success: Boolean,
    val message: String,
    val memberId: Int,
)
