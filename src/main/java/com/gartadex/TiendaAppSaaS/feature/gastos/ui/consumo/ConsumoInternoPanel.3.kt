package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.MotivoConsumoInternoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// =================================================================
//  PASO 1 — Detalle
// =================================================================
@Composable
private fun PasoDetalle(
    state: ConsumoInternoUiState,
    callbacks: ConsumoInternoCallbacks,
) {
    val cs = AppTheme.colorScheme
    // One requester is remembered across recompositions and passed to both the motive and the
    // description sections, so both refer to the same focus target.
    val foco = remember { FocusRequester() }

    SeccionCliente(
        icon = AppIcons.category,
        titulo = "Motivo del consumo",
        sub = "Define la cuenta contable del gasto",
        badge = null,
    ) {
        ContenidoMotivo(state, callbacks, cs, foco)
    }

    SeccionCliente(
        icon = AppIcons.notes,
        titulo = "Descripción y observación",
        sub = "Opcionales",
        badge = null,
    ) {
        ContenidoDescripcion(state, callbacks, foco)
    }

    NotaInformativa(
        "No lleva monto ni fuente de dinero: el servidor calcula el costo " +
            "al registrar el consumo."
    )
}

// =================================================================
//  Selector de motivo (chips)
// =================================================================
@Composable
private fun SelectorMotivo(
    motivos: List<MotivoConsumoInternoResponse>,
    seleccionado: MotivoConsumoInternoResponse?,
    error: String?,
    enabled: Boolean,
    onSeleccionar: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The label switches to the error colour whenever an error is present, so it stays in step
        // with the message shown below.
        AppText(
            text = "Motivo *",
            style = AppTheme.typography.labelLarge,
            color = if (error != null) AppTheme.colorScheme.error
            else AppTheme.colorScheme.onSurface,
        )
        // FlowRow needs the experimental layout opt-in; chips wrap onto new rows instead of being
        // cut off on narrow screens.
        @OptIn(ExperimentalLayoutApi::class)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            ChipsMotivo(motivos, seleccionado, onSeleccionar, enabled)
        }
        // With a null error no message row is added, so the column does not keep an empty gap.
        if (error != null) {
            AppText(
                text = error,
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.error,
            )
        }
    }
}

// =================================================================
//  PASO 2 — Productos
// =================================================================
@Composable
private fun PasoProductos(
    state: ConsumoInternoUiState,
    callbacks: ConsumoInternoCallbacks,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    SeccionCliente(
        icon = AppIcons.inventory2,
        titulo = "Productos consumidos",
        sub = "Cantidad por presentación, sin precio",
        badge = null,
    ) {
        ContenidoProductos(state, callbacks, cs, ty)
    }

    // The stock warning is drawn only when at least one shortage exists.
    if (state.stockFaltantes.isNotEmpty()) {
        StockAdvertencia(state.stockFaltantes)
    }
    NotaInformativa(
        "Aquí solo eliges producto, presentación y cantidad. El monto lo " +
            "calcula el servidor al registrar el consumo. No mueve dinero ni " +
            "pide turno de caja."
    )
}

/**
 * Texto de cantidad de una línea: con doble escala, "2 pack (24 u)";
 * si no, la cantidad con la abreviatura de la unidad ("1.5 kg").
 */
private fun textoCantidad(linea: LineaConsumoForm): String {
    val teclado = sinCeros(linea.cantidadPresentacion)
    // Outside double scale, the presentation name and base quantity are left out, and the number
    // shown is still cantidadPresentacion.
    return if (linea.muestraDobleEscala) {
        "$teclado ${linea.presentacionNombre} " +
            "(${sinCeros(linea.cantidadBase)} ${linea.unidadAbreviatura})"
    } else {
        "$teclado ${linea.unidadAbreviatura}"
    }
}
