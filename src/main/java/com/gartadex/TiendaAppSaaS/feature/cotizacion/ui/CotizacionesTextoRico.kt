/*
 * Adds two thin wrappers: an AppText overload that draws an AnnotatedString so each span keeps its
 * own style, and a sinCeros function that passes a Decimal to the imported sinCeros extension and
 * returns its result unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros

/** Texto con estilos por tramo (precio de lista tachado, etiquetas en negrita). */
@Composable
internal fun AppText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
) {
    // Every argument goes straight to Material Text; the default Color.Unspecified lets Text take
    // its colour from style or the surrounding content colour.
    Text(text, modifier, color = color, fontWeight = fontWeight, textAlign = textAlign, maxLines = maxLines, style = style)
}

/** Cantidad sin ceros a la derecha ("2.50" → "2.5"). */
internal fun sinCeros(valor: Decimal): String = valor.sinCeros()
