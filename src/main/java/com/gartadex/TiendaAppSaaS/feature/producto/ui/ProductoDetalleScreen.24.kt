package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRedContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag

// Actualiza el estado de arrastre de la ficha del producto.
private fun alCambiarArrastre(arrastrando: MutableState<Boolean>): (Boolean) -> Unit =
    { arrastrando.value = it }

// Prepara la foto recibida como imagen principal del producto.
private fun alPrepararFotoPrincipal(fotos: FotosCallbacks): (ByteArray) -> Unit =
    { fotos.onPreparar(it, DestinoFoto.Principal) }

// Etiquetas de estado del producto en la cabecera de la ficha.
@Composable
private fun FlowRowScope.EtiquetasProducto(
    p: ProductoDetalleBasicoResponse,
    cs: ColorScheme,
) {
    // Exactly one of the active or inactive tags is always shown, so the header always carries a
    // status; the tags below are independent extras.
    if (p.estado) {
        SubtleTag("Activo", cs.successGreenContainer, cs.successGreen)
    } else {
        SubtleTag("Inactivo", cs.dangerRedContainer, cs.dangerRed)
    }
    // The optional tags keep this call order in the flow row, and any combination of them may
    // appear together.
    if (p.requiereVencimiento) {
        SubtleTag("Vencimiento", cs.warningContainer, cs.warningAccent)
    }
    if (p.esServicio) {
        SubtleTag("Servicio", cs.secondaryContainer, cs.onSecondaryContainer)
    }
    // Uses the same secondary colours as the service tag, so only the text tells the two apart.
    if (p.precioAbierto) {
        SubtleTag("Precio abierto", cs.secondaryContainer, cs.onSecondaryContainer)
    }
}
