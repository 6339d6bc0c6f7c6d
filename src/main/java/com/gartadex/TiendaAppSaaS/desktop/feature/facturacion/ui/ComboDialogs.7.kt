package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.desktop.core.util.montoLinea
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Content of the combo detail dialog: header, included-items list,
// quantity counter, subtotal and the add button.
@Composable
internal fun ComboDetalleDialogContent(
    combo: ComboUiModel,
    unidad: String?,
    minimo: Double,
    cs: ColorScheme,
    ty: Typography,
    cantidadState: MutableState<Double>,
    foco: FocusRequester,
    onAgregar: (Double) -> Unit,
    onDismiss: () -> Unit,
) {
    // The requester comes before focusable so that focusing `foco` lands on this column, which
    // lets its preview key handler receive keystrokes.
    Column(modifier = Modifier
        .focusRequester(foco)
        .focusable()
        .onPreviewKeyEvent(
            remember(cantidadState, minimo, onAgregar, onDismiss) {
                // The handler is kept across recompositions and rebuilt only when the state, the
                // minimum or either callback changes, so it never acts on an outdated minimum or
                // callback.
                comboDetalleKeyHandler(minimo, onAgregar, onDismiss, cantidadState)
            }
        )) {

        EncabezadoCombo(
            nombre = combo.nombre,
            urlImagen = combo.urlImagenThumb,
            subtitulo = buildString {
                // A blank code drops the SKU part entirely. The two trailing spaces separate it
                // from the count.
                if (combo.codigoInterno.isNotBlank()) append("SKU: ${combo.codigoInterno}  ")
                // Only a count of exactly one is singular, so zero reads "0 productos".
                append("${combo.componentes.size} ${if (combo.componentes.size == 1) "producto" else "productos"}")
                combo.combosDisponibles?.let {
                    // A null stock count adds nothing. Zero or a negative count shows "Sin
                    // existencias".
                    append(if (it > 0) "  Alcanza para $it" else "  Sin existencias")
                }
            },
            etiqueta = "COMBO",
            onCerrar = onDismiss,
        )

        // ── Lista de productos incluidos ───────────────────────────────────
        AppText(
            text = "Incluye",
            style = ty.labelLarge,
            color = cs.primary,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        // The list is capped at 250dp so a long combo scrolls rather than pushing the counter and
        // button out of view.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 250.dp)
                .padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            comboDetalleItems(combo, cs, ty, this)
        }

        // ── Contador + Subtotal ────────────────────────────────────────────
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Contador(
                    cantidad = cantidadActual(cantidadState),
                    onBajar = { comboDetalleBajar(minimo, cantidadState) },
                    onSubir = { comboDetalleSubir(minimo, cantidadState) },
                )
                unidad?.let {
                    AppText(it, color = cs.onSurfaceVariant, style = ty.labelSmall)
                }
            }
            Column(
                modifier = Modifier.align(Alignment.CenterEnd),
                horizontalAlignment = Alignment.End,
            ) {
                AppText("Subtotal", color = cs.onSurfaceVariant, style = ty.labelSmall)
                // This reads the quantity state, so the subtotal is recomputed whenever the
                // counter changes.
                AppText(
                    formatCurrencyWithSymbol(montoLinea(combo.precioEfectivo, cantidadActual(cantidadState))),
                    color = cs.primary,
                    fontWeight = FontWeight.Bold,
                    style = ty.titleMedium,
                )
            }
        }

        AppButton(
            onClick = { onAgregar(cantidadActual(cantidadState)) },
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
        ) { comboDialogsAddLabel() }
    }
}
