package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.desktop.core.crypto.QrCryptoUtil
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.calcularTopeDescuento
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PresentacionUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.formatoQ
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Panel de descuento de una línea mientras DescuentoPanel.kt (otra versión, con sus vistas
// previas de otra firma) sigue fuera del build. Cuando aquel compile, este archivo sobra.

/** Monto con símbolo de moneda, como lo llama AutorizacionPrecioPanel. */
internal fun formatCurrencyWithSymbol(valor: Double): String = valor.formatCurrencyWithSymbol()

/** Formulario 2FA con los nombres de parámetro que usa AutorizacionPrecioPanel. */
@Composable
fun CredencialDosFactoresForm(
    procesando: Boolean,
    errorMessage: String?,
    actionLabel: String,
    onSolicitar: (idCredencial: String, codigoCorto: String) -> Unit,
    onVolver: () -> Unit,
    modifier: Modifier = Modifier,
    videoLabel: String,
    manualLabel: String,
    listoLabel: String,
    pie: @Composable () -> Unit = {},
    descifrar: (String) -> String? = { QrCryptoUtil.decryptCredencial(it)?.second },
) = CredencialDosFactoresForm(
    validando = procesando, errorMensaje = errorMessage, etiquetaBoton = actionLabel, onSolicitar = onSolicitar,
    onCancelar = onVolver, modifier = modifier, textoSinCredencial = videoLabel, textoSinCodigo = manualLabel,
    textoListo = listoLabel, pie = pie, descifrar = descifrar,
)

/** Descuento en % sobre el precio de la presentación; sobre el tope pide autorización del encargado. */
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
    val tope = presSeleccionada?.let {
        calcularTopeDescuento(it.precio, it.precioDescuento, it.permitirDescuento, puedeDescontar, puedeExcederTope).maximoPct
    } ?: 0.0
    val excedeTope = presSeleccionada != null && pct > tope + 0.01
    // Un precio aprobado por el encargado aplica su descuento y cierra el panel.
    LaunchedEffect(estadoAutorizacion) {
        (estadoAutorizacion as? EstadoAutorizacionPrecio.Aprobado)?.let { aprobado ->
            if (precio > 0.0) onDescuentoChange(((precio - aprobado.precio) / precio * 100.0).coerceIn(0.0, 99.9))
            onMostrarAutorizacion(false)
            onCerrar()
        }
    }
    if (mostrandoAutorizacion) {
        AutorizacionPrecioPanel(
            precioSolicitado = nuevo,
            nombreProducto = nombreProducto,
            estado = estadoAutorizacion,
            onSolicitar = { uuid, codigo -> onSolicitarAutorizacion(uuid, codigo, nuevo) },
            onVolver = { onMostrarAutorizacion(false) },
            modifier = modifier,
        )
        return
    }
    Column(modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText("Descuento · $nombreProducto", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
        AppText("Precio ${formatoQ(precio)}" + if (mostrarCostos && costo > 0.0) " · costo ${formatoQ(costo)}" else "")
        AppTextField(value = texto, onValueChange = { t -> texto = t; t.replace(',', '.').toDoubleOrNull()?.let { onDescuentoChange(it.coerceIn(0.0, 100.0)) } },
            label = "Descuento %", enabled = presSeleccionada != null)
        AppText("Tope sin autorización ${"%.1f".format(tope)}%", color = cs.onSurfaceVariant)
        AppText("Precio final ${formatoQ(nuevo)}", fontWeight = FontWeight.SemiBold)
        if (excedeTope) AppText("Supera el tope: requiere la credencial del encargado.", color = cs.error)
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppOutlinedButton(onClick = { onCancelar?.invoke() ?: onCerrar() }) { AppText("Cancelar") }
            AppButton(onClick = { if (excedeTope) onMostrarAutorizacion(true) else onCerrar() },
                text = if (excedeTope) "Pedir autorización" else "Aceptar", enabled = presSeleccionada != null)
        }
    }
}
