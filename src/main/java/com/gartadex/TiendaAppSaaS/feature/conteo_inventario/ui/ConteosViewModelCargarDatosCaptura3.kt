package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages

/** Error al cargar el producto: se marca en el dialogo y se avisa. */
internal class ConteosViewModelCargarDatosCaptura3(
    private val ticket: Int,
    private val receiver: ConteosViewModel,
) {
    suspend operator fun invoke(e: BackendException) {
        // A newer load has started, so this error belongs to a superseded request.
        if (ticket != receiver.capturaDatosGeneracion) return
        // Limite del plan excedido: tambien se avisa por dialogo.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") receiver.mostrarDialogError(e)
        // A blank server message falls back to fixed text, which both the dialog and the overlay
        // show.
        val mensaje = e.mensaje.ifBlank { "Error al cargar el producto" }
        receiver.updateDialogo { it.copy(cargandoDatos = false, mensaje = mensaje, enviando = false) }
        receiver.avisar(OverlayMessages.errorOperacion(mensaje))
    }
}
