/*
 * Converts Decimal to and from JSON only through kotlinx Json's JsonEncoder and JsonDecoder, and
 * the casts throw for any other format. Writing uses toString, so the JSON number never carries an
 * exponent and parses back to an equal Decimal.
 */
package com.gartadex.TiendaAppSaaS.core.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonUnquotedLiteral
import kotlinx.serialization.json.jsonPrimitive

/** Serialización numérica: de String o Number a Decimal, y de Decimal a número unquoted */
object DecimalSerializer : KSerializer<Decimal> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Decimal", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Decimal {
        val jsonDecoder = decoder as JsonDecoder
        // content gives the text of either a quoted string or a number, so both forms parse. A
        // JSON null becomes text that the Decimal parser rejects with IllegalArgumentException.
        val primitive = jsonDecoder.decodeJsonElement().jsonPrimitive
        return Decimal(primitive.content)
    }

    override fun serialize(encoder: Encoder, value: Decimal) {
        val jsonEncoder = encoder as JsonEncoder
        jsonEncoder.encodeJsonElement(JsonUnquotedLiteral(value.toString()))
    }
}
