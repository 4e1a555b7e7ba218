/*
 * Holds a member's profile as eighteen string fields and converts it both ways: fromJson reads a
 * JSONObject into a Profile, and toFields turns a Profile back into a name-to-value map. Both use
 * the same keys, spelled exactly as the property names (including "twitterusrname"). So a toFields
 * map placed in a JSONObject and passed to fromJson yields an equal Profile.
 */
package us.solvanor.members

import org.json.JSONObject

/**
 * A member's profile record. Every field defaults to an empty string.
 */
data class Profile(
    val firstname: String = "",
    val lastname: String = "",
    val companyname: String = "",
    val address: String = "",
    val zipcode: String = "",
    val state: String = "",
    val city: String = "",
    val country: String = "",
    val phone: String = "",
    val bitcoinaddress: String = "",
    val ethereumaddress: String = "",
    val bnbaddress: String = "",
    val solanaaddress: String = "",
    val ltcaddress: String = "",
    val bchaddress: String = "",
    val websiteurl: String = "",
    val twitterusrname: String = "",
    val nickname: String = "",
) {
    /**
     * Entries follow declaration order, and mapOf keeps that order when iterated. Empty fields are
     * still included, so the map always has all eighteen keys.
     */
    fun toFields(): Map<String, String> = mapOf(
        "firstname" to firstname,
        "lastname" to lastname,
        "companyname" to companyname,
        "address" to address,
        "zipcode" to zipcode,
        "state" to state,
        "city" to city,
        "country" to country,
        "phone" to phone,
        "bitcoinaddress" to bitcoinaddress,
        "ethereumaddress" to ethereumaddress,
        "bnbaddress" to bnbaddress,
        "solanaaddress" to solanaaddress,
        "ltcaddress" to ltcaddress,
        "bchaddress" to bchaddress,
        "websiteurl" to websiteurl,
        "twitterusrname" to twitterusrname,
        "nickname" to nickname,
    )

    companion object {
        // optString gives an empty string for a missing key, so {"city":"Oslo"} yields a Profile
        // with only city set, matching the constructor defaults.
        fun fromJson(json: JSONObject): Profile = Profile(
            firstname = json.optString("firstname"),
            lastname = json.optString("lastname"),
            companyname = json.optString("companyname"),
            address = json.optString("address"),
            zipcode = json.optString("zipcode"),
            state = json.optString("state"),
            city = json.optString("city"),
            country = json.optString("country"),
            phone = json.optString("phone"),
            bitcoinaddress = json.optString("bitcoinaddress"),
            ethereumaddress = json.optString("ethereumaddress"),
            bnbaddress = json.optString("bnbaddress"),
            solanaaddress = json.optString("solanaaddress"),
            ltcaddress = json.optString("ltcaddress"),
            bchaddress = json.optString("bchaddress"),
            websiteurl = json.optString("websiteurl"),
            twitterusrname = json.optString("twitterusrname"),
            nickname = json.optString("nickname"),
        )
    }
}
