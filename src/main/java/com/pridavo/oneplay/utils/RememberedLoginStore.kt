/*
 * Keeps one encrypted login per domain, each in its own file under the no-backup directory. save
 * serializes the credentials to JSON, encrypts them with AES-GCM using the normalized domain as
 * authenticated data, and writes an envelope holding the IV and ciphertext atomically. read
 * reverses those steps. key supplies the AES key: on API 23 and later it is an AES key held in
 * AndroidKeyStore; on older devices it is a fresh AES key wrapped by a keystore RSA key and stored
 * inside the envelope. Every public call holds one lock that all instances share.
 */
package com.pridavo.oneplay.utils

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import android.util.Base64
import java.io.File
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal
import org.json.JSONObject

class RememberedLoginStore(private val context: Context) {
    class Login(val providerName: String, val username: String, val password: String)

    /**
     * Returns null for a blank domain or a missing file. Any failure in parsing, key lookup or tag
     * verification deletes the record and returns null, so an unreadable entry is discarded rather
     * than retried on later calls.
     */
    fun read(domain: String): Login? = synchronized(lock) {
        if (domain.isBlank()) return null
        try {
            val file = record(domain)
            if (!file.baseFile.exists()) return null
            val envelope = JSONObject(file.openRead().use { it.readBytes().toString(Charsets.UTF_8) })
            val cipher = Cipher.getInstance(TRANSFORMATION).apply {
                // The 128-bit tag length matches the default that save's cipher uses when it is
                // initialized without parameters.
                init(Cipher.DECRYPT_MODE, key(envelope, create = false), GCMParameterSpec(128, decode(envelope.getString("iv"))))
                // The additional authenticated data must equal the value save used, so a record
                // read under a domain that normalizes differently fails doFinal and is then
                // cleared.
                updateAAD(ProviderEndpoint.normalize(domain).toByteArray())
            }
            val value = JSONObject(cipher.doFinal(decode(envelope.getString("data"))).toString(Charsets.UTF_8))
            Login(value.getString("name"), value.getString("username"), value.getString("password"))
        } catch (exception: Exception) {
            clear(domain)
            null
        }
    }

    /**
     * An invalid argument makes require throw, and the outer catch turns that into false, as it
     * does for every other failure; an empty name is accepted.
     */
    fun save(domain: String, name: String, username: String, password: String): Boolean = synchronized(lock) {
        try {
            require(domain.isNotBlank() && username.isNotBlank() && password.isNotEmpty())
            val envelope = JSONObject()
            val cipher = Cipher.getInstance(TRANSFORMATION).apply {
                // No IV is passed, so the cipher generates one, which is read back from cipher.iv
                // below; on the legacy path key also adds the wrapped key to envelope.
                init(Cipher.ENCRYPT_MODE, key(envelope, create = true))
                updateAAD(ProviderEndpoint.normalize(domain).toByteArray())
            }
            val value = JSONObject().put("name", name).put("username", username).put("password", password)
            envelope.put("iv", encode(cipher.iv))
            envelope.put("data", encode(cipher.doFinal(value.toString().toByteArray())))
            val file = record(domain)
            file.baseFile.parentFile?.mkdirs()
            // If writing fails, failWrite discards the partial data and leaves any earlier record
            // intact; the rethrow makes save return false.
            val stream = file.startWrite()
            try {
                stream.write(envelope.toString().toByteArray())
                file.finishWrite(stream)
            } catch (exception: Exception) {
                file.failWrite(stream)
                throw exception
            }
            true
        } catch (exception: Exception) { false }
    }

    fun clear(domain: String) = synchronized(lock) {
        if (domain.isNotBlank()) runCatching { record(domain).delete() }
        Unit
    }

    /**
     * The file name is the 64-character lowercase hex SHA-256 of the normalized domain, with each
     * byte formatted as two digits (byte -1 becomes "ff"). Domains that normalize to the same
     * string therefore share one record.
     */
    private fun record(domain: String): AtomicFile {
        val name = MessageDigest.getInstance("SHA-256").digest(ProviderEndpoint.normalize(domain).toByteArray())
            .joinToString("") { "%02x".format(it) }
        return AtomicFile(File(context.noBackupFilesDir, "remembered-logins/$name.json"))
    }

    private fun key(envelope: JSONObject, create: Boolean): SecretKey {
        val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // Older devices, and records that carry a wrapped key, use an RSA-wrapped AES key.
        val legacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || envelope.has("key")
        // Separate aliases keep the AES key and the RSA key pair from ever colliding in the
        // keystore.
        val alias = "$KEY_ALIAS${if (legacy) "_rsa" else "_aes"}"
        if (!legacy) {
            if (!store.containsAlias(alias) && create) {
                val spec = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes("GCM")
                    .setEncryptionPaddings("NoPadding")
                    .build()
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore").apply { init(spec) }.generateKey()
            }
            // When read asks with create = false and the alias is absent, getKey yields null, the
            // cast throws, and read treats this as a failed record.
            return store.getKey(alias, null) as SecretKey
        }

        if (!store.containsAlias(alias) && create) {
            // The RSA certificate is valid from now until 30 years ahead and has serial number 1.
            val end = Calendar.getInstance().apply { add(Calendar.YEAR, 30) }
            KeyPairGenerator.getInstance("RSA", "AndroidKeyStore").apply {
                initialize(KeyPairGeneratorSpec.Builder(context).setAlias(alias).setSubject(X500Principal("CN=Remembered login"))
                    .setSerialNumber(BigInteger.ONE).setStartDate(Calendar.getInstance().time).setEndDate(end.time).build())
            }.generateKeyPair()
        }
        val wrapping = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        // Each save generates a new 256-bit AES key, encrypts it with the RSA public key and
        // stores it as "key", so only the RSA pair lives in the keystore.
        if (create) {
            val payloadKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
            wrapping.init(Cipher.ENCRYPT_MODE, store.getCertificate(alias).publicKey)
            envelope.put("key", encode(wrapping.doFinal(payloadKey.encoded)))
            return payloadKey
        }
        // Reading unwraps the stored AES key with the RSA private key from the keystore.
        wrapping.init(Cipher.DECRYPT_MODE, store.getKey(alias, null))
        return SecretKeySpec(wrapping.doFinal(decode(envelope.getString("key"))), "AES")
    }

    /**
     * NO_WRAP keeps the Base64 text free of line breaks inside the JSON strings.
     */
    private fun encode(value: ByteArray) = Base64.encodeToString(value, Base64.NO_WRAP)
    private fun decode(value: String) = Base64.decode(value, Base64.NO_WRAP)

    companion object {
        private const val KEY_ALIAS = "remembered_login_v1"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        // Because the lock lives in the companion object, separate store instances in one process
        // cannot interleave reads and writes.
        private val lock = Any()
    }
}
