package us.solvanor.members

import org.json.JSONObject

/**
 * Parses a registration response; missing fields fall back to
 * `false`, an empty message and member id 0.
 */
fun parseRegisterResult(json: JSONObject): RegisterResult = RegisterResult(
    success = json.optBoolean("success", false),
    message = json.optString("message"),
    memberId = json.optInt("member_id", 0),
)
