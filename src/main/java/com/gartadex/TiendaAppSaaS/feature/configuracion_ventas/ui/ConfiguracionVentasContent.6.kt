package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.onSurfaceStrong
import com.gartadex.TiendaAppSaaS.core.designsystem.surfaceInteractive
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo

@Composable
private fun ColumnScope.TipoVentaSeccion(c: ConfiguracionVentasFormState) {
    Dato("Tipo de venta", c.tipoVenta.label)
    Dato("Cómo funciona", c.tipoVenta.descripcion, fuerte = false)
}

@Composable
private fun ColumnScope.ProductoSeccion(c: ConfiguracionVentasFormState) {
    Dato("Producto duplicado", c.comportamientoDuplicado.label)
    Dato("Orden de las presentaciones", c.ordenPresentaciones.label)
}

@Composable
private fun ColumnScope.PagoSeccion(c: ConfiguracionVentasFormState) {
    Bool("Auto-rellenar efectivo", c.autorellenarEfectivo)
    Bool("Consumidor Final automático", c.autoSeleccionarCF)
    // The label names whichever action is primary: true means saving locally, false means
    // processing the payment.
    Dato(
        "Acción principal del pago",
        if (c.guardarLocalPrincipal) "Guardar en local" else "Procesar pago",
    )
}

@Composable
private fun ColumnScope.MargenSeccion(c: ConfiguracionVentasFormState) {
    // Both margins are printed as stored with a percent sign appended and no rounding.
    Dato("Margen mínimo", "${c.margenMinimo}%")
    Dato("Margen sugerido", "${c.margenDefault}%")
    // Lista los redondeos activos sin el detalle entre paréntesis de su etiqueta.
    Dato(
        "Redondeo habilitado",
        TipoRedondeo.entries
            .filter { it in c.tiposRedondeo }
            .joinToString(", ") { it.label.substringBefore("(").trim() },
    )
}

@Composable
private fun ColumnScope.CostosSeccion(c: ConfiguracionVentasFormState) {
    Bool("Análisis de costos [F4]", c.mostrarBotonCostos)
}

@Composable
private fun ColumnScope.SelloSeccion(c: ConfiguracionVentasFormState) {
    Bool("Mostrar sello de estado", c.mostrarSelloDetalle)
    Dato("Formato al compartir", c.formatoCompartir.label)
}

@Composable
private fun ColumnScope.RetenidasSeccion(c: ConfiguracionVentasFormState) {
    // Zero is shown as a special case, meaning sales are uploaded on confirm; any other value is
    // printed as a count of retained sales.
    Dato(
        "Ventas retenidas sin subir",
        if (c.maxVentasLocal == 0) "Ninguna, se suben al confirmar" else "${c.maxVentasLocal} ventas",
    )
    Bool("Cerrar sesión al cerrar turno", c.logoutAlCerrarTurno)
}

/** Fila de chips con opciones mutuamente excluyentes; la opción activa se
 *  distingue por el contorno. */
@Composable
private fun Chips(
    opciones: List<Int>,
    seleccion: Int,
    enabled: Boolean,
    texto: (Int) -> String,
    onClick: (Int) -> Unit,
) {
    // FlowRow wraps chips onto new lines when they don't fit, spaced equally in both directions.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Every chip carries the same test tag, so tests must tell chips apart by position or
        // text.
        opciones.forEach { opcion ->
            val sel = opcion == seleccion
            // The chip is selected when its value equals seleccion. If seleccion matches no
            // option, no chip is outlined, and duplicate values in opciones would all show as
            // selected.
            Surface(
                modifier = Modifier
                    .selectable(
                        selected = sel,
                        enabled = enabled,
                        role = Role.Button,
                        onClick = { onClick(opcion) },
                    )
                    .testTag("chip_opcion"),
                shape = RoundedCornerShape(Dimens.radiusPill),
                color = MaterialTheme.colorScheme.surfaceInteractive,
                contentColor = MaterialTheme.colorScheme.onSurfaceStrong,
                shadowElevation = 1.dp,
                border = if (sel) {
                    // Selection is marked only by this outline, since the colour and elevation are
                    // the same for every chip.
                    BorderStroke(
                        width = Dimens.focusRing,
                        color = MaterialTheme.colorScheme.border,
                    )
                } else {
                    null
                },
            ) {
                Text(
                    text = texto(opcion),
                    modifier = Modifier.padding(
                        horizontal = Dimens.spaceMedium,
                        vertical = Dimens.spaceSmall,
                    ),
                )
            }
        }
    }
}

/**
 * Returns a copy where only tipoVenta changes. The state passed in is left as it was.
 */
private fun formularioVentasConTipo(o: TipoVenta, it: ConfiguracionVentasFormState) =
    it.copy(tipoVenta = o)
