package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PresentacionUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.formatoQ
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Panel de descuento de una línea mientras DescuentoPanel.kt (otra versión, con sus vistas
// previas de otra firma) sigue fuera del build. Cuando aquel compile, este archivo sobra.

/** Descuento en % sobre el precio de la presentación; no baja del costo sin autorización. */
@Composable
fun DescuentoPanel(
    presSeleccionada: PresentacionUiModel?,
    precioCostoReferencia: Double,
    descuentoPct: Double,
    onDescuentoChange: (Double) -> Unit,
    onCerrar: () -> Unit,
    onCancelar: (() -> Unit)? = null,
    puedeDescontar: Boolean,
    puedeExcederTope: Boolean,
    mostrarCostos: Boolean,
    utilidadRecordadaPct: Double? = null,
    onUtilidadAplicada: (Double) -> Unit = {},
    nombreProducto: String = "",
    mostrandoAutorizacion: Boolean = false,
    onMostrarAutorizacion: (Boolean) -> Unit = {},
    estadoAutorizacion: EstadoAutorizacionPrecio = EstadoAutorizacionPrecio.Inactivo,
    onSolicitarAutorizacion: (nombreProducto: String, presentacionNombre: String, precioUnitOriginal: Double) -> Unit = { _, _, _ -> },
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    var texto by remember(presSeleccionada?.id) { mutableStateOf(if (descuentoPct == 0.0) "" else descuentoPct.toString()) }
    val precio = presSeleccionada?.precio ?: 0.0
    val costo = precioCostoReferencia * (presSeleccionada?.factorConversion ?: 1.0)
    val pct = texto.replace(',', '.').toDoubleOrNull()?.coerceIn(0.0, 100.0) ?: 0.0
    val nuevo = precio * (1 - pct / 100.0)
    val bajoCosto = costo > 0.0 && nuevo < costo
    val aprobado = estadoAutorizacion is EstadoAutorizacionPrecio.Aprobado
    Column(modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText("Descuento · $nombreProducto", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
        AppText("Precio ${formatoQ(precio)}" + if (mostrarCostos && costo > 0.0) " · costo ${formatoQ(costo)}" else "")
        AppTextField(value = texto, onValueChange = { t -> texto = t; t.replace(',', '.').toDoubleOrNull()?.let { onDescuentoChange(it.coerceIn(0.0, 100.0)) } },
            label = "Descuento %", enabled = puedeDescontar)
        if (!puedeDescontar) AppText("Sin permiso para descontar.", color = cs.error)
        AppText("Precio final ${formatoQ(nuevo)}", fontWeight = FontWeight.SemiBold)
        if (bajoCosto && !puedeExcederTope && !aprobado) {
            AppText("El precio queda bajo el costo: requiere autorización.", color = cs.error)
            AppOutlinedButton(onClick = {
                onMostrarAutorizacion(true)
                onSolicitarAutorizacion(nombreProducto, presSeleccionada?.nombre.orEmpty(), precio)
            }) { AppText("Solicitar autorización") }
        }
        when (estadoAutorizacion) {
            EstadoAutorizacionPrecio.Validando -> AppText("Validando autorización...")
            is EstadoAutorizacionPrecio.Error -> AppText(estadoAutorizacion.mensaje, color = cs.error)
            is EstadoAutorizacionPrecio.Aprobado -> AppText("Autorizado")
            EstadoAutorizacionPrecio.Inactivo -> Unit
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppOutlinedButton(onClick = { onCancelar?.invoke() ?: onCerrar() }) { AppText("Cancelar") }
            AppButton(onClick = onCerrar, text = "Aceptar", enabled = puedeDescontar && (!bajoCosto || puedeExcederTope || aprobado))
        }
    }
}
