package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteAvatar
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.ImagenMarcaPendiente
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

// ── Agenda: un día del mes (máx. 2 dígitos), ajustado a 1..31.
//    Sin número válido se envía un conjunto vacío.
private fun agendaDiaInput(onDias: (Set<Int>) -> Unit, v: String) {
    // Digits are kept before the 2-char cut, so "4a5" gives 45, clamped to 31, and "0" becomes 1.
    val n = v.filter(Char::isDigit).take(2).toIntOrNull()?.coerceIn(1, 31)
    onDias(listOfNotNull(n).toSet())
}

@Composable
private fun agendaQuitarIcon(cs: ColorScheme) {
    AppIcon(AppIcons.close, "Quitar hora",
        Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
}

private fun diasTexto1Cambio(texto1: MutableState<String>, onDias: (Set<Int>) -> Unit, texto2: MutableState<String>, v: String) {
    // A null from filtrarDias leaves the text and days unchanged; texto1 is stored before
    // sincronizar reads both fields.
    filtrarDias(v)?.let { setTexto1(texto1, it); sincronizar(onDias, texto1, texto2) }
}

private fun diasTexto2Cambio(texto2: MutableState<String>, onDias: (Set<Int>) -> Unit, texto1: MutableState<String>, v: String) {
    // Same order as texto1: store first, then sync from both fields.
    filtrarDias(v)?.let { setTexto2(texto2, it); sincronizar(onDias, texto1, texto2) }
}

// ── Foto del proveedor: se sube tras elegir el encuadre ──

@Composable
private fun fotoProveedorContenido(nombre: String, urlImagen: String, modifier: Modifier) {
    Box(modifier = modifier) { ClienteAvatar(nombre, 96.dp, urlImagen = urlImagen) }
}

private fun fotoBytesElegidos(pendiente: MutableState<ByteArray?>, bytes: ByteArray) {
    // Bytes are only held here; nothing is sent until fotoEncuadreListo.
    setPendiente(pendiente, bytes)
}

private fun fotoEncuadreListo(
    onSubir: (ImagenMarcaPendiente) -> Unit,
    bytes: ByteArray, enviada: MutableState<Boolean>, fondo: Int?, giro: Int,
    encuadre: Encuadre
) {
    // Set before onSubir, so the flag is already true if the callback reads it or throws.
    setEnviada(enviada, true)
    onSubir(ImagenMarcaPendiente(bytes, fondo, giro, encuadre))
}
