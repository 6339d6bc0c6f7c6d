package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Factor de escalado que se aplica a dimensiones base para obtener dp y sp.
 */
@Immutable
internal class Escala(val factor: Float) {
    /**
     * Results are not rounded: factor 1.5 turns base 10 into 15.dp and 15.sp.
     */
    fun d(base: Int): Dp = (base * factor).dp
    fun sp(base: Int): TextUnit = (base * factor).sp
}
