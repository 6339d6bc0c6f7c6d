package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.EstadoCompra
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/** Contenido de un botón de acción: icono pequeño seguido del texto en una sola línea. */
@Composable
private fun BotonContenido(icono: ImageVector, texto: String) {
    AppIcon(icono, null, modifier = Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(6.dp))
    // A single line with an ellipsis keeps long labels from making the button taller.
    AppText(texto, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

// === DIÁLOGOS DE CONFIRMACIÓN DE ACCIONES ========================================

@Composable
fun DialogosAccionesCompra(state: CompraUiState, callbacks: AccionesCompraCallbacks) {
    // El detalle cargado solo cuenta si corresponde a la compra seleccionada.
    val correlativo = state.detalle?.takeIf { it.id == state.selectedId }?.numeroCompra ?: "—"

    // Editing has no submit or error state of its own, so the dialog is always passed isSubmitting
    // = false and error = null.
    state.confirmarEditar?.let { dialogState ->
        AccionCompraDialog(
            titulo = "¿Editar compra?",
            confirmarTexto = "Editar",
            isSubmitting = false,
            error = null,
            onConfirmar = callbacks.confirmarEditar,
            onCerrar = callbacks.cerrarConfirmarEditar
        ) {
            // Only ANULADA gets the reactivation text. Every other state falls to the APLICADA
            // text.
            TextoDialogo(
                if (dialogState.estadoActual == EstadoCompra.ANULADA) {
                    "Esta compra está ANULADA. Al editarla, reactivarás el documento como BORRADOR. " +
                    "Ten en cuenta que los cálculos del contador (TotalCompras y Cuentas por Pagar) " +
                    "fueron revertidos en el servidor. Una vez guardes los cambios y la vuelvas a aplicar, " +
                    "se volverán a sumar correctamente."
                } else {
                    "La compra está APLICADA. Al editarla, revertirás los movimientos de stock e " +
                    "inventario realizados para ajustar los valores en este pre-guardado. Una vez " +
                    "guardes los cambios y la vuelvas a aplicar, stock y costos serán recalculados en " +
                    "el servidor."
                }
            )
        }
    }

    state.aplicar?.let { dialogState ->
        val data = state.detalle?.takeIf { it.id == state.selectedId }
        // The "con diferencia" dialog needs the loaded detail of the selected purchase to build
        // the balancing summary. If the detail is missing or belongs to another purchase, the
        // plain apply dialog is shown instead, even when conDiferencia is true.
        if (dialogState.conDiferencia && data != null) {
            AplicarConDiferenciaDialog(dialogState, data, callbacks)
        } else {
            AccionCompraDialog(
                titulo = "¿Aplicar compra?",
                confirmarTexto = "Aplicar",
                isSubmitting = dialogState.isSubmitting,
                error = dialogState.error,
                onConfirmar = callbacks.confirmarAplicar,
                onCerrar = callbacks.cerrarAplicar
            ) {
                // The text names the purchase by correlativo, which falls back to "—" when the
                // loaded detail does not match the selected purchase.
                TextoDialogo(
                    "De $correlativo se aplicarán INVENTARIO y COSTOS del borrador. A diferencia " +
                    "de la aplicación parcial, los precios se actualizarán con la configuración " +
                    "normal de costos de la bodega (promedio o FIFO). La compra quedará APLICADA " +
                    "y ya no se podrá editar ni borrar."
                )
            }
        }
    }

    // The warehouse list and its loading flag are passed through, so the stock dialog can show
    // loading while the active warehouses arrive.
    state.aplicarStock?.let { dialogState ->
        AplicarStockDialog(dialogState, state.bodegasActivas, state.cargandoBodegas, callbacks)
    }

    state.aplicarCostos?.let { dialogState ->
        AccionCompraDialog(
            titulo = "¿Aplicar costos?",
            confirmarTexto = "Aplicar costos",
            isSubmitting = dialogState.isSubmitting,
            error = dialogState.error,
            onConfirmar = callbacks.confirmarAplicarCostos,
            onCerrar = callbacks.cerrarAplicarCostos
        ) {
            TextoDialogo(
                "Se aplicarán los COSTOS del borrador (precios y margen de " +
                "ganancia). Esta acción solo se puede hacer una vez: ya no podrás editar ni " +
                "borrar la compra, y los precios quedarán según el margen definido."
            )
        }
    }

    state.anular?.let { dialogState ->
        AnularCompraDialog(dialogState, state.detalle?.takeIf { it.id == state.selectedId }?.montoPagado ?: Decimal.ZERO, callbacks)
    }

    state.descartar?.let { dialogState ->
        AccionCompraDialog(
            titulo = "Descartar borrador",
            confirmarTexto = "Descartar",
            isSubmitting = dialogState.isSubmitting,
            error = dialogState.error,
            onConfirmar = callbacks.confirmarDescartar,
            onCerrar = callbacks.cerrarDescartar,
            destructivo = true
        ) {
            TextoDialogo(
                "Se descartarán CABECERA, DETALLES Y PAGO del borrador. Esta " +
                "compra no se aplicó, así que no se generan movimientos de stock ni de inventario: " +
                "el registro desaparece de la lista. Esta acción no se puede deshacer."
            )
        }
    }
}

// === DIÁLOGOS "CON DIFERENCIA" ===================================================

@Composable
private fun AplicarConDiferenciaDialog(
    state: AplicarCompraDialogState,
    data: CompraDetalleResponse,
    callbacks: AccionesCompraCallbacks
) {
    val cs = AppTheme.colorScheme
    // The difference and the total are both in cents, so the summary compares whole numbers. For
    // example, a subtotal of 12.34 becomes 1234.
    val diferencia = diferenciaItemsCents(data)
    val totalCompraCents = aCentavos(data.subtotal)
    // Cantidad de líneas que las pistas de cuadre marcan.
    val marcadas = calcularPistasCuadre(diferencia, lineasCuadre(data)).porLinea.size

    // Confirming stays disabled until revisoItems is true, so the user must tick the checkbox
    // below before applying.
    AccionCompraDialog(
        titulo = "Aplicar con diferencia",
        confirmarTexto = "Aplicar compra",
        isSubmitting = state.isSubmitting,
        error = state.error,
        onConfirmar = callbacks.confirmarAplicar,
        onCerrar = callbacks.cerrarAplicar,
        // El botón se habilita solo tras confirmar que leyó la revisión.
        confirmarHabilitado = state.revisoItems
    ) {
        AppText(
            "En las compras con diferencia PUEDEN cambiar los cálculos de precios de cada " +
            "producto, según el costo que incluya cada línea. El borrador trae un costo " +
            "calculado; si lo ajustas, se genera la diferencia corregida y se " +
            "recalculan costo unitario y precios con el mismo margen de ganancia."
        )

        Spacer(Modifier.height(12.dp))
        ResumenCuadre(diferencia, marcadas, totalCompraCents, cs)

        Spacer(Modifier.height(12.dp))
        AppCheckbox(
            checked = state.revisoItems,
            onCheckedChange = { callbacks.marcarRevisionItems() },
            label = "Ya revisé este cuadre y comprendo cómo se calculan los nuevos precios"
        )
    }
}

// === GUARDAR CON DIFERENCIA ======================================================

@Composable
fun GuardarConDiferenciaDialog(
    state: CompraUiState,
    onRevisar: () -> Unit,
    onGuardar: () -> Unit,
    onCerrar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val form = state.form

    // Sin diferencia calculada no hay nada que mostrar.
    val diferencia = state.diferenciaFormCents ?: return
    // A form without a document total is summarised against 0 cents.
    val totalCompraCents = form.totalDocumentoCents ?: 0L
    // With no form lines there is nothing for the balancing hints to mark, so the count is 0
    // without running calcularPistasCuadre.
    val marcadas = if (form.lineasForm.isNotEmpty()) {
        calcularPistasCuadre(diferencia, lineasCuadre(form)).porLinea.size
    } else {
        0
    }
    // En modo CREAR con líneas, la compra aún se está registrando.
    val registrando = state.panelMode == CompraPanelMode.CREAR &&
            form.lineasForm.isNotEmpty()

    AppDialog(onDismissRequest = onCerrar, width = Dimens.dialogWidth) {
        Column(modifier = Modifier.padding(Dimens.dialogPadding)) {
            AppText(
                "Guardar con diferencia",
                style = AppTheme.typography.titleLarge,
                color = cs.onSurface
            )
            Spacer(Modifier.height(8.dp))
            // The body is capped at 440 dp and scrolls inside that limit, so long texts never push
            // the button row out of the dialog.
            Box(Modifier.fillMaxWidth().heightIn(max = 440.dp)) {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    AppText(
                        "Vas a GUARDAR el ítem con su costo corregido. Los precios NO " +
                        "cambian todavía.",
                        style = mediumLabelTextStyle(),
                        color = cs.onSurfaceVariant
                    )
                    Spacer(Modifier.height(4.dp))
                    AppText(
                        "Aplicar la compra es otro paso: ahí recién el backend suma el stock " +
                        "en la bodega elegida, pide tu configuración de costos y se actualizan los " +
                        "precios según tu margen.",
                        style = mediumLabelTextStyle(),
                        color = cs.onSurfaceVariant
                    )
                    if (registrando) {
                        Spacer(Modifier.height(4.dp))
                        AppText(
                            "La compra se registrará como BORRADOR con el costo corregido de " +
                            "cada línea.",
                            style = mediumLabelTextStyle(),
                            color = cs.onSurfaceVariant
                        )
                    }

                    Spacer(Modifier.height(12.dp))
                    ResumenCuadre(diferencia, marcadas, totalCompraCents, cs)
                }
            }

            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The buttons are aligned to the end in the order Cancelar, Revisar, Guardar. The
                // last two are separated by Dimens.spaceSmall.
                AppTextButton(onClick = onCerrar) { AppText("Cancelar") }
                AppOutlinedButton(
                    onClick = onRevisar,
                    modifier = Modifier.padding(start = Dimens.spaceSmall),
                ) { AppText("Revisar", maxLines = 1) }
                AppButton(
                    onClick = onGuardar,
                    modifier = Modifier.padding(start = Dimens.spaceSmall)
                ) { AppText("Guardar") }
            }
        }
    }
}
/**
 * Shared style for every confirmation body text, so all action dialogs read the same.
 */
@Composable
private fun TextoDialogo(texto: String) {
    AppText(texto, style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurfaceVariant)
}
