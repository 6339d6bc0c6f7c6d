/*
 * Stores a signed number as a string of unscaled digits plus a count of fraction digits, so no
 * binary rounding ever happens. Instances come only from ZERO or fromParts. fromParts strips
 * leading zeros, drops trailing fraction zeros and turns any zero into ZERO, so equality, hashing
 * and signum can rely on that normal form. Subtraction lines up the scales and passes magnitudes
 * to the private schoolbook add and subtract. toFixed and toString render the value without
 * exponent notation.
 */
package com.gartadex.TiendaAppSaaS.core.util

import kotlinx.serialization.Serializable

/** Decimal exacto de precisión ilimitada */
@Serializable(with = DecimalSerializer::class)
class Decimal private constructor(
    private val negative: Boolean,
    private val digits: String,
    private val scale: Int
) {
    /**
     * Works on magnitudes. If the signs differ, the magnitudes add and this value's sign stays, so
     * -3 minus 2 gives -5. If the signs match, the smaller magnitude is taken from the larger, and
     * the sign flips when other is bigger.
     */
    operator fun minus(other: Decimal): Decimal {
        val targetScale = maxOf(scale, other.scale)
        val a = (digits + "0".repeat(targetScale - scale)).trimStart('0').ifEmpty { "0" }
        val b = (other.digits + "0".repeat(targetScale - other.scale)).trimStart('0').ifEmpty { "0" }
        if (negative != other.negative) return fromParts(negative, add(a, b), targetScale)
        // Length decides first because neither string has leading zeros, and equal lengths compare
        // lexically in numeric order. For 1.5 - 2.25, a is 150 and b is 225, so the result is
        // -(225-150) at scale 2, which is -0.75.
        val cmp = if (a.length != b.length) a.length.compareTo(b.length) else a.compareTo(b)
        return if (cmp >= 0) fromParts(negative, subtract(a, b), targetScale)
        else fromParts(!negative, subtract(b, a), targetScale)
    }

    fun signum(): Int = if (digits == "0") 0 else if (negative) -1 else 1

    /** Texto con exactamente `fractionDigits` decimales, redondeando la mitad hacia arriba, sin notación científica */
    fun toFixed(fractionDigits: Int = 2): String {
        require(fractionDigits >= 0)
        val rounded: String
        if (scale <= fractionDigits) {
            rounded = digits + "0".repeat(fractionDigits - scale)
        } else {
            val padded = digits.padStart(scale + 1, '0')
            val cut = padded.length - scale + fractionDigits
            val head = padded.take(cut)
            // Left padding keeps cut at least 1, and padded[cut] is the first dropped digit.
            // Rounding is half-up on the magnitude, so 12.345 gives 12.35 and -12.345 gives
            // -12.35.
            rounded = if (padded[cut] >= '5') add(head, "1") else head
        }
        val value = rounded.trimStart('0').ifEmpty { "0" }
        // A value that rounds to zero, such as -0.004 at two places, prints with no minus sign.
        val sign = if (negative && value != "0") "-" else ""
        val text = value.padStart(fractionDigits + 1, '0')
        if (fractionDigits == 0) return sign + text
        return sign + text.dropLast(fractionDigits) + "." + text.takeLast(fractionDigits)
    }

    override fun toString(): String {
        // Padding ensures an integer digit, so digits 5 at scale 3 print as 0.005, and
        // normalization makes 1.50 print as 1.5.
        val intDigits = digits.padStart(scale + 1, '0')
        val whole = if (scale == 0) intDigits else intDigits.dropLast(scale) + "." + intDigits.takeLast(scale)
        return if (negative) "-$whole" else whole
    }

    override fun equals(other: Any?): Boolean =
        other is Decimal && negative == other.negative && digits == other.digits && scale == other.scale

    override fun hashCode(): Int = 31 * (31 * negative.hashCode() + digits.hashCode()) + scale

    companion object {
        val ZERO = Decimal(false, "0", 0)
        private val pattern = Regex("([+-]?)([0-9]+)(?:\\.([0-9]+))?(?:[eE]([+-]?[0-9]+))?")

        operator fun invoke(value: String): Decimal {
            val match = pattern.matchEntire(value) ?: throw IllegalArgumentException("Decimal inválido")
            val fraction = match.groupValues[3]
            val exponent = match.groupValues[4].ifEmpty { "0" }.toInt()
            val realScale = fraction.length.toLong() - exponent
            // realScale is a Long, so fraction length minus exponent cannot overflow, and the
            // check caps the zeros a large exponent appends. For example, 1.25e3 gives realScale
            // -1 and becomes 1250 at scale 0.
            require(realScale in -100_000L..100_000L) { "Escala decimal fuera de rango" }
            val unscaled = match.groupValues[2] + fraction
            return if (realScale < 0L) fromParts(match.groupValues[1] == "-", unscaled + "0".repeat((-realScale).toInt()), 0)
            else fromParts(match.groupValues[1] == "-", unscaled, realScale.toInt())
        }

        private fun fromParts(negative: Boolean, raw: String, scale: Int): Decimal {
            var digits = raw.trimStart('0')
            if (digits.isEmpty()) return ZERO
            var scale = scale
            while (scale > 0 && digits.endsWith('0')) {
                digits = digits.dropLast(1)
                scale--
            }
            return Decimal(negative, digits, scale)
        }

        private fun add(a: String, b: String): String {
            val result = StringBuilder()
            var carry = 0
            for (i in 1..maxOf(a.length, b.length)) {
                val sum = (a.getOrNull(a.length - i)?.digitToInt() ?: 0) +
                    (b.getOrNull(b.length - i)?.digitToInt() ?: 0) + carry
                result.append(sum % 10)
                carry = sum / 10
            }
            if (carry != 0) result.append(carry)
            return result.reverse().toString()
        }

        /**
         * Requires a to be numerically at least b. The result keeps a's length, and fromParts
         * trims the leading zeros it may have.
         */
        private fun subtract(a: String, b: String): String {
            val result = StringBuilder()
            var borrow = 0
            for (i in 1..a.length) {
                var digit = a[a.length - i].digitToInt() - borrow -
                    (b.getOrNull(b.length - i)?.digitToInt() ?: 0)
                borrow = if (digit < 0) 1 else 0
                if (digit < 0) digit += 10
                result.append(digit)
            }
            return result.reverse().toString()
        }
    }
}
