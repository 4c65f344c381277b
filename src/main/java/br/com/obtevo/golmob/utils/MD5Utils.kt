/*
 * Returns the MD5 digest of a string as 32 lowercase hexadecimal characters. The string is hashed
 * as its UTF-8 bytes.
 */
package br.com.obtevo.golmob.utils

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class MD5Utils {
    companion object {
        fun getMD5(senha: String): String {
            var md: MessageDigest? = null
            try {
                md = MessageDigest.getInstance("MD5")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

            // If MD5 is unavailable, md stays null after the stack trace is printed, and !! throws
            // NullPointerException.
            val messageDigest =  md!!.digest(senha.toByteArray())

            val no = BigInteger(1, messageDigest)

            var hashtext = no.toString(16)

            // BigInteger drops leading zero digits, so a digest starting with byte 0x0a yields 31
            // characters and is padded back to 32.
            while (hashtext.length < 32) {
                hashtext = "0$hashtext"
            }

            return hashtext
        }
    }
}
