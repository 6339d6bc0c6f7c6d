package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * BOD-02 omits esVenta, so it takes the constructor default.
 */
private val bodegasCaptura = listOf(
    BodegaResumenResponse(
        id = 1, codigo = "BOD-01", nombre = "Tienda principal",
        tipo = "SALA_VENTAS", esVenta = true, activo = true
    ),
    BodegaResumenResponse(
        id = 2, codigo = "BOD-02", nombre = "Almacén central",
        tipo = "ALMACEN", activo = true
    )
)

@Composable
fun ConteoCapturaDialog(
    state: CapturaDialogoState,
    bodegas: List<BodegaResumenResponse>,
    thumb: String?,
    callbacks: ConteoCapturaDialogCallbacks
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // El campo recibe el foco al abrirse y cada vez que cambia el producto.
    val foco = remember { FocusRequester() }
    LaunchedEffect(state.productoId) {
        // requestFocus throws if the requester is not attached to a focusable node yet.
        // runCatching swallows that, so opening never crashes.
        runCatching { foco.requestFocus() }
    }

    // Solo se ofrecen las bodegas activas.
    val activas = bodegas.filter { it.activo }

    // Mientras se envía la captura el diálogo no se puede cerrar.
    val bloqueado = state.isSubmitting
    // Keyed on bloqueado so the lambda never keeps a stale flag. The guard repeats the AppDialog
    // flags so no dismiss path closes the dialog mid-submit.
    val onDismiss: () -> Unit = remember(bloqueado, callbacks) { { if (!bloqueado) callbacks.onCerrar() } }

    AppDialog(
        onDismiss = onDismiss,
        dismissOnBackPress = !bloqueado,
        dismissOnClickOutside = !bloqueado
    ) {
        Column(
            modifier = Modifier.padding(Dimens.spaceLarge)
        ) {
            AvisosCaptura(state)
        }
    }

}

/** Avisos que dependen del estado de la captura. */
@Composable
private fun AvisosCaptura(state: CapturaDialogoState) {
    val cs = AppTheme.colorScheme
    // A null motivoBloqueo falls back to the generic message.
    if (!state.puedeCapturar) {
        Aviso(
            texto = state.motivoBloqueo ?: "No se puede capturar en este conteo",
            fondo = cs.errorContainer,
            contenido = cs.onErrorContainer
        )
    }
    // The notices are independent checks, so several can show stacked at once.
    if (state.noControlaStock) {
        Aviso(
            texto = "Este producto no controla stock: no se puede sembrar",
            fondo = cs.warningContainer,
            contenido = cs.onSurface
        )
    }
    if (state.sinCostoReferencia) {
        Aviso(
            texto = "Sin costo de referencia. Si se siembra así, el inventario queda valuado en cero y ese costo se arrastra a las ventas",
            fondo = cs.warningContainer,
            contenido = cs.onSurface
        )
    }
}

@Composable
private fun Aviso(texto: String, fondo: Color, contenido: Color) {
    // Order matters: clip comes before background so the fill keeps the rounded shape, and padding
    // comes after so the text sits inside the colored area.
    AppText(
        text = texto,
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(fondo)
            .padding(
                horizontal = Dimens.spaceLarge,
                vertical = Dimens.spaceMedium
            ),
        color = contenido,
        style = AppTheme.typography.labelMedium
    )
}
