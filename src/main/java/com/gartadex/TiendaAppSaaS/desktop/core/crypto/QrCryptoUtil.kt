/*
 * Encrypts and decrypts QR text with AES-GCM, using one AES key derived once by PBKDF2 from the
 * fixed passphrase and salt. `encrypt` writes a fresh 12-byte IV followed by the ciphertext and
 * its tag, as URL-safe Base64 with no padding, and `decrypt` reads that same layout back.
 * `encryptCredencial` joins three fields with `SEPARATOR` before encrypting. `decryptCredencial`
 * undoes this and returns null instead of throwing.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.crypto

import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Utilidad centralizada para el cifrado y decifrado de los datos sensibles
 * contenidos en códigos QR.
 *
 * Esquema de cifrado:
 *  - Algoritmo: AES-256 (PBKDF2WithHmacSHA256)
 *  - Modo:      GCM
 *  - IV:        12 bytes aleatorios
 *  - Tag:       128 bits
 */
object QrCryptoUtil {

    private const val PASSPHRASE = "<QR_PASSPHRASE>"
    private val SALT = "<QR_SALT>".toByteArray(Charsets.UTF_8)
    private const val KEY_LENGTH = 256
    private const val IV_LENGTH = 12
    private const val TAG_LENGTH = 128
    private const val PBKDF2_ITERATIONS = 65_536
    private const val ALGORITHM = "AES/GCM/NoPadding"

    /**
     * Built on first use and shared by every later call, so the 65,536 PBKDF2 iterations run only
     * once per process.
     */
    private val secretKey: SecretKeySpec by lazy {
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val spec = PBEKeySpec(PASSPHRASE.toCharArray(), SALT, PBKDF2_ITERATIONS, KEY_LENGTH)
        SecretKeySpec(factory.generateSecret(spec).encoded, "AES")
    }

    /**
     * The URL decoder accepts input without `=` padding, so `decrypt` can read exactly what
     * `encrypt` writes.
     */
    private val encoder: Base64.Encoder = Base64.getUrlEncoder().withoutPadding()
    private val decoder: Base64.Decoder = Base64.getUrlDecoder()

    fun encrypt(plainText: String): String {
        // Each call uses a new random IV, so the same text gives a different QR every time. For
        // example, 10 bytes of text produce 12 + 10 + 16 (tag) = 38 bytes, which encode to 51
        // characters.
        val iv = ByteArray(IV_LENGTH).apply { SecureRandom().nextBytes(this) }
        val cipher = Cipher.getInstance(ALGORITHM).apply {
            init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(TAG_LENGTH, iv))
        }
        val encrypted = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
        return encoder.encodeToString(iv + encrypted)
    }

    fun decrypt(encryptedBase64: String): String {
        // If the input is shorter than 12 bytes, `copyOfRange` throws. A changed byte, a wrong key
        // or a bad tag makes `doFinal` throw instead.
        val combined = decoder.decode(encryptedBase64)
        val cipher = Cipher.getInstance(ALGORITHM).apply {
            init(
                Cipher.DECRYPT_MODE,
                secretKey,
                GCMParameterSpec(TAG_LENGTH, combined.copyOfRange(0, IV_LENGTH)),
            )
        }
        return String(cipher.doFinal(combined.copyOfRange(IV_LENGTH, combined.size)), Charsets.UTF_8)
    }

    const val SEPARATOR = "|"

    fun encryptCredencial(username: String, uuid: String, passwordCredencial: String): String {
        // The fields are not escaped. A `|` inside a field produces more than three parts, and
        // `parse` has to resolve them.
        return encrypt(listOf(username, uuid, passwordCredencial).joinToString(SEPARATOR))
    }

    /** Si el primer intento falla, reintenta re-mapeando `'` → `-` y `?` → `_`. */
    fun decryptCredencial(encryptedQr: String): Triple<String, String, String>? {
        val limpio = encryptedQr.trim()
        // The second attempt runs only when the first returns null. It maps `'` and `?` back to
        // the URL-safe Base64 characters `-` and `_`.
        return parse(limpio) ?: parse(limpio.replace('\'', '-').replace('?', '_'))
    }

    private fun parse(qr: String): Triple<String, String, String>? = try {
        val parts = decrypt(qr).split(SEPARATOR)
        // With more than three parts, the first UUID among the inner parts marks the middle field.
        // For example, ["a","b",uuid,"p"] gives i=2 and then ("a|b", uuid, "p"). With no UUID
        // found, or with exactly three parts, i stays 1.
        val i = if (parts.size > 3) (1 until parts.size - 1).firstOrNull { esUuid(parts[it]) } ?: 1 else 1
        if (parts.size >= 3) {
            Triple(
                parts.subList(0, i).joinToString(SEPARATOR),
                parts[i],
                parts.subList(i + 1, parts.size).joinToString(SEPARATOR),
            )
        } else null
    } catch (_: Exception) {
        // Bad Base64, input that is too short, or failed authentication all end here as null.
        null
    }

    /**
     * A string counts only when it equals the canonical form that `UUID` prints for it, in any
     * letter case.
     */
    private fun esUuid(s: String): Boolean =
        runCatching { UUID.fromString(s).toString().equals(s, ignoreCase = true) }.getOrDefault(false)
}
