package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ModoImportacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

private val ANCHO_CELDA = 148.dp
private val ANCHO_NUMERO = 44.dp
private val ANCHO_MIN_CELDA = 56.dp
private val ANCHO_MAX_CELDA = 600.dp
private const val COLUMNA_PRECIO_CALCULADO = -1
private val ANCHO_INCLUIR = 44.dp
private val ANCHO_FILA = 52.dp
private val ORDEN_REVISION = listOf(
    CampoImportacion.NOMBRE,
    CampoImportacion.COSTO,
    CampoImportacion.PRECIO,
    CampoImportacion.BARRAS,
    CampoImportacion.PROPIO,
    CampoImportacion.EXISTENCIA,
)
private val ANCHO_ESTADO = 300.dp
private val ALTO_FILA_REVISION = 30.dp
private const val CLAVE_ESTADO = "ESTADO"

private fun textoSimulada(e: ImportacionEvento.Simulada): String {
    val r = e.resumen
    // The stock clause appears only in CATALOGO_INICIAL mode and only when at least one product
    // has stock; otherwise the message lists just the product count.
    val existencias = if (e.modo == ModoImportacion.CATALOGO_INICIAL && r.conExistencia > 0) {
        ", ${r.conExistencia} con existencias por ${formatoQ(r.valorInventario)}"
    } else ""
    return "Se crearían ${r.importables} productos$existencias. " +
        "Es una prueba: no se envió nada al servidor."
}

@Composable
fun ImportarProductosDialog(
    onCerrar: () -> Unit,
    onSimulada: (String) -> Unit,
) {
    /* ViewModel con clave propia del diálogo. */
    val viewModel: ImportacionCatalogoViewModel = viewModel(key = "importacion-catalogo") { ImportacionCatalogoViewModel() }
    val state by viewModel.uiState.collectAsState()
    // rememberUpdatedState lets the long-lived collector below call the latest onSimulada without
    // restarting the effect when the caller passes a new lambda.
    val simulada by rememberUpdatedState(onSimulada)
    // Keyed on the ViewModel, so events are collected once per instance; events other than
    // Simulada are ignored.
    LaunchedEffect(viewModel) {
        viewModel.eventos.collect { evento ->
            if (evento is ImportacionEvento.Simulada) simulada(textoSimulada(evento))
        }
    }
    /* Ancho máximo de 1180 dp; la altura ocupa el 90 % de la ventana. */
    AppDialog(onDismiss = onCerrar, modifier = Modifier.fillMaxHeight(fraction = 0.9f), maxWidth = 1180.dp, false, false) {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            state.encabezado(onCerrar)
            // weight(1f) gives the content all remaining height, so the header and footer actions
            // stay visible.
            Box(modifier = Modifier.weight(1f)) { state.contenido(viewModel) }

            /* Acciones en el pie. */
            state.acciones(viewModel, onCerrar)
        }
    }
}
