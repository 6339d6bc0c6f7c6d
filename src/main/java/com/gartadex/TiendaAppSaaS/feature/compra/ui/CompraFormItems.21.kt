package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.LocalTiendaAppSaaSColors
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
private fun TipoLineaChips(
    lf: LineaCompraFormState, bloqueado: Boolean,
    update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit, ty: androidx.compose.material3.Typography
) {
    TIPOS_LINEA_FORM.forEach { tipo ->
        AppFilterChip(lf.tipoLinea == tipo, { if (!bloqueado) update { s -> s.copy(tipoLinea = tipo, costoPresentacion = if (tipo in TIPOS_SIN_COSTO) "0" else s.costoPresentacion, mermaNota = null) } }, label = { AppText(tipoLineaChipLabel(tipo), style = ty.labelSmall) }, enabled = !bloqueado)
    }
}

@Composable
fun LimpiarX(onLimpiar: () -> Unit) {
    AppTooltip("Quitar") {
        // A 48dp box with 12dp padding keeps a full tap target around the 18dp icon.
        Box(modifier = Modifier.size(48.dp).clickable { onLimpiar() }.padding(12.dp), contentAlignment = Alignment.Center) {
            AppIcon(AppIcons.x, null, Modifier.size(18.dp), LocalTiendaAppSaaSColors.current.destructive)
        }
    }
}

@Composable
private fun ReferenciaCosto(lf: LineaCompraFormState, sufijo: String, descompone: Boolean, factor: Double, unidad: String, ty: androidx.compose.material3.Typography, cs: androidx.compose.material3.ColorScheme) {
    // A reference cost is shown only when a presentation is selected and the previous cost is
    // above zero. A null or zero value hides the line.
    val referencia = lf.costoAnteriorPresentacionValue?.takeIf { lf.presentacionId != null && it > 0.0 }
    if (referencia != null) {
        // The per-unit figure divides by factor. For example, a reference of 1850 with factor 1000
        // gives 1.85 per unit.
        AppText("Referencia: ${qCosto(referencia)}$sufijo" + if (descompone) "   ${qCosto(referencia / factor)} /$unidad" else "", style = ty.labelSmall, color = cs.onSurfaceVariant)
    }
}

private fun costoChanged(update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit, c: Long?) = update { s -> s.copy(costoUnitario = c) }
/**
 * The note is cut to 300 characters, and editing it clears its error.
 */
private fun textoChanged(update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit, v: String) = update { s -> s.copy(nota = v.take(300), errorNota = null) }
/**
 * Every edit clears the quantity error, so validation has to run again.
 */
private fun updateSoloDecimal(update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit, v: String) {
    update { s -> s.copy(
        cantidad = soloDecimal(v, 4),
        errorCantidad = null
    )}
}

@Composable private fun TagIcon(cs: androidx.compose.material3.ColorScheme) { AppIcon(AppIcons.tag, null, tint = cs.onSurfaceVariant) }
@Composable private fun NotesIcon(cs: androidx.compose.material3.ColorScheme) { AppIcon(AppIcons.notes, null, tint = cs.onSurfaceVariant) }

@Preview(name = "Ítems: captura y lista", widthDp = 1100, heightDp = 900)
@Composable
private fun CompraItemsPreview() {
    TiendaAppSaaSTheme {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Captura de una línea (bloqueado)
            LineaCompraFormCard(
                index = 0,
                lf = LineaCompraFormState(
                    id = 1L, tipoLinea = "GENERAL", itemTipo = "PRODUCTO",
                    itemNombre = "Harina PAN 1kg", presentacionId = 7L,
                    presentacionNombre = "Kilo (1000g)", presentacionCantidadBase = 1000.0,
                    presentacionIsFraccion = true, presentacionUnidadQty = 1000.0,
                    presentacionUnidadAbbr = "g", presentacionTextoAuto = false,
                    cantidad = "2", costoUnitario = 1850L, costoPresentacion = "1,85"
                ),
                bloqueado = true, esGranel = false, canManageCatalog = true,
                update = {}, onCostoTextoActualizado = {}, onRemove = {}
            )
            // Lista de quienes registraron
            CompraLineaRegistrador(registeredBy = "Usuario Ejemplo", linea2xN = "2×12")
            CompraLineaRegistrador(registeredBy = "Otra Persona")
            // A null registeredBy is included so the preview covers the empty case.
            CompraLineaRegistrador(registeredBy = null)
        }
    }
}

private fun getImpuestoVisible(visible: MutableState<Boolean>): Boolean {
    return visible.value
}

private fun setImpuestoVisible(visible: MutableState<Boolean>, value: Boolean) {
    visible.value = value
}

private fun getAbierto(abierto: MutableState<Boolean>): Boolean {
    return abierto.value
}

private fun setAbierto(abierto: MutableState<Boolean>, value: Boolean) {
    abierto.value = value
}

/**
 * Activating recomputes both subtotal and costoUnitarioB from the current quantities and costs.
 * Deactivating only flips the flag and leaves the stored values as they were.
 */
private fun activadoChanged(update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit, activado: Boolean) {
    update { s ->
        if (activado) s.copy(
            activado = true,
            // Al activar, los subtotales se recalculan desde cantidad y costo de cada segmento.
            subtotal = subtotalDesdeCosto(s.cantidad, s.costoPresentacion),
            costoUnitarioB = subtotalDesdeCosto(s.cantidadB, s.costoPresentacionB)
        )
        else s.copy(activado = false)
    }
}
