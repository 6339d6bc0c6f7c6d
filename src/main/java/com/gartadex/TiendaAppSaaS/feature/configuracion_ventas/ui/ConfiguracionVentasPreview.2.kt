package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.feature.facturacion.ui.ComportamientoItemDuplicado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

@Composable
private fun EscenaDuplicado(c: ComportamientoItemDuplicado) {
    EscenaCard(
        titulo = "Al repetir un producto",
        subtitulo = "Se escanea dos veces Gaseosa 600 ml",
    ) {
        EscenaDuplicadoContenido(c)
    }
}

@Composable
private fun EscenaCobro(
    autorellenarEfectivo: Boolean,
    autoSeleccionarCF: Boolean,
    guardarLocalPrincipal: Boolean,
) {
    // One fixed example total feeds both the subtitle and the content, so the two always show the
    // same amount.
    val total = 36.0
    EscenaCard(
        titulo = "Al abrir el cobro",
        subtitulo = "Total ${quetzales(total)}",
    ) {
        // Arguments are positional, and the content takes the CF flag before the cash flag, the
        // reverse of this function's parameters; reordering either side swaps the two flags.
        EscenaCobroContenido(autoSeleccionarCF, autorellenarEfectivo, total, guardarLocalPrincipal)
    }
}

@Composable
private fun EscenaPrecioSugerido(
    margenMinimo: Int,
    margenDefault: Int,
    tipos: Set<TipoRedondeo>,
    mostrarBotonCostos: Boolean,
) {
    val cs = AppTheme.colorScheme
    // Redondeo más fino entre los tipos seleccionados.
    val masFino = TipoRedondeo.masFino(tipos.map { it.name })
    EscenaCard(
        titulo = "Al sugerir un precio",
        subtitulo = "Costo de ejemplo ${quetzales(7.50)}",
    ) {
        EscenaPrecioSugeridoContenido(mostrarBotonCostos, cs, margenMinimo, masFino, tipos, margenDefault)
    }
}

@Composable
private fun EscenaComprobante(
    mostrarSello: Boolean,
    formato: FormatoCompartirUi,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    EscenaCard(
        titulo = "Al ver y compartir la venta",
        subtitulo = formato.label,
    ) {
        EscenaComprobanteContenido(cs, mostrarSello, formato, ty)
    }
}

@Composable
private fun EscenaOperacion(
    maxVentasLocal: Int,
    logoutAlCerrarTurno: Boolean,
) {
    EscenaCard(
        titulo = "En la operación diaria",
        subtitulo = if (maxVentasLocal == 0) "Sincronización inmediata"
        else "Colchón de $maxVentasLocal ventas",
    ) {
        EscenaOperacionContenido(maxVentasLocal, logoutAlCerrarTurno)
    }
}

@Composable
private fun EscenaCard(
    titulo: String,
    subtitulo: String,
    content: @Composable () -> Unit,
) {
    val cs = AppTheme.colorScheme
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        // The card's own receiver is passed along so the content lays out inside the card's scope.
        EscenaCardContenido(cs, titulo, subtitulo, content, this)
    }
}
