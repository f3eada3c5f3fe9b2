/*
 * Keeps a four-digit PIN as a salted SHA-256 hash in UserPreferences.adultContentPin, saved as one
 * "salt:hash" string with both parts in Base64. setPin checks the format, makes a fresh salt and
 * writes the pair. verifyPin reads the pair back, splits it at the colon and rehashes the input
 * with the stored salt to compare. changePin and removePin write only after verifyPin accepts the
 * current PIN, while forceRemovePin clears it with no check. setPin, verifyPin, changePin and
 * removePin turn any exception into false.
 */
package com.pridavo.oneplay.utils

import android.util.Base64
import android.util.Log
import java.security.MessageDigest
import java.security.SecureRandom

object PinManager {
    private const val ALGORITHM = "AES"
    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"
    /**
     * Both setPin and verifyPin reject input that is not exactly this many digits, so "123" or
     * "12a4" never reaches the hash.
     */
    private const val PIN_LENGTH = 4
    /**
     * Sixteen random bytes become a 24-character Base64 salt.
     */
    private const val SALT_LENGTH = 16
    
    /**
     * Check if a PIN is set
     */
    fun isPinSet(): Boolean {
        // An empty stored string counts as no PIN, the same as null.
        return getStoredPinHash()?.isNotEmpty() == true
    }
    
    /**
     * Set a new PIN
     */
        fun setPin(pin: String): Boolean {
            return try {
                // A rejected PIN returns false before anything is written, so any earlier PIN
                // stays in place.
                if (pin.length != PIN_LENGTH || !pin.all { it.isDigit() }) {
                    Log.e("PinManager", "Invalid PIN format: length=${pin.length}, isNumeric=${pin.all { it.isDigit() }}")
                    return false
                }
                
                val salt = generateSalt()
                val hashedPin = hashPin(pin, salt)
                // The salt goes first. Base64 text never contains ':', so verifyPin's split yields
                // exactly two parts.
                val storedPin = "$salt:$hashedPin"
                
                // This overwrites any existing PIN without checking it; changePin is the path that
                // checks the old one first.
                storePinHash(storedPin)
                Log.d("PinManager", "PIN set successfully")
                return true
            } catch (e: Exception) {
                Log.e("PinManager", "Error setting PIN: ${e.message}", e)
                false
            }
        }

        /**
         * Verify a PIN
         */
        fun verifyPin(pin: String): Boolean {
            return try {
                if (pin.length != PIN_LENGTH || !pin.all { it.isDigit() }) {
                    Log.w("PinManager", "Invalid PIN format during verification: length=${pin.length}, isNumeric=${pin.all { it.isDigit() }}")
                    return false
                }
                
                val storedPin = getStoredPinHash()
                // With no PIN set, every verification fails, and so do changePin and removePin.
                if (storedPin.isNullOrEmpty()) {
                    Log.w("PinManager", "No PIN is set, verification failed")
                    return false
                }
                
                val parts = storedPin.split(":")
                // A stored value that is not a salt:hash pair gives false instead of an exception.
                if (parts.size != 2) {
                    Log.e("PinManager", "Invalid stored PIN format")
                    return false
                }
                
                val salt = parts[0]
                val storedHash = parts[1]
                val inputHash = hashPin(pin, salt)
                // The same PIN and salt always produce the same Base64 digest, so comparing the
                // strings is enough.
                val isValid = storedHash == inputHash
                Log.d("PinManager", "PIN verification result: $isValid")
                return isValid
            } catch (e: Exception) {
                Log.e("PinManager", "Error verifying PIN: ${e.message}", e)
                false
            }
        }

        /**
         * Change the PIN
         */
        fun changePin(oldPin: String, newPin: String): Boolean {
            return try {
                if (!verifyPin(oldPin)) {
                    return false
                }
                // If the new PIN is malformed, setPin returns false and the old PIN stays stored.
                setPin(newPin)
            } catch (e: Exception) {
                Log.e("PinManager", "Error changing PIN: ${e.message}", e)
                false
            }
        }

        /**
         * Remove the PIN without verification
         */
        fun forceRemovePin() {
            storePinHash(null)
            Log.d("PinManager", "PIN force-removed")
        }

        /**
         * Remove the PIN after verifying the current one
         */
        fun removePin(currentPin: String): Boolean {
            return try {
                if (!verifyPin(currentPin)) {
                    return false
                }
                
                storePinHash(null)
                true
            } catch (e: Exception) {
                Log.e("PinManager", "Error removing PIN: ${e.message}", e)
                false
            }
        }
    
    /**
     * Hash a PIN with a salt using SHA-256
     */
    private fun hashPin(pin: String, salt: String): String {
        // The PIN text comes before the salt text, for example "1234" followed by the 24-character
        // salt. setPin and verifyPin both go through here, so the order matches on both sides.
        val data = pin + salt
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(data.toByteArray())
        return Base64.encodeToString(hashBytes, Base64.NO_WRAP)
    }
    
    /**
     * Generate a random salt
     */
    private fun generateSalt(): String {
        val random = SecureRandom()
        val salt = ByteArray(SALT_LENGTH)
        random.nextBytes(salt)
        return Base64.encodeToString(salt, Base64.NO_WRAP)
    }
    
    /**
     * Store PIN hash
     */
    private fun storePinHash(pinHash: String?) {
        // Passing null clears the value, after which isPinSet returns false.
        UserPreferences.adultContentPin = pinHash
    }
    
    /**
     * Get stored PIN hash
     */
    private fun getStoredPinHash(): String? {
        return UserPreferences.adultContentPin
    }
}
