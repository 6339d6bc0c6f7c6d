package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBadgeChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

// Configuración de la pantalla del cliente mientras PantallaClienteScreen.kt (otra versión del
// estado de la UI) sigue fuera del build. Cuando aquel compile, este archivo sobra.

/** Vincula una pantalla por QR o código, la desvincula y elige el segundo monitor. */
@Composable
fun PantallaClienteScreen(viewModel: PantallaClienteViewModel) {
    val s by viewModel.uiState.collectAsState()
    val cs = AppTheme.colorScheme
    DisposableEffect(viewModel) { viewModel.alEntrar(); onDispose { viewModel.alSalir() } }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        AppText("Pantalla del cliente", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleLarge)
        if (s.sinRed) AppText("Sin red local: conecta este equipo a la misma red Wi-Fi que la pantalla.", color = cs.error)
        s.errorServidor?.let { AppText(it, color = cs.error) }
        val p = s.pantalla
        if (p != null) {
            AppText("Vinculada: ${p.nombre} (${p.tipoDispositivo}) desde ${p.vinculadaEn}")
            AppText(when (s.estado) { EstadoConexionPantalla.CONECTADA -> "Conectada"; EstadoConexionPantalla.SERVIDOR_APAGADO -> "Servidor apagado"; else -> "Esperando conexión" })
            s.monitor.calidad?.let { AppText("Conexión ${it.label} · ${s.monitor.latenciaMs} ms · ${s.monitor.estadosEnviadosHoy} envíos hoy · ${s.monitor.reconexionesHoy} reconexiones") }
        } else AppText("Ninguna pantalla vinculada.", color = cs.onSurfaceVariant)
        val codigo = s.codigo
        if (codigo != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge), verticalAlignment = Alignment.CenterVertically) {
                CodigoQr(codigo.qrContenido, 200.dp)
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppText("Código ${codigo.codigo}", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
                    AppText("${codigo.ip}:${codigo.puerto} · vence en ${codigo.segundosRestantes} s")
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                        AppOutlinedButton(onClick = viewModel::renovarCodigo) { AppText("Renovar código") }
                        AppOutlinedButton(onClick = viewModel::cancelarVinculacion) { AppText("Cancelar") }
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            if (codigo == null) AppButton(onClick = viewModel::vincular, text = if (p == null) "Vincular pantalla" else "Reemplazar pantalla")
            if (p != null) AppOutlinedButton(onClick = viewModel::desvincular) { AppText("Desvincular") }
        }
        AppText("Segundo monitor", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
        val sm = s.segundoMonitor
        AppBadgeChip(label = if (sm.activo) "Usar segundo monitor: sí" else "Usar segundo monitor: no", isSelected = sm.activo,
            onClick = { viewModel.cambiarMonitorActivo(!sm.activo) })
        if (sm.activo) {
            if (!sm.hayOtroMonitor) AppText("No hay otro monitor conectado.", color = cs.onSurfaceVariant)
            sm.monitores.forEach { m ->
                AppBadgeChip(label = "${m.nombre} ${m.resolucion}" + (if (m.principal) " · principal" else "") + (if (m.ventanaPrincipal) " · esta ventana" else ""),
                    isSelected = m.elegido, onClick = { if (!m.ventanaPrincipal) viewModel.elegirMonitor(m.id) })
            }
            AppOutlinedButton(onClick = viewModel::identificarMonitores) { AppText("Identificar monitores") }
        }
    }
    if (s.mostrarDialogReemplazo) Confirmar("Reemplazar pantalla", "La pantalla vinculada dejará de recibir ventas.",
        viewModel::confirmarReemplazo, viewModel::cancelarReemplazo)
    if (s.mostrarDialogDesvincular) Confirmar("Desvincular pantalla", "La pantalla dejará de mostrar las ventas.",
        viewModel::confirmarDesvincular, viewModel::cancelarDesvincular)
}

@Composable
private fun Confirmar(titulo: String, texto: String, onConfirmar: () -> Unit, onCancelar: () -> Unit) {
    AppDialog(onDismissRequest = onCancelar) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText(titulo, fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
            AppText(texto)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppOutlinedButton(onClick = onCancelar) { AppText("Cancelar") }
                AppButton(onClick = onConfirmar, text = "Confirmar")
            }
        }
    }
}
